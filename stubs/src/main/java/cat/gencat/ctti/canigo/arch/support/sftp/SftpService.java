package cat.gencat.ctti.canigo.arch.support.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;

/**
 * Stand-in for the SftpService of the SFTP support module, which no registry serves: it sends and
 * fetches files over SFTP through JSch, one session a transfer, with the server's host, port, user
 * and password given when it is created. The server's host key is not checked.
 */
public class SftpService {

    private final String host;
    private final int port;
    private final String user;
    private final String password;

    public SftpService(String host, int port, String user, String password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    /**
     * Puts localDir/fileName on the server as remoteDir/fileName; an empty remoteDir is the login's
     * own folder.
     */
    public boolean uploadFile(String fileName, String localDir, String remoteDir) throws JSchException, SftpException {
        transfer(fileName, localDir, remoteDir, true);
        return true;
    }

    /**
     * Gets remoteDir/fileName from the server into localDir/fileName.
     */
    public void downloadFile(String fileName, String localDir, String remoteDir) throws JSchException, SftpException {
        transfer(fileName, localDir, remoteDir, false);
    }

    private void transfer(String fileName, String localDir, String remoteDir, boolean upload)
            throws JSchException, SftpException {
        Session session = new JSch().getSession(user, host, port);
        try {
            session.setPassword(password);
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect();
            ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect();
            if (!remoteDir.isEmpty()) {
                channel.cd(remoteDir);
            }
            String local = new File(localDir, fileName).getPath();
            if (upload) {
                channel.put(local, fileName);
            } else {
                channel.get(fileName, local);
            }
        } finally {
            session.disconnect();
        }
    }
}

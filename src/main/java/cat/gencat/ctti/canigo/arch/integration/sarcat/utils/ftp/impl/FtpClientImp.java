/*
 * Adapts one Apache Commons Net FTPClient to FtpClientIF, and that client lives as long as this
 * object. Connection, login, working directory and transfer type therefore carry over from one
 * call to the next. Remote operations go through the static call helper, which rethrows any
 * IOException as an FtpServiceException with the original as cause. Only login opens the
 * connection, using the host given at construction and the port held at that moment, so setPort
 * must come before the first login to take effect.
 */
package cat.gencat.ctti.canigo.arch.integration.sarcat.utils.ftp.impl;

import cat.gencat.ctti.canigo.arch.core.exceptions.ExceptionDetails;
import cat.gencat.ctti.canigo.arch.core.exceptions.ModuleException;
import cat.gencat.ctti.canigo.arch.integration.sarcat.utils.ftp.FtpClientIF;
import cat.gencat.ctti.canigo.arch.integration.sarcat.utils.ftp.exceptions.FtpServiceException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Implementación de FtpClientIF sobre el <code>FTPClient</code> de Apache Commons Net. Los errores
 * de entrada/salida se notifican como <code>FtpServiceException</code>.
 *
 */
@Deprecated
public class FtpClientImp implements FtpClientIF {

    /**
     * Una operación del cliente Apache que puede fallar con una <code>IOException</code>.
     */
    private interface FtpCall<T> {
        /**
         * Unlike Supplier, this single method may throw IOException, so each lambda or method
         * reference can call FTPClient directly and leave the wrapping to call.
         */
        T call() throws IOException;
    }

    private final FTPClient ftpClient = new FTPClient();
    private final String host;
    // Puerto del servidor usado al conectar
    private int port = FTP.DEFAULT_PORT;

    /**
     * @param host <code>String</code> con el servidor FTP
     */
    public FtpClientImp(String host) {
        this.host = host;
    }

    /**
     * The message is the IOException's toString, which holds its class name and text. initCause
     * then sets the cause, which the details-only constructor leaves empty, so callers can inspect
     * the original error.
     */
    private static <T> T call(FtpCall<T> ftpCall) throws FtpServiceException {
        try {
            return ftpCall.call();
        } catch (IOException e) {
            FtpServiceException exception = new FtpServiceException(new ExceptionDetails(e.toString()));
            exception.initCause(e);
            throw exception;
        }
    }

    @Override
    public boolean isConnected() {
        return ftpClient.isConnected();
    }

    @Override
    public boolean setFileType(int fileType) throws ModuleException {
        return call(() -> ftpClient.setFileType(fileType));
    }

    @Override
    public boolean changeWorkingDirectory(String pathName) throws ModuleException {
        return call(() -> ftpClient.changeWorkingDirectory(pathName));
    }

    @Override
    public boolean deleteFile(String pathName) throws ModuleException {
        return call(() -> ftpClient.deleteFile(pathName));
    }

    @Override
    public void disconnect() throws ModuleException {
        // disconnect returns nothing, so the lambda returns null to fit FtpCall's typed result.
        call(() -> {
            ftpClient.disconnect();
            return null;
        });
    }

    @Override
    public FTPFile[] listFiles() throws ModuleException {
        return call(ftpClient::listFiles);
    }

    @Override
    public String[] listNames() throws ModuleException {
        return call(ftpClient::listNames);
    }

    @Override
    public String[] listNames(String pathName) throws ModuleException {
        return call(() -> ftpClient.listNames(pathName));
    }

    /**
     * Conecta con el servidor si no lo está y luego se autentica.
     */
    @Override
    public boolean login(String username, String password, String account) throws ModuleException {
        // Connecting only when not yet connected lets a later login reuse the control connection
        // that is already open.
        return call(() -> {
            if (!ftpClient.isConnected()) {
                ftpClient.connect(host, port);
            }
            // A rejected user or password yields false rather than an exception; only I/O errors,
            // such as a refused connection, become FtpServiceException.
            return ftpClient.login(username, password, account);
        });
    }

    @Override
    public boolean logout() throws ModuleException {
        return call(ftpClient::logout);
    }

    @Override
    public boolean makeDirectory(String path) throws ModuleException {
        return call(() -> ftpClient.makeDirectory(path));
    }

    @Override
    public boolean retrieveFile(String remote, OutputStream local) throws ModuleException {
        return call(() -> ftpClient.retrieveFile(remote, local));
    }

    /**
     * Al cerrar el stream devuelto se completa la transferencia, para que el cliente acepte la
     * siguiente orden.
     */
    @Override
    public InputStream retrieveFileStream(String remote) throws ModuleException {
        // FTPClient gives null when the transfer cannot start, and that null is returned as is,
        // without a wrapper.
        InputStream is = call(() -> ftpClient.retrieveFileStream(remote));
        return is == null ? null : new FilterInputStream(is) {
            @Override
            public void close() throws IOException {
                // The data stream is closed before completePendingCommand reads the server's final
                // reply. The boolean that completePendingCommand returns is dropped. An
                // IOException here reaches the caller unwrapped, because close does not go through
                // call.
                super.close();
                ftpClient.completePendingCommand();
            }
        };
    }

    @Override
    public boolean storeFile(String remote, InputStream local) throws ModuleException {
        return call(() -> ftpClient.storeFile(remote, local));
    }

    @Override
    public int pasv() throws ModuleException {
        return call(ftpClient::pasv);
    }

    @Override
    public int sendCommand(String command) throws ModuleException {
        // The result is the server's reply code, for example 200 for NOOP.
        return call(() -> ftpClient.sendCommand(command));
    }

    @Override
    public int sendCommand(String command, String args) throws ModuleException {
        return call(() -> ftpClient.sendCommand(command, args));
    }

    @Override
    public void setPort(int port) {
        // Read only when login connects, so it changes nothing on a connection that is already
        // open.
        this.port = port;
    }

    @Override
    public int getPort() {
        return port;
    }
}

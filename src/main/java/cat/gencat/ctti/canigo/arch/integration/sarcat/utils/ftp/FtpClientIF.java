package cat.gencat.ctti.canigo.arch.integration.sarcat.utils.ftp;

import cat.gencat.ctti.canigo.arch.core.exceptions.ModuleException;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Interfaz con funcionalidades genéricas ha de implementar cualquier implementación de un servicio FTP.
 *
 */
@SuppressWarnings("javadoc")
@Deprecated
public interface FtpClientIF { // NOSONAR

    /**
     * Return whether or not control connection is open to the FTP server.
     *
     * @return true if controlconnection is open, false if not.
     */
    boolean isConnected();

    /**
     * Sets the file type to be transferred.
     *
     * @throws ModuleException
     */
    boolean setFileType(int fileType) throws ModuleException;

    /**
     * Change the current working directory. This method changes FTPClient's current working directory by calling the appropriate protocol specific file system operations.
     *
     * @param pathName new working directory
     * @return <code>boolean</code> true if has been changed working directory.
     * @exception ModuleException throws it if any error has been
     */
    boolean changeWorkingDirectory(String pathName) throws ModuleException;

    /**
     * Delete a file from the FTP server.
     *
     * @param pathName the pathname of the file to be deleted
     * @return <code>boolean</code> indicating whether or not the delete was successful.
     * @exception ModuleException throws it if any error has been happened
     */
    boolean deleteFile(String pathName) throws ModuleException;

    /**
     * Disconnect from the FTP server.
     *
     * @exception ModuleException throws it if any error has been
     */
    void disconnect() throws ModuleException;

    /**
     * Return files listing within working directory.
     *
     * @return <code>FTPFile[]</code> with from within working directory
     * @exception ModuleException throws it if any error has been happened with the file retrieved
     */
    FTPFile[] listFiles() throws ModuleException;

    /**
     * Return file name listing within working directory.
     *
     * @return <code>String[]</code> with file names from within working directory
     * @exception ModuleException if any error has been happened with the file retrieved
     */
    String[] listNames() throws ModuleException;

    /**
     * Return file name listing within the working directory or a specified directory.
     *
     * @param pathName the directory name to be listed
     * @return <code>String[]</code> with files from within working directory or specified directory
     * @exception ModuleException throws it if any error has been happened recovering a file
     */
    String[] listNames(String pathName) throws ModuleException;

    /**
     * Login authentication, using username and password, will be performed after connecting to the server via the connect method. Login authentication must be completed before any command other then help or quit, can be handled successfully.
     *
     * @param username Login name for authentication
     * @param password Password in clear ascii, can be null
     * @param account argument for the command ACCT to authenticate further. Optional
     * @return true if called was successful.
     * @exception ModuleException throws it if any error has been
     */
    boolean login(String username, String password, String account) throws ModuleException;

    /**
     * Logout of the FTP server by sending the QUIT command. You should always call logout before disconnecting from an FTP server.
     *
     * @return true if successfully completed, false if not.
     * @exception ModuleException throws it if any error has been
     */
    boolean logout() throws ModuleException;

    /**
     * Make directory into FTP server.
     *
     * @param path <code>String</code> with the new directory devoted to create
     * @return true if the directory was created, false if not.
     * @exception ModuleException throws it if any error has been
     */
    boolean makeDirectory(String path) throws ModuleException;

    /**
     * Retrieve the file from the FTP server and write it to the specified OutputStream. You must set the file type with setFileType().
     *
     * @param remote name of the remote file relative to the current working directory
     * @param local OutputStream intended to store the retrieved file
     * @return True if successfully completed, false if not.
     * @exception ModuleException throws it if any error has been
     */
    boolean retrieveFile(String remote, OutputStream local) throws ModuleException;

    /**
     * Returns an InputStream from which a named file from the server can be read. You must set the file type with setFileType().
     *
     * @param remote <code>String</code> which is name of the remote file relative to the current working directory
     * @return <code>InputStream</code> for retrieving the file remote, null if filename doesn't exist
     * @exception ModuleException throws it if any I/O error has been happened
     */
    InputStream retrieveFileStream(String remote) throws ModuleException;

    /**
     * Store a file on the server using the supplied String as the remote filename. You must set the file type with setFileType().
     *
     * @param remote name to give the remote file (fichero destino)
     * @param local source InputStream to obtain the data which would stored (Fuente del flujo de entrada para obtener los datos con los que guardar)
     * @return true if successfully completed, false if not.
     * @exception ModuleException throws it if any I/O error has been happened
     */
    boolean storeFile(String remote, InputStream local) throws ModuleException;

    /**
     * Sets passive mode.
     *
     * @return <code>int</code> with the port set up
     * @exception ModuleException throws it if any error has been happened
     */
    int pasv() throws ModuleException;

    /**
     * Send command to the FTP server by sending the specified command string and cause the replyCode or'ed them
     *
     * @param command String that stores the FTP protocol command to send
     * @return <code>int</code>
     */
    int sendCommand(String command) throws ModuleException;

    /**
     * Send command to the FTP server by sending the specified command string and cause the replyCode or'ed them
     *
     * @param command <code>String</code> that stores the FTP protocol command to send
     * @param args <code>String</code> that stores the argument (complete command can be a mix of both string).
     */

    int sendCommand(String command, String args) throws ModuleException;

    /**
     * Set the port to pass to a PORT command.
     *
     * @param port <code>int</code> with the new value of the port
     */
    void setPort(int port);

    /**
     * Return port to pass to a PORT command.
     *
     * @return <code>int</code> A port to pass to a PORT command.
     */
    int getPort();
}

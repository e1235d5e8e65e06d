package cat.gencat.ctti.canigo.arch.integration.sarcat.ftp;

import cat.gencat.ctti.canigo.arch.core.exceptions.ModuleException;
import cat.gencat.ctti.canigo.arch.integration.sarcat.utils.ftp.FtpClientIF;
import cat.gencat.ctti.canigo.arch.support.sftp.SftpService;

import org.apache.xmlbeans.XmlObject;

/**
 * Interfaz para la subida y bajada de un FTP o SFTP de una estructura XML (objectes Xml genérics)
 *
 */
@SuppressWarnings("javadoc")
@Deprecated
public interface FTPMarshal { // NOSONAR

    /**
     * Sube un fichero creado a partir de objeto xml al ftp o al sftp
     * @param obj <code>XmlObject</code> para subir al ftp
     * @param dst <code>String</code> con el destino del ftpUpload
     * @return <code>boolean</code> indicando si ha habido ó no error durante el ftpUpload
     * @throws ModuleException error inesperado
     */
    boolean ftpUpload(String aPackage, XmlObject obj, String dst) throws ModuleException;

    /**
     * Baja un fichero generico de un ftp o un sftp
     * @param pathFile <code>String</code> con el path y el nombre del fichero
     * @param src <code>String</code> con la ruta y el nombre del fichero del servidor
     * @return <code>Object</code> con el contenido del fichero o null en caso de error
     * @throws ModuleException error inesperado
     */
    Object ftpDownload(String pathFile, String src) throws ModuleException;

    /**
     * When true, the package name taken from the object's class loses its last segment, so a.b.c
     * becomes a.b. The implementation's constructors default it to true.
     */
    boolean isRemoveLastsubpackage();

    void setRemoveLastsubpackage(boolean removeLastsubpackage);

    /**
     * In the implementation this FTP client is tried before the SFTP service, so the SFTP service
     * is used only while this is null.
     */
    FtpClientIF getFtpCanigo();

    void setFtpCanigo(FtpClientIF ftpCanigo);

    SftpService getSftp();

    void setSftp(SftpService sftp);
}

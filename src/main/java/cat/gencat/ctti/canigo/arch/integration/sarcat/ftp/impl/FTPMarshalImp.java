/*
 * Marshals XMLBeans objects to XML and uploads them, and downloads remote files and unmarshals
 * them back into objects. The transport is the first non-null of three fields, checked in this
 * order: the FtpClientIF client, the Apache FTPClient, then the SftpService. SFTP works through
 * local files, so both directions split the remote path into a directory and a file name and stage
 * the content under the JVM temp directory. The stream-level upload logs failures and returns
 * false. The object-level methods wrap any exception in a ModuleException.
 */
package cat.gencat.ctti.canigo.arch.integration.sarcat.ftp.impl;

import cat.gencat.ctti.canigo.arch.core.exceptions.ModuleException;
import cat.gencat.ctti.canigo.arch.integration.sarcat.ftp.FTPMarshal;
import cat.gencat.ctti.canigo.arch.integration.sarcat.utils.ftp.FtpClientIF;
import cat.gencat.ctti.canigo.arch.support.sftp.SftpService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.xmlbeans.XmlObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.oxm.xmlbeans.XmlBeansMarshaller;

/**
 * Implementacion de FTPMarshal
 *
 */
@Deprecated
public class FTPMarshalImp implements FTPMarshal {

    // Logeria
    private static final Logger log = LoggerFactory.getLogger(FTPMarshalImp.class);
    // Size del buffer
    private static final int BUFFER_SIZE = 1024;
    /**
     * Staging directory for SFTP transfers; a staged file is named only by the remote file name,
     * without its remote directory.
     */
    private static final String TMP_DIR = System.getProperty("java.io.tmpdir");
    private static final String FILE_SEPARATOR_UNIX = "/";
    private static final String FILE_SEPARATOR_MS = "\\";

    /**
     * Definicion de la clase cliente a utilizar para hacer el download y/o el ftpUpload
     */
    private FTPClient ftpApache = null;
    /**
     * The constructors set exactly one of ftpCanigo or sftp, but the setters can fill both, and
     * then ftpCanigo takes precedence in every transfer.
     */
    private FtpClientIF ftpCanigo = null;
    private SftpService sftp = null;

    /**
     * Used only by ftpUpload(XmlObject, String); the constructors without a flag set it to true.
     */
    private boolean removeLastsubpackage;

    /**
     * Constructor del FTPMarshalImp que utiliza el puerto FTP.
     *
     * @param ftp <code>FtpClientIF</code> con la instancia del puerto Ftp.
     */
    public FTPMarshalImp(FtpClientIF ftp) {
        ftpCanigo = ftp;
        removeLastsubpackage = true;
    }

    /**
     * Constructor del FTPMarshalImp que utiliza el puerto FTP.
     *
     * @param ftp <code>FtpClientIF</code> con la instancia del puerto Ftp.
     * @param remove
     */
    public FTPMarshalImp(FtpClientIF ftp, boolean remove) {
        ftpCanigo = ftp;
        removeLastsubpackage = remove;
    }

    public FTPMarshalImp(SftpService sftp) {
        this.sftp = sftp;
        removeLastsubpackage = true;
    }

    public FTPMarshalImp(SftpService sftp, boolean remove) {
        this.sftp = sftp;
        removeLastsubpackage = remove;
    }

    /**
     * The FTP branches pass the stream straight to storeFile and return its result. The SFTP
     * branch copies the stream to TMP_DIR/fileName and then uploads that file into the directory
     * part of pathFile. With no transport configured, or on any exception, it returns false; it
     * logs exceptions rather than throwing them.
     */
    public boolean ftpUpload(String pathFile, InputStream is) throws IOException {
        try {
            if (ftpCanigo != null) {
                return ftpCanigo.storeFile(pathFile, is);
            } else if (ftpApache != null) {
                return ftpApache.storeFile(pathFile, is);
            } else if (sftp == null) {
                return false;
            }
            // Example: "/in/docs/a.xml" gives path "/in/docs/" and fileName "a.xml". With no
            // separator, path stays "" and the whole string is the name. '/' is tested first, so a
            // mixed path splits only at its last '/'.
            String path = "";
            String fileName = pathFile;
            if (pathFile.indexOf(FILE_SEPARATOR_UNIX) != -1) {
                int pos = pathFile.lastIndexOf(FILE_SEPARATOR_UNIX) + 1;
                path = pathFile.substring(0, pos);
                fileName = pathFile.substring(pos, pathFile.length());
            } else if (pathFile.indexOf(FILE_SEPARATOR_MS) != -1) {
                int pos = pathFile.lastIndexOf(FILE_SEPARATOR_MS) + 1;
                path = pathFile.substring(0, pos);
                fileName = pathFile.substring(pos, pathFile.length());
            }
            File file = new File(TMP_DIR, fileName);
            try (FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int size;
                while ((size = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    out.write(buffer, 0, size);
                }
            }
            // Only the SFTP branch closes the caller's stream; on the FTP branches the stream is
            // left to storeFile and the caller.
            is.close();
            return sftp.uploadFile(fileName, TMP_DIR, path);
        } catch (Exception e) {
            log.error("ftpUpload", e);
            return false;
        }
    }

    /**
     * Example: for a class in package a.b.c with the flag set, the package becomes "a.b". A
     * package name without a dot makes substring throw, and the method reports that as a
     * ModuleException. The computed package is passed on, but the three-argument overload does not
     * read it.
     */
    public boolean ftpUpload(XmlObject obj, String dst) throws ModuleException {
        try {
            String aPackage = obj.getClass().getPackage().getName();
            if (removeLastsubpackage) {
                aPackage = aPackage.substring(0, aPackage.lastIndexOf('.'));
            }
            return ftpUpload(aPackage, obj, dst);
        } catch (Exception e) {
            throw new ModuleException(e.toString());
        }
    }

    // //////////////////////////////////////////////
    // ////FTPMarshal Interface implementation
    // //////////////////////////////////////////////

    /*
     * (non-Javadoc)
     * @see cat.gencat.ctti.canigo.arch.integration.sarcat.ftp.FTPMarshal#ftpUpload(String, org.apache.xmlbeans.XmlObject, java.lang.String)
     */
    @Override
    public boolean ftpUpload(String aPackage, XmlObject obj, String dst) throws ModuleException {
        // If marshalling fails, getInputStreamToFTP returns null, and that null is handed on to
        // the stream upload unchanged.
        try {
            InputStream is = getInputStreamToFTP(obj);
            return ftpUpload(dst, is);
        } catch (Exception e) {
            throw new ModuleException(e.toString());
        }
    }

    /*
     * (non-Javadoc)
     * @see cat.gencat.ctti.canigo.arch.integration.sarcat.ftp.FTPMarshal#ftpDownload(String, java.lang.String)
     */
    @Override
    public Object ftpDownload(String pathFile, String src) throws ModuleException {
        // Reads the whole remote file into memory, decodes it as UTF-8, logs the full text at info
        // level, and unmarshals it. It returns null when unmarshalling fails. Transport errors,
        // and a missing transport (IllegalStateException), surface as ModuleException.
        InputStream is = null;
        try {
            ByteArrayOutputStream content = new ByteArrayOutputStream();

            // The FtpClientIF contract returns null for a missing file; the read loop then throws,
            // and that arrives as a ModuleException.
            if (ftpCanigo != null) {
                is = ftpCanigo.retrieveFileStream(src);
            } else if (ftpApache != null) {
                is = ftpApache.retrieveFileStream(src);
            } else if (sftp != null) {
                String path = "";
                String fileName = src;
                if (src.indexOf(FILE_SEPARATOR_UNIX) != -1) {
                    int pos = src.lastIndexOf(FILE_SEPARATOR_UNIX) + 1;
                    path = src.substring(0, pos);
                    fileName = src.substring(pos, src.length());
                } else if (src.indexOf(FILE_SEPARATOR_MS) != -1) {
                    int pos = src.lastIndexOf(FILE_SEPARATOR_MS) + 1;
                    path = src.substring(0, pos);
                    fileName = src.substring(pos, src.length());
                }

                // downloadFile writes the remote file into TMP_DIR under the same name, which the
                // FileInputStream then opens.
                File file = new File(TMP_DIR, fileName);
                sftp.downloadFile(fileName, TMP_DIR, path);
                is = new FileInputStream(file);
            } else {
                throw new IllegalStateException();
            }

            byte[] buffer = new byte[BUFFER_SIZE];
            int size;
            // The chunks of up to 1024 bytes are gathered and the whole content is decoded once as
            // UTF-8, the encoding in which the upload marshals the XML.
            while ((size = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
                content.write(buffer, 0, size);
            }
            String contentString = content.toString(StandardCharsets.UTF_8);
            log.info(contentString);

            return getObjectFromInputStream(contentString);
        } catch (Exception e) {
            throw new ModuleException(e.toString());
        } finally {
            // Closing the stream in finally covers every transport, including a failure after the
            // stream was opened.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    log.error("ftpDownload", e);
                }
            }
        }
    }

    // //////////////////////////////////////////////
    // ////Protected methods
    // //////////////////////////////////////////////
    /**
     * Metodo interno para obtener un XMLBeans object a partir de un stream.
     *
     * @param str <code>String</code> contiene el inputStream en String
     * @return <code>Object</code> con el xmlbeans o null en caso de error
     */
    protected static Object getObjectFromInputStream(String str) {
        // Each call parses with a fresh XmlBeansMarshaller. Any parse error is logged and yields
        // null instead of an exception.
        Object obj = null;
        try {
            XmlBeansMarshaller marshaller = new XmlBeansMarshaller();
            StreamSource source = new StreamSource(new StringReader(str));
            obj = marshaller.unmarshal(source);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return obj;

    }

    /**
     * Metodo interno para crear un InputStream a partir de un XMLBeans object.
     *
     * @param obj <code>XmlObject</code> xml
     * @return <code>InputStream</code> asociado al xmlbeans o null en caso de error
     */
    protected static InputStream getInputStreamToFTP(XmlObject obj) {
        // Serializes obj fully into memory and wraps the bytes for reading. Closing a
        // ByteArrayOutputStream does not affect toByteArray. On any marshalling error it logs the
        // error and returns null.
        InputStream is = null;
        ByteArrayOutputStream os = null;
        try {
            XmlBeansMarshaller marshaller = new XmlBeansMarshaller();
            os = new ByteArrayOutputStream();
            marshaller.marshal(obj, new StreamResult(os));
            os.close();
            is = new ByteArrayInputStream(os.toByteArray());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return is;
    }

    /**
     * @see cat.gencat.ctti.canigo.arch.integration.sarcat.ftp.FTPMarshal#isRemoveLastsubpackage()
     */
    @Override
    public boolean isRemoveLastsubpackage() {
        return removeLastsubpackage;
    }

    /**
     * @see cat.gencat.ctti.canigo.arch.integration.sarcat.ftp.FTPMarshal#setRemoveLastsubpackage(boolean)
     */
    @Override
    public void setRemoveLastsubpackage(boolean removeLastsubpackage) {
        this.removeLastsubpackage = removeLastsubpackage;
    }

    /**
     * @see cat.gencat.ctti.canigo.arch.integration.sarcat.ftp.FTPMarshal#getFtpCanigo()
     */
    @Override
    public FtpClientIF getFtpCanigo() {
        return ftpCanigo;
    }

    /**
     * @see cat.gencat.ctti.canigo.arch.integration.sarcat.ftp.FTPMarshal#setFtpCanigo(FtpClientIF)
     */
    @Override
    public void setFtpCanigo(FtpClientIF ftpCanigo) {
        this.ftpCanigo = ftpCanigo;
    }

    /**
     * @see cat.gencat.ctti.canigo.arch.integration.sarcat.ftp.FTPMarshal#getSftp()
     */
    @Override
    public SftpService getSftp() {
        return sftp;
    }

    /**
     * @see cat.gencat.ctti.canigo.arch.integration.sarcat.ftp.FTPMarshal#setSftp(SftpService)
     */
    @Override
    public void setSftp(SftpService sftp) {
        this.sftp = sftp;
    }

}

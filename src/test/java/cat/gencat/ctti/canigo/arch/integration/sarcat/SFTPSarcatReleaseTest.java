/*
 * Round-trips a sample search-table request through an SFTP server. A JAXB object is built,
 * marshalled to XML bytes, written to a file in the local temp directory, uploaded, downloaded
 * back into the same temp directory and unmarshalled again. The Spring runner injects the SFTP
 * service and the message source from the core context. testSFTP drives the flow, requiring a
 * successful login before the upload and a non-null object from the download. Upload and download
 * split a full path into directory and file name the same way, so the remote directory comes from
 * the path text, and JUnit skips the class because of the ignore annotation.
 */
package cat.gencat.ctti.canigo.arch.integration.sarcat;

import cat.gencat.ctti.canigo.arch.core.i18n.I18nResourceBundleMessageSource;
import cat.gencat.ctti.canigo.arch.support.sftp.SftpService;
import cat.gencat.ctti.canigo.arch.support.sftp.exceptions.SftpModuleException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import net.gencat.sarcat.planificat.taulamestracerca.ObjectFactory;
import net.gencat.sarcat.planificat.taulamestracerca.PlanificatTaulaMestraCercaType;
import net.gencat.sarcat.planificat.taulamestracerca.PlanificatTipusTaula;

import org.junit.Assert;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "../../core/config/canigo-core.xml")
@Ignore
public class SFTPSarcatReleaseTest {

    private static final Logger log = LoggerFactory.getLogger(SFTPSarcatReleaseTest.class);

    @Autowired
    I18nResourceBundleMessageSource messageResource = null;

    @Autowired
    SftpService sftpService = null;

    /**
     * Remote directory prefix put before the fixed file name; upload and download both split it
     * off again as the directory part.
     */
    private static final String TMP = "/tmp/";
    /**
     * Local staging directory for both the file written before upload and the file fetched on
     * download, so both use the same local name.
     */
    private static final String TMP_DIR = System.getProperty("java.io.tmpdir");

    private static final String FILE_SEPARATOR_UNIX = "/";
    private static final String FILE_SEPARATOR_MS = "\\";
    /**
     * Chunk size for copying the marshalled stream into the local staging file.
     */
    private static final int BUFFER_SIZE = 1024;

    @Test
    public void testSFTP() throws IOException, JAXBException, SftpModuleException {

        log.debug("TestSFTPSarcat.testSFTP Init");
        PlanificatTaulaMestraCercaType tmc = this.createTaulaMestraCerca();

        boolean isConnected = sftpService.login();
        log.debug("Is Connected? = {}", isConnected);
        // Fails the test when login returns false, so the branch below is only entered after a
        // successful login.
        Assert.assertTrue(isConnected);

        if (isConnected) {

            // "/tmp/00001-100-200-S-D-XML-20060209141236" splits at its last "/" into remote
            // directory "/tmp/" and file name "00001-100-200-S-D-XML-20060209141236"; the download
            // below uses the same string, so it fetches the file just sent.
            Assert.assertTrue(sftpUpload(tmc, TMP + "00001-100-200-S-D-XML-20060209141236"));

            PlanificatTaulaMestraCercaType tmcDownloaded =

                (PlanificatTaulaMestraCercaType) sftpDownload("noNamespace.PlanificatTaulaMestraCercaDocument", TMP
                        + "00001-100-200-S-D-XML-20060209141236");

            if (tmcDownloaded != null) {
                log.debug("tmcDownloaded.getToken={}", tmcDownloaded.getToken());
            } else {
                log.debug("tmcDownloaded=null");
            }

            // Only checks that an object came back; its fields are logged but never compared with
            // the uploaded ones.
            Assert.assertNotNull(tmcDownloaded);
        }

        log.debug("TestSFTPSarcat.testSFTP Finish");
    }

    /**
     * Marshals the object to in-memory bytes and hands them to the stream-based upload, which
     * writes them to the temp file.
     */
    protected boolean sftpUpload(PlanificatTaulaMestraCercaType tmc, String dst) throws IOException {

        InputStream is = getInputStream(tmc);
        return sftpUpload(dst, is);
    }

    protected static InputStream getInputStream(PlanificatTaulaMestraCercaType tmc) {

        InputStream is = null;
        ByteArrayOutputStream os = null;

        try {

            os = new ByteArrayOutputStream();
            // A new JAXB context is built for the one class on each call, and the marshalled XML
            // goes into the in-memory buffer.
            JAXBContext.newInstance(PlanificatTaulaMestraCercaType.class).createMarshaller().marshal(tmc, os);
            // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray below
            // still gets all the bytes.
            os.close();
            is = new ByteArrayInputStream(os.toByteArray());
        } catch (Exception e) {

            // On any marshalling error only a log entry is made and null is returned; the read in
            // sftpUpload then throws inside its try, so that upload returns false.
            log.error(e.getMessage(), e);
        }

        return is;
    }

    /**
     * Stages the stream as a local temp file, then uploads it; any exception becomes a logged
     * false rather than propagating.
     */
    protected boolean sftpUpload(String pathFile, InputStream is) throws IOException {

        try {

            String path = "";
            String fileName = pathFile;

            // The Unix separator is looked for first, so "dir\sub/f.xml" is split at its last "/"
            // into path "dir\sub/" and name "f.xml"; with no separator the path stays empty and
            // the whole string is the file name.
            if (pathFile.indexOf(FILE_SEPARATOR_UNIX) != -1) {
                // The +1 keeps the separator at the end of the path, so "/tmp/x" gives path
                // "/tmp/" and name "x".
                int pos = pathFile.lastIndexOf(FILE_SEPARATOR_UNIX) + 1;
                path = pathFile.substring(0, pos);
                fileName = pathFile.substring(pos, pathFile.length());
            } else if (pathFile.indexOf(FILE_SEPARATOR_MS) != -1) {
                int pos = pathFile.lastIndexOf(FILE_SEPARATOR_MS) + 1;
                path = pathFile.substring(0, pos);
                fileName = pathFile.substring(pos, pathFile.length());
            }

            // Only the bare name is used locally, so the copy lands directly in the temp directory
            // whatever the remote directory is, replacing any file of that name.
            File file = new File(TMP_DIR, fileName);

            try (FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int size = 0;

                // Copies in chunks of up to BUFFER_SIZE bytes until read returns -1 at end of
                // stream, writing only the bytes actually read.
                while ((size = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    out.write(buffer, 0, size);
                }
            }
            is.close();

            // Passes the bare file name, the local temp directory and the split-off directory
            // part; the service's boolean becomes this method's result.
            return sftpService.uploadFile(fileName, TMP_DIR, path);
        } catch (Exception e) {
            log.error("sftpUpload", e);
            return false;
        }
    }

    /**
     * Splits the source path exactly as the upload does, but here exceptions propagate instead of
     * becoming false.
     */
    protected Object sftpDownload(String pathFile, String src) throws FileNotFoundException, IOException, JAXBException,
            SftpModuleException {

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

        // Fetches into the temp directory under the bare name; the next line opens that local
        // copy, so it must exist once this call returns.
        sftpService.downloadFile(fileName, TMP_DIR, path);
        try (InputStream is = new FileInputStream(new File(TMP_DIR, fileName))) {
            // The try-with-resources closes the local file after unmarshalling, also when JAXB
            // throws.
            return this.getObjectFromInputStream(is);
        }
    }

    protected PlanificatTaulaMestraCercaType getObjectFromInputStream(InputStream is) throws JAXBException {

        return (PlanificatTaulaMestraCercaType) JAXBContext.newInstance(PlanificatTaulaMestraCercaType.class)
                .createUnmarshaller().unmarshal(is);
    }

    /**
     * Fixed sample with token, user, order code, descending flag and one nested parameter block
     * pointing at the document table type.
     */
    private PlanificatTaulaMestraCercaType createTaulaMestraCerca() {

        PlanificatTaulaMestraCercaType taula = new ObjectFactory().createPlanificatTaulaMestraCercaType();
        taula.setToken("token");
        taula.setUrUsuari("UrUsuari");
        taula.setDescendent(true);
        taula.setPlanificatOrdreTaulaMestra("codi");

        PlanificatTaulaMestraCercaType.PlanificatParametresCercaTaulaMestra param = new ObjectFactory()
                .createPlanificatTaulaMestraCercaTypePlanificatParametresCercaTaulaMestra();
        param.setCodi("1");
        param.setDescripcio("D1");
        param.setIdTaula(PlanificatTipusTaula.TIPUS_DOCUMENT);
        param.setIndex(1);
        param.setMaximRegistres(2);

        taula.setPlanificatParametresCercaTaulaMestra(param);
        return taula;
    }

}

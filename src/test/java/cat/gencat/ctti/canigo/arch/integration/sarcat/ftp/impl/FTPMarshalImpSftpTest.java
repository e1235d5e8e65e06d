/*
 * Sends an XML document through FTPMarshalImp, backed by SftpService, to an Apache SSHD server
 * started for each test. The server's virtual file system is rooted at a temporary folder. The
 * test checks the stored bytes on disk, then reads the document back with ftpDownload. A missing
 * remote file must end in a ModuleException.
 */
package cat.gencat.ctti.canigo.arch.integration.sarcat.ftp.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cat.gencat.ctti.canigo.arch.core.exceptions.ModuleException;
import cat.gencat.ctti.canigo.arch.support.sftp.SftpService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.xmlbeans.XmlObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SFTP upload and download through FTPMarshalImp and SftpService, against an SFTP server on
 * 127.0.0.1.
 */
public class FTPMarshalImpSftpTest {

    @Rule
    public TemporaryFolder serverRoot = new TemporaryFolder();

    private SshServer sshd;
    private FTPMarshalImp marshal;

    @Before
    public void startServer() throws Exception {
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port, which sshd.getPort reports once the server has
        // started.
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Only the pair "user" and "secret" is accepted, the same credentials given to
        // SftpService.
        sshd.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // Remote paths such as "in/doc.xml" resolve under the temporary folder, so the test can
        // read the stored file straight from disk.
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(serverRoot.getRoot().toPath()));
        sshd.start();
        serverRoot.newFolder("in");
        marshal = new FTPMarshalImp(new SftpService("127.0.0.1", sshd.getPort(), "user", "secret"));
    }

    @After
    public void stopServer() throws Exception {
        sshd.stop();
    }

    /**
     * The document is over 2 KB of accented text, with an "ó" across byte 1024 of the file.
     */
    @Test
    public void uploadsAndDownloadsXmlWhole() throws Exception {
        // The 976 padding characters place the two UTF-8 bytes of the first "ó" at file offsets
        // 1023 and 1024, which the assertion after the upload checks. Changing this count, or the
        // text written before it, moves them off that boundary.
        char[] padding = new char[976];
        Arrays.fill(padding, 'a');
        XmlObject doc = XmlObject.Factory.parse("<doc><t>" + new String(padding) + "ó</t><t>"
                + String.join("", Collections.nCopies(600, "Camió à ç ")) + "</t></doc>");

        assertTrue(marshal.ftpUpload(doc, "in/doc.xml"));

        byte[] stored = Files.readAllBytes(new File(serverRoot.getRoot(), "in/doc.xml").toPath());
        assertArrayEquals("ó".getBytes(StandardCharsets.UTF_8), Arrays.copyOfRange(stored, 1023, 1025));
        // Comparing the xmlText of the reparsed file checks that the content survived, without
        // depending on how the upload serialized it.
        assertEquals(doc.xmlText(), XmlObject.Factory.parse(new String(stored, StandardCharsets.UTF_8)).xmlText());
        assertEquals(doc.xmlText(), ((XmlObject) marshal.ftpDownload(null, "in/doc.xml")).xmlText());
    }

    @Test(expected = ModuleException.class)
    public void downloadOfMissingFileThrows() throws Exception {
        marshal.ftpDownload(null, "in/missing.xml");
    }
}

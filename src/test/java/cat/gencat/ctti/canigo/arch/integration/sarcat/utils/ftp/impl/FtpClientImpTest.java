/*
 * Runs FtpClientImp against an Apache FtpServer started for each test on 127.0.0.1. The server has
 * one write-enabled user whose home is a temporary folder, and the client also serves as the
 * transport of FTPMarshalImp. The tests cover XML and plain uploads and downloads on one logged-in
 * client, the other FTP operations in a set order, a refused login, a refused connection, and a
 * marshal built without a client.
 */
package cat.gencat.ctti.canigo.arch.integration.sarcat.utils.ftp.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cat.gencat.ctti.canigo.arch.core.exceptions.ModuleException;
import cat.gencat.ctti.canigo.arch.integration.sarcat.ftp.impl.FTPMarshalImp;
import cat.gencat.ctti.canigo.arch.integration.sarcat.utils.ftp.FtpClientIF;
import cat.gencat.ctti.canigo.arch.integration.sarcat.utils.ftp.exceptions.FtpServiceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.xmlbeans.XmlObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FtpClientImp, and FTP upload and download through FTPMarshalImp, against an FTP server on
 * 127.0.0.1.
 */
public class FtpClientImpTest {

    @Rule
    public TemporaryFolder serverRoot = new TemporaryFolder();

    private FtpServer server;
    private FtpClientIF client;

    @Before
    public void startServer() throws Exception {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        // Port 0 picks a free port. The real one is read from the listener after start and set on
        // the client before any login, since login is what connects.
        listenerFactory.setPort(0);
        serverFactory.addListener("default", listenerFactory.createListener());
        BaseUser user = new BaseUser();
        user.setName("user");
        user.setPassword("secret");
        user.setHomeDirectory(serverRoot.getRoot().getAbsolutePath());
        // WritePermission lets the user create folders and store and delete files, which the
        // upload and delete steps need.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        serverFactory.getUserManager().save(user);
        server = serverFactory.createServer();
        server.start();
        client = new FtpClientImp("127.0.0.1");
        client.setPort(serverFactory.getListener("default").getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void uploadsAndDownloadsXmlOnOneClient() throws Exception {
        assertTrue(client.login("user", "secret", null));
        // Binary mode stores the UTF-8 bytes of "Camió" unchanged, which matters because the
        // stored file is read back below as UTF-8.
        client.setFileType(FTP.BINARY_FILE_TYPE);
        // The folder is made on disk directly; the server sees it because the user's home is this
        // temporary folder.
        serverRoot.newFolder("dir");
        FTPMarshalImp marshal = new FTPMarshalImp(client);
        XmlObject doc = XmlObject.Factory.parse("<doc><t>Camió</t></doc>");

        assertTrue(marshal.ftpUpload(doc, "dir/doc.xml"));
        byte[] stored = Files.readAllBytes(new File(serverRoot.getRoot(), "dir/doc.xml").toPath());
        assertEquals(doc.xmlText(), XmlObject.Factory.parse(new String(stored, StandardCharsets.UTF_8)).xmlText());
        assertEquals(doc.xmlText(), ((XmlObject) marshal.ftpDownload(null, "dir/doc.xml")).xmlText());

        XmlObject second = XmlObject.Factory.parse("<doc><t>segon</t></doc>");
        // The three-argument ftpUpload, with a null first argument, works over the same logged-in
        // client as the first upload.
        assertTrue(marshal.ftpUpload(null, second, "dir/second.xml"));
        assertEquals(second.xmlText(), ((XmlObject) marshal.ftpDownload(null, "dir/second.xml")).xmlText());

        assertTrue(marshal.ftpUpload("dir/note.txt", new ByteArrayInputStream("no xml".getBytes())));
        // A file that is not XML comes back as null instead of raising an error.
        assertNull(marshal.ftpDownload(null, "dir/note.txt"));
    }

    @Test
    public void doesTheOtherOperations() throws Exception {
        assertTrue(client.login("user", "secret", null));
        assertTrue(client.makeDirectory("sub"));
        // From here on the working directory is sub, so storeFile, listNames() and listFiles() act
        // inside it, while listNames("/sub") names the same folder from the user's home.
        assertTrue(client.changeWorkingDirectory("sub"));
        assertTrue(client.storeFile("a.txt", new ByteArrayInputStream("hola".getBytes())));
        assertArrayEquals(new String[] { "a.txt" }, client.listNames());
        assertArrayEquals(new String[] { "a.txt" }, client.listNames("/sub"));
        assertEquals("a.txt", client.listFiles()[0].getName());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(client.retrieveFile("a.txt", out));
        assertEquals("hola", out.toString());
        assertTrue(client.deleteFile("a.txt"));
        assertFalse(new File(serverRoot.getRoot(), "sub/a.txt").exists());
        assertEquals(FTPReply.COMMAND_OK, client.sendCommand("NOOP"));
        // These constants stand for the reply codes 250 for CWD and 227 for PASV.
        assertEquals(FTPReply.FILE_ACTION_OK, client.sendCommand("CWD", "/"));
        assertEquals(FTPReply.ENTERING_PASSIVE_MODE, client.pasv());
        // Logout comes before disconnect; after disconnect the client reports itself as not
        // connected.
        assertTrue(client.logout());
        client.disconnect();
        assertFalse(client.isConnected());
    }

    @Test
    public void reportsLoginFailures() throws Exception {
        // The server refuses the password, so login returns false instead of throwing.
        assertFalse(client.login("user", "wrong", null));

        FtpClientIF unreachable = new FtpClientImp("127.0.0.1");
        // Binding port 0 and closing the socket at once yields a port with nothing listening, so
        // the connect inside login fails with an IOException.
        try (ServerSocket socket = new ServerSocket(0)) {
            unreachable.setPort(socket.getLocalPort());
        }
        try {
            unreachable.login("user", "secret", null);
            fail();
        } catch (FtpServiceException e) {
            // The cause is the IOException that call attached with initCause.
            assertTrue(e.getCause() instanceof java.io.IOException);
        }
    }

    @Test
    public void marshalWithoutClientFails() throws Exception {
        // The cast picks the FtpClientIF constructor, since a bare null would also match the one
        // taking an SftpService.
        FTPMarshalImp marshal = new FTPMarshalImp((FtpClientIF) null);
        // Without a client, upload reports false, while download throws ModuleException.
        assertFalse(marshal.ftpUpload("dir/doc.xml", new ByteArrayInputStream(new byte[0])));
        try {
            marshal.ftpDownload(null, "dir/doc.xml");
            fail();
        } catch (ModuleException e) {
            // sin cliente no se puede leer
        }
    }
}

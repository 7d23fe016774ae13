/*
 * Runs OiimDownloadThread on the calling thread against a local HTTP server from AruServer, which
 * serves one folder's files by request path; the JVM's HTTP proxy properties point at that server,
 * so each download request reaches it whatever host is used. One test checks the unzipped files,
 * each patch's location and the final status; the other checks cleanUp.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.sysman.oii.oiii.OiiiPatchMetadata;
import oracle.sysman.oii.oiim.OiimARUConnection;
import oracle.sysman.oii.oiim.OiimDownloadProgressStatusHolder;
import oracle.sysman.oii.oiim.OiimDownloadThread;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * In the default package, beside the update-server stand-in of stubs/.
 */
public class OiimDownloadThreadTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runFetchesUnzipsAndLocatesEachPatch() throws Exception
	{
		File served = tmp.newFolder("served");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(served, "p111.zip")));
		zip.putNextEntry(new ZipEntry("111/oneoff/README.txt"));
		zip.write("patch".getBytes());
		zip.close();
		// Port 0 lets the system pick a free port, read back from the server's address for the
		// proxy setting.
		HttpServer server = AruServer.start(0, served);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		File dest = new File(tmp.getRoot(), "dest");
		OiiiPatchMetadata p111 = new OiiiPatchMetadata(111);
		OiiiPatchMetadata p222 = new OiiiPatchMetadata(222);
		OiimDownloadProgressStatusHolder dps = new OiimDownloadProgressStatusHolder();
		try
		{
			// The lists pair by index; /p222.zip is not in the served folder, so its request gets
			// a 404.
			new OiimDownloadThread(new OiimARUConnection(), dest.getPath(),
				new ArrayList(Arrays.asList(new String[] {"/p111.zip", "/p222.zip"})), dps,
				new ArrayList(Arrays.asList(new Object[] {p111, p222}))).run();
		}
		finally
		{
			server.stop(0);
		}
		assertEquals(new File(dest, "111/oneoff").getAbsolutePath(), p111.getDownloadLocation());
		assertTrue(new File(dest, "111/oneoff/README.txt").isFile());
		// A failed patch is expected to get an empty location, not null, to leave no zip behind,
		// and the status to end at 3.
		assertEquals("", p222.getDownloadLocation());
		assertFalse(new File(dest, "p222.zip").exists());
		assertEquals(3, dps.getStatus());
	}

	@Test
	public void cleanUpDeletesTheDownload() throws Exception
	{
		File dest = tmp.newFolder("dest");
		new File(dest, "p111.zip").createNewFile();
		OiimDownloadProgressStatusHolder dps = new OiimDownloadProgressStatusHolder();
		new OiimDownloadThread(null, dest.getPath(), null, dps, null).cleanUp();
		assertEquals(4, dps.getStatus());
		assertFalse(dest.exists());
	}
}

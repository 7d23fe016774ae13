/*
 * Runs OiicCleanupWrapper.cleanOUI against a temporary central inventory of two homes, with a
 * pointer file naming it and the remote shell set to stubs/rsh instead of ssh. One test removes a
 * home, then the last one in local mode, and checks the rewritten XML, summary, log,
 * NodesWithLastHome and the inventory's removal; the other checks that an unknown home changes
 * nothing.
 */
package oracle.sysman.oii.oiic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OiicCleanupWrapperTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File inv, xml, h1, h2;
	private Properties props = new Properties();

	@Before
	public void inventoryOfTwoHomes() throws Exception
	{
		inv = tmp.newFolder("inv");
		xml = new File(tmp.newFolder("inv", "ContentsXML"), "inventory.xml");
		// h1 holds a bin folder, so its removal must be recursive.
		h1 = tmp.newFolder("h1", "bin").getParentFile();
		h2 = tmp.newFolder("h2");
		Files.write(xml.toPath(), ("<INVENTORY><HOME_LIST><HOME NAME=\"one\" LOC=\"" + h1 + "\"/>"
			+ "<HOME NAME=\"two\" LOC=\"" + h2 + "\"/></HOME_LIST></INVENTORY>").getBytes());
		File ptr = tmp.newFile("oraInst.loc");
		Files.write(ptr.toPath(), ("inventory_loc=" + inv + "\n").getBytes());
		props.setProperty("oracle.installer.invPtrLoc", ptr.getPath());
		props.setProperty("LOCAL_NODE", "n0");
		props.setProperty("REMOTE_NODES", "n1,n2");
		System.setProperty("oracle.installer.remoteShell", new File("stubs/rsh").getAbsolutePath());
	}

	@Test
	public void cleansAHomeThenTheLastOneWithTheInventory() throws Exception
	{
		File log = new File(tmp.getRoot(), "log");
		props.setProperty("ORACLE_HOME", h1.getPath());
		props.setProperty("LOGDIR", log.getPath());
		List summary = OiicCleanupWrapper.cleanOUI(props);
		assertTrue(OiicCleanupWrapper.getCleanResult());
		assertFalse(h1.exists());
		assertTrue(h2.exists());
		String left = new String(Files.readAllBytes(xml.toPath()));
		assertTrue(left, left.indexOf(h1.getPath()) < 0 && left.indexOf(h2.getPath()) > 0);
		// Four lines: removal from the inventory, the local deletion, then one per remote node n1
		// and n2; there are no last-home lines, since h2 remains.
		assertEquals(4, summary.size());
		assertTrue(summary.get(3).toString(), summary.get(3).toString().endsWith(" on node n2 (exit code 0)"));
		assertEquals(1, log.list().length);
		assertNull(props.getProperty("NodesWithLastHome"));

		props.remove("ORACLE_HOME");
		props.setProperty("ORACLE_HOME_NAME", "two");
		// Local mode skips the remote nodes, so the node list is just "n0" from LOCAL_NODE.
		props.setProperty("oracle.installer.local", "true");
		OiicCleanupWrapper.cleanOUI(props);
		assertTrue(OiicCleanupWrapper.getCleanResult());
		assertFalse(h2.exists());
		assertEquals("n0", props.getProperty("NodesWithLastHome"));
		assertFalse(inv.exists());
	}

	@Test
	public void leavesAllWhenTheHomeIsUnknown() throws Exception
	{
		// A path in no HOME element: the result is false, and both homes and the XML stay
		// untouched.
		props.setProperty("ORACLE_HOME", new File(tmp.getRoot(), "none").getPath());
		OiicCleanupWrapper.cleanOUI(props);
		assertFalse(OiicCleanupWrapper.getCleanResult());
		assertTrue(h1.exists() && h2.exists());
		assertTrue(new String(Files.readAllBytes(xml.toPath())).indexOf(h1.getPath()) > 0);
	}
}

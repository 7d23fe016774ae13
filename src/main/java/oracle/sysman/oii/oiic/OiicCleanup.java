/*
 * Removes one installed home and, when it was the last, the central inventory. main_helper parses
 * its arguments, resets the summary and the NodesWithLastHome system property, runs clean, and
 * then writes the summary whether clean succeeded, failed or threw. clean finds inventory.xml
 * through the pointer file named by oracle.installer.invPtrLoc, rewrites it without the home, and
 * deletes the home folder locally and on each remote node. The single instance keeps its log dir,
 * force and API-mode flags across calls.
 */
package oracle.sysman.oii.oiic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;
import oracle.sysman.oii.oiix.OiixFileOps;

/**
 * Removes one installed home: its entry in the central inventory, its folder here and on
 * the remote nodes, and the central inventory itself once no home is left.
 */
public class OiicCleanup
{
	private static OiicCleanup m_instance = null;
	private String m_logDir = null;
	/**
	 * True unless setForceFlag(false) is called, so by default the inventory folder goes once no
	 * HOME is left.
	 */
	private boolean m_force = true;
	private boolean m_apiMode = false;
	/**
	 * Replaced by a new list at each main_helper call, so a list got earlier from getCleanSummary
	 * keeps that earlier run's lines.
	 */
	private List m_summary = new ArrayList();

	public static synchronized OiicCleanup getOiicCleanupInstance()
	{
		if(m_instance == null)
			m_instance = new OiicCleanup();
		return m_instance;
	}

	public void setLogDir(String logDir)
	{
		m_logDir = logDir;
	}

	/**
	 * @param force whether the central inventory is deleted once no home is left
	 */
	public void setForceFlag(boolean force)
	{
		m_force = force;
	}

	/**
	 * The summary is not printed in API mode.
	 */
	public void setApiModeFlag()
	{
		m_apiMode = true;
	}

	public List getCleanSummary()
	{
		return m_summary;
	}

	/**
	 * @param args ORACLE_HOME=, ORACLE_HOME_NAME=, ORACLE_BASE=, REMOTE_NODES={n1,n2}, LOCAL_NODE=,
	 * -timestamp ts, -local; null for none
	 * @return true when the home was cleaned
	 */
	public boolean main_helper(String[] args)
	{
		String home = null, homeName = null, base = null, remoteNodes = null, localNode = null;
		String timestamp = "";
		boolean localOnly = false;
		for(int i = 0; args != null && i < args.length; i++)
		{
			// Text after the first '=', or the whole argument when it has none; an empty value
			// becomes null, so "ORACLE_BASE=" leaves base unset.
			String val = args[i].substring(args[i].indexOf('=') + 1);
			if(val.length() == 0)
				val = null;
			// -timestamp takes the next argument, and as the last argument it makes args[++i]
			// throw outside the try below; unknown arguments are skipped.
			if(args[i].equals("-timestamp"))
				timestamp = args[++i];
			else if(args[i].equals("-local"))
				localOnly = true;
			else if(args[i].startsWith("ORACLE_HOME="))
				home = val;
			else if(args[i].startsWith("ORACLE_HOME_NAME="))
				homeName = val;
			else if(args[i].startsWith("ORACLE_BASE="))
				base = val;
			else if(args[i].startsWith("REMOTE_NODES="))
				remoteNodes = val;
			else if(args[i].startsWith("LOCAL_NODE="))
				localNode = val;
		}
		m_summary = new ArrayList();
		System.clearProperty("NodesWithLastHome");
		boolean cleaned = false;
		try
		{
			cleaned = clean(home, homeName, base, remoteNodes, localNode, localOnly);
		}
		catch(Exception e)
		{
			// Any exception becomes a summary line and a false result, even one raised after the
			// inventory was already rewritten.
			m_summary.add("Cleanup failed: " + e);
		}
		writeSummary(timestamp);
		return cleaned;
	}

	private boolean clean(String home, String homeName, String base, String remoteNodes,
			String localNode, boolean localOnly) throws Exception
	{
		String invPtrLoc = System.getProperty("oracle.installer.invPtrLoc");
		String invLoc = null;
		if(invPtrLoc != null && new File(invPtrLoc).isFile())
		{
			BufferedReader br = new BufferedReader(new FileReader(invPtrLoc));
			// Each inventory_loc= line overwrites the one before, so the last wins; no property or
			// no file leaves invLoc null.
			for(String line = br.readLine(); line != null; line = br.readLine())
				if(line.trim().startsWith("inventory_loc="))
					invLoc = line.substring(line.indexOf('=') + 1).trim();
			br.close();
		}
		File invXml = new File(invLoc + File.separator + "ContentsXML", "inventory.xml");
		if(invLoc == null || !invXml.isFile())
		{
			m_summary.add("No central inventory found through " + invPtrLoc);
			return false;
		}
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(invXml);
		NodeList homes = doc.getElementsByTagName("HOME");
		Element found = null;
		for(int i = 0; found == null && i < homes.getLength(); i++)
		{
			Element e = (Element)homes.item(i);
			// getAttribute gives a string, never null, so a null home or name matches nothing; the
			// first HOME matching by location or by name is taken.
			if(e.getAttribute("LOC").equals(home) || e.getAttribute("NAME").equals(homeName))
				found = e;
		}
		if(found == null)
		{
			m_summary.add("Home " + (home != null ? home : homeName) + " is not in the central inventory " + invLoc);
			return false;
		}

		// The folder deleted is the location recorded in the inventory, not the argument, which
		// may have matched by name only; the inventory is rewritten before any folder is deleted.
		String loc = found.getAttribute("LOC");
		found.getParentNode().removeChild(found);
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(invXml));
		m_summary.add("Removed home " + found.getAttribute("NAME") + " from the central inventory " + invLoc);
		OiixFileOps.recdelete(new File(loc));
		m_summary.add("Deleted " + loc + " on the local node");

		// Node list for NodesWithLastHome: the local name first, then each remote node in order,
		// so LOCAL_NODE=n0 with REMOTE_NODES={n1,n2} gives "n0,n1,n2", and with -local it stays
		// "n0".
		String nodes = (localNode != null) ? localNode : InetAddress.getLocalHost().getHostName();
		if(!localOnly && remoteNodes != null)
		{
			String shell = System.getProperty("oracle.installer.remoteShell", "ssh");
			// Braces, commas and spaces all split, so "{n1, n2}" and "n1,n2" give the same nodes;
			// each remote rm -rf runs in turn and its exit code is only recorded.
			StringTokenizer st = new StringTokenizer(remoteNodes, "{}, ");
			while(st.hasMoreTokens())
			{
				String node = st.nextToken();
				String[] cmd = {shell, node, "rm", "-rf", loc};
				int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
				m_summary.add("Deleted " + loc + " on node " + node + " (exit code " + rc + ")");
				nodes = nodes + "," + node;
			}
		}

		String[] left = (base != null) ? new File(base).list() : null;
		if(left != null && left.length == 0 && new File(base).delete())
			m_summary.add("Deleted the empty ORACLE_BASE " + base);

		if(doc.getElementsByTagName("HOME").getLength() == 0)
		{
			System.setProperty("NodesWithLastHome", nodes);
			m_summary.add("No home is left on " + nodes);
			if(m_force)
			{
				OiixFileOps.recdelete(new File(invLoc));
				m_summary.add("Deleted the central inventory " + invLoc);
			}
		}
		return true;
	}

	/**
	 * Prints the summary unless in API mode, and writes it to the log dir when one is set.
	 */
	private void writeSummary(String timestamp)
	{
		StringBuffer text = new StringBuffer();
		for(int i = 0; i < m_summary.size(); i++)
			text.append(m_summary.get(i)).append(System.getProperty("line.separator"));
		if(!m_apiMode)
			System.out.print(text);
		if(m_logDir == null)
			return;
		try
		{
			new File(m_logDir).mkdirs();
			// With the default empty timestamp the log is cleanup.log, replaced by each such run;
			// a write failure is only logged.
			FileWriter fw = new FileWriter(new File(m_logDir, "cleanup" + timestamp + ".log"));
			fw.write(text.toString());
			fw.close();
		}
		catch(IOException e)
		{
			OiiolTextLogger.appendException(e);
		}
	}
}

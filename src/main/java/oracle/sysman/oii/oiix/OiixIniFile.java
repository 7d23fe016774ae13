package oracle.sysman.oii.oiix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An INI file of [SECTION] headers, name=value pairs, comments (# or ;) and blank lines,
 * kept in their order, so that writeFile() writes back what readFile() read, with the changes.
 */
public class OiixIniFile
{
	private String m_path;
	private boolean m_ignoreCase;
	// a String for a header, comment or blank line, an OiixIniPair for a pair
	private List m_lines = new ArrayList();

	/**
	 * @param ignoreCase whether sections and names are matched ignoring their case
	 */
	public OiixIniFile(String path, boolean ignoreCase)
	{
		m_path = path;
		m_ignoreCase = ignoreCase;
	}

	public void readFile() throws IOException, OiixIniParsingException
	{
		m_lines.clear();
		String section = "";
		BufferedReader br = new BufferedReader(new FileReader(m_path));
		try
		{
			int n = 0;
			for(String line = br.readLine(); line != null; line = br.readLine())
			{
				n++;
				String t = line.trim();
				int eq = t.indexOf('=');
				String header = sectionOf(t);
				if(header != null)
				{
					section = header;
					m_lines.add(line);
				}
				else if(t.length() == 0 || t.startsWith("#") || t.startsWith(";"))
					m_lines.add(line);
				else if(eq > 0)
					m_lines.add(new OiixIniPair(section, t.substring(0, eq).trim(), t.substring(eq + 1).trim()));
				else
					throw new OiixIniParsingException(m_path + ":" + n + ": " + line);
			}
		}
		finally
		{
			br.close();
		}
	}

	public void writeFile() throws IOException
	{
		BufferedWriter bw = new BufferedWriter(new FileWriter(m_path));
		try
		{
			for(int i = 0; i < m_lines.size(); i++)
			{
				bw.write(m_lines.get(i).toString());
				bw.newLine();
			}
		}
		finally
		{
			bw.close();
		}
	}

	/**
	 * @return the pair, or null when the section holds none of that name
	 */
	public OiixIniPair getPair(String section, String name)
	{
		for(int i = 0; i < m_lines.size(); i++)
		{
			Object o = m_lines.get(i);
			if(o instanceof OiixIniPair && same(((OiixIniPair)o).m_section, section)
				&& same(((OiixIniPair)o).m_name, name))
				return (OiixIniPair)o;
		}
		return null;
	}

	/**
	 * Adds a pair after the last pair of the section, or in a new section at the end.
	 * @throws OiixIniParsingException when name can't be written as the name of a pair
	 */
	public void addPair(String section, String name, String value) throws OiixIniParsingException
	{
		if(name == null || name.trim().length() == 0 || name.indexOf('=') >= 0)
			throw new OiixIniParsingException("No pair name: " + name);
		int at = -1;
		for(int i = 0; i < m_lines.size(); i++)
		{
			Object o = m_lines.get(i);
			String s = (o instanceof OiixIniPair) ? ((OiixIniPair)o).m_section : sectionOf(o.toString().trim());
			if(s != null && same(s, section))
				at = i;
		}
		OiixIniPair pair = new OiixIniPair(section, name, value);
		if(at < 0)
		{
			m_lines.add("[" + section + "]");
			m_lines.add(pair);
		}
		else
			m_lines.add(at + 1, pair);
	}

	private boolean same(String a, String b)
	{
		return m_ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
	}

	/**
	 * @return the section that a trimmed header line names, or null for another line
	 */
	private static String sectionOf(String t)
	{
		return (t.startsWith("[") && t.endsWith("]")) ? t.substring(1, t.length() - 1).trim() : null;
	}
}

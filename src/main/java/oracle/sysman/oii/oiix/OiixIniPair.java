package oracle.sysman.oii.oiix;

/**
 * A name=value pair of a section of an OiixIniFile.
 */
public class OiixIniPair
{
	String m_section;
	String m_name;
	private String m_value;

	OiixIniPair(String section, String name, String value)
	{
		m_section = section;
		m_name = name;
		m_value = value;
	}

	public String getValue()
	{
		return m_value;
	}

	public void setValue(String value)
	{
		m_value = value;
	}

	/**
	 * @return the pair as a line of the file; a null value is written as an empty one
	 */
	public String toString()
	{
		return m_name + "=" + (m_value == null ? "" : m_value);
	}
}

package oracle.sysman.oii.oiii;

/**
 * A patch: its bug number, and where it lies once downloaded.
 */
public class OiiiPatchMetadata
{
	private int m_bugNumber;
	private String m_downloadLocation = null;

	public OiiiPatchMetadata(int bugNumber)
	{
		m_bugNumber = bugNumber;
	}

	public int getPatchBugNumber()
	{
		return m_bugNumber;
	}

	public String getDownloadLocation()
	{
		return m_downloadLocation;
	}

	public void setDownloadLocation(String loc)
	{
		m_downloadLocation = loc;
	}
}

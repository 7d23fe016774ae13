package oracle.sysman.oii.oiim;

/**
 * Status of a download, for its caller to follow:
 * 1 downloading, 2 unzipping, 3 done, 4 deleted by the user.
 */
public class OiimDownloadProgressStatusHolder
{
	private volatile int m_status = 0;

	public int getStatus()
	{
		return m_status;
	}

	public void setStatus(int status)
	{
		m_status = status;
	}
}

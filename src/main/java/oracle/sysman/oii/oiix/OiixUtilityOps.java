package oracle.sysman.oii.oiix;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utility operations.
 */
public class OiixUtilityOps
{
	/**
	 * @return the current time, fit for a file name
	 */
	public static String getTimeStamp()
	{
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
	}
}

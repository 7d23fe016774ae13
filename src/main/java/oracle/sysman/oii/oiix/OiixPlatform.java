/*
 * Maps the os.name system property to a platform code, Windows for names starting with "Windows"
 * and Unix for any other, and a platform code to its group code.
 */
package oracle.sysman.oii.oiix;

/**
 * The platform the installer runs on.
 */
public class OiixPlatform
{
	public static final int WINDOWS = 1;
	public static final int UNIX = 2;
	public static final int WINDOWS_GROUP = -3;
	public static final int UNIX_GROUP = -2;

	public static int getCurrentPlatform()
	{
		return System.getProperty("os.name").startsWith("Windows") ? WINDOWS : UNIX;
	}

	public static int getPlatGroup(int platform)
	{
		return platform == WINDOWS ? WINDOWS_GROUP : UNIX_GROUP;
	}
}

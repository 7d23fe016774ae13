package oracle.sysman.oii.oiix;

import java.io.File;

/**
 * Path operations.
 */
public class OiixPathOps
{
	/**
	 * @return name inside dir
	 */
	public static String concatPath(String dir, String name)
	{
		return new File(dir, name).getPath();
	}

	/**
	 * @return path with its separators turned into this platform's
	 */
	public static String getNativeForm(String path)
	{
		return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}
}

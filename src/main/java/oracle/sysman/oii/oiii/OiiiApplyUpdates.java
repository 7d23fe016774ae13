package oracle.sysman.oii.oiii;

import java.io.File;

/**
 * Where downloaded updates lie.
 */
public class OiiiApplyUpdates
{
	/**
	 * @return of dir's subfolders whose name starts with name, the newest by modified time;
	 * dir itself when there is none
	 */
	public static String getLatestUpdatesLoc(String dir, String name)
	{
		String loc = dir;
		long newest = Long.MIN_VALUE;
		File[] files = new File(dir).listFiles();
		for(int i = 0; files != null && i < files.length; i++)
		{
			if(files[i].isDirectory() && files[i].getName().startsWith(name) && files[i].lastModified() > newest)
			{
				loc = files[i].getPath();
				newest = files[i].lastModified();
			}
		}
		return loc;
	}
}

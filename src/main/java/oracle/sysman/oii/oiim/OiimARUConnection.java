package oracle.sysman.oii.oiim;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;

/**
 * Connection to the update server: downloads patches and unzips them.
 */
public class OiimARUConnection
{
	/**
	 * Downloads host + url into destDir, under the last segment of the url's path.
	 * A failed download is logged and leaves no file.
	 */
	public void startDownload(OiimARUConnection conn, String host, String url, String destDir,
			OiimDownloadProgressStatusHolder dps)
	{
		// downloading
		dps.setStatus(1);
		File dest = null;
		try
		{
			URL u = new URL(host + url);
			new File(destDir).mkdirs();
			dest = new File(destDir, new File(u.getPath()).getName());
			save(u.openStream(), dest);
		}
		catch(IOException e)
		{
			if(dest != null)
				dest.delete();
			OiiolTextLogger.appendException(e);
		}
	}

	/**
	 * Extracts each zip directly in dir into dir, its entry paths kept; a bad zip is logged and skipped.
	 */
	public void unzipZipsInDir(File dir)
	{
		File[] files = dir.listFiles();
		for(int i = 0; files != null && i < files.length; i++)
		{
			if(!files[i].isFile() || !files[i].getName().endsWith(".zip"))
				continue;
			try
			{
				ZipFile zip = new ZipFile(files[i]);
				try
				{
					Enumeration entries = zip.entries();
					while(entries.hasMoreElements())
					{
						ZipEntry ze = (ZipEntry)entries.nextElement();
						File f = new File(dir, ze.getName());
						if(ze.isDirectory())
							f.mkdirs();
						else
						{
							f.getParentFile().mkdirs();
							save(zip.getInputStream(ze), f);
						}
					}
				}
				finally
				{
					zip.close();
				}
			}
			catch(IOException e)
			{
				OiiolTextLogger.appendException(e);
			}
		}
	}

	private static void save(InputStream in, File dest) throws IOException
	{
		try
		{
			Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		finally
		{
			in.close();
		}
	}
}

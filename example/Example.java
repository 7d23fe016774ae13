/*
 * Downloads patches as a caller of OiimDownloadThread would, then cleans a home with
 * OiicCleanupWrapper. Args: <destDir> <cleanup.properties> <bug>=<url path> ...
 */
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;

import oracle.sysman.oii.oiic.OiicCleanupWrapper;
import oracle.sysman.oii.oiii.OiiiPatchMetadata;
import oracle.sysman.oii.oiim.OiimARUConnection;
import oracle.sysman.oii.oiim.OiimDownloadProgressStatusHolder;
import oracle.sysman.oii.oiim.OiimDownloadThread;

public class Example
{
	public static void main(String[] args) throws Exception
	{
		ArrayList urls = new ArrayList();
		ArrayList patches = new ArrayList();
		// Arguments from index 2 on are bug=path pairs, args[0] being the download folder and
		// args[1] the cleanup properties file; "111=/p111.zip" gives bug 111 and path "/p111.zip",
		// while an argument with no '=' makes substring(0, -1) throw.
		for(int i = 2; i < args.length; i++)
		{
			int eq = args[i].indexOf('=');
			patches.add(new OiiiPatchMetadata(Integer.parseInt(args[i].substring(0, eq))));
			urls.add(args[i].substring(eq + 1));
		}
		OiimDownloadProgressStatusHolder status = new OiimDownloadProgressStatusHolder();
		// The urls and patches lists are paired by index; the download runs on its own thread and
		// join waits for it to end, so the locations and status read below are those it left.
		Thread download = new Thread(new OiimDownloadThread(new OiimARUConnection(), args[0], urls, status, patches));
		download.start();
		download.join();
		for(int i = 0; i < patches.size(); i++)
		{
			OiiiPatchMetadata pm = (OiiiPatchMetadata)patches.get(i);
			System.out.println("patch " + pm.getPatchBugNumber() + ": '" + pm.getDownloadLocation() + "'");
		}
		System.out.println("download status: " + status.getStatus());

		Properties props = new Properties();
		props.load(new FileInputStream(args[1]));
		System.out.println("cleanup summary: " + OiicCleanupWrapper.cleanOUI(props));
		System.out.println("cleanup result: " + OiicCleanupWrapper.getCleanResult());
	}
}

package oracle.sysman.oii.oiim;

import java.io.File;
import java.util.ArrayList;

import oracle.sysman.oii.oiii.OiiiPatchMetadata;
import oracle.sysman.oii.oiix.OiixFileOps;

public class OiimDownloadThread implements Runnable{

	private OiimARUConnection aruConn;
	private String destDir;
	private ArrayList patchUrls;
	private OiimDownloadProgressStatusHolder dps;
	private ArrayList m_bids;

	/**
	 * Thread downloading and unzipping the patches.
	 * @param c ARUConnection class.
	 * @param dest Destination to store the download.
	 */
	public OiimDownloadThread(OiimARUConnection c,String dest,ArrayList urls,
			OiimDownloadProgressStatusHolder dp,ArrayList bids) {
		aruConn = c;
		destDir = dest;
		patchUrls = urls;
		dps = dp;
		m_bids = bids;		
	}

	public void run() {

		for(int i = 0; i < patchUrls.size(); i++) {
			String aruPatchUrl = (String)patchUrls.get(i);
			aruConn.startDownload(aruConn,"http://updates.oracle.com",aruPatchUrl,destDir,dps);
		}

		// download complete, unzip ongoing
		dps.setStatus(2);
		
		aruConn.unzipZipsInDir(new File(destDir));

		//if we have m_bids, we may have to set the getDownloadLocation in this tree.
		for(int i = 0; i < m_bids.size(); i++) {
			OiiiPatchMetadata pm = (OiiiPatchMetadata)m_bids.get(i);
			String bugNumberAsString = Integer.toString(pm.getPatchBugNumber());
			//in each of these directories, we may find multiple one-offs.
			//the first directory found is used as the download location.
			String loc = destDir + File.separator + bugNumberAsString;
			File bugDir = new File(loc);
			String [] oneOffLoc = bugDir.list();
			if(oneOffLoc == null)
				oneOffLoc = new String[0];
			int j = 0;
			for(j = 0; j < oneOffLoc.length; j++) {
				loc = bugDir.getAbsolutePath() + File.separator + oneOffLoc[j];
				//make sure, it is a directory.
				File f = new File(loc);
				if(f.isDirectory()) {							
					pm.setDownloadLocation(loc);
					break;
				}
			}
			//so, we couldn't find a directory in the above tree.
			//now, let's set it to "" (an empty, zero length string)
			if(j == oneOffLoc.length) {				
				pm.setDownloadLocation("");
			}
		}
		// download and unzip complete
		dps.setStatus(3);

	}
	/**
	 *delete the directory recursively. 
	 */
	public void cleanUp(){

		// deleted by user
		dps.setStatus(4);
		OiixFileOps.recdelete(new File(destDir));

	}

}

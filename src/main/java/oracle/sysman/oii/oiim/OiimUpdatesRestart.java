/*
 * Restarts the installer after OUI or OPatch updates have been downloaded. restartOUI rebuilds a
 * command line from the running installer's arguments. It optionally copies a downloaded OPatch
 * tree into the scratch path. For an OUI update it finds the downloaded Disk1, merges selected
 * oraparam.ini values into a temp.ini copy of the parameter file, then launches the new installer
 * and waits for it. restartOUI sets the static m_ResponseDir and m_FromLocation, which the two
 * static getters read, so those getters only return full paths after an OUI-update restart has
 * run. updateOPatch is a separate static step that copies OPatch from the scratch path into an
 * Oracle home.
 */
package oracle.sysman.oii.oiim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import oracle.sysman.oii.oiif.oiifb.OiifbCancelException;
import oracle.sysman.oii.oiii.OiiiApplyUpdates;
import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;
import oracle.sysman.oii.oiix.OiixFileOps;
import oracle.sysman.oii.oiix.OiixIniFile;
import oracle.sysman.oii.oiix.OiixIniPair;
import oracle.sysman.oii.oiix.OiixIniParsingException;
import oracle.sysman.oii.oiix.OiixPathOps;
import oracle.sysman.oii.oiix.OiixPlatform;

/**
 * Handles the process of OUI/OPatch updates restarting the installer
 */

public class OiimUpdatesRestart
{
    private static final String temp_INI = "temp.ini";
	private static boolean debug = Boolean.getBoolean("oracle.installer.debug");
	private static final String ouiexec_unix  = "runInstaller";
	private static final String ouiexec_windows = "setup";
	private static final String unzip = "unzip";
	/**
	 * Stays empty until restartOUI handles an OUI bug ID; it is then the stage's Response
	 * directory.
	 */
	private static String m_ResponseDir = "";
	private static final String RESPONSE = "Response";
	private static final String PRODUCTS_XML = "products.xml";
	private static String m_FromLocation = "";
	private static final String COMPLETE = "oracle.swd.Complete.rsp";
	private static final String STAGE = "stage";	
	private static final String OPATCH_DIR = "OPatch";
	/**
	 * Set to true only when restartOUI finds a Disk1 directory for the OUI bug ID.
	 */
	private boolean m_ouiUpdate = false;
	
	/**
	 * These option names carry surrounding spaces and are trimmed wherever they are added as
	 * separate process arguments.
	 */
	public static final String RESTART = " -restart ";
	public static final String OUIFROMLOCATION = " -ouifromLocation ";
	public static final String OUIRESPONSEFILE = " -ouiResponseFile ";
	public static final String OPATCHUPDATE = " -oPatchUpdate ";
	
    
	/**
	 * Before restartOUI sets m_ResponseDir, this yields just the separator plus the response file
	 * name, for example "/oracle.swd.Complete.rsp" on Unix.
	 */
	public static String getOUIResponseFileLocation()
	{
		return m_ResponseDir + File.separator + COMPLETE;
	}

	public static String getOUIStageLocation()
	{
		return m_FromLocation;
	}
		
	/**
	 * Copies section/name from inNew into inOld. A non-null old value is replaced in place;
	 * otherwise the pair is added. valNew stays null when the new file has no such entry and is
	 * passed on as is. Parsing errors are logged only in debug mode and never reach the caller.
	 */
	private void checkAndAddToINI(OiixIniFile inOld, OiixIniFile inNew, String section, String name)
	{
		String valOld = null;
		String valNew = null;
		
		OiixIniPair ipOld = inOld.getPair(section,name);
		if(ipOld != null)
			valOld = ipOld.getValue();
		
		OiixIniPair ipNew = inNew.getPair(section,name);
		if(ipNew != null)
			valNew = ipNew.getValue();		
		
		try
		{
			if(valOld != null)
			{
				ipOld.setValue(valNew);
			}
			else
				inOld.addPair(section,name,valNew);
		}
		catch(OiixIniParsingException e)
		{
			if(debug)
			{
				OiiolTextLogger.appendException(e);				
			}
		}			
	}
	
	/**
	 * Depth-first search for a directory named Disk1 (any case), visiting entries in listFiles
	 * order. A failed listing throws, and a throw from a nested call aborts the whole search.
	 */
	public static String getFileListing(File aStartingDir) throws FileNotFoundException
	{
		//get a listing of files and their dirs
		File[] filesAndDirs = aStartingDir.listFiles();
		if(filesAndDirs == null)
			throw new FileNotFoundException(aStartingDir.getPath());
		List filesDirs = Arrays.asList(filesAndDirs);
		
		Iterator filesIter = filesDirs.iterator();
		File file = null;
		while(filesIter.hasNext()) 
		{
			file = (File)filesIter.next();
				if(file.isDirectory()) 
				{
					//must be a directory
					String name = file.getName().trim();
					if(name.equalsIgnoreCase("Disk1"))
						return file.getAbsolutePath();
					String result = getFileListing(file);
					// A deeper match is accepted only if its path ends in "Disk1" with exactly
					// that case; otherwise the search goes on with the next sibling.
					if(result != null && result.endsWith(File.separator + "Disk1"))
						return result;
				}
			}
		return null;
	}
	
	/**
	 * Searches <latest Shiphome location>/<id>; for id 1234 that is .../1234. Returns null when no
	 * Disk1 is found or the directory cannot be listed.
	 */
	public String findOUIDiskInStage(String destDir, int id)
	{
		String s = null;
		String ouiBugID = Integer.toString(id);
		
		String UPDATES_LOCATION = "Shiphome";
		String loc = OiiiApplyUpdates.getLatestUpdatesLoc(destDir,UPDATES_LOCATION);						
		loc = loc + File.separator + ouiBugID;
		
		File dir = new File(loc);
		try {
			s = getFileListing(dir);			
		} catch(FileNotFoundException e) {
			return null;
		}
        
		return s;		
	}
	
	public boolean isOUIUpdate()
	{
		return m_ouiUpdate;
	}
	
	/**
     * Used to update OPatch.  Copies the OPatch directory from the scratch path into the Oracle home.
     * @param ohome
     * @return true if the OPatch copy succeeded, false if it fails
     */
    public static boolean updateOPatch(String ohome){
    	
    	// If this property is unset, scratchPath is null, and any resulting exception is logged
    	// and turned into a false return.
    	String scratchPath = System.getProperty("oracle.installer.scratchPath");
    	try{
    	String src = OiixPathOps.concatPath(scratchPath,OPATCH_DIR);
    	String dest = OiixPathOps.concatPath(ohome,OPATCH_DIR);
    	
    	OiixFileOps.copyDir(new File(src),new File(dest));
    	
    	return true;
    	}catch(IOException e){
    		OiiolTextLogger.appendException(e);
    	}catch(Exception e){
    		OiiolTextLogger.appendException(e);
    	}
    	return false;
    }
    
	
	/**
	 * Each of -scratchPath and -timestamp must be followed by its value, because the loop reads
	 * args[++i] without a bounds check. Arguments after -timestamp are kept for the relaunch,
	 * except that a -paramFile value replaces the paramFile parameter. Arguments before -timestamp
	 * are dropped unless they are one of the three recognised flags.
	 */
	public boolean restartOUI(String args[], String downloadLoc, String paramFile, int ouiBugID, int OPatchBugID)
	{
		String scratchPath="-rscratchPath";
		String timestamp = "-rtimestamp";
		String startupLoc = "-rstartupLoc";
		String pf = "-paramFile";
		String jreLoc = "-jreLoc";
		
		List cmdRestart = new ArrayList();
		List cmdAppend = new ArrayList();
		String startUpVal = "";
		String scratchPathVal = "";
		String installerVal = "";
		List commandLine = new ArrayList();
		
		boolean bTimeStampFound = false;
		
		//look for paramFile, since we use a temp.ini for OUI		
		
		/*
		 * look for scratchPath, startup location and timestamp
		 */
		for(int i=0; i < args.length; i++)
		{
			// This is a prefix test, so any argument beginning with -scratchPath consumes the next
			// argument as its value.
			if(args[i].startsWith("-scratchPath"))
			{
				cmdRestart.add(scratchPath);
				cmdRestart.add(args[++i]);
				scratchPathVal = args[i];
			}
			else
				if(args[i].startsWith("-Doracle.installer.startup_location="))
				{
					startUpVal = args[i].substring(args[i].indexOf("=") + 1);
					cmdRestart.add(startupLoc);
					cmdRestart.add(startUpVal);
				}					
				else
					if(args[i].startsWith("-timestamp"))
					{
						cmdRestart.add(timestamp);
						cmdRestart.add(args[++i]);
						bTimeStampFound = true;
					}
					else
						if(bTimeStampFound)
						{
							if(args[i].equalsIgnoreCase(pf))
							{
								paramFile = args[++i];
							}
							else
								cmdAppend.add(args[i]);
						}
		}
		
		//take care of OPatch first
		if(OPatchBugID != -1)
		{
			File dest = new File(OiixPathOps.concatPath(scratchPathVal,OPATCH_DIR));
			
			String UPDATES_LOCATION = "Shiphome";
			String oPatchDownloadLoc = OiiiApplyUpdates.getLatestUpdatesLoc(downloadLoc,UPDATES_LOCATION);						
			oPatchDownloadLoc = OiixPathOps.concatPath(oPatchDownloadLoc + File.separator + OPatchBugID,OPATCH_DIR);
			
			File src = new File(oPatchDownloadLoc);		
			try
			{						
				OiixFileOps.copyDir(src,dest);
				// -oPatchUpdate goes to the front of the appended options. In the non-update
				// branch, -paramFile and its value are later inserted ahead of it.
				cmdAppend.add(0, OPATCHUPDATE.trim());
			}
			catch(IOException e)
			{
				OiiolTextLogger.appendText("OPatch update failed to initialize");
			}
		}		
		
		//do the default part
		if(startUpVal.equalsIgnoreCase(""))
		{
			// Used when the arguments carry no startup location. If the property is also unset,
			// String.valueOf passes the text "null".
			startUpVal = System.getProperty("oracle.installer.startup_location");
			cmdRestart.add(startupLoc);
			cmdRestart.add(String.valueOf(startUpVal));
		}
		
		String ouiexec = null;
		if(ouiBugID != -1)
		{			
			// res is the Disk1 path. The new installer runs from Disk1/install, reads its response
			// files from Disk1/stage/Response, and installs from Disk1/stage/products.xml.
			String res = findOUIDiskInStage(downloadLoc,ouiBugID);
			if (res == null)
			{
				OiiolTextLogger.appendText("OUI cd not found in downloaded stage");
				return false;
			}
			m_ouiUpdate = true;
			
			downloadLoc  = OiixPathOps.concatPath(res,"install");
			m_ResponseDir = OiixPathOps.concatPath(res,STAGE + File.separator + RESPONSE);
			m_FromLocation = OiixPathOps.concatPath(res,STAGE + File.separator + PRODUCTS_XML);	
			
			//temporary ini file needs to be written to for OUI update
			//pickup the preexisting scratch path
			String tempINI = OiixPathOps.concatPath(scratchPathVal,temp_INI);
			
			//get some values from the downloaded OUI
			try
			{
				// Reads the downloaded oraparam.ini, copies the current parameter file to
				// temp.ini, and overwrites its JRE_LOCATION, OUI_VERSION and BOOTSTRAP_COMPS
				// entries with the downloaded values. Any exception aborts the restart with false
				// and is logged only in debug mode.
				OiixIniFile inNew = new OiixIniFile(OiixPathOps.concatPath(downloadLoc, "oraparam.ini"), true);
				inNew.readFile();
				
				//save the current job to temp.ini
				OiixFileOps.copyFile(paramFile,tempINI,true);
								
				//open the existing parameter file temp.ini
				OiixIniFile inOld = new OiixIniFile(tempINI, true);
				inOld.readFile();					
				
				checkAndAddToINI(inOld,inNew,"ORACLE","JRE_LOCATION");
				checkAndAddToINI(inOld,inNew,"ORACLE","OUI_VERSION");
				checkAndAddToINI(inOld,inNew,"ORACLE","BOOTSTRAP_COMPS");
				
				inOld.writeFile();
			}
			catch(IOException e)
			{
				if(debug)
					OiiolTextLogger.appendException(e);
				return false;
			}
			catch(OiifbCancelException e)
			{
				if(debug)
					OiiolTextLogger.appendException(e);		
				return false;
			}
			catch(OiixIniParsingException e)
			{
				if(debug)
					OiiolTextLogger.appendException(e);
				return false;
			}
			catch(Exception e)
			{
				if(debug)
					OiiolTextLogger.appendException(e);
				return false;
			}
			
			// temp.ini replaces the original parameter file for the relaunched installer. The JRE
			// location becomes "null" if its property is unset.
			cmdAppend.add(pf);
			cmdAppend.add(tempINI);
			
			cmdAppend.add(jreLoc);
			cmdAppend.add(String.valueOf(System.getProperty("oracle.installer.jre_loc")));
			
			// On Windows the setup script is run through cmd /c; elsewhere runInstaller is
			// executed directly.
			if (OiixPlatform.getPlatGroup(OiixPlatform.getCurrentPlatform()) == OiixPlatform.WINDOWS_GROUP)
			{
				commandLine.add("cmd");
				commandLine.add("/c");
				ouiexec = downloadLoc + File.separator + ouiexec_windows;
			}
			else
			{
				//unix
				ouiexec  = downloadLoc + File.separator + ouiexec_unix;
				
				//set permissions
				String unzipexec = downloadLoc + File.separator + unzip;				
				try {
					// Marks the downloaded runInstaller and unzip as executable. A failure is
					// logged and the launch is still attempted.
					OiixFileOps.setPermissions(ouiexec,"0755");
					OiixFileOps.setPermissions(unzipexec,"0755");
				}
				catch(IOException e)
				{
					OiiolTextLogger.appendException(e);
				}				
			}				
		}
		else
		{
			//an installation not from download location
			installerVal = System.getProperty("oracle.installer.installerLocation", startUpVal);
			
			if (OiixPlatform.getPlatGroup(OiixPlatform.getCurrentPlatform()) == OiixPlatform.WINDOWS_GROUP)
			{
				commandLine.add("cmd");
				commandLine.add("/c");
				ouiexec = installerVal + File.separator + ouiexec_windows;
			}
			else
			{
				//unix
				ouiexec  = installerVal + File.separator + ouiexec_unix;				
			}	
			
			// Inserting at indexes 0 and 1 puts -paramFile first. For example,
			// ["-oPatchUpdate","-silent"] becomes ["-paramFile", pf, "-oPatchUpdate", "-silent",
			// "-jreLoc", jre].
			cmdAppend.add(0, pf);
			cmdAppend.add(1, String.valueOf(paramFile));
			cmdAppend.add(jreLoc);
			cmdAppend.add(String.valueOf(System.getProperty("oracle.installer.jre_loc")));
		}
		
		//restart without OUI update:
		//<ouiexec> <scratchPath> <timestamp> <startupLocation> -restart <command line options>
		
		//restart with OUI update:
		//<ouiexec> <scratchPath> <timestamp> <startupLocation> -restart <stageLocation> <responseFileLocation> <command line options>
		commandLine.add(ouiexec);
		commandLine.addAll(cmdRestart);
		commandLine.add(RESTART.trim());
		// For an OUI update, the stage and response locations come after -restart and before the
		// kept user options.
		if(ouiBugID != -1)
		{
			commandLine.add(OUIFROMLOCATION.trim());
			commandLine.add(getOUIStageLocation());
			commandLine.add(OUIRESPONSEFILE.trim());
			commandLine.add(getOUIResponseFileLocation());
		}
		commandLine.addAll(cmdAppend);
		
		if(debug)
			System.out.println(commandLine);
		
		OiiolTextLogger.appendText("RESTART:command line " + commandLine);
		
		Runtime runtime = Runtime.getRuntime();
		
		try 
		{
			// A null environment makes the child inherit this process's environment. Both output
			// streams are drained on separate threads so the child does not block on full pipes
			// while waitFor waits. The exit code is not checked, so true means only that the
			// installer was started and has ended.
			Process process = runtime.exec((String[])commandLine.toArray(new String[0]),null);		
			
			// any error message?
			StreamGobbler errorGobbler = new 
				StreamGobbler(process.getErrorStream());            
			
			// any output?
			StreamGobbler outputGobbler = new 
				StreamGobbler(process.getInputStream());
				
			// kick them off
			errorGobbler.start();
			outputGobbler.start();
										
			// wait for the installer to finish
            process.waitFor();	
		}
		catch(IOException e)
		{
			if(debug)
				OiiolTextLogger.appendException(e);
			return false;
		}
		catch(InterruptedException e)
		{
			if(debug)
				OiiolTextLogger.appendException(e);			
			return false;
		}
		
		return true;
	}
		
	/**
	 * Echoes each line of one child stream to standard output until end of stream. A read error
	 * ends the thread silently.
	 */
	private class StreamGobbler extends Thread
	{
		InputStream is;

		StreamGobbler(InputStream is)
		{
			this.is = is;
		}
		
		public void run()
		{
			try
			{
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line=null;
				while ( (line = br.readLine()) != null)
					System.out.println(line);    
	    	} 
	    	catch (IOException ioe) 
    	    { 
        	} 
		}
	}
}

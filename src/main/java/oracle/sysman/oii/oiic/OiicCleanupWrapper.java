package oracle.sysman.oii.oiic;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

import oracle.sysman.oii.oiix.OiixPathOps;
import oracle.sysman.oii.oiix.OiixUtilityOps;

/**
 * OiicCleanupWrapper.java
 *  
 * Wrapper that runs the OUI cleanup operation from a set of properties.
 */

public class OiicCleanupWrapper
{
    /**
     * Cleanup summary and result for this installation
     */
    private static List cleanSummary = null;
    private static boolean retVal = true; 
    
    /**
     * Passes the given properties as command line parameters to the OiicCleanup
     * instance to do the cleanup operation.
     *
     * @param props The cleanup properties
     * @return List Returns the List of cleanup summary
     */
    public static List cleanOUI(Properties props)
    {
        String m_sOracleHome = null;
        String m_sOracleHomeName = null;
        String m_bCleanupCI = null;
        String m_sRemoteNodes = null;
        String m_sLocalNode = null;
        String ouiLoc = null;
        String jreLoc = null;
        String invPtrLoc = null;
        String oBaseCleanupPtrLoc = null;
        String bootStrapFlag = null;
        String bootStrapLocation = null;
        String crsLocation = null;
        String clusterWare = null;
        String paramFile = null;
        String debug = null;
        String loglevel = null;
        String srvmTracing = null;
        String timestamp = null;
        String localOnly = null;
        String logDir = null;
        String m_sOracleBase = null;
        
        /*
         * Get instance for OiicCleanup class.
         */
        OiicCleanup oCleanup = OiicCleanup.getOiicCleanupInstance();
        
        // Creating a vector
		Vector cmdArgs = new Vector();
		
		// Get Parameters for the wrapper properties
		m_sOracleHome = props.getProperty("ORACLE_HOME");
		m_sOracleHomeName = props.getProperty("ORACLE_HOME_NAME");
		m_bCleanupCI = props.getProperty("CLEANUP_CENTRAL_INVENTORY");
		m_sRemoteNodes = props.getProperty("REMOTE_NODES");
		m_sLocalNode = props.getProperty("LOCAL_NODE");
		bootStrapFlag = props.getProperty("BOOTSTRAP_FLAG");
		bootStrapLocation = props.getProperty("BOOTSTRAP_LOCATION");
	    crsLocation = props.getProperty("ORA_CRS_HOME");
	    clusterWare = props.getProperty("CLUSTERWARE");
		paramFile = props.getProperty("PARAM_FILE");
	    debug = props.getProperty("DEBUG");
	    loglevel = props.getProperty("LOGLEVEL");
	    srvmTracing = props.getProperty("SRVM_TRACING");
	    logDir = props.getProperty("LOGDIR");
	    m_sOracleBase = props.getProperty("ORACLE_BASE");
	    
		// Get OUI properties
		ouiLoc = props.getProperty("oracle.installer.oui_loc");
		jreLoc = props.getProperty("oracle.installer.jre_loc"); 
		invPtrLoc = props.getProperty("oracle.installer.invPtrLoc");
		oBaseCleanupPtrLoc = props.getProperty("oracle.installer.OBaseCleanupPtrLoc");
		localOnly = props.getProperty("oracle.installer.local");
		
				
		/*
		 * Set ouiLoc, jreLoc, invPtrLoc, scratchPath, OBaseCleanupPtrLoc and crsLocation 
		 * as system properties
		 */
	    if(ouiLoc != null && !ouiLoc.equals(""))
	    	System.setProperty("oracle.installer.oui_loc", ouiLoc);
	    if(jreLoc != null && !jreLoc.equals(""))
	    	System.setProperty("oracle.installer.jre_loc",jreLoc);
	    if(invPtrLoc != null && !invPtrLoc.equals(""))
	       System.setProperty("oracle.installer.invPtrLoc", invPtrLoc);
	    if(oBaseCleanupPtrLoc != null && !oBaseCleanupPtrLoc.equals(""))
	    	System.setProperty("oracle.installer.OBaseCleanupPtrLoc",oBaseCleanupPtrLoc);
	    if(crsLocation != null && !crsLocation.equals(""))
	    	System.setProperty("oracle.installer.crsLocation", crsLocation);
	    if(bootStrapFlag != null && !bootStrapFlag.equals("") && bootStrapFlag.toLowerCase().equals("true")
	    	&& bootStrapLocation != null && !bootStrapLocation.equals(""))
	       System.setProperty("oracle.installer.scratchPath", OiixPathOps.getNativeForm(bootStrapLocation));
	    
	    /*
	     *  Populate the cmdline list with corresponding parameter name and value.
	     */
	    if (m_sOracleHome != null && !m_sOracleHome.equals(""))
	    	cmdArgs.add("ORACLE_HOME=" + m_sOracleHome);
	    if (m_sOracleHomeName != null && !m_sOracleHomeName.equals(""))
	    	cmdArgs.add("ORACLE_HOME_NAME=" + m_sOracleHomeName);
	    if (m_sOracleBase != null && !m_sOracleBase.equals(""))
	    	cmdArgs.add("ORACLE_BASE=" + m_sOracleBase);
	    if (logDir != null && !logDir.equals(""))
	    	oCleanup.setLogDir(logDir);
	    if (m_bCleanupCI != null && !m_bCleanupCI.equals("") && m_bCleanupCI.toLowerCase().equals("false"))
	    	oCleanup.setForceFlag(false);
	    else
	        oCleanup.setForceFlag(true);
	    
	    /*
		 * The supplied location for remote nodes to be cleaned up has to be enclosed in curlies.
		 * If user has not enclosed in curlies, do the same here
		 */
		if(m_sRemoteNodes != null && !m_sRemoteNodes.equals(""))
		{
			if ((!m_sRemoteNodes.startsWith("{")) && (!m_sRemoteNodes.endsWith("}")))
			{
			    m_sRemoteNodes = "{"+m_sRemoteNodes+"}";
			}
			cmdArgs.add("REMOTE_NODES="+m_sRemoteNodes);
		}
		if (m_sLocalNode != null && !m_sLocalNode.equals(""))
			cmdArgs.add("LOCAL_NODE=" + m_sLocalNode);
		
		/*
		 * Use the common timestamp utility.
		 */
		timestamp = OiixUtilityOps.getTimeStamp();
	    if (timestamp != null && !timestamp.equals("")){
	    	cmdArgs.add("-timestamp");
	    	cmdArgs.add(timestamp);
	    }
	    
	    /*
	     * If local only cleanup is requested, add -local to cmdArgs
	     */
	    if(localOnly != null && !localOnly.equals("") && localOnly.toLowerCase().equals("true"))
	    	cmdArgs.add("-local");
	    
	    if(cmdArgs.size() > 0){
	    	/*
	    	 * Create a string array to pass to the main_helper method of OiicCleanup to
	    	 * perform cleanup.
	    	 */
		    String cmdStrList[] = (String [])cmdArgs.toArray(new String[cmdArgs.size()]);
		    oCleanup.setApiModeFlag();
			retVal = oCleanup.main_helper(cmdStrList);
	    }
	    else
	    	retVal = oCleanup.main_helper(null);
		
		// Update the properties
		String nodesLastHome = System.getProperty("NodesWithLastHome");
		if (nodesLastHome != null && !nodesLastHome.equals(""))
			props.setProperty("NodesWithLastHome",nodesLastHome);
	
		/*
		 * Return the clean summary.
		 */
		cleanSummary = oCleanup.getCleanSummary();
		
		return cleanSummary;
    }
    
    /*
     * getCleanResult() method will simply return the cleanup result
     */
    public static boolean getCleanResult()
    {
    	return retVal;
    }
    
    //TBD
    public static List checkOUI(Properties props)
    {
    	return null;
    }
    
    //TBD
    public static List getDisplayWarnings(Properties props)
    {
    	return null;
    }
        
}

package oracle.sysman.oii.oiix;

/**
 * An INI file holds a line, or is given a pair, that is no INI.
 */
public class OiixIniParsingException extends Exception
{
	public OiixIniParsingException(String msg)
	{
		super(msg);
	}
}

package oracle.sysman.oii.oiio.oiiol;

/**
 * The installer's log: lines to the console (System.err).
 */
public class OiiolTextLogger
{
	public static void appendText(String text)
	{
		System.err.println(text);
	}

	public static void appendException(Exception e)
	{
		e.printStackTrace(System.err);
	}
}

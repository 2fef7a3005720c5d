package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's library entry point (the plug-in is absent; see README,
 * "Stand-ins"). The control object the page hands to the applet is the engine itself.
 */
public class wt3dLib
{
	public wt3dLib()
	{
	}

	public static WT getWT(Object control)
	{
		return (WT)control;
	}
}

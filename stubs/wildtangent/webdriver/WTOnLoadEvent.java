package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTOnLoadEvent type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTOnLoadEvent
{
	void onLoadComplete(WTObject loaded);
}

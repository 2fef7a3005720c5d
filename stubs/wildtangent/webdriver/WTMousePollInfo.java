package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTMousePollInfo type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTMousePollInfo
{
	int getPixelX();
	int getPixelY();
	int getButtons();
}

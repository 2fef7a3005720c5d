package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTConstants type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTConstants
{
}

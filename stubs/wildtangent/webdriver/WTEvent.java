package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTEvent type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTEvent
{
	int getInterval();
	int getKey();
	int getKeyState();
	int getX();
	int getY();
	int getButtonState();
	int getType();
}

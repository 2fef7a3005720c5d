package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTGroup type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTGroup extends WTContainer
{
	void addObject(WTContainer child);
	void removeObject(WTContainer child);
	int getChildCount();
	WTObject getChildByIndex(int index);
	WTObject getObjectByName(String name);
}

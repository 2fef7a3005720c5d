package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTObject type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTObject
{
	WT getCreator();
	String getName();
	void setName(String name);
	int getObjectType();
	Object getUserData();
	void setUserData(Object data);
	boolean isLoaded();
	boolean isLoadedWithChildren();
	void setOnLoad(WTOnLoadEvent callback);
	void setOnLoadedWithChildren(WTOnLoadEvent callback);
	void setOption(int option, boolean value);
	void setOpacity(int opacity);
	void setColor(int r, int g, int b);
}

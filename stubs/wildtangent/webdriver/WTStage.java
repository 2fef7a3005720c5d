package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTStage type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTStage extends WTObject
{
	WTCamera createCamera();
	void addObject(WTContainer child);
	void removeObject(WTContainer child);
	void setBGColor(int r, int g, int b);
	void setFogEnabled(boolean enabled);
	void setFogColor(int r, int g, int b);
	void setFogStartDistance(float distance);
	void setFogEndDistance(float distance);
}

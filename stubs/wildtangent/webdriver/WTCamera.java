package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTCamera type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTCamera extends WTContainer
{
	WTDrop addDrop(WTBitmap bitmap, boolean front);
	void removeDrop(WTDrop drop);
	void setViewRect(int x, int y, int width, int height);
	void setClipping(float back, float front);
	void setFieldOfView(float degrees);
	void suspend(boolean keepImage);
	void resume();
}

package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTDrop type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTDrop extends WTObject
{
	WTDrop addDrop(WTBitmap bitmap);
	WTDrop getDrop(int index);
	int getDropCount();
	void removeDrop(WTDrop drop);
	void attach(WTBitmap bitmap);
	void detach();
	WTBitmap getBitmap();
	int getX();
	int getY();
	int getWidth();
	int getHeight();
	void setPosition(int x, int y);
	void setSize(int width, int height);
	void setVisible(boolean visible);
	void setFiltering(boolean filtering);
	void sendToBack();
	void make3d();
	void make3d(boolean on);
}

package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTBitmap type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTBitmap extends WTObject
{
	int getWidth();
	int getHeight();
	void setDrawColor(int r, int g, int b);
	void drawFillRect(int x, int y, int width, int height);
	void drawLine(int x1, int y1, int x2, int y2);
	void copyRect(WTBitmap source, int mode, int srcX, int srcY, int width, int height);
	void copyRect(WTBitmap source, int mode, int srcX, int srcY, int srcW, int srcH, int dstX, int dstY, int dstW, int dstH);
	void copyRectFromIntArray(int [] pixels);
	void setColorKey(int r, int g, int b);
	void setTextureOpacityMask(WTBitmap mask);
	void enableTextureTranslucency(boolean enabled);
	void destroy();
}

package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTFont type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTFont extends WTObject
{
	void drawText(WTBitmap bitmap, int x, int y, String text);
	int getTextStringWidth(String text);
	void setTextFace(String face);
	void setTextHeight(int height);
	void setTextColor(int r, int g, int b);
	void setTextBkColor(int r, int g, int b);
	void setTextProperties(int weight, int italic, int underline, int strikeout, int charset, int quality);
}

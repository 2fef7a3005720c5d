package wildtangent.webdriver;

/**
 * Stands in for the engine plug-in's fonts (absent; see README, "Stand-ins"): drawn text goes to
 * the trace; a string is as wide as its length times half the text height (12 until set).
 */
final class Font extends Thing implements WTFont
{
	static final int TYPE = 0x4002;

	private int height = 12;

	Font(Engine engine)
	{
		super(engine, TYPE);
	}

	public void drawText(WTBitmap bitmap, int x, int y, String text) { engine.drawn(bitmap, x, y, text); }
	public int getTextStringWidth(String text) { return text.length() * Math.max(1, Math.abs(height) / 2); }
	public void setTextFace(String face) { }
	public void setTextHeight(int height) { this.height = height; }
	public void setTextColor(int r, int g, int b) { }
	public void setTextBkColor(int r, int g, int b) { }

	public void setTextProperties(int weight, int italic, int underline, int strikeout, int charset, int quality) { }
}

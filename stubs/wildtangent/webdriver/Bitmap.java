package wildtangent.webdriver;

/**
 * Stands in for the engine plug-in's bitmaps (absent; see README, "Stand-ins"): a size; drawing
 * changes no pixels. The size comes from the art file's placeholder (width, height), else the
 * default.
 */
final class Bitmap extends Thing implements WTBitmap
{
	static final int TYPE = 0x1002;
	static final int DEFAULT_SIZE = 256;

	final int width, height;

	Bitmap(Engine engine, int width, int height)
	{
		super(engine, TYPE);
		this.width = width;
		this.height = height;
	}

	static Bitmap of(Engine engine, byte[] placeholder)
	{
		int w = DEFAULT_SIZE, h = DEFAULT_SIZE;
		for(String[] fact : facts(placeholder))
		{
			float[] n = numbers(fact, 1);
			if(n == null || n.length != 1)
				continue;
			if(fact[0].equals("width"))
				w = (int)n[0];
			else if(fact[0].equals("height"))
				h = (int)n[0];
		}
		return new Bitmap(engine, w, h);
	}

	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public void setDrawColor(int r, int g, int b) { }
	public void drawFillRect(int x, int y, int width, int height) { }
	public void drawLine(int x1, int y1, int x2, int y2) { }
	public void copyRect(WTBitmap source, int mode, int srcX, int srcY, int width, int height) { }
	public void copyRect(WTBitmap source, int mode, int srcX, int srcY, int srcW, int srcH, int dstX, int dstY, int dstW, int dstH) { }
	public void copyRectFromIntArray(int[] pixels) { }
	public void setColorKey(int r, int g, int b) { }
	public void setTextureOpacityMask(WTBitmap mask) { }
	public void enableTextureTranslucency(boolean enabled) { }
	public void destroy() { gone = true; }
}

package wildtangent.webdriver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the engine plug-in's drops (absent; see README, "Stand-ins"): a bitmap placed on
 * the camera or on another drop, with position, size (the bitmap's until setSize), visibility and
 * order among its siblings (first is at the back).
 */
final class Drop extends Thing implements WTDrop
{
	static final int TYPE = 0x2002;

	private final List<Drop> siblings;
	final List<Drop> drops = new ArrayList<>();
	private WTBitmap bitmap;
	private int x, y, width = -1, height = -1;
	boolean visible = true;

	Drop(Engine engine, WTBitmap bitmap, List<Drop> siblings)
	{
		super(engine, TYPE);
		this.bitmap = bitmap;
		this.siblings = siblings;
		siblings.add(this);
	}

	public WTDrop addDrop(WTBitmap bitmap) { return new Drop(engine, bitmap, drops); }
	public WTDrop getDrop(int index) { return drops.get(index); }
	public int getDropCount() { return drops.size(); }
	public void removeDrop(WTDrop drop) { drops.remove(drop); }
	public void attach(WTBitmap bitmap) { this.bitmap = bitmap; }
	public void detach() { bitmap = null; }
	public WTBitmap getBitmap() { return bitmap; }
	public int getX() { return x; }
	public int getY() { return y; }

	public int getWidth()
	{
		return width >= 0 || bitmap == null ? Math.max(width, 0) : bitmap.getWidth();
	}

	public int getHeight()
	{
		return height >= 0 || bitmap == null ? Math.max(height, 0) : bitmap.getHeight();
	}

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public void setVisible(boolean visible) { this.visible = visible; }
	public void setFiltering(boolean filtering) { }

	public void sendToBack()
	{
		siblings.remove(this);
		siblings.add(0, this);
	}

	public void make3d() { make3d(true); }
	public void make3d(boolean on) { }
}

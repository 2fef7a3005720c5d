package Utils.Geom;

/**
 * Screen rectangle in pixels. A value of -1 means not set.
 */
public final class cRect
{
    public int left = -1;
    public int top = -1;
    public int width = -1;
    public int height = -1;
}

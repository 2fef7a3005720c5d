package wildtangent.webdriver;

/**
 * Stands in for the engine plug-in's models (absent; see README, "Stand-ins"): no geometry, only
 * its extents (from the art file's placeholder, or a created box's size) for collision boxes.
 */
final class Model extends Thing implements WTModel
{
	static final int TYPE = 0x8002;

	/** minX, minY, minZ, maxX, maxY, maxZ, or null without geometry. */
	final float[] extents;

	Model(Engine engine, float[] extents)
	{
		super(engine, TYPE);
		this.extents = extents;
	}

	/** The extents line of a placeholder: extents minX minY minZ maxX maxY maxZ. */
	static float[] extents(byte[] placeholder)
	{
		float[] extents = null;
		for(String[] fact : facts(placeholder))
		{
			float[] n = numbers(fact, 1);
			if(fact[0].equals("extents") && n != null && n.length == 6)
				extents = n;
		}
		return extents;
	}

	public void setTexture(WTBitmap bitmap) { }
	public void setRGBA(int r, int g, int b, int a) { }
	public void setMaterial(int r, int g, int b, float specular, int er, int eg, int eb) { }
	public void setPatchPtPos(int u, int v, float x, float y, float z) { }
	public void setPatchTileUV(int u, int v, float u0, float v0, float u1, float v1, float u2, float v2, float u3, float v3) { }
}

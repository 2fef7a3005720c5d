package wildtangent.webdriver;

/**
 * Stands in for the engine plug-in's surface shaders (absent; see README, "Stand-ins"): only the
 * frame buffer operation is kept, to be read back.
 */
final class Shader extends Thing implements WTSurfaceShader
{
	static final int TYPE = 0x10002;

	private int frameBufferOperation;

	Shader(Engine engine)
	{
		super(engine, TYPE);
	}

	public void setNumLayers(int count) { }
	public void setLayerType(int layer, int type) { }
	public void setLayerSource(int layer, int source) { }
	public void setTexture(int layer, WTBitmap bitmap) { }
	public void setTextureCoordOffsets(int layer, float u, float v) { }
	public void setTextureCoordScales(int layer, float u, float v) { }
	public void setTextureNumMipMapLevels(int layer, int levels) { }
	public void setProceduralWithString(int layer, String procedure) { }
	public int getFrameBufferOperation() { return frameBufferOperation; }
	public void setFrameBufferOperation(int operation) { frameBufferOperation = operation; }
	public void setGeometryAmbientColor(int r, int g, int b) { }
	public void setGeometryAmbientOverride(boolean on) { }
	public void setGeometryDiffuseColor(int r, int g, int b, int a) { }
	public void setGeometryDiffuseOverride(boolean on) { }
}

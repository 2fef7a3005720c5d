package wildtangent.webdriver;

/**
 * Stands in for the engine plug-in's surface shaders (absent; see README, "Stand-ins"): values are
 * kept; the frame buffer operation is read back.
 */
final class Shader extends Thing implements WTSurfaceShader
{
	static final int TYPE = 0x10002;

	private int frameBufferOperation;

	Shader(Engine engine)
	{
		super(engine, TYPE);
	}

	public void setNumLayers(int count) { keep("layers", count); }
	public void setLayerType(int layer, int type) { keep("layerType" + layer, type); }
	public void setLayerSource(int layer, int source) { keep("layerSource" + layer, source); }
	public void setTexture(int layer, WTBitmap bitmap) { keep("texture" + layer, bitmap); }
	public void setTextureCoordOffsets(int layer, float u, float v) { keep("offsets" + layer, u, v); }
	public void setTextureCoordScales(int layer, float u, float v) { keep("scales" + layer, u, v); }
	public void setTextureNumMipMapLevels(int layer, int levels) { keep("mipMaps" + layer, levels); }
	public void setProceduralWithString(int layer, String procedure) { keep("procedure" + layer, procedure); }
	public int getFrameBufferOperation() { return frameBufferOperation; }
	public void setFrameBufferOperation(int operation) { frameBufferOperation = operation; }
	public void setGeometryAmbientColor(int r, int g, int b) { keep("ambient", r, g, b); }
	public void setGeometryAmbientOverride(boolean on) { keep("ambientOverride", on); }
	public void setGeometryDiffuseColor(int r, int g, int b, int a) { keep("diffuse", r, g, b, a); }
	public void setGeometryDiffuseOverride(boolean on) { keep("diffuseOverride", on); }
}

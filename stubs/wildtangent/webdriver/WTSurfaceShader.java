package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTSurfaceShader type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTSurfaceShader extends WTObject
{
	void setNumLayers(int count);
	void setLayerType(int layer, int type);
	void setLayerSource(int layer, int source);
	void setTexture(int layer, WTBitmap bitmap);
	void setTextureCoordOffsets(int layer, float u, float v);
	void setTextureCoordScales(int layer, float u, float v);
	void setTextureNumMipMapLevels(int layer, int levels);
	void setProceduralWithString(int layer, String procedure);
	int getFrameBufferOperation();
	void setFrameBufferOperation(int operation);
	void setGeometryAmbientColor(int r, int g, int b);
	void setGeometryAmbientOverride(boolean on);
	void setGeometryDiffuseColor(int r, int g, int b, int a);
	void setGeometryDiffuseOverride(boolean on);
}

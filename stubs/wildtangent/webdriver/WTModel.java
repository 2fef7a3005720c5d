package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTModel type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTModel extends WTObject
{
	void setTexture(WTBitmap bitmap);
	void setRGBA(int r, int g, int b, int a);
	void setMaterial(int r, int g, int b, float specular, int er, int eg, int eb);
	void setPatchPtPos(int u, int v, float x, float y, float z);
	void setPatchTileUV(int u, int v, float u0, float v0, float u1, float v1, float u2, float v2, float u3, float v3);
}

package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTActor type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTActor extends WTGroup
{
	int getMotionCount();
	String getMotionName(int index);
	float getMotionLength(String motion);
	void playMotion(String motion, int start, int loop, float blend);
	void blendMotion(String motion, float weight, float time, float speed, float blendIn, float blendOut);
	void stopMotion();
	void removeTexture();
	void removeTexture(String part);
	void setTexture(WTBitmap bitmap, String part);
	void setSurfaceShader(WTSurfaceShader shader);
	void setSurfaceShader(WTSurfaceShader shader, String part);
	void setLODMax(float max);
	void setLODQuality(float quality);
}

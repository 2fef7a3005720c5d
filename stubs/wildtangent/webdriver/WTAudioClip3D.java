package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTAudioClip3D type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTAudioClip3D extends WTContainer, WTAudioClip
{
	void setCamera(WTCamera camera);
	void setMinDistance(float distance);
	void setMaxDistance(float distance);
	void setVolumeScale(float scale);
}

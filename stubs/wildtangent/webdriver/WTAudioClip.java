package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTAudioClip type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTAudioClip extends WTObject
{
	boolean isPlaying();
	void setVolume(int volume);
	void start();
	void start(int loop);
	void stop();
}

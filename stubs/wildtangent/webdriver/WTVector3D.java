package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTVector3D type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTVector3D
{
	float getX();
	float getY();
	float getZ();
}

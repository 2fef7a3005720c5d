package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTCollisionInfo type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTCollisionInfo
{
	WTObject getHitObject();
	WTVector3D getNewPosition();
	WTVector3D getImpactNormal();
	float getImpactDistance();
}

package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTLight type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTLight extends WTContainer
{
	void setRange(float range);
	void setConstantAttenuation(float value);
	void setLinearAttenuation(float value);
	void setQuadraticAttenuation(float value);
}

package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTEventCallback type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTEventCallback
{
	void onRenderEvent(WTEvent event);
	void onKeyboardEvent(WTEvent event);
	void onMouseEvent(WTEvent event);
	void onExceptionEvent(WTEvent event);
}

/*
 * Declares the engine-wide calls for display, timing, input callbacks and object factories;
 * wt3dLib hands back the page's control object cast to this type, and engine objects return it
 * from getCreator.
 */
package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WT type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WT
{
	void designedForVersion(String version);
	void debugWindow(boolean show);
	void setOption(int option, int value);
	void setErrorHandling(int mode);
	boolean getInitStatus(int index);
	int getInfo(int index);
	void outDebugString(String text);
	int getWidth();
	int getHeight();
	boolean setResolution(int width, int height);
	boolean setResolution(int width, int height, int bitDepth);
	void restoreResolution();
	void setRenderOption(int option, int value);
	void setUseHAL(boolean hal);
	void setMaxFramesPerSecond(int fps);
	void setMouseCursorState(int state);
	void focus();
	void start();
	void stop();
	void sleep(int ms);
	void shutdown();
	void setOnRenderEvent(WTEventCallback callback);
	void setOnKeyboardEvent(WTEventCallback callback);
	void setOnMouseEvent(WTEventCallback callback);
	void setNotifyRenderEvent(boolean on);
	void setNotifyKeyboardEvent(boolean on);
	void setNotifyMouseEvent(int on);
	WTKeyboardPollInfo pollKeyboard();
	WTMousePollInfo pollMouse();
	WTStage createStage();
	WTGroup createGroup();
	WTContainer createContainer();
	WTActor createActor(String path, int mode);
	WTModel createModel(String path);
	WTModel createModel(String path, int mode);
	WTModel createBox(float width, float height, float depth);
	WTModel createBox(float width, float height, float depth, int options);
	WTModel createPatch(int columns, int rows, float width, float height, float x, float y, boolean inWorld);
	WTBitmap createBitmap(String path, int mode);
	WTBitmap createBlankBitmap(int width, int height);
	WTFont createFont();
	WTFont createFont(int type);
	WTLight createLight(int type);
	WTSurfaceShader createSurfaceShader();
	WTAudioClip createAudioClip(String path);
	WTAudioClip createAudioClip(String path, int mode);
	WTAudioClip3D createAudioClip3D(String path, int mode);
	WTFile readFile(String path);
	WTFile readFile(String path, int mode);
}

/*
 * Declares the placement, orientation, collision, visibility and bitmap-display calls shared by
 * every positioned scene object; groups, cameras, lights and 3D audio clips all extend it.
 */
package wildtangent.webdriver;

/**
 * Stand-in for the engine plug-in's WTContainer type (the plug-in is absent; see README, "Stand-ins").
 * Only the members the game calls.
 */
public interface WTContainer extends WTObject
{
	void attach(WTModel model);
	void attachSurfaceShader(WTSurfaceShader shader, float width, float height, int centerX, int centerY);
	void detach();
	WTCollisionInfo checkCollision(float x, float y, float z, boolean slide, int mask);
	WTCollisionInfo checkCollision(float x, float y, float z, boolean slide, int mask, int options);
	WTVector3D getAbsolutePosition();
	WTVector3D getAbsoluteOrientationVector();
	WTVector3D getAbsoluteOrientationUp();
	WTVector3D getOrientationVector();
	WTVector3D getOrientationUp();
	WTVector3D getGeometryExtents(boolean max);
	void highlight(boolean on);
	void makeCollisionBox();
	void makeCollisionBox(int options);
	void setCollisionBox(float minX, float maxX, float minY, float maxY, float minZ, float maxZ);
	void setCollisionMask(int mask);
	void setPosition(float x, float y, float z);
	void setAbsolutePosition(float x, float y, float z);
	void setOrientationVector(float fx, float fy, float fz, float ux, float uy, float uz);
	void setAbsoluteOrientationVector(float fx, float fy, float fz, float ux, float uy, float uz);
	void setRotation(float x, float y, float z, float degrees);
	void setRotation(float x, float y, float z, float degrees, int sameCoordSys);
	void setConstantRotation(float x, float y, float z, float degreesPerSecond);
	void setAbsoluteScale(float scale);
	void setAbsoluteScale(float x, float y, float z);
	void setVisible(boolean visible);
	void setLookAt(WTCamera camera, int options);
	void setLightMask(int mask);
	void setBitmapOpacity(int opacity);
	void setBitmapOrientation(float degrees);
	void setBitmapSize(float width, float height);
	void setBitmapTextureRect(float u0, float v0, float u1, float v1);
}

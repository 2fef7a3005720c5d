/*
 * Contract for collidable objects: team, collision kind (one of three constants), radius and world
 * position.
 */
package Utils.collision;

import Utils.Geom.cVector;

public interface iCollidable {

    static final int COLTYPE_JAVABSP = 1;
    static final int COLTYPE_SPHERE = 2;
    static final int COLTYPE_POINT = 3;

    int getTeam();

    int getCollisionType();
    float getRadius();
    cVector getWorldCollPosition();
}

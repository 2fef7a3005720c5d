/*
 * Line-of-sight tests against the scene. LineCheck scans a list for BuildingBlock entries and
 * keeps the hit nearest the start; WTLineCheck asks the engine's own collision system using one
 * probe container. All results come back through caller-supplied vectors, and the static scratch
 * vectors are shared across calls, so two checks must not run at the same time.
 */
package Utils.collision;

import BaseClasses.GameObject;

import Objects.BuildingBlock;

import Utils.Geom.cVector;

import java.util.Vector;

import wildtangent.webdriver.WTCollisionInfo;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTVector3D;

public final class Collisions {

    /**
     * Preallocated vectors reused on every call to avoid allocating per check; their contents are
     * only meaningful inside a single call.
     */
    private static cVector va = new cVector();
    private static cVector vb = new cVector();
    private static cVector ab = new cVector();
    private static cVector vab = new cVector();
    private static cVector scratch1 = new cVector();
    private static cVector normal = new cVector();
    private static cVector newPos = new cVector();
    private static cVector best_normal = new cVector();
    private static cVector best_point = new cVector();
    private static cVector lp = new cVector();
    private static cVector ld = new cVector();
    private static cVector kDiff = new cVector();
    private static cVector cp = new cVector();
    private static cVector n_vel = new cVector();
    private static cVector svec = new cVector();
    private static cVector collPoint = new cVector();
    private static WTContainer coll_tester = null;

    /**
     * Checks if a line hits any of the blocks.  If so returns true, and sets
     * hitPoint to the hit point nearest to start; otherwise returns false and
     * sets hitPoint to end.
     */
    public static boolean LineCheck(Vector allObjects, cVector start, cVector end, cVector hitPoint) {

        // Presetting to end is what a miss reports.
        svec.copy(end);
        float smallestSquaredDist = Float.POSITIVE_INFINITY;
        int size = allObjects.size();
        for (int i = 0; i < size; i++) {
            Object ob = allObjects.elementAt(i);
            // Entries of any other type are skipped, so an empty or block-free list returns false.
            if (ob instanceof BuildingBlock) {
                BuildingBlock t = (BuildingBlock) ob;
                // A false result is treated as a blocked line, with collPoint holding where it was
                // blocked.
                if (t.LineOfSight(start, end, scratch1, normal, collPoint) == false) {
                    kDiff.copy(start);
                    kDiff.sub(collPoint);
                    // Squared distance keeps the order without a square root: hits 3 and 5 units
                    // from start give 9 and 25, so the point at 3 is kept.
                    float sqd = kDiff.lengthsquared();
                    if (sqd < smallestSquaredDist) {
                        svec.copy(collPoint);
                        smallestSquaredDist = sqd;
                    }
                }
            }
        }

        hitPoint.copy(svec);
        // Infinity survives only if no block reported a hit.
        if (smallestSquaredDist == Float.POSITIVE_INFINITY) {
            return false;
        }

        return true;
    }

    public static WTObject WTLineCheck(cVector start, cVector end, cVector hitpoint, int mask){

        // The probe is created once on first use, which requires GameObject.wt and
        // GameObject.stage to be set up by then; its own collision mask is set to 0.
        if(coll_tester==null){
            coll_tester = GameObject.wt.createContainer();
            GameObject.stage.addObject(coll_tester);
            coll_tester.setCollisionMask(0);
        }

        // A miss leaves hitpoint at end and returns null.
        hitpoint.copy(end);
        coll_tester.setPosition(start.x,start.y,start.z);
        // Moving the probe to start and testing toward end sweeps the segment against objects
        // selected by mask.
        WTCollisionInfo result = coll_tester.checkCollision(end.x,end.y,end.z,false,mask,3);

        if(result != null){

            // On a hit, hitpoint takes the position the engine reports for the probe.
            hitpoint.set((WTVector3D)result.getNewPosition());

            return result.getHitObject();
        }

        return null;
    }
}

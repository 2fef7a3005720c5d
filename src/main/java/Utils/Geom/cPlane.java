/*
 * Represents a plane by a point P, a normal N and an offset D, so points x on it satisfy N·x + D =
 * 0, and sorts points and polygons against it with a 0.01 tolerance band. The constructors or calc
 * fill P, N and D; after changing P or N directly, calc must run so D matches. TestPoint labels a
 * point, TestPoly combines those labels over a polygon's vertices, and Split uses them to divide a
 * polygon into front and back pieces, making crossing vertices with the edge-splitting overload.
 */
package Utils.Geom;

import java.io.Serializable;

public final class cPlane implements Serializable
{
    public cVector P;
    public cVector N;
    /**
     * Equals -N·P, so distance(p) = N·p + D is signed and positive on the side N points to; it is
     * a true length only when N is unit length.
     */
    public float D;
    public static final float EPSILON = 0.01F;
    /**
     * Return codes of TestPoly; the PT codes below are those of TestPoint.
     */
    public static final byte PLIST_FRONT = 1;
    public static final byte PLIST_BACK = 2;
    public static final byte PLIST_SPLIT = 3;
    public static final byte PLIST_COPLANAR = 4;
    public static final byte PTFRONT = 1;
    public static final byte PTBACK = 2;
    public static final byte PTCOPLANAR = 3;

    public cPlane()
    {
        P = null;
        N = null;
        D = 0.0F;
        P = new cVector();
        N = new cVector();
        D = 0.0F;
    }

    /**
     * Only the first three vertices are read, so the polygon needs at least three that are not
     * collinear, or the cross product is zero.
     */
    public cPlane(cPolygon polygon2)
    {
        P = null;
        N = null;
        D = 0.0F;
        cVector pv = polygon2.getVertex(0).point;
        cVector pv1 = polygon2.getVertex(1).point;
        cVector pv2 = polygon2.getVertex(2).point;
        N = new cVector();
        cVector dv1 = new cVector();
        cVector.subtract(pv1, pv, dv1);
        cVector dv2 = new cVector();
        cVector.subtract(pv2, pv, dv2);
        // The normal is (v2-v0)×(v1-v0); swapping the operands flips which side counts as front.
        N.makeCrossProduct(dv2, dv1);
        N.normalize();
        D = -N.dotProduct(pv);
        P = new cVector(pv);
    }

    public cPlane(cVector p, cVector n)
    {
        P = null;
        N = null;
        D = 0.0F;
        P = new cVector(p);
        N = new cVector(n);
        D = (-p.x * n.x + -p.y * n.y) + -p.z * n.z;
    }

    public byte TestPoint(cVector point)
    {
        float side = point.dotProduct(N) + D;
        // Points within 0.01 of the plane on either side count as coplanar (3).
        if(side > 0.01F)
            return 1;
        if(side < -0.01F)
            return 2;
        else
            return 3;
    }

    public byte TestPoint(cVector point, float threshold)
    {
        float side = point.dotProduct(N) + D;
        // threshold widens the coplanar band; with threshold 0.5, any side value from -0.51 to
        // 0.51 gives 3.
        if(side > 0.01F + threshold)
            return 1;
        if(side < -0.01F - threshold)
            return 2;
        else
            return 3;
    }

    /**
     * Walks each edge from the previous vertex to the current one, starting with the last-to-first
     * edge, and appends the previous vertex to the piece or pieces it lies in; front and back are
     * only appended to, so they should start empty.
     */
    public void Split(cPolygon polyIn, cPolygon front, cPolygon back)
    {
        int prevPoint = polyIn.i_vertices - 1;
        int sectionBegin = 0;
        byte currentTest = TestPoint(polyIn.getVertex(prevPoint).point);
        for(int i = 0; i < polyIn.i_vertices; i++)
        {
            byte test = TestPoint(polyIn.getVertex(i).point);
            if(currentTest == 1)
                front.addVertex(polyIn.getVertex(prevPoint));
            if(currentTest == 2)
                back.addVertex(polyIn.getVertex(prevPoint));
            if(currentTest == 3)
            {
                front.addVertex(polyIn.getVertex(prevPoint));
                back.addVertex(polyIn.getVertex(prevPoint));
            }
            // Only a strict front/back crossing makes a new vertex, and the same cVertex object
            // goes into both pieces with the polygon's normal rather than an interpolated one.
            if(currentTest == 2 && test == 1 || currentTest == 1 && test == 2)
            {
                cVertex vert = new cVertex();
                Split(polyIn.getVertex(prevPoint).point, polyIn.getVertex(i).point, vert.point);
                vert.normal.copy(polyIn.polygon_normal);
                front.addVertex(vert);
                back.addVertex(vert);
            }
            prevPoint = i;
            currentTest = test;
        }

        if(front.i_vertices < 3 || back.i_vertices < 3)
            System.out.println("BAD SPLIT!");
    }

    /**
     * t is the fraction along v1-v2 where N·x + D = 0; for plane y=2 (N=(0,1,0), D=-2), v1.y=0 and
     * v2.y=4 give t=0.5 and y=2.
     */
    public void Split(cVector v1, cVector v2, cVector destination)
    {
        double v1dot = v1.x * N.x + v1.y * N.y + v1.z * N.z;
        double v2dot = v2.x * N.x + v2.y * N.y + v2.z * N.z;
        double t = (-D - v1dot) / (v2dot - v1dot);
        destination.copy(v2);
        destination.sub(v1);
        cVector.addScaled(v1, destination, (float)t, destination);
        float dist = distance(destination);
        // Pushes out any leftover signed distance along N so rounding does not leave the point off
        // the plane; this assumes N is unit length.
        destination.addScaled(N, -dist);
    }

    /**
     * Evaluates the plane over the x/z ground plane, taking y as the z coordinate and ignoring
     * N.y.
     */
    public float distance2d(float x, float y)
    {
        return N.x * x + N.z * y + D;
    }

    /**
     * The flags record absence: front is cleared when a vertex lies in front, back when one lies
     * behind. So 1 means some vertex in front and none behind, 2 the reverse, 3 vertices on both
     * sides, 4 all coplanar or no vertices.
     */
    public byte TestPoly(cPolygon test_poly)
    {
        boolean front = true;
        boolean back = true;
        int sectionBegin = 0;
        for(int i = 0; i < test_poly.i_vertices; i++)
        {
            byte test = TestPoint(test_poly.getVertex(i).point);
            if(test == 2)
            {
                back = false;
                continue;
            }
            if(test == 1)
                front = false;
        }

        if(back == true && front == false)
            return 1;
        if(back == false && front == true)
            return 2;
        if(back == false && front == false)
            return 3;
        else
            return 4;
    }

    public void calc()
    {
        D = (-P.x * N.x + -P.y * N.y) + -P.z * N.z;
    }

    /**
     * Copies into the existing P and N instead of keeping the caller's vectors.
     */
    public void calc(cVector p, cVector n)
    {
        P.copy(p);
        N.copy(n);
        D = (-p.x * n.x + -p.y * n.y) + -p.z * n.z;
    }

    public float distance(cVector p)
    {
        return N.x * p.x + N.y * p.y + N.z * p.z + D;
    }
}

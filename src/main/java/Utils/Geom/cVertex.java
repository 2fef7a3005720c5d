/*
 * Holds one polygon corner as a position and a normal, plus a b_split flag; cPlane.Split builds
 * these for crossing points.
 */
package Utils.Geom;

import java.io.Serializable;

public final class cVertex
    implements Serializable
{
    public cVector point;
    public cVector normal;
    public boolean b_split;

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("p: ");
        sb.append(point.toString());
        sb.append(" n: ");
        sb.append(normal.toString());
        return sb.toString();
    }

    public cVertex()
    {
        point = null;
        normal = null;
        point = new cVector();
        normal = new cVector();
        b_split = false;
    }

    /**
     * Builds new vectors from v's, so the two vertices don't share point or normal; b_split always
     * starts false whatever v holds.
     */
    public cVertex(cVertex v)
    {
        point = null;
        normal = null;
        point = new cVector(v.point);
        normal = new cVector(v.normal);
        b_split = false;
    }
}

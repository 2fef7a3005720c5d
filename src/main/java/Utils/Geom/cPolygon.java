package Utils.Geom;

import java.io.Serializable;
import java.util.Vector;

/**
 * Convex polygon as an ordered list of vertices with one normal for the face, as cPlane tests and
 * splits it.
 */
public final class cPolygon
    implements Serializable
{
    public int i_vertices = 0;
    public cVector polygon_normal = new cVector();
    private Vector vertices = new Vector();

    public cVertex getVertex(int i)
    {
        return (cVertex) vertices.elementAt(i);
    }

    /**
     * Keeps v itself, not a copy.
     */
    public void addVertex(cVertex v)
    {
        vertices.addElement(v);
        i_vertices++;
    }
}

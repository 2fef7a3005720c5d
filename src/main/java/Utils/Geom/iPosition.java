package Utils.Geom;

/**
 * Anything with a position in space, as cVector.distance measures it.
 */
public interface iPosition
{
    /**
     * The x, y and z of the position.
     */
    public float[] getPosition();
}

package Utils.Geom;

/**
 * Anything with a velocity, as cVector.averageVelocity adds them up.
 */
public interface iVelocity
{
    public cVector getVelocity();
}

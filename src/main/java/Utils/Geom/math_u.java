/*
 * Static math helpers: random ranges, angle conversion, polynomial sine and cosine, squared
 * distances to segments and lines, and tests for rays and moving spheres against spheres. Several
 * methods work in the shared static scratch vectors instead of allocating, so concurrent calls
 * would overwrite each other's intermediates. The trig tables are filled only when a math_u
 * instance is first constructed.
 */
package Utils.Geom;

import java.util.Random;

public final class math_u
{
    private static float m_sinTable[] = new float[360];
    private static float m_cosTable[] = new float[360];
    private static float m_tanTable[] = new float[360];
    private static boolean tables_made = false;
    public static Random rand;
    public static final float EPS = 0.00001F;
    public static final float DEG2RAD = 0.017453292F;
    public static final float RAD2DEG = 57.29578F;
    private static cVector scratch = new cVector();
    private static cVector scratch1 = new cVector();
    private static cVector scratch2 = new cVector();
    private static cVector scratch3 = new cVector();
    private static cVector scratch4 = new cVector();
    private static cVector scratch5 = new cVector();
    private static cVector scratch6 = new cVector();
    private static cVector scratch7 = new cVector();
    private static cVector scratch8 = new cVector();

    /**
     * Uniform in [value - range/2, value + range/2); value 10 and range 4 give [8, 12).
     */
    public static float randVar(float value, float range)
    {
        return rand.nextFloat() * range + (value - range / 2.0F);
    }

    public static final void makeTables()
    {
        for(int i = 0; i < 360; i++)
        {
            m_sinTable[i] = (float)Math.sin(0.017453292519943295D * (double)(float)i);
            m_cosTable[i] = (float)Math.cos(0.017453292519943295D * (double)(float)i);
            m_tanTable[i] = (float)Math.tan(0.017453292519943295D * (double)(float)i);
        }

    }

    public static final float atan2_degrees(float y, float x)
    {
        return (float)((Math.atan2(y, x) * 180D) / 3.141592653589793D);
    }

    /**
     * Moves sphere A from a0 to a1 and B from b0 to b1 over t in [0,1]. Their squared separation
     * is a t² + 2bt + c. With no relative motion (a == 0) it returns false before checking
     * overlap. If they already overlap, the contact points are the start positions.
     */
    public static boolean SphereSphereCollision(float r1, cVector a0, cVector a1, float r2, cVector b0, cVector b1, cVector pointA, cVector pointB, cVector tPointA, cVector tPointB)
    {
        cVector dir1 = scratch1;
        cVector dir2 = scratch2;
        cVector inits0minusinitq0 = scratch3;
        cVector v0minusq0 = scratch4;
        cVector.sub(a1, a0, dir1);
        cVector.sub(b1, b0, dir2);
        cVector.sub(a0, b0, inits0minusinitq0);
        cVector.sub(dir1, dir2, v0minusq0);
        float a = v0minusq0.x * v0minusq0.x + v0minusq0.y * v0minusq0.y + v0minusq0.z * v0minusq0.z;
        float b = inits0minusinitq0.x * v0minusq0.x + inits0minusinitq0.y * v0minusq0.y + inits0minusinitq0.z * v0minusq0.z;
        float _c = inits0minusinitq0.x * inits0minusinitq0.x + inits0minusinitq0.y * inits0minusinitq0.y + inits0minusinitq0.z * inits0minusinitq0.z;
        float r = r1 + r2;
        if(a == 0.0F)
            return false;
        if(_c < r * r)
        {
            tPointA.set(a0);
            tPointB.set(b0);
            return true;
        }
        // t is the time of closest approach and d the squared distance then; pointA and pointB get
        // those positions even when t is outside [0,1].
        float t = -b / a;
        float d = t * t * a + 2.0F * t * b + _c;
        if(d > r * r)
            return false;
        cVector.addScaled(a0, dir1, t, pointA);
        cVector.addScaled(b0, dir2, t, pointB);
        float qA = a;
        float qB = 2.0F * b;
        float qC = _c - r * r;
        float roots[] = new float[2];
        // The smaller root is first contact. For a0=(0,0,0), a1=(10,0,0), B fixed at (5,0,0), both
        // radii 1: a=100, b=-50, c=25, roots 0.7 and 0.3, so tPointA=(3,0,0), exactly 2 from B.
        QuadraticFormula(qA, qB, qC, roots);
        t = Math.min(roots[0], roots[1]);
        if(0.0F <= t && t <= 1.0F)
        {
            cVector.addScaled(a0, dir1, t, tPointA);
            cVector.addScaled(b0, dir2, t, tPointB);
            return true;
        } else
        {
            return false;
        }
    }

    public static float raySphereIntersection(cVector P, cVector I, cVector C, float r)
    {
        scratch.set(C.x - P.x, C.y - P.y, C.z - P.z);
        float length = scratch.magnitude();
        float tca = cVector.dot(scratch, I);
        float d2 = r * r - (length * length - tca * tca);
        if(d2 < 0.0F)
            return -1F;
        else
            return tca - sqrt(d2);
    }

    /**
     * Squared distance to the segment: the squared distance to v1 if P projects before v1, to v2
     * if past v2, otherwise the perpendicular distance to the line.
     */
    public static float distanceToLineSquared3d(cVector P, cVector v1, cVector v2)
    {
        cVector dist_v1_v2 = scratch;
        dist_v1_v2.set(v2);
        dist_v1_v2.sub(v1);
        cVector dist_p_v1 = scratch1.set(P);
        dist_p_v1.sub(v1);
        if(dist_p_v1.dot(dist_v1_v2) < 0.0F)
            return dist_p_v1.squaredSum();
        dist_p_v1.set(P);
        dist_p_v1.sub(v2);
        if(dist_p_v1.dot(dist_v1_v2) > 0.0F)
            return dist_p_v1.squaredSum();
        else
            return distanceFromRaySquared3d(P, v1, dist_v1_v2);
    }

    /**
     * Odd polynomial in radians with no range reduction, so error grows as the angle moves away
     * from zero; cos below works the same way.
     */
    public static final float sin(float angle)
    {
        double angleSq = angle * angle;
        double sinSeries = -2.39E-008D * angleSq + 2.7526E-006D;
        sinSeries = sinSeries * angleSq - 0.000198409D;
        sinSeries = sinSeries * angleSq + 0.0083333315D;
        sinSeries = sinSeries * angleSq - 0.1666666664D;
        sinSeries = sinSeries * angleSq + 1.0D;
        sinSeries *= angle;
        return (float)sinSeries;
    }

    public static final float tan(float angle)
    {
        return (float)Math.tan(angle);
    }

    /**
     * Fills the tables on the first instance only.
     */
    public math_u()
    {
        if(!tables_made)
        {
            makeTables();
            tables_made = true;
        }
    }

    public static final float sqrt(float x)
    {
        return (float)Math.sqrt(x);
    }

    public static final float toDegrees(float angrad)
    {
        return angrad * 57.29578F;
    }

    public static float randRange(float range_low, float range_high)
    {
        return rand.nextFloat() * (range_high - range_low) + range_low;
    }

    /**
     * v is the projection parameter of p onto the line r0 + v·r, and u the nearest point on it; a
     * zero r makes v non-finite.
     */
    public static final float distanceFromRaySquared3d(cVector p, cVector r0, cVector r)
    {
        float v = (p.dot(r) - r0.dot(r)) / r.dot(r);
        cVector u = scratch2;
        u.set(r0);
        u.addScaled(r, v);
        return p.distSquaredToPoint(u);
    }

    public static final float acos(float f)
    {
        return (float)Math.acos(f);
    }

    public static float toRadians(float angdeg)
    {
        return angdeg * 0.017453292F;
    }

    public static final float asin(float f)
    {
        return (float)Math.asin(f);
    }

    public static final float atan(float f)
    {
        return (float)Math.atan(f);
    }

    /**
     * On a negative discriminant it returns false and leaves ans unchanged; ans[0] holds the +sqrt
     * root.
     */
    private static boolean QuadraticFormula(float a, float b, float c, float ans[])
    {
        float d = b * b - 4F * a * c;
        if(d < 0.0F)
            return false;
        float invdenom = 1.0F / (2.0F * a);
        float sqrtd = (float)Math.sqrt(d);
        ans[0] = (-b + sqrtd) * invdenom;
        ans[1] = (-b - sqrtd) * invdenom;
        return true;
    }

    /**
     * Linear remap without clamping; x=5 from [0,10] to [100,200] gives 150.
     */
    public static final float ratioCalculator(float x, float cinmin, float cinmax, float outmin, float outmax)
    {
        return ((x - cinmin) / (cinmax - cinmin)) * (outmax - outmin) + outmin;
    }

    public static final float cos(float angle)
    {
        double angleSq = angle * angle;
        double cosSeries = -2.605E-007D * angleSq + 2.47609E-005D;
        cosSeries = cosSeries * angleSq - 0.0013888397D;
        cosSeries = cosSeries * angleSq + 0.0416666418D;
        cosSeries = cosSeries * angleSq - 0.4999999963D;
        cosSeries = cosSeries * angleSq + 1.0D;
        return (float)cosSeries;
    }

    static 
    {
        // Seeded from the clock, so each run gives a different sequence.
        rand = new Random(System.currentTimeMillis());
    }
}

package Utils.Geom;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

import wildtangent.webdriver.WTVector3D;

/**
 * 3-dimensional vector
 */
public final class cVector
    implements iPosition, iVelocity, Serializable, WTVector3D
{
    /**
     * The components are public. Most methods change them in place and return this for chaining.
     * Methods named get... that return a vector write to a new cVector or to the out argument and
     * leave this unchanged, except getVelocity and getAcceleration, which return this.
     */
    public float x;
    public float y;
    public float z;
    
    /**
     * These are shared instances with public fields, and methods such as add, scale and normalize
     * change them in place. Copy one first, as in new cVector(zero), before applying any of those,
     * or every user sees the change.
     */
    public static final cVector zero = new cVector(0, 0, 0);
    public static final cVector left = new cVector(-1, 0, 0);
    public static final cVector right = new cVector(1, 0, 0);
    public static final cVector up = new cVector(0, 1, 0);
    public static final cVector down = new cVector(0, -1, 0);
    /**
     * Forward is negative z and back is positive z. getVectorAboutY(0) points along back, and
     * rotateY(π/2) turns right into fwd.
     */
    public static final cVector fwd = new cVector(0, 0, -1);
    public static final cVector back = new cVector(0, 0, 1);
    
    private static final String[] s_props = {"x", "y", "z"};

    // shared scratch array returned by getPosition()
    static float[] tmp = new float[3]; 
    /**
     * The tolerance used by equals(cVector), squeeze and the cleanup step of the static reflect.
     */
    public static final float EPSILON = 0.0001f;

    /**
     * Default constructor.
     */
    public cVector()
    {
    }

    /**
     * Constructor with x, y, z values.
     * @param nx
     * @param ny
     * @param nz
     */
    public cVector(float nx, float ny, float nz)
    {
        x = nx;
        y = ny;
        z = nz;
    }

    /**
     * Constructor with x, y and z initially set to nx, ny and nz.
     * @param nx
     * @param ny
     * @param nz
     */
    public cVector(int nx, int ny, int nz)
    {
        // int arguments widen to float, which is exact only up to 2^24. For example, 16777217
        // becomes 16777216.
        x = nx;
        y = ny;
        z = nz;
    }

    /**
     * Constructor.
     * @param nval
     */
    public cVector( float[] nval )
    {
        // Reads only the first three elements. A shorter array throws
        // ArrayIndexOutOfBoundsException.
        x = nval[ 0 ];
        y = nval[ 1 ];
        z = nval[ 2 ];
    }
    
    /**
     * Copy Constructor.
     * @param vec vector to copy
     */
    public cVector(cVector vec)
    {
        this.x = vec.x;
        this.y = vec.y;
        this.z = vec.z;
    }

    /**
     * Parse string.
     * @param parseMe
     */
    public cVector( String parseMe )
    {
        set( parseMe );
    }
    
    /**
     * Parse string.
     * @param parseMe
     * @param defX
     * @param defY
     * @param defZ
     */
    public cVector( String parseMe, float defX, float defY, float defZ )
    {
        set( parseMe, defX, defY, defZ );
    }
    
    /**
     * Copy from a webdriver vector.
     * @param pos
     */
    public cVector( WTVector3D pos )
    {
        set( pos );
    }
    
    /** 
     * Make normal
     * @param v0
     * @param v1
     * @param v2
     * @return
     */
    public final static cVector calcNormal( cVector v0, cVector v1, cVector v2 )
    {
        return calcNormal( v0, v1, v2, new cVector() );
    }

    /** 
     * Make normal
     * @param v0
     * @param v1
     * @param v2
     * @param norm
     * @return
     */
    public static cVector calcNormal( cVector v0, cVector v1, cVector v2, cVector norm )
    {
        // Both edges are normalized before the cross product, so only their directions matter.
        // Coincident or collinear points give a zero cross product, which normalize leaves at
        // (0,0,0).
        cVector a = sub( v1, v0 ).normalize();
        cVector b = sub( v2, v0 ).normalize();

        // This is b × a, that is (v2 - v0) × (v1 - v0). Example: v0 (0,0,0), v1 (1,0,0), v2
        // (0,1,0) gives (0,0,-1), so corners ordered counter-clockwise about +z yield a normal
        // along -z.
        return norm.set( b.y * a.z - b.z * a.y, b.z * a.x - b.x * a.z, b.x * a.y - b.y * a.x ).normalize();
    }

    /**
     * Writes this objects state to provided stream.
     * @param s
     */
    private void writeObject( ObjectOutputStream s ) throws IOException
    {
        // The stream holds exactly three floats in x, y, z order and nothing else. readObject must
        // read them in the same order, and changing either side breaks data already written.
        s.writeFloat( x );
        s.writeFloat( y );
        s.writeFloat( z );
    }

    /**
     * Reads this objects state from provided stream.
     * @param s
     */
    private void readObject( ObjectInputStream s ) throws IOException, ClassNotFoundException
    {
        // Mirrors writeObject field for field.
        x = s.readFloat();
        y = s.readFloat();
        z = s.readFloat();
    }

    /**
     * Return arrawy containing x,y,z components.
     * @return
     */
    public final float[] getArray()
    {
        return new float[]
        { x, y, z };
    }

    /**
     * Opposite operation to {@link #getArray()}. Gets x, y, z components
     * @param arr
     */
    public final void getArray( float[] arr )
    {
        // arr needs at least three elements, and any elements beyond the third are left untouched.
        arr[ 0 ] = x;
        arr[ 1 ] = y;
        arr[ 2 ] = z;

    }

    /**
     * Multiplies the current vectors components by the specified values
     * @param u
     * @param v
     * @param w
     */
    public final cVector scale( float u, float v, float w )
    {
        x *= u;
        y *= v;
        z *= w;
        return this;
    }

    /**
     * Multiplies the current vectors components by the specified value
     * @param u
     */
    public final cVector scale( float u )
    {
        x *= u;
        y *= u;
        z *= u;
        return this;
    }

    /**
     * Multiplies the current vectors components by the components of the passed
     * in vector.
     *
     * @param v
     */
    public final cVector scale( cVector v )
    {
        // This is a per-axis product, not a dot product. Example: (1,2,3) scaled by (2,0,-1)
        // becomes (2,0,-3).
        x *= v.x;
        y *= v.y;
        z *= v.z;
        return this;
    }

    /**
     * @param min
     * @param max
     * @return
     */
    public cVector clamp( float min, float max )
    {
        // Each component is clamped on its own. The lower bound is tested first, so if min exceeds
        // max, a value below min ends at min.
        if ( x < min )
            x = min;
        else if ( x > max )
            x = max;
        
        if ( y < min )
            y = min;
        else if ( y > max )
            y = max;
        
        if ( z < min )
            z = min;
        else if ( z > max )
            z = max;
        
        return this;
    }
    
    /**
     * @param min
     * @param max
     * @return
     */
    public cVector clamp( cVector min, cVector max )
    {
        // The same per-axis rule applies, with a separate bound for each axis.
        if ( x < min.x )
            x = min.x;
        else if ( x > max.x )
            x = max.x;
        
        if ( y < min.y )
            y = min.y;
        else if ( y > max.y )
            y = max.y;
        
        if ( z < min.z )
            z = min.z;
        else if ( z > max.z )
            z = max.z;
        
        return this;
    }
    
    /**
     * Adds the specified vector to the current vector.
     *
     * @param v
     */
    public final cVector add( cVector v )
    {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    /**
     * Adds the specified values to the vectors components.
     *
     * @param u
     * @param v
     * @param w
     */
    public final cVector add( float u, float v, float w )
    {
        x += u;
        y += v;
        z += w;
        return this;
    }

    public final cVector add( float[] v)
    {
        // v needs at least three elements.
        x += v[0];
        y += v[1];
        z += v[2];
        return this;
    }

    /**
     * @param v1
     * @param v2
     * @return sum in a new cVector
     */
    public final static cVector add( final cVector v1, final cVector v2 )
    {
        return( add( v1, v2, new cVector() ) );
    }
    
    /**
     * @param v1
     * @param v2
     * @param v3
     * @return
     */
    public final static cVector add( final cVector v1, final cVector v2, cVector v3)
    {
        // Each line reads only its own axis, so v3 may be v1 or v2.
        v3.x = v1.x + v2.x;
        v3.y = v1.y + v2.y;
        v3.z = v1.z + v2.z;
        return( v3 );
    }

    /**
     * Adds the components of v scaled by the components of factor.
     */
    public final cVector addScaled( cVector v, cVector factor )
    {
        x += v.x * factor.x;
        y += v.y * factor.y;
        z += v.z * factor.z;
        return this;
    }

    /**
     * Adds the components of v scaled by the given per-axis factors.
     */
    public final cVector addScaled( cVector v, float fx, float fy, float fz )
    {
        x += v.x * fx;
        y += v.y * fy;
        z += v.z * fz;
        return this;
    }

    /**
     * Adds v scaled by factor.
     */
    public final cVector addScaled( cVector v, float factor )
    {
        x += v.x * factor;
        y += v.y * factor;
        z += v.z * factor;
        return this;
    }

    /**
     * Adds the given values scaled by factor.
     */
    public final cVector addScaled( float u, float v, float w, float factor )
    {
        x += u * factor;
        y += v * factor;
        z += w * factor;
        return this;
    }

    /**
     * Stores v1 + v2 * factor in out.
     */
    public final static cVector addScaled( cVector v1, cVector v2, float factor, cVector out )
    {
        return( out.set( v1.x + v2.x * factor, v1.y + v2.y * factor, v1.z + v2.z * factor ) );
    }

    /**
     * Return distance between two objects provided.
     * Assumes the positional objects contain a cVector describing position.
     * @param v1
     * @param v2
     * @return distance in floats.
     */
    public final static float distance( iPosition v1, iPosition v2 )
    {
        return cVector.distance( v1.getPosition().clone(), v2.getPosition() );
    }
    
    public final static cVector addScaledDifference( final cVector v1, final cVector v2, final float t, cVector v3 )
    {
        // This is the same blend as interpolate: t 0 gives v1 and t 1 gives v2. Each line reads
        // only its own axis, so v3 may be v1 or v2.
        v3.x = (v1.x + (v2.x - v1.x) * t);
        v3.y = (v1.y + (v2.y - v1.y) * t);
        v3.z = (v1.z + (v2.z - v1.z) * t);
        return( v3 );
    }

    /**
     * Subtracts the specified vector from the current vector.
     *
     * @param v
     */
    public final cVector sub( cVector v )
    {
        x -= v.x;
        y -= v.y;
        z -= v.z;
        return this;
    }

    /**
     * Subtracts the specified values from the vectors components
     *
     * @param u
     * @param v
     * @param w
     */
    public final cVector sub( float u, float v, float w )
    {
        x -= u;
        y -= v;
        z -= w;
        return this;
    }

    /**
     * Subtracts the second cVector from the first and returns the difference in a new cVector
     * @param v1
     * @param v2
     * @return
     */
    public final static cVector sub( final cVector v1, final cVector v2 )
    {
        return( sub( v1, v2, new cVector() ) );
    }

    /**
     * Subtracts the second cVector from the first and stores the difference in a third cVector
     * @param v1
     * @param v2
     * @return
     */
    public final static cVector sub( final cVector v1, final cVector v2, cVector v3 )
    {
        v3.x = v1.x - v2.x;
        v3.y = v1.y - v2.y;
        v3.z = v1.z - v2.z;
        return( v3 );
    }

    
    public final static cVector sub( final float[] v1, final float[] v2, cVector v3 )
    {
        v3.x = v1[0] - v2[0];
        v3.y = v1[1] - v2[1];
        v3.z = v1[2] - v2[2];
        return( v3 );
    }

    /**
     * Subtracts the second cVector from the first and stores the difference in out.
     */
    public final static cVector subtract( cVector v1, cVector v2, cVector out )
    {
        return( out.set( v1.x - v2.x, v1.y - v2.y, v1.z - v2.z ) );
    }

    /**
     * Copies the components of v into this.
     */
    public final cVector copy( cVector v )
    {
        x = v.x;
        y = v.y;
        z = v.z;
        return this;
    }

    /**
     * inverts the current vector's components and returns them
     *
     */
    public final cVector invert()
    {
        x = -x;
        y = -y;
        z = -z;
        return this;
    }

    /**
     * Returns the inverted components of the current vector in a new cVector,
     * rather than setting the current vector to the result.
     */
    public final cVector getInverted()
    {
        return new cVector( -x, -y, -z );
    }
    
    /**
     * Same as getInverted, but does not allocated, inverted components are
     * set to incoming argument.
     *
     * @param inv inverted vector
     */
    public final cVector getInverted( cVector inv )
    {
        // inv may be this.
        return inv.set( -x, -y, -z );
    }

    /**
     * Stream editable. Returns the edit type of the given field.
     * @param field
     * @return
     */
    public static int getEditType( String field )
    {
        return 1;
    }

    /**
     * Returns the length of the cVector.
     */
    public final float magnitude()
    {
        return (math_u.sqrt( x * x + y * y + z * z ));
    }

    /**
     * Returns the sum of the squared components.
     */
    public final float squaredSum()
    {
        return( x * x + y * y + z * z );
    }

    /**
     * Normalizes the vector (divides each component by the magnitude)
     */
    public final cVector normalize()
    {
        float length = magnitude();
        
        // The exact-zero check keeps a zero vector at (0,0,0) instead of NaN from 0/0. Example:
        // (3,4,0) has length 5 and becomes (0.6,0.8,0).
        if ( length == 0 )
            return(this);
        return (divide( length ));
    }
    
    public final cVector normalize( float length )
    {        
        // The length is used as given and is not compared with magnitude(). Only 0 is guarded.
        if ( length == 0 )
            return(this);
        return (divide( length ));
    }
    
    /**
     * Normalizes the vector (divides each component by the magnitude) and returns the result in a new cVector,
     * rather than setting the current vector to the result.
     */
    public final cVector getNormalized()
    {
        cVector vec = new cVector(this);
        vec.normalize();
        return( vec );
    }
    
    /**
     * Same as getNormalized, but does not allocated. See getInverted for more.
     *
     * @param vec Incoming vector.
     * @return  Return value for convenience. Vector is also set in place.
     */
    public final cVector getNormalized( cVector vec )
    {
        // vec may be this, in which case this is normalized in place.
        vec.set(this);
        vec.normalize();
        return( vec );
    }
    
    /**
     * @param length
     */
    public final cVector setMagnitude( float length )
    {
        // A zero vector stays zero, because normalize leaves it unchanged. A negative length
        // reverses the direction. Example: (0,3,4) with length 10 becomes (0,6,8).
        return (normalize().scale( length ));
    }

    /**
     * Keeps the magnitude of this and points it along (dx, dy, dz).
     */
    public final cVector setDirection( cVector dir )
    {
        setDirection( dir.x, dir.y, dir.z );
        return this;
    }

    public final cVector setDirection( float[] dir )
    {
        setDirection( dir[0], dir[1], dir[2] );
        return this;
    }

    public final cVector setDirection( float dx, float dy, float dz )
    {
        // The direction is not normalized, so the new magnitude is the old one times the length of
        // (dx, dy, dz). Pass a unit direction to keep the magnitude. Example: magnitude 2 with
        // direction (0,3,0) gives (0,6,0).
        return( set( new cVector( dx, dy, dz ).scale( magnitude() ) ) );
    }
    
    /**
     * Divides each component by the matching component of the specified vector
     *
     * @param v
     */
    public final cVector divide( cVector v )
    {
        // Uses per-component float division. A zero divisor gives ±Infinity, or NaN where the
        // component is also zero.
        x /= v.x;
        y /= v.y;
        z /= v.z;
        return (this);
    }

    /**
     * Divides each component by the specified values
     *
     * @param u
     * @param v
     * @param w
     */
    public final cVector divide( float u, float v, float w )
    {
        x /= u;
        y /= v;
        z /= w;
        return (this);
    }

    /**
     * Divides each component by the specified value
     *
     * @param u
     */
    public final cVector divide( float u )
    {
        // Computes one reciprocal and three multiplies, so the result can differ from true
        // division in the last bit. A u of 0 makes the factor infinite: nonzero components become
        // ±Infinity and zero components become NaN.
        float factor = 1.0f / u;
        x *= factor;
        y *= factor;
        z *= factor;
        return (this);
    }

    /**
     * Dot product of w and this.
     */
    public final float dotProduct( cVector w )
    {
        return (w.x * x + w.y * y + w.z * z);
    }

    /**
     * Dot product of this and v.
     */
    public final float dot( cVector v )
    {
        return( dot( this, v ) );
    }

    /**
     * Moves this along the axes w, u, v by pos.z, pos.y and pos.x.
     * @return this
     */
    public final cVector moveBy( cVector w, cVector u, cVector v, cVector pos )
    {
        // pos.x moves along v, pos.y along u and pos.z along w. With v (1,0,0), u (0,1,0) and w
        // (0,0,1), this is a plain add of pos.
        x += pos.x * v.x + pos.y * u.x + pos.z * w.x;
        y += pos.x * v.y + pos.y * u.y + pos.z * w.y;
        z += pos.x * v.z + pos.y * u.z + pos.z * w.z;
        return (this);
    }

    /**
     * Moves this along the axes w, u, v by z, y and x.
     * @return this
     */
    public final cVector moveBy( cVector w, cVector u, cVector v, float x, float y, float z )
    {
        // The float parameters hide the fields, so this.x, this.y and this.z are the components
        // being changed.
        this.x += x * v.x + y * u.x + z * w.x;
        this.y += x * v.y + y * u.y + z * w.y;
        this.z += x * v.z + y * u.z + z * w.z;
        return (this);
    }
    
    /**
     * Returns true if all components are zero, false otherwise.
     *
     * @return
     */
    public final boolean isZero()
    {
        // -0.0f also counts as zero.
        return( x == 0.0f && y == 0.0f && z == 0.0f );
    }
    
    /**
     * Returns false if all components are zero, true otherwise.
     *
     * @return
     */
    public final boolean isNonZero()
    {
        return !isZero();
    }

    /**
     * Sets all components to zero.
     */
    public final void zero()
    {
        x = y = z = 0.0f;
    }

    public final float length()
    {
        return (math_u.sqrt( x * x + y * y + z * z ));
    }
    
    /**
     * dist from this to other
     *
     * @param other
     * @return
     */
    public final float distToPoint( cVector other )
    {
        return( distance( x, y, z, other.x, other.y, other.z ) );
    }
    
    /**
     * dist from this to point x, y, z
     *
     * @param x
     * @param y
     * @param z
     * @return dist returns dist to the point.
     */
    public final float distToPoint( float x, float y, float z )
    {
        return( distance( this.x, this.y, this.z, x, y, z ) );
    }
    
    /**
     * dist squared from this to other
     *
     * @param other
     * @return
     */
    public final float distSquaredToPoint( cVector other )
    {
        return( distanceSquared( x, y, z, other.x, other.y, other.z ) );
    }
    
    /**
     * Compares one value against <code>this</code>, and reportes
     * exactness per the provided epsilon value.
     *
     * @param u
     * @param epsilon
     * @return
     */
    public final boolean equals( cVector u, float epsilon )
    {
        // Each axis must differ by strictly less than epsilon, which is a box test rather than a
        // distance test. A difference exactly equal to epsilon fails, and a NaN component never
        // matches.
        if ( Math.abs( u.x - x ) < epsilon && 
             Math.abs( u.y - y ) < epsilon && 
             Math.abs( u.z - z ) < epsilon )
        {
            return( true );
        }
        else
        {
            return( false );
        }
    }
    
    /**
     * Same as equals, but with float values instead of a cVector.
     *
     * @param x
     * @param y
     * @param z
     * @param epsilon
     * @return
     */
    public final boolean equals( float x, float y, float z, float epsilon )
    {
        if ( Math.abs( x - this.x ) < epsilon && 
             Math.abs( y - this.y ) < epsilon && 
             Math.abs( z - this.z ) < epsilon )
        {
            return( true );
        }
        else
        {
            return( false );
        }
    }

    /**
     * Returns true if all components of v1 and v2 are exactly equal.
     */
    public final static boolean isEqual( cVector v1, cVector v2 )
    {
        // The comparison is exact: 0.0f and -0.0f match, and NaN never does.
        return( v1.x == v2.x && v1.y == v2.y && v1.z == v2.z );
    }
    
    /*
     * Replaces the components of this with their absolute values.
     * @return this
     */
    public final cVector abs()
    {
        return set( Math.abs( x ), Math.abs( y ), Math.abs( z ) );
    }

    /*
     * Return a new vector containing the absolute values of this.
     */
    public final cVector getAbs()
    {
        return( new cVector( Math.abs( x ), Math.abs( y ), Math.abs( z ) ) );
    }

    /*
     * Same as getAbs, but stores the result in out.
     */
    public final cVector getAbs( cVector out )
    {
        return( out.set( Math.abs( x ), Math.abs( y ), Math.abs( z ) ) );
    }
    
    /**
     * dist squared from this to point x, y, z
     *
     * @param x
     * @param y
     * @param z
     * @return dist returns dist to the point.
     */
    public final float distSquaredToPoint( float x, float y, float z )
    {
        return( distanceSquared( this.x, this.y, this.z, x, y, z ) );
    }
    
    /**
     * This takes a cVector, not an Object, so it does not override Object.equals. Collections and
     * Object.equals still compare identity, and hashCode is unaffected.
     */
    public boolean equals( cVector u )
    {
        return equals( u, EPSILON );
    }
    
    public final static cVector interpolate( cVector v1, cVector v2, float blend )
    {
        return( interpolate( v1, v2, blend, new cVector() ) );
    }
    
    public final static cVector interpolate( cVector v1, cVector v2, float blend, cVector out )
    {
        // out must not be v2, because set(v1) runs first and would overwrite v2 before it is read,
        // leaving out equal to v1. out may be v1.
        return(out.set(v1).interpolate(v2, blend));
    }
    
    /**
     * @param v1
     * @return
     */
    public final cVector interpolate( cVector v1, float blend )
    {
        return interpolate( v1.x, v1.y, v1.z, blend );
    }
    
    public final cVector interpolate( float x, float y, float z, float blend )
    {
        // blend 0 keeps this, 1 reaches the target, and values outside [0, 1] extrapolate.
        // Example: (0,0,0) toward (10,0,0) with 0.25 gives (2.5,0,0).
        return( set( this.x + blend * (x - this.x),
                     this.y + blend * (y - this.y),
                     this.z + blend * (z - this.z)) );
    }
    
    /**
     * @param min
     * @param max
     * @return
     */
    public final boolean inBox( cVector min, cVector max )
    {
        // The box is half-open: min faces count as inside and max faces as outside, so a point
        // exactly at max.x is not contained.
        if ( x >= min.x && x < max.x &&
             y >= min.y && y < max.y &&
             z >= min.z && z < max.z )
        {
            return( true );
        }
        else
        {
            return( false );
        }
    }
    
    /**
     * @param min
     * @param max
     * @return
     */
    public final boolean inBoxXZ( cVector min, cVector max )
    {
        // The same half-open rule applies, and y is ignored.
        if ( x >= min.x && x < max.x &&
             z >= min.z && z < max.z )
        {
            return( true );
        }
        else
        {
            return( false );
        }
    }
    
    /**
     * Randomize components of this
     * @param x
     * @param y
     * @param z
     * @return
     */
    public final cVector randomize( float x, float y, float z )
    {
        return( this.set( math_u.randVar( this.x, x ), math_u.randVar( this.y, y ), math_u.randVar( this.z, z ) ) );
    }
    
    /**
     * @param amount
     * @return
     */
    public final cVector randomize( cVector amount )
    {
        return( randomize( amount.x, amount.y, amount.z  ) );
    }
    
    /**
     * @param amount
     * @return
     */
    public final cVector randomize( float amount )
    {
        return( randomize( amount, amount, amount  ) );
    }

    /**
     * Randomized copy of this.
     */
    public final cVector getRandomized( float rx, float ry, float rz )
    {
        return( new cVector( this ).randomize( rx, ry, rz ) );
    }

    public final cVector getRandomized( float rx, float ry, float rz, cVector out )
    {
        // out.set(this) runs first, so out may be this.
        return( out.set( this ).randomize( rx, ry, rz ) );
    }

    public final cVector getRandomized( float amount )
    {
        return( new cVector( this ).randomize( amount ) );
    }

    public final cVector getRandomized( float amount, cVector out )
    {
        return( out.set( this ).randomize( amount ) );
    }

    public final cVector getRandomized( cVector amount )
    {
        return( new cVector( this ).randomize( amount.x, amount.y, amount.z ) );
    }

    public final cVector getRandomized( cVector amount, cVector out )
    {
        return( out.set( this ).randomize( amount.x, amount.y, amount.z ) );
    }
    
    /**
     * @param v1
     * @param v2
     * @return
     */
    public final static float dot( cVector v1, cVector v2 )
    {
        return( v1.x * v2.x + v1.y * v2.y + v1.z * v2.z );
    }

    /**
     * Calculate and return the angle between two vectors
     * @param v1
     * @param v2
     * @return angle between vectors in radians
     */
    public final static float angleBetween( cVector v1, cVector v2 )
    {
    	// Inputs need not be unit length, since the dot product is divided by both magnitudes. A
    	// zero-length vector makes that 0/0, which is NaN.
    	return( math_u.acos( dot( v1, v2 ) / (v1.magnitude() * v2.magnitude()) ) );
    }
    
    /**
     * dist squared from this to other in the XZ plane
     *
     * @param other
     * @return
     */
    public final float distSquaredToPoint2d( cVector other )
    {
        // Ignores y and gives the squared distance in the XZ plane.
        return( distanceSquared( x, z, other.x, other.z ) );
    }

    /*
     * Return new vector with each component random within the given range
     *
     * @return
     */
    public final static cVector randVector( float fromX, float toX, float fromY, float toY, float fromZ, float toZ )
    {
        return( randVector( fromX, toX, fromY, toY, fromZ, toZ, (new cVector() ) ) );
    }

    /*
     * Set out to a vector with each component random within the given range
     *
     * @return out 
     */
    public final static cVector randVector( float fromX, float toX, float fromY, float toY, float fromZ, float toZ, cVector out )
    {
        return( out.set( math_u.randRange( fromX, toX ), math_u.randRange( fromY, toY ), math_u.randRange( fromZ, toZ ) ) );
    }
    
    public final cVector getScaled( float factor )
    {
        return( new cVector( x * factor, y * factor, z * factor ) );
    }
    
    public final cVector getScaled( float factor, cVector out )
    {
        return( out.set( x * factor, y * factor, z * factor ) );
    }
    
    public final cVector getScaled( float x, float y, float z )
    {
        return( new cVector( this.x * x, this.y * y, this.z * z ) );
    } 
    
    public final cVector getScaled( float x, float y, float z, cVector out  )
    {
        return( out.set( this.x * x, this.y * y, this.z * z ) );
    }

    public final cVector getScaled( cVector scalar )
    {
        return( new cVector( this.x * scalar.x, this.y * scalar.y, this.z * scalar.z ) );
    }
    
    public final cVector getScaled( cVector scalar, cVector out )
    {
        return( out.set( this.x * scalar.x, this.y * scalar.y, this.z * scalar.z ) );
    }
    
    public final cVector setScaled( cVector src, float factor )
    {
        return( this.set( src.x * factor, src.y * factor, src.z * factor ) );
    }
    
    public final cVector setScaled( float x, float y, float z, float factor )
    {
    	return( this.set( x * factor, y * factor, z * factor ) );
    }

    public final cVector setAddScaled( float x, float y, float z, float factor )
    {
    	return( this.add( x * factor, y * factor, z * factor ) );
    }

    public final cVector setAddScaled( cVector v, cVector delta, float factor )
    {
    	// All three arguments to set are computed before any field changes, so v or delta may be
    	// this.
    	return( this.set( v.x + delta.x  * factor, v.y + delta.y * factor, v.z + delta.z * factor ) );
    }

    /*
     * Set all components of this to value
     * @param value
     *
     * @return
     */
    public final cVector set( float value )
    {
    	z = y = x = value;
    	return( this );
    }
    
    /*
     * Set values in this
     * @param x
     * @param y
     * @param z
     * @return
     */
    public final cVector set( float x, float y, float z )
    {
        this.x = x;
        this.y = y;
        this.z = z;
        return (this);
    }

    /*
     * Set values in this from a floating point array with 3 elements.
     * @param nval
     */
    public final cVector set( float[] nval )
    {
        // nval needs at least three elements.
        x = nval[ 0 ];
        y = nval[ 1 ];
        z = nval[ 2 ];
        return (this);
    }

    /*
     * Set values in this from another cVector
     * @param nval
     */
    public final cVector set( cVector nval )
    {
        x = nval.x;
        y = nval.y;
        z = nval.z;
        return (this);
    }
    
    /*
     * Set all components of this to zero
     */
    public final cVector set()
    {
        x = y = z = 0;
        return( this );
    }
    
    /*
     * Return the names of all editable props values
     * in a single array.
     *
     * @return Field names.
     */
    public static String[] getProperties()
    {
      // Returns the array itself, so writing into it changes the property names for every caller.
      return (s_props);
    }

    public cVector set( String s_val )
    {
        try
        {
            // A null argument throws NullPointerException at trim and goes to the catch block.
            String parseMe = s_val.trim();
            
            /*
             * Expected form is (x, y, z).
             */
            if ( parseMe == null ||
                 !parseMe.startsWith( "(" ) ||
                 !parseMe.endsWith( ")" ) )
            {
                return( null );
            }
    
            // x is the text between '(' and the first comma, y the text between the first and last
            // comma, and z the text between the last comma and ')'. Float.valueOf ignores the
            // surrounding spaces. Unless there are exactly two commas, a substring or number parse
            // throws and the catch block handles it. A component parsed before the failure keeps
            // its new value. Example: "(1.0, 2.5, -3.0)" gives (1, 2.5, -3), the same text
            // toString produces.
            x = Float.valueOf( parseMe.substring( parseMe.indexOf( '(' ) + 1, parseMe.indexOf( ',' ) ) ).floatValue();
            y = Float.valueOf( parseMe.substring( parseMe.indexOf( ',' ) + 1, parseMe.lastIndexOf( ',' ) ) ).floatValue();
            z = Float.valueOf( parseMe.substring( parseMe.lastIndexOf( ',' ) + 1, parseMe.lastIndexOf( ')' ) ) ).floatValue();
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
            return( null );
        }

      return( this );
    }
    
    public cVector set( String s_val, float def_x, float def_y, float def_z )
    {
        try
        {
            String parseMe = s_val.trim();
            
            /*
             * Expected form is (x, y, z).
             */
            if ( parseMe == null ||
                 !parseMe.startsWith( "(" ) ||
                 !parseMe.endsWith( ")" ) )
            {
                // Text not wrapped in parentheses also takes the defaults.
                return( set( def_x, def_y, def_z ) );
            }
            
            // Parsing is the same as in set(String). Here any failure, including a null argument,
            // resets all three components to the defaults, so no partial result remains.
            x = Float.valueOf( parseMe.substring( parseMe.indexOf( '(' ) + 1, parseMe.indexOf( ',' ) ) ).floatValue();
            y = Float.valueOf( parseMe.substring( parseMe.indexOf( ',' ) + 1, parseMe.lastIndexOf( ',' ) ) ).floatValue();
            z = Float.valueOf( parseMe.substring( parseMe.lastIndexOf( ',' ) + 1, parseMe.lastIndexOf( ')' ) ) ).floatValue();
        }
        catch ( Exception ex )
        {
           ex.printStackTrace();
           
           return( set( def_x, def_y, def_z ) );
        }
        return( this );
    }

    /*
     * Set values in this from a 3D webdriver vector.
     * @param nval
     */
    public final cVector set( WTVector3D nval )
    {
        x = nval.getX();
        y = nval.getY();
        z = nval.getZ();
        return( this );
    }
    
    public final float getX()
    {
        return( x );
    }
    
    public final float getY()
    {
        return( y );
    }
    
    public final float getZ()
    {
        return( z );
    }
    
    public final void setX( float x )
    {
       this.x = x;
    }
    
    public final void setY( float y )
    {
       this.y = y;
    }
    
    public final void setZ( float z )
    {
       this.z = z;
    }

    /*
     * Returns the components in a shared array.
     */
    public final float[] getPosition()
    {
        // The returned array is the static tmp shared by every cVector, so the next getPosition
        // call on any instance overwrites it. Copy the values before calling again, or use
        // getArray to get a separate array.
        tmp[ 0 ] = x;
        tmp[ 1 ] = y;
        tmp[ 2 ] = z;
        return( tmp );
    }

    public final cVector getPosition( cVector out )
    {
        return( out.set( this ) );
    }

    public final boolean setPosition( float x, float y, float z )
    {
        set( x, y, z );
        return( true );
    }

    public final boolean setPosition( cVector pos )
    {
        set( pos );
        return( true );
    }

    public final cVector getVelocity()
    {
        // Returns this, not a copy, so changing the result changes this vector.
        return( this );
    }

    public final cVector getAcceleration()
    {
        return( this );
    }

    /*
     * This will rotate this vector about the Y axis by theta radians.
     * @param radians rotation angle.
     * 
     */
    public final cVector rotateY( float radians )
    {
        cVector vec = new cVector();

        // Both new components are computed from the old x and z before either is stored. Example:
        // (1,0,0) rotated by π/2 becomes (0,0,-1), so right turns to fwd.
        float hVal = (x * math_u.cos( radians ) + z * math_u.sin( radians ));
        float fVal = y;
        float vVal = (-x * math_u.sin( radians ) + z * math_u.cos( radians ));

        vec.x = hVal;
        vec.y = fVal;
        vec.z = vVal;

        return(set( vec ));
    }

    public static cVector getVectorAboutY( float radians, cVector out )
    {
        // Gives the vector that rotateY(radians) produces from back (0,0,1). Example: 0 gives
        // (0,0,1) and π/2 gives (1,0,0).
        return( out.set( math_u.sin( radians ), 0, math_u.cos( radians ) ) );
    }
    
    public final static float getAngleAboutY( cVector vec )
    {
    	// Outside the band -0.001 <= z < 0.001, this inverts getVectorAboutY for a vec of any
    	// length. z > 0 gives atan(x/z) in (-π/2, π/2), and z < 0 adds π, giving a value in (π/2,
    	// 3π/2). Example: (1,0,1) gives π/4 and (0,0,-1) gives π. Inside the band the result is
    	// π/2 for positive x and 3π/2 otherwise.
    	if ( vec.z < -0.001f )
    	{
    		return( (float )( Math.atan( vec.x / vec.z ) + Math.PI ) );
    	}
    	else if ( vec.z < 0.001f )
    	{
    		if ( vec.x > 0 )
    		{
    			return( (float) (Math.PI / 2) );
    		}
    		else
    		{
    			return( (float) (Math.PI * 1.5) );
    		}
    	}
    	else
    	{
    		return( (float) Math.atan( vec.x / vec.z ) );
    	}
    }
    
    /*
     * This will rotate this vector about the Z axis by theta radians.
     * @param radians rotation angle.
     * 
     */
    public final cVector rotateZ( float radians )
    {
        // Example: (1,0,0) rotated by π/2 becomes (0,-1,0).
        float hVal = (x * math_u.cos( radians ) + y * math_u.sin( radians ));
        float fVal = (-x * math_u.sin( radians ) + y * math_u.cos( radians ));
        float vVal = z;
        x = hVal;
        y = fVal;
        z = vVal;
        return (this);
    }

    /*
     * This will rotate this vector about the X axis by theta radians.
     * @param radians rotation angle.
     * 
     */
    public final cVector rotateX( float radians )
    {
        float hVal = x;
        // Example: (0,1,0) rotated by π/2 becomes (0,0,-1).
        float fVal = (y * math_u.cos( radians ) + z * math_u.sin( radians ));
        float vVal = (-y * math_u.sin( radians ) + z * math_u.cos( radians ));

        x = hVal;
        y = fVal;
        z = vVal;
        return (this);
    }

    /*
     * Zero any component whose magnitude is below EPSILON.
     * @return this
     */
    public final cVector squeeze()
    {
        // Example: 0.00005 becomes 0, while -0.0002 is kept.
        if ( Math.abs( x ) < EPSILON ) x = 0.0f;
        if ( Math.abs( y ) < EPSILON ) y = 0.0f;
        if ( Math.abs( z ) < EPSILON ) z = 0.0f;
        return this;
    }
    
    /*
     * Reflect a vector off of a normal. The normal is assumed to be normalized.
     * @param toBeProjected vector to reflect.
     * @param normal normal to reflect off.
     * @param reflProj receives the result.
     * 
     */
    public final static void reflect( cVector toBeProjected, cVector normal, float epsilon, cVector reflProj )
    {
        // epsilon scales the normal component that is removed: 2 gives a mirror reflection and 1
        // projects onto the plane. Example: v (1,-1,0) and normal (0,1,0) give a dot of -1, so 2
        // yields (1,1,0) and 1 yields (1,0,0). reflProj may be toBeProjected, since proj is
        // computed first and each later line reads only its own axis.
        float proj = (toBeProjected.x * normal.x + toBeProjected.y * normal.y + toBeProjected.z * normal.z) * epsilon;
        reflProj.x = toBeProjected.x - proj * normal.x;
        reflProj.y = toBeProjected.y - proj * normal.y;
        reflProj.z = toBeProjected.z - proj * normal.z;
        
        /*
         * Pack off any loss
         */
        if ( Math.abs( reflProj.x ) < EPSILON ) reflProj.x = 0.0f;
        if ( Math.abs( reflProj.y ) < EPSILON ) reflProj.y = 0.0f;
        if ( Math.abs( reflProj.z ) < EPSILON ) reflProj.z = 0.0f;
    }
    
    public void reflect( cVector normal, float epsilon )
    {
        // The arithmetic matches the static reflect, but components below EPSILON are not zeroed
        // here.
        float proj = (x * normal.x + y * normal.y + z * normal.z) * epsilon;
        x -= normal.x * proj;
        y -= normal.y * proj;
        z -= normal.z * proj;
    }

    /**
     * Return true if inside of the convex polygon described by a set of 2D vertices.
     *
     * @param vertices
     * @return
     */
    public boolean inPolyXY( Vector vertices )
    {
        int i, j;
        boolean c = false;

        // This is an even-odd crossing test. j trails i and starts at the last vertex, so the
        // closing edge from the last vertex to the first is included. Every element must be a
        // cVector or the cast throws ClassCastException. An empty list returns false.
        for ( i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++ )
        {
            cVector t_vtx_1 = (cVector )vertices.elementAt( i );
            cVector t_vtx_2 = (cVector )vertices.elementAt( j );
            
            // The half-open test counts a vertex that lies on the ray only once. It also skips
            // edges whose ends share the same y, so the division below never has a zero
            // denominator.
            if ( (((t_vtx_1.y <= y) && (y < t_vtx_2.y)) ||
                  ((t_vtx_2.y <= y) && (y < t_vtx_1.y))) )
            {
                if ( x < (t_vtx_2.x - t_vtx_1.x) * (y - t_vtx_1.y) / (t_vtx_2.y - t_vtx_1.y) + t_vtx_1.x )
                {
                    c = !c;
                }
            }
        }

        return( c );
    }

    /**
     * Return true if inside of the convex polygon described by a set of 2D vertices.
     *
     * @param vertices
     * @return
     */
    public boolean inPolyYZ( Vector vertices )
    {
        int i, j;
        boolean c = false;

        for ( i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++ )
        {
            cVector t_vtx_1 = (cVector )vertices.elementAt( i );
            cVector t_vtx_2 = (cVector )vertices.elementAt( j );
            
            // This is the same crossing test in the YZ plane, with z as the crossing axis.
            if ( (((t_vtx_1.z <= this.z) && (this.z < t_vtx_2.z)) ||
                  ((t_vtx_2.z <= this.z) && (this.z < t_vtx_1.z))) )
            {
                if ( y < (t_vtx_2.y - t_vtx_1.y) * (this.z - t_vtx_1.z) / (t_vtx_2.z - t_vtx_1.z) + t_vtx_1.y )
                {
                    c = !c;
                }
            }
        }

        return( c );
    }

    /**
     * Return true if inside of the convex polygon described by a set of 2D vertices.
     *
     * @param vertices
     * @return
     */
    public boolean inPolyXZ( Vector vertices )
    {
        int i, j;
        boolean c = false;

        for ( i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++ )
        {
            cVector t_vtx_1 = (cVector )vertices.elementAt( i );
            cVector t_vtx_2 = (cVector )vertices.elementAt( j );
            
            // This is the same crossing test in the XZ plane, with z as the crossing axis and the
            // ray along x.
            if ( (((t_vtx_1.z <= this.z) && (this.z < t_vtx_2.z)) ||
                  ((t_vtx_2.z <= this.z) && (this.z < t_vtx_1.z))) )
            {
                if ( x < (t_vtx_2.x - t_vtx_1.x) * (this.z - t_vtx_1.z) / (t_vtx_2.z - t_vtx_1.z) + t_vtx_1.x )
                {
                    c = !c;
                }
            }
        }

        return( c );
    }

    /** Cross product of v1 and v2 in a new cVector */
    public final static cVector cross( final cVector v1, final cVector v2 )
    {
        return( cross( v1, v2, new cVector() ) );
    }

    /** Cross product of v1 and v2 stored in out */
    public final static cVector cross( final cVector v1, final cVector v2, cVector out )
    {
        // out must be neither v1 nor v2. out.x is written before the out.y and out.z lines read
        // v1.x and v2.x, so an aliased argument gives a different result. Example: cross((1,0,0),
        // (0,1,0)) is (0,0,1).
        out.x = (v1.y * v2.z) - (v1.z * v2.y);
        out.y = (v1.z * v2.x) - (v1.x * v2.z);
        out.z = (v1.x * v2.y) - (v1.y * v2.x);
        return( out );
    }

    /** Sets this to the cross product of v1 and v2 */
    public final void makeCrossProduct( cVector v1, cVector v2 )
    {
        // The same rule applies here: this must be neither v1 nor v2, because x is overwritten
        // before the y and z lines read it.
        x = (v1.y * v2.z) - (v1.z * v2.y);
        y = (v1.z * v2.x) - (v1.x * v2.z);
        z = (v1.x * v2.y) - (v1.y * v2.x);
    }

    /** Distance between 2 points */
    public final static float distance( cVector pt1, cVector pt2 )
    {
        return( cVector.distance( pt1.x, pt1.y, pt1.z, pt2.x, pt2.y, pt2.z ) );
    }
    
    /** Distance between 2 points */
    public final static float distance( float[] pt1, float[] pt2 )
    {
        return( cVector.distance( pt1[0], pt1[1], pt1[2], pt2[0], pt2[1], pt2[2] ) );
    }
    
    /** Distance between 2 points */
    public final static float distance( float pt1_x, float pt1_y, float pt1_z, float pt2_x, float pt2_y, float pt2_z )
    {
        float dx = pt1_x - pt2_x;
        float dy = pt1_y - pt2_y;
        float dz = pt1_z - pt2_z;
        return( (float) Math.sqrt( dx * dx +
                                   dy * dy +
                                   dz * dz ) );
    }
    
    /** Distance between 2 points */
    public final static float distance( float pt1_x, float pt1_y, float pt2_x, float pt2_y )
    {
        float dx = pt1_x - pt2_x;
        float dy = pt1_y - pt2_y;
        return( (float) Math.sqrt( dx * dx + dy * dy) );
    }
    
    /** Distance squared between 2 points */
    public final static float distanceSquared( float pt1_x, float pt1_y, float pt1_z, float pt2_x, float pt2_y, float pt2_z )
    {
        // Skips the square root, so compare the result with a squared radius, for example 25 for a
        // distance of 5.
        float dx = pt1_x - pt2_x;
        float dy = pt1_y - pt2_y;
        float dz = pt1_z - pt2_z;
        return( dx * dx +
                dy * dy +
                dz * dz );
    }
    
    /** Distance	squared between 2 points stored in floating point arrays with three elements. */
    public final static float distanceSquared( float[] pt1, float[] pt2 )
    {
        float dx = pt1[0] - pt2[0];
        float dy = pt1[1] - pt2[1];
        float dz = pt1[2] - pt2[2];
        return( dx * dx +
                dy * dy +
                dz * dz );
    }
    
    /** Distance squared between 2 points */
    public final static float distanceSquared( float pt1_x, float pt1_y, float pt2_x, float pt2_y )
    {
        float dx = pt1_x - pt2_x;
        float dy = pt1_y - pt2_y;
        return( dx * dx + dy * dy );
    }
    
    /** Distance squared between 2 points */
    public final static float distanceSquared( cVector pt1, cVector pt2 )
    {
        float dx = pt1.x - pt2.x;
        float dy = pt1.y - pt2.y;
        float dz = pt1.z - pt2.z;
        return( dx * dx +
                dy * dy +
                dz * dz );
    }
    
    /**
     * @param v1
     * @param v2
     * @return midpoint in a new cVector
     */
    public final static cVector midpoint( cVector v1, cVector v2 )
    {
        return midpoint( v1, v2, new cVector() );
    }
    
    /**
     * @param v1
     * @param v2
     * @param nml receives the midpoint
     * @return
     */
    public static cVector midpoint( cVector v1, cVector v2, cVector nml )
    {
        // nml may be v1 or v2, because add works per axis. Example: (0,0,0) and (2,4,6) give
        // (1,2,3).
        return add( v1, v2, nml ).scale( 0.5f );
    }

    public final float lengthsquared()
    {
        return (x * x + y * y + z * z);
    }

    /**
     * @param toAdd vector to add to this.
     * @return Sum stored in toAddTo
     */
    public final cVector getAdded( cVector toAdd, cVector toAddTo )
    {
        toAddTo.x = x + toAdd.x;
        toAddTo.y = y + toAdd.y;
        toAddTo.z = z + toAdd.z;
        return (toAddTo);
    }

    /**
     * @param toAdd vector to add to this.
     * @return Sum in a new cVector
     */
    public final cVector getAdded( cVector toAdd )
    {
        return( new cVector( x + toAdd.x, y + toAdd.y, z + toAdd.z ) );
    }
    
    /**
     * @return Sum in a new cVector
     */
    public final cVector getAdded( float toAdd_x, float toAdd_y, float toAdd_z )
    {
        return( new cVector( x + toAdd_x, y + toAdd_y, z + toAdd_z ) );
    }
    
    /**
     * @return Sum stored in toAddTo
     */
    public final cVector getAdded( float toAdd_x, float toAdd_y, float toAdd_z, cVector toAddTo)
    {
        return( toAddTo.set( x + toAdd_x, y + toAdd_y, z + toAdd_z ) );
    }
    
    public final float sum()
    {
    	return( x + y + z );
    }

    public static boolean lineIntersection( cVector p1, cVector p2, cVector q1, cVector q2, cVector p_int, cVector q_int )
    {
    	cVector diff = new cVector( (p1.x - q1.x), (p1.y - q1.y), (p1.z - q1.z) );
    	cVector d1 = new cVector( (q2.x - q1.x), (q2.y - q1.y), (q2.z - q1.z) );
    	
    	// A direction with every component under 1e-5 counts as zero length.
    	if ( ( Math.abs( d1.x ) < 1e-05F ) &&
    		 ( Math.abs( d1.y ) < 1e-05F ) &&
    		 ( Math.abs( d1.z ) < 1e-05F ) )
    	{
    		/*
    		 * q segment is zero length. no intersection.
    		 */
    		return( false );
    	}
    	
    	cVector d2 = new cVector( (p2.x - p1.x), (p2.y - p1.y), (p2.z - p1.z) );
    	
    	if ( ( Math.abs( d2.x ) < 1e-05F ) &&
    		 ( Math.abs( d2.y ) < 1e-05F ) &&
    		 ( Math.abs( d2.z ) < 1e-05F ) )
    	{
    		/*
    		 * p segment is zero length. no intersection.
    		 */
    		return( false );
    	}
    	
    	float div1 = dot( diff, d1 );
    	float s = dot( d1, d2 );
    	float t = dot( diff, d2 );
    	float mag1 = dot( d1, d1 );
    	float mag2 = dot( d2, d2 );
    	// denom is |d1|²|d2|² - (d1·d2)², which equals |d1 × d2|², so it nears zero exactly when
    	// the segments are near parallel. Example: d1 (1,0,0) and d2 (0,1,0) give 1.
    	float denom = mag2 * mag1 - s * s;
    	
    	if ( Math.abs( denom ) < 1e-05F )
    	{
    		/*
    		 * parallel line segments. no intersection.
    		 */
    		return( false );
    	}

    	// len_1 is the parameter along p (0 at p1, 1 at p2) of the closest point between the two
    	// infinite lines. len_2 is the matching parameter along q. Neither is limited to [0, 1].
    	float len_1 = (div1 * s - t * mag1) / denom;
    	float len_2 = (div1 + s * len_1) / mag1;
    	
    	p_int.set( (p1.x + len_1 * d2.x), (p1.y + len_1 * d2.y), (p1.z + len_1 * d2.z) );
    	q_int.set( (q1.x + len_2 * d1.x), (q1.y + len_2 * d1.y), (q1.z + len_2 * d1.z) );
    	
        return( true );
    }

    /**
	 * Given a line of endpoints l1 and l2, and a facet with vextices v1, v2, v3 return whether or not l intersects it
	 *
	 * @param l1 Line start point.
	 * @param l2 Line end point
	 * @param v1 Plane point
	 * @param v2 Plane point
	 * @param v3 Plane point
	 * @return boolean True for intersection
	 */
	public static boolean lineFacetIntersection(cVector l1, cVector l2, cVector v1, cVector v2, cVector v3, cVector intersection_pt) 
	{
        // Returns false for a segment shorter than 1e-5, a facet with any edge shorter than 1e-5,
        // collinear corners (zero normal), or a normal-to-segment dot product under 1e-5. t places
        // the plane hit, with 0 at l1 and 1 at l2.
        boolean					intersection;

		/*
		 * IF length of line segment is zero THEN we're done...
		 */
		intersection = false;
		if ( !(distance(l1, l2) < 1e-05F) )
		{
			/*
			 * IF lengths of all facet sides are non-zero THEN we'll proceed with intersection test...
			 */
			if (	!(distance(v1, v2) < 1e-05F) &&
					!(distance(v2, v3) < 1e-05F) &&
					!(distance(v3, v1) < 1e-05F) )	
			{
		        /* 
		         * get the normal vector to the polygon's plane 
		         */
		        cVector normal = calcNormal(v1, v2, v3);

		        /* 
		         * IF the polygon's plane normal is non-zero THEN we'll proceed with intersection test...
		         */
				if ( !(Math.abs(normal.x) < 1e-05F && Math.abs(normal.y) < 1e-05F && Math.abs(normal.z) < 1e-05F) )
				{
			        /* 
			         * Find D in the plane's equation. 
			         */
			        float planeD = -normal.x * v1.x - normal.y * v1.y - normal.z * v1.z;
					  
					/* 
					 *  dot the normal with the line direction
					 */
			        float norm_dot_PA = normal.x * (l2.x - l1.x) + 
						                normal.y * (l2.y - l1.y) + 
						                normal.z * (l2.z - l1.z);

			        /*
			         * IF the denominator will not be zero, i.e. line is not parallel to plane THEN 
			         * we'll proceed with the intersection test.
			         */
					if ( !(Math.abs(norm_dot_PA) < 1e-05F) )
					{
				        /* 
				         * Solve for the parameter 't' (within line equation) that locates the intersection point.
				         */
				        float t = -(planeD + 
							        normal.x * l1.x + 
							        normal.y * l1.y + 
							        normal.z * l1.z) / 
						              norm_dot_PA;
		  
						/* 
						 * Calculate point along line equation using this value: 
						 * x = P0.x + t * (P1.x - P0.x); 
						 * y = P0.y + t * (P1.y - P0.y); 
						 * z = P0.z + t * (P1.z - P0.z); 
						 */
						cVector p_0 = new cVector(l1.x + t * (l2.x - l1.x), 
											l1.y + t * (l2.y - l1.y), 
											l1.z + t * (l2.z - l1.z));

						/* 
						 * IF line within segment THEN test the point against the facet ELSE intersection = false...
						 */
						if ( !(t < 0 || t > 1) )
						{
							// This is reached only for 0 <= t <= 1, so a hit exactly at an
							// endpoint counts. A hit on a corner gives a zero vector here, which
							// normalize leaves at zero.
							cVector unitv1 = sub(v1, p_0);
							cVector unitv2 = sub(v2, p_0);
							cVector unitv3 = sub(v3, p_0);
							
							unitv1.normalize();
							unitv2.normalize();
							unitv3.normalize();

				            /* 
				             * Now, sum the angles of the vectors created by the intersecting point and the polygon's 
				             * corners.  If the total is 2*PI (360 degrees) then we have a hit!
				             */
							float a1 = math_u.acos(dot(unitv1, unitv2));
							float a2 = math_u.acos(dot(unitv2, unitv3));
							float a3 = math_u.acos(dot(unitv3, unitv1));
							// 57.29578 is 180/π, so the angle sum is compared in degrees. Inside
							// the triangle the three angles total 360, and outside they total
							// less. The tolerance is 0.1 degrees, above the float error of the sum.
							float diff = Math.abs((a1 + a2 + a3) * 57.29578F - 360.0F);
							if ( !(diff > 0.1F) )
							{
							 	intersection = true;
							}
						}
					}
				}
			}
		}

		return intersection;
	}
	
    /**
     * line verse box intersection check
     * @param s1 line start point
     * @param s2 line end point
     * @param b1 box minimum corner
     * @param b2 box maximum corner
     * @return boolean True if line intersection point with box is found
     */
    public static boolean lineBoxIntersection( cVector s1, cVector s2, cVector b1, cVector b2) 
    {
        // Each early return rejects a segment whose two endpoints lie beyond the same face of the
        // box.
        if (s1.x < b1.x && s2.x < b1.x){
            return false;
        }

        if (s1.x > b2.x && s2.x > b2.x){
            return false;
        }

        if (s1.y < b1.y && s2.y < b1.y){
            return false;
        }

        if (s1.y > b2.y && s2.y > b2.y){
            return false;
        }

        if (s1.z < b1.z && s2.z < b1.z){
            return false;
        }

        if (s1.z > b2.z && s2.z > b2.z){
            return false;
        }

        // check to see that the line endpoints are inside the box
        if ( s2.inBox( b1, b2 ) || s1.inBox( b1, b2 ) )
        {
          // An endpoint inside the box, by the half-open rule of inBox, gives true at once.
          return true;
        }

        // Otherwise clip the segment against each pair of faces.
        float[] s = { s1.x, s1.y, s1.z };
        float[] d = { s2.x - s1.x, s2.y - s1.y, s2.z - s1.z };
        float[] lo = { b1.x, b1.y, b1.z };
        float[] hi = { b2.x, b2.y, b2.z };
        float t0 = 0.0f, t1 = 1.0f;
        for ( int i = 0; i < 3; i++ )
        {
            if ( d[i] == 0.0f )
            {
                if ( s[i] < lo[i] || s[i] > hi[i] )
                    return false;
                continue;
            }
            float ta = (lo[i] - s[i]) / d[i];
            float tb = (hi[i] - s[i]) / d[i];
            if ( ta > tb ) { float sw = ta; ta = tb; tb = sw; }
            if ( ta > t0 ) t0 = ta;
            if ( tb < t1 ) t1 = tb;
            if ( t0 > t1 )
                return false;
        }

        return true;
    }

    public final cVector vectorToLine( cVector p0, cVector p1 )
    {
        return(new cVector( sub( p0, this ).add( sub(p1, p0).scale((sub(this, p0).scale(sub(p1, p0))).sum() / (sub(p1, p0)).squaredSum())) ));
    }

    public final cVector vectorToLine( cVector p0, cVector p1, cVector out )
    {
        return(out.set( sub( p0, this ).add( sub(p1, p0).scale( (sub(this, p0).scale(sub(p1, p0))).sum() / (sub(p1, p0)).squaredSum())) ));
    }

    public final float distToLine( cVector p0, cVector p1 )
    {
        return(vectorToLine( p0, p1 ).magnitude());
    }

    public final float distToLine( cVector p0, cVector p1, cVector out )
    {
        return(vectorToLine( p0, p1, out ).magnitude());
    }
    
    public final float distToPlane( cVector p0, cVector p1, cVector p2 )
    {
        return(vectorToPlane( p0, p1, p2 ).magnitude());
    }

    public final float distToPlane( cVector p0, cVector p1, cVector p2, cVector out )
    {
        return(vectorToPlane( p0, p1, p2, out ).magnitude());
    }

    public final cVector vectorToPlane( cVector p0, cVector p1, cVector p2 )
    {
        return(vectorToPlane( p0, p1, p2, new cVector() ));
    }

    public final cVector vectorToPlane( cVector p0, cVector p1, cVector p2, cVector out )
    {
        return( out );
    }

    public final String toString()
    {
        // The output matches the "(x, y, z)" form that set(String) parses.
        return( "(" + x + ", " + y + ", " + z + ")" );
    }

    /**
     * Average of the velocities of the iVelocity objects in the list, in a new cVector.
     */
    public final static cVector averageVelocity( Vector velocities )
    {
        return( averageVelocity( velocities, new cVector() ) );
    }

    /**
     * Average of the velocities of the iVelocity objects in the list, stored in out.
     */
    public final static cVector averageVelocity( Vector velocities, cVector out )
    {
        int count = 0;
        // out is reset first, so its previous value does not contribute. Every element must
        // implement iVelocity.
        out.set( 0.0f, 0.0f, 0.0f );
        for ( int i = 0; i < velocities.size(); i++ )
        {
            out.add( ((iVelocity) velocities.elementAt( i )).getVelocity() );
            count++;
        }
        // An empty list leaves count at 0, and divide(0) then turns the zero components into NaN.
        return( out.divide( count ) );
    }
} //end of cVector class

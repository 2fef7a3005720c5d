package Utils.Geom;

import java.io.Serializable;

/*****************************************************************************************************

  cMatrix.java

  Matrix class..

*****************************************************************************************************/
 
public
final
class cMatrix
  implements Serializable
{
    public final void		setTranslation(cVector vec)     {data[3][0] = vec.x; data[3][1] = vec.y; data[3][2] = vec.z;}
    /**
     * Column 2 is forward, column 1 is up and column 0 is right.
     */
    public final void		getForward(cVector vec)         {vec.x      = data[0][2]; vec.y = data[1][2]; vec.z = data[2][2];}
    public final void		getTranslation(cVector out)     {out.x      = data[3][0]; out.y = data[3][1]; out.z = data[3][2];}
    public final void		setForward(cVector vec)         {data[0][2] = vec.x; data[1][2] = vec.y; data[2][2] = vec.z;}

    /**
     * These scratch objects are shared by every instance. Results are built in them first, so dest
     * or dst may be the same object as a source. Because they are shared, these methods must not
     * run on two threads at once.
     */
    private static final cMatrix tempMatrix   = new cMatrix();
    private static final cMatrix r_matrix     = new cMatrix();
    private static final cVector tempVector   = new cVector();
	private static final cVector a_vector  = new cVector();
	private static final cVector b_vector  = new cVector();

	/**
	 * After more than 50 incremental rotations (the 51st), the axes are re-orthogonalised to limit
	 * float drift.
	 */
	private static final int	MAX_ERROR = 50;
    private	int					error_count = 0;


    /**
     * Rows 0-2 hold the 3x3 rotation, with data[row][col] multiplying the col component into the
     * row component. Row 3 is the translation.
     */
    protected float data[][] = new float[4][3];

    //===============
    // invert a rigid transform: transpose the rotation and rotate the negated translation
    //===============
    public static final void	MatrixInverse(cMatrix src, cMatrix dest)
    {
        // Copying transposed means the 3x3 is inverted only when it is orthonormal. Scaled or
        // skewed matrices give wrong results.
        tempMatrix.data[0][0] = src.data[0][0];
        tempMatrix.data[0][1] = src.data[1][0];
        tempMatrix.data[0][2] = src.data[2][0];
        tempMatrix.data[1][0] = src.data[0][1];
        tempMatrix.data[1][1] = src.data[1][1];
        tempMatrix.data[1][2] = src.data[2][1];
        tempMatrix.data[2][0] = src.data[0][2];
        tempMatrix.data[2][1] = src.data[1][2];
        tempMatrix.data[2][2] = src.data[2][2];
        tempMatrix.data[3][0] = -(src.data[3][0] * src.data[0][0] + src.data[3][1] * src.data[1][0] + src.data[3][2] * src.data[2][0]);
        tempMatrix.data[3][1] = -(src.data[3][0] * src.data[0][1] + src.data[3][1] * src.data[1][1] + src.data[3][2] * src.data[2][1]);
        tempMatrix.data[3][2] = -(src.data[3][0] * src.data[0][2] + src.data[3][1] * src.data[1][2] + src.data[3][2] * src.data[2][2]);

        // A null dest still computes into the shared scratch but changes nothing else.
        if(dest != null)
        {
            System.arraycopy(tempMatrix.data[0],0,dest.data[0],0,3);
            System.arraycopy(tempMatrix.data[1],0,dest.data[1],0,3);
            System.arraycopy(tempMatrix.data[2],0,dest.data[2],0,3);
			System.arraycopy(tempMatrix.data[3],0,dest.data[3],0,3);
        }
    }

	/**
	 * Forward keeps its direction. Up becomes forward x right, and right becomes up x forward,
	 * giving three unit, mutually perpendicular axes.
	 */
	public final void		normalize()
	{
		// normalize forward
		getForward(a_vector);
		a_vector.normalize();
		setForward(a_vector);

		// approximate right
		getRight(b_vector);

		// approximate and set up vector
		tempVector.makeCrossProduct(a_vector, b_vector);
		tempVector.normalize();
		setUp(tempVector);

		// approximate and set right vector
		b_vector.makeCrossProduct(tempVector, a_vector);
		b_vector.normalize();
		setRight(b_vector);
	}

    //===============
    // transform a point by a matrix
    //===============
    public static final void	Transform4x3(cMatrix m,cVector src,cVector dst)
    {
        // A null dst discards the result.
        cVector d = tempVector;
        d.x = (m.data[0][0] * src.x) + (m.data[0][1] * src.y) + (m.data[0][2] * src.z) + m.data[3][0];
        d.y = (m.data[1][0] * src.x) + (m.data[1][1] * src.y) + (m.data[1][2] * src.z) + m.data[3][1];
        d.z = (m.data[2][0] * src.x) + (m.data[2][1] * src.y) + (m.data[2][2] * src.z) + m.data[3][2];
        if(dst != null)
            dst.copy(d);
    }

    //===============
    // multiply two orthogonal matrices
    //===============
    public static final void	MatrixMultiply(cMatrix m1,cMatrix m2,cMatrix dest)
    {
        // The 3x3 part is m1 times m2. The translation row is m1's translation, as a row vector,
        // times m2's 3x3, plus m2's translation.
        tempMatrix.data[0][0] = m1.data[0][0] * m2.data[0][0] + m1.data[0][1] * m2.data[1][0] + m1.data[0][2] * m2.data[2][0];
        tempMatrix.data[0][1] = m1.data[0][0] * m2.data[0][1] + m1.data[0][1] * m2.data[1][1] + m1.data[0][2] * m2.data[2][1];
        tempMatrix.data[0][2] = m1.data[0][0] * m2.data[0][2] + m1.data[0][1] * m2.data[1][2] + m1.data[0][2] * m2.data[2][2];
        tempMatrix.data[1][0] = m1.data[1][0] * m2.data[0][0] + m1.data[1][1] * m2.data[1][0] + m1.data[1][2] * m2.data[2][0];
        tempMatrix.data[1][1] = m1.data[1][0] * m2.data[0][1] + m1.data[1][1] * m2.data[1][1] + m1.data[1][2] * m2.data[2][1];
        tempMatrix.data[1][2] = m1.data[1][0] * m2.data[0][2] + m1.data[1][1] * m2.data[1][2] + m1.data[1][2] * m2.data[2][2];
        tempMatrix.data[2][0] = m1.data[2][0] * m2.data[0][0] + m1.data[2][1] * m2.data[1][0] + m1.data[2][2] * m2.data[2][0];
        tempMatrix.data[2][1] = m1.data[2][0] * m2.data[0][1] + m1.data[2][1] * m2.data[1][1] + m1.data[2][2] * m2.data[2][1];
        tempMatrix.data[2][2] = m1.data[2][0] * m2.data[0][2] + m1.data[2][1] * m2.data[1][2] + m1.data[2][2] * m2.data[2][2];
        tempMatrix.data[3][0] = m1.data[3][0] * m2.data[0][0] + m1.data[3][1] * m2.data[1][0] + m1.data[3][2] * m2.data[2][0] + m2.data[3][0];
        tempMatrix.data[3][1] = m1.data[3][0] * m2.data[0][1] + m1.data[3][1] * m2.data[1][1] + m1.data[3][2] * m2.data[2][1] + m2.data[3][1];
        tempMatrix.data[3][2] = m1.data[3][0] * m2.data[0][2] + m1.data[3][1] * m2.data[1][2] + m1.data[3][2] * m2.data[2][2] + m2.data[3][2];

        if(dest != null)
        {
            System.arraycopy(tempMatrix.data[0],0,dest.data[0],0,3);
            System.arraycopy(tempMatrix.data[1],0,dest.data[1],0,3);
            System.arraycopy(tempMatrix.data[2],0,dest.data[2],0,3);
			System.arraycopy(tempMatrix.data[3],0,dest.data[3],0,3);
        }
    }

    //===============
    // set member to be a copy of src
    //===============
    public final void			copy(cMatrix src)
    {
        System.arraycopy(src.data[0],0,this.data[0],0,3);
        System.arraycopy(src.data[1],0,this.data[1],0,3);
        System.arraycopy(src.data[2],0,this.data[2],0,3);
		System.arraycopy(src.data[3],0,this.data[3],0,3);
    }

    //===============
    // make a constructor for a cMatrix, and a copy constructor
    //===============
    public 					  cMatrix()	{}
    public 					  cMatrix(cMatrix copy)	{copy(copy);}

    //===============
    // get/set the 'up' vector from the matrix
    //===============
    public final void		getUp(cVector vec)
    {
        vec.x = data[0][1]; vec.y = data[1][1]; vec.z = data[2][1];
    }
    public final void		setUp(cVector vec)
    {
        data[0][1] = vec.x; data[1][1] = vec.y; data[2][1] = vec.z;
    }

    //===============
    // get/set the 'right' vector from the matrix
    //===============
    public final void		getRight(cVector vec)
    {
        vec.x = data[0][0]; vec.y = data[1][0]; vec.z = data[2][0];
    }
    public final void		setRight(cVector vec)
    {
        data[0][0] = vec.x; data[1][0] = vec.y; data[2][0] = vec.z;
    }

	//===============
	// rotate the matrix about the axis (ix, iy, iz) using a quaternion built from it and iw
	//===============
	public final void		setRotation(float ix,float iy,float iz,float iw)
	{
		// try not to set the rotation to garbage
		if((ix != ix) || (iy != iy) || (iz != iz))
		{
			// x != x holds only for NaN, so a NaN axis leaves the matrix unchanged.
			return;
		}

        // If there's no rotation, don't bother applying it
        if(iw == 0)
            return;

		// iw is in degrees, and this is not halved. For example, iw = 45 gives qw = cos 45° ≈
		// 0.707, which with a unit axis is a 90° rotation.
		float sh = (float) Math.sin(iw * 0.017453292519943295);
		float ch = (float) Math.cos(iw * 0.017453292519943295);
		float qx = ix * sh;
		float qy = iy * sh;
		float qz = iz * sh;
		float qw = ch;

		float len = (float) Math.sqrt(qx * qx + qy * qy + qz * qz + qw * qw);
		// Zero happens when the axis is (0,0,0) and iw is 90, because then every term is 0.
		if(len == 0)
		{
			return;        					// Uh oh, this is bad.
		}

		qx /= len; qy /= len; qz /= len; qw /= len;

		// create our resultant rotation matrix
		r_matrix.data[0][0] = (1.0f - 2.0f * qy * qy - 2.0f * qz * qz);
		// This is the standard unit-quaternion-to-rotation-matrix form. It is valid only because q
		// was normalised above.
		r_matrix.data[0][1] = (2.0f * (qx * qy - qz * qw));
		r_matrix.data[0][2] = (2.0f * (qx * qz + qy * qw));
		r_matrix.data[1][0] = (2.0f * (qx * qy + qz * qw));
		r_matrix.data[1][1] = (1.0f - 2.0f * qx * qx - 2.0f * qz * qz);
		r_matrix.data[1][2] = (2.0f * (qy * qz - qx * qw));
		r_matrix.data[2][0] = (2.0f * (qx * qz - qy * qw));
		r_matrix.data[2][1] = (2.0f * (qy * qz + qx * qw));
		r_matrix.data[2][2] = (1.0f - 2.0f * qx * qx - 2.0f * qy * qy);

		// take the existing matrix and multiply it by the target rotation matrix
		cMatrix.MatrixMultiply(this,r_matrix,this);

		// Each incremental rotation adds rounding error. It is counted here and periodically
		// cleared by normalize().
		error_count++;
		if(error_count > MAX_ERROR)
		{
			error_count = 0;
			normalize();
		}
	}

	//===============
	// Rotate the matrix in place about its X axis by the specified degrees.
	//===============
	public final void		setXRotation(float degrees)
	{
		// rotate the x coordinates first
		float left0 = data[1][0];
		float left1 = data[2][0];
		float up0 = data[1][1];
		float up1  = data[2][1];

		// create a rotation vector
		float rads = degrees * 3.1415927f / 180.0f * -1;

		// get cosine and sine
		float cosine = (float) Math.cos(rads);
		// rads is negated and so is the sine, so the net sine is sin(degrees). At 90, the (y,z)
		// pair (1,0) of a column becomes (0,1).
		float sine   = (float) -Math.sin(rads);

		// rotate
		data[1][0] = (cosine * left0  + -sine * left1);
		data[2][0] = ( sine   * left0 + cosine * left1);

		data[1][1] = (cosine * up0    + -sine * up1    );
		data[2][1] = ( sine   * up0    + cosine * up1    );

		// Forward is rebuilt as right x up. Right is then rebuilt as up x forward, so the three
		// columns stay perpendicular. Translation is never touched.
		data[0][2] = data[1][0]*data[2][1] - data[2][0]*data[1][1];
		data[1][2] = data[2][0]*data[0][1] - data[0][0]*data[2][1];
		data[2][2] = data[0][0]*data[1][1] - data[0][1]*data[1][0];

		// get our beginning up vector
		getUp(a_vector);

		// get our beginning forward vector
		getForward(b_vector);

		// calculate the right vec from the up and forward
		tempVector.makeCrossProduct(a_vector,b_vector);
		this.setRight(tempVector);

		error_count++;
		if(error_count > MAX_ERROR)
		{
			error_count = 0;
			normalize();
		}
	}

    //===============
    // invert a pure rotation matrix (cant be projective!!)
    //===============
    public final void		invert()
    {
        // The same limits as MatrixInverse apply. It works in place because MatrixInverse builds
        // the result in scratch first.
        cMatrix.MatrixInverse(this,this);
    }

    //===============
    // Rotate the matrix in place about its Y axis by the specified degrees.
    //===============
    public final void		setYRotation(float degrees)
    {
        // rotate the x coordinates first
        float left0 = data[0][0];
        float left1 = data[2][0];
        float up0 = data[0][1];
        float up1  = data[2][1];

        // create a rotation vector
        float rads = degrees * 3.1415927f / 180.0f * -1;

        // get cosine and sine
        float cosine = (float) Math.cos(rads);
        // The net sine is sin(degrees), the same as in setXRotation.
        float sine   = (float) -Math.sin(rads);

        // rotate
        data[0][0] = (cosine * left0  + sine * left1);
        data[2][0] = (-sine   * left0 + cosine * left1);

        data[0][1] = (cosine * up0    + sine * up1    );
        data[2][1] = (-sine   * up0    + cosine * up1);

        data[0][2] = data[1][0]*data[2][1] - data[2][0]*data[1][1];
        data[1][2] = data[2][0]*data[0][1] - data[0][0]*data[2][1];
        data[2][2] = data[0][0]*data[1][1] - data[0][1]*data[1][0];

        // get our beginning up vector
        getUp(a_vector);

        // get our beginning forward vector
        getForward(b_vector);

        // calculate the right vec from the up and forward
        tempVector.makeCrossProduct(a_vector,b_vector);
        this.setRight(tempVector);

		error_count++;
		if(error_count > MAX_ERROR)
		{
			error_count = 0;
			normalize();
		}
    }

	//===============
	// Rotate the matrix in place about its Z axis by the specified degrees.
	//===============
	public final void		setZRotation(float degrees)
	{
		// rotate the x coordinates first
		float left0    = data[0][0];
		float forward0 = data[0][1];
		float left1    = data[1][0];
		float forward1 = data[1][1];

		// create a rotation vector
		float rads = degrees * 3.1415927f / 180.0f * -1;

		// get cosine and sine
		float cosine = (float) Math.cos(rads);
		// The sine is not negated here, so rads = -degrees and the 2x2 signs are swapped to give
		// the same net direction as the X and Y versions.
		float sine   = (float) Math.sin(rads);

		// rotate
		data[0][0] = (cosine * left0  + sine * left1   );
		data[1][0] = (-sine   * left0 + cosine * left1 );

		data[0][1] = (cosine * forward0  + sine * forward1   );
		data[1][1] = (-sine   * forward0 + cosine * forward1 );

		data[0][2] = data[1][0]*data[2][1] - data[2][0]*data[1][1];
		data[1][2] = data[2][0]*data[0][1] - data[0][0]*data[2][1];
		data[2][2] = data[0][0]*data[1][1] - data[0][1]*data[1][0];

		// get our beginning up vector
		getUp(a_vector);

		// get our beginning forward vector
		getForward(b_vector);

		// calculate the right vec from the up and forward
		tempVector.makeCrossProduct(a_vector,b_vector);
		this.setRight(tempVector);

		error_count++;
		if(error_count > MAX_ERROR)
		{
			error_count = 0;
			normalize();
		}
	}
	
	public final void setIdentity()
	{
		data[0][0] = 1.0f;
		data[0][1] = 0.0f;
		data[0][2] = 0.0f;

		data[1][0] = 0.0f;
		data[1][1] = 1.0f;
		data[1][2] = 0.0f;

		data[2][0] = 0.0f;
		data[2][1] = 0.0f;
		data[2][2] = 1.0f;

		data[3][0] = 0.0f;		 // translation
		data[3][1] = 0.0f;
		data[3][2] = 0.0f;
	}
	
	public static final void MakeIdentity(cMatrix m)
	{
		m.data[0][0] = 1.0f;
		m.data[0][1] = 0.0f;
		m.data[0][2] = 0.0f;

		m.data[1][0] = 0.0f;
		m.data[1][1] = 1.0f;
		m.data[1][2] = 0.0f;

		m.data[2][0] = 0.0f;
		m.data[2][1] = 0.0f;
		m.data[2][2] = 1.0f;

		m.data[3][0] = 0.0f;		 // translation
		m.data[3][1] = 0.0f;
		m.data[3][2] = 0.0f;
	}
	
	/**
	 * Allocates a new matrix. The void overload resets an existing one instead.
	 */
	public static final cMatrix MakeIdentity()
	{
	    cMatrix m = new cMatrix();
		m.data[0][0] = 1.0f;
		m.data[0][1] = 0.0f;
		m.data[0][2] = 0.0f;

		m.data[1][0] = 0.0f;
		m.data[1][1] = 1.0f;
		m.data[1][2] = 0.0f;

		m.data[2][0] = 0.0f;
		m.data[2][1] = 0.0f;
		m.data[2][2] = 1.0f;

		m.data[3][0] = 0.0f;		 // translation
		m.data[3][1] = 0.0f;
		m.data[3][2] = 0.0f;
		return m;
	}

    //===============
    // do a rotation transform by a 3x3
    //===============
    public final void		transform3x3Vector(cVector vec)
    {
        Transform3x3(this,vec,vec);
    }

    public static final void	Transform3x3(cMatrix m, cVector src, cVector dst)
    {
        // The translation row is ignored, so this suits directions rather than points. The shared
        // scratch lets dst be src.
        cVector d = tempVector;
        d.x = (m.data[0][0] * src.x) + (m.data[0][1] * src.y) + (m.data[0][2] * src.z);
        d.y = (m.data[1][0] * src.x) + (m.data[1][1] * src.y) + (m.data[1][2] * src.z);
        d.z = (m.data[2][0] * src.x) + (m.data[2][1] * src.y) + (m.data[2][2] * src.z);
        if(dst != null)
            dst.copy(d);
    }
    
    /**
     * This writes only the four x/z rotation entries and leaves the rest as they were, so it gives
     * a pure Y rotation only when called on an identity matrix. Unlike setYRotation, it does not
     * touch error_count.
     */
    public final void makeYRotation(float degrees)
    {
        // convert to radians, then set cosine and sine
        float rads = degrees * 3.1415927f / 180.0f;
        data[0][0] = (float) Math.cos(rads);
        data[0][2] = (float) Math.sin(rads);
        
        data[2][0] = 0.0f - data[0][2];
        data[2][2] = data[0][0];
       
    }
}

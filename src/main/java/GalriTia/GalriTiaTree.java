package GalriTia;

import Utils.Geom.cVector;

import java.util.Vector;

/**
 * LineOfSight reads none of its arguments, so any start and end report clear sight.
 */
public final class GalriTiaTree {

	public GalriTiaTree(Vector polygons) {
	}


	/**
	LineOfSight(start, end, callerID, outImpactNormal, outImpactPosition)

	Currently always reports a clear line of sight; the output vectors
	are left untouched.
	*/
	public boolean LineOfSight(
		cVector start,
		cVector end,
		int callerID,
		cVector outImpactNormal,
		cVector outImpactPosition) {

		return true;

	}

}

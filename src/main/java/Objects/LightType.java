/*
 * Holds a light type as an int code and converts between the names Ambient, Point and DynamicPoint
 * and the codes 0, 1 and 2.
 */
package Objects;

public final class LightType {

      public final static String Ambient = "Ambient";
   public final static String Point = "Point";
   public final static String DynamicPoint = "DynamicPoint";
   public final static String Unknown = "Unknown";

   public final static int iAmbient = 0;
   public final static int iPoint = 1;
   public final static int iDyamicPoint = 2;
   
     public String toString()
     {
       switch( ltype )
       {
	 case 0:
	   return Ambient;
	 case 1:
	   return Point;
	 case 2:
	   return DynamicPoint;
       }
       return Unknown;
     }
     
     public int getType()
     {
       return ltype;
     }
     
     public void setType( final String t )
     {
       // Matching is exact and case-sensitive, and a null name throws NullPointerException. Any
       // other name stores 99, which toString reports as Unknown and for which Light.postCreate
       // creates no light.
       if( t.equals(Ambient) )
	 ltype = 0;
       else if( t.equals(Point) )
	 ltype = 1;
       else if( t.equals(DynamicPoint) )
	 ltype = 2;
       else
	 ltype = 99;
     }
     
  /**
   * Starts at 0, so a new instance is Ambient.
   */
  private int ltype = 0;
}

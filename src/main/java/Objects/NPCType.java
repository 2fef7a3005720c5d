/*
 * Holds an NPC type as an index into Types, whose display names follow the order of the int
 * constants; for example, THUG2 is 9 and Types[9] is "Thug2".
 */
package Objects;

public final class NPCType {
  public final static int THUG = 0;
  public final static int DRUNK = 1;
  public final static int SNAKE_WOMAN = 2;
  public final static int NOTTINGHAM = 3;
  public final static int PEDESTRIAN = 4;
  public final static int CLONE = 5;
  public final static int JAKE = 6;
  public final static int DANNY = 7;
  public final static int IRONS = 8;
  public final static int THUG2 = 9;
  public final static int THUG3 = 10;

  public final static int NUM_NPC_TYPES = 11;
  private int type = 0;
  
  public final static String Types[] = new String[] {
    "Thug",
    "Drunk",
    "Snake Woman",
    "Nottingham",
    "Pedestrian",
    "Clone",
    "Jake",
    "Danny",
    "Irons",
    "Thug2",
    "Thug3"
  };

  public String toString() {
    return Types[type];
  }
  
  public int getType() {
    return type;
  }
  
  /**
   * The value is not range-checked; anything outside 0 to 10 makes toString throw
   * ArrayIndexOutOfBoundsException.
   */
  public void setType( final int t ) {
    type = t;
  }
  
  /**
   * Looks for an exact, case-sensitive match with a display name, so "Snake Woman" gives 2; an
   * unmatched name leaves the type unchanged.
   */
  public void setType( final String t ) {
    for( int i=0; i < NUM_NPC_TYPES; ++i ) {
      if( t.equals(Types[i]) ) {
        type = i;
      }
    }

  }
  
}

package Game;

/**
 * Specify exact strings needed for conversations here to ensure consistency
 *   across game.  These contain character/talker names.
 */
public final class TextGlob {

	// Character/Talker Names
	public static final String talkSara = "Sara";
	/**
	 * Changing a value here renames that talker wherever the constant is used.
	 */
	public static final String talkJake = "Jake";
	public static final String talkDanny = "Danny";
	public static final String talkIrons = "Kenneth Irons";

	public static final String talkNott = "Nottingham";
	public static final String talkBum = "Bum";
	public static final String talkPed = "Pedestrian";
	public static final String talkThug = "Thug";
	public static final String talkSnake = "Snake Woman";

};

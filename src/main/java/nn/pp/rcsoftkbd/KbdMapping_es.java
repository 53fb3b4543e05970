/*
 * Supplies the Spanish key layout for a soft keyboard as four static tables that map key codes to
 * key labels, one table per layer. getMapDefs chooses a table from the code of the active
 * modifier, with -1 meaning no modifier. Caps and both Shift keys share one table, AltGr and Num
 * Lock each have their own, and any other code yields null. The remaining overrides give a fixed
 * key size, an image path for the unmodified layer alone, and the es_ES locale. Because the arrays
 * are static, all instances share them.
 */
package nn.pp.rcsoftkbd;

import java.util.Locale;

// Spanish Keyboard driver
public class KbdMapping_es extends KbdMapping
{
	/**
	 * Unmodified layer. Keys such as Back (13), Tab (14), Return (27 and 98), Caps (28), both
	 * Shifts and the arrow and paging keys have a null label and only a third number. Other
	 * special keys use short text labels such as "Pau" or "Is". The same number marks a key
	 * wherever it repeats: 5 appears at both 81 and 87. The entries are not in code order, and -2
	 * and -3 are the only negative codes.
	 */
	private static KeyMapDef[] plainKeys = {
		// first row
		new KeyMapDef(0, "\u00BA"), //º
		new KeyMapDef(1, "1"),
		new KeyMapDef(2, "2"),
		new KeyMapDef(3, "3"),
		new KeyMapDef(4, "4"),
		new KeyMapDef(5, "5"),
		new KeyMapDef(6, "6"),
		new KeyMapDef(7, "7"),
		new KeyMapDef(8, "8"),
		new KeyMapDef(9, "9"),
		new KeyMapDef(10, "0"),
		new KeyMapDef(11, "\'"),
		new KeyMapDef(12, "\u00A1"),
		new KeyMapDef(13, null, 1),
		// second row
		new KeyMapDef(14, null, 4),
		new KeyMapDef(15, "q"),
		new KeyMapDef(16, "w"),
		new KeyMapDef(17, "e"),
		new KeyMapDef(18, "r"),
		new KeyMapDef(19, "t"),
		new KeyMapDef(20, "y"),
		new KeyMapDef(21, "u"),
		new KeyMapDef(22, "i"),
		new KeyMapDef(23, "o"),
		new KeyMapDef(24, "p"),
		new KeyMapDef(25, "`"),
		new KeyMapDef(26, "+"),
		new KeyMapDef(27, null, 0),
		// third row
		new KeyMapDef(28, null, 2),
		new KeyMapDef(29, "a"),
		new KeyMapDef(30, "s"),
		new KeyMapDef(31, "d"),
		new KeyMapDef(32, "f"),
		new KeyMapDef(33, "g"),
		new KeyMapDef(34, "h"),
		new KeyMapDef(35, "j"),
		new KeyMapDef(36, "k"),
		new KeyMapDef(37, "l"),
		new KeyMapDef(38, "\u00F1"),  //ñ
		new KeyMapDef(39, "\u00B4"),      //´
		new KeyMapDef(40, "\u00E7"),      //ç
		// fourth row
		new KeyMapDef(41, null, 3),
		new KeyMapDef(42, "<"),
		new KeyMapDef(43, "z"),
		new KeyMapDef(44, "x"),
		new KeyMapDef(45, "c"),
		new KeyMapDef(46, "v"),
		new KeyMapDef(47, "b"),
		new KeyMapDef(48, "n"),
		new KeyMapDef(49, "m"),
		new KeyMapDef(50, ","),
		new KeyMapDef(51, "."),
		new KeyMapDef(52, "-"),
		new KeyMapDef(53, null, 3),
		// fifth row
		new KeyMapDef(54, "Ctrl"),
		new KeyMapDef(55, "Alt"),
		new KeyMapDef(56, " "),
		new KeyMapDef(57, "AltGr"),
		new KeyMapDef(58, "Ctrl"),
        // function keys:
        new KeyMapDef(59, "Esc"),
        new KeyMapDef(60, "F1"),
        new KeyMapDef(61, "F2"),
        new KeyMapDef(62, "F3"),
        new KeyMapDef(63, "F4"),
        new KeyMapDef(64, "F5"),
        new KeyMapDef(65, "F6"),
        new KeyMapDef(66, "F7"),
        new KeyMapDef(67, "F8"),
        new KeyMapDef(68, "F9"),
        new KeyMapDef(69, "F10"),
        new KeyMapDef(70, "F11"),
        new KeyMapDef(71, "F12"),

		new KeyMapDef(72, "Prn"),
		new KeyMapDef(73, null, 13),
		new KeyMapDef(74, "Pau"),

		new KeyMapDef(75, "Is"),
		new KeyMapDef(76, null, 11),
		new KeyMapDef(77, null, 9),
		new KeyMapDef(78, "Su"),
		new KeyMapDef(79, "Fi"),
		new KeyMapDef(80, null, 10),

		new KeyMapDef(81, null, 5),
		new KeyMapDef(82, null, 7),
		new KeyMapDef(83, null, 6),
		new KeyMapDef(84, null, 8),
		
		new KeyMapDef(85, null, 12),
		new KeyMapDef(86, null, 11),
		new KeyMapDef(87, null, 5),
		new KeyMapDef(88, null, 9),
		new KeyMapDef(89, "+"),
		new KeyMapDef(90, "/"),

		new KeyMapDef(91, null, 7),
		new KeyMapDef(92, "5"),
		new KeyMapDef(93, null, 8),
		new KeyMapDef(94, "*"),

		new KeyMapDef(95, "Fi"),
		new KeyMapDef(96, null, 6),
		new KeyMapDef(97, null, 10),
		new KeyMapDef(98, null, 0),
		new KeyMapDef(99, "-"),
		new KeyMapDef(100, "Ins"),
		new KeyMapDef(101, "Su"),

		// some keys with multiple keycodes...
		new KeyMapDef(102, "Ctrl"),
        new KeyMapDef(103, "Alt"),
        new KeyMapDef(104, "Reset"),
        new KeyMapDef(105, "Win"),
        new KeyMapDef(106, "Me"),
        new KeyMapDef(107, "Win"),

		new KeyMapDef(133, "Meta"),
		new KeyMapDef(134, "Comp"),
		new KeyMapDef(135, "Meta"),
		
		new KeyMapDef(117, "Stop"),
		new KeyMapDef(118, "Again"),
		new KeyMapDef(119, "Undo"),
		new KeyMapDef(120, "Cut"),
		new KeyMapDef(121, "Copy"),
		new KeyMapDef(122, "Paste"),
		new KeyMapDef(123, "Find"),
		new KeyMapDef(127, "Props"),
		new KeyMapDef(128, "Front"),
		new KeyMapDef(129, "Help"),
		new KeyMapDef(131, "Open"),
		new KeyMapDef(124, "Mt"),
		new KeyMapDef(126, "Dn"),
		new KeyMapDef(125, "Up"),
		new KeyMapDef(132, "Pwr"),
		
		new KeyMapDef(-2, "Page"),
		new KeyMapDef(-3, "Menu"),
	};
	
	/**
	 * Layer for Caps and both Shift keys. It has no entries for 13, 14, 27, 28, 41, 53 or any code
	 * above 52. Because Caps shares this table, Caps with code 7 shows "/" rather than "7".
	 */
	private static KeyMapDef[] shiftKeys = {
		// 1st row
		new KeyMapDef(0, "\u00AA"), //ª
		new KeyMapDef(1, "!"),
		new KeyMapDef(2, "\""),
		new KeyMapDef(3, "\u00B7"),  //·
		new KeyMapDef(4, "$"),
		new KeyMapDef(5, "%"),
		new KeyMapDef(6, "&"),
		new KeyMapDef(7, "/"),
		new KeyMapDef(8, "("),
		new KeyMapDef(9, ")"),
		new KeyMapDef(10, "="),
		new KeyMapDef(11, "?"),
		new KeyMapDef(12, "\u00BF"), //¿
		// 2nd row
		new KeyMapDef(15, "Q"),
		new KeyMapDef(16, "W"),
		new KeyMapDef(17, "E"),
		new KeyMapDef(18, "R"),
		new KeyMapDef(19, "T"),
		new KeyMapDef(20, "Y"),
		new KeyMapDef(21, "U"),
		new KeyMapDef(22, "I"),
		new KeyMapDef(23, "O"),
		new KeyMapDef(24, "P"),
		new KeyMapDef(25, "^"),
		new KeyMapDef(26, "*"),
		// 3rd row
		new KeyMapDef(29, "A"),
		new KeyMapDef(30, "S"),
		new KeyMapDef(31, "D"),
		new KeyMapDef(32, "F"),
		new KeyMapDef(33, "G"),
		new KeyMapDef(34, "H"),
		new KeyMapDef(35, "J"),
		new KeyMapDef(36, "K"),
		new KeyMapDef(37, "L"),
		new KeyMapDef(38, "\u00D1"), //Ñ
		new KeyMapDef(39, "\u00A8"),     //¨
		new KeyMapDef(40, "\u00C7"),	 //Ç
		// 4th row
		new KeyMapDef(42, ">"),
		new KeyMapDef(43, "Z"),
		new KeyMapDef(44, "X"),
		new KeyMapDef(45, "C"),
		new KeyMapDef(46, "V"),
		new KeyMapDef(47, "B"),
		new KeyMapDef(48, "N"),
		new KeyMapDef(49, "M"),
		new KeyMapDef(50, ";"),
		new KeyMapDef(51, ":"),
		new KeyMapDef(52, "_"),
	};
	 
	/**
	 * AltGr layer. Codes 5 and 17 have a null label with the number 20. The other entries are
	 * single symbols such as "@" at 2 and the brackets at 25, 26, 39 and 40.
	 */
	private static KeyMapDef[] altGrKeys = {
		// 1st row
		new KeyMapDef(0, "\\"),
		new KeyMapDef(1, "|"),
		new KeyMapDef(2, "@"),
		new KeyMapDef(3, "#"),
		new KeyMapDef(4, "~"),
		new KeyMapDef(5, null, 20),
		new KeyMapDef(6, "\u00AC"),  //¬
		// 2nd row
		new KeyMapDef(17, null, 20),
		new KeyMapDef(25, "["),
		new KeyMapDef(26, "]"),
		// 3rd row
		new KeyMapDef(39, "{"),
		new KeyMapDef(40, "}"),
	};
	
	/**
	 * Num Lock layer. Keypad codes get digits here, for example 88 becomes "9" where plainKeys has
	 * the number 9. Code 101 shows "," as the decimal key, and codes 89, 90, 92, 94, 98 and 99
	 * keep their plainKeys labels only.
	 */
	private static KeyMapDef[] keypadKeys = {
		new KeyMapDef(86, "7"),
		new KeyMapDef(87, "8"),
		new KeyMapDef(88, "9"),
		new KeyMapDef(91, "4"),
		new KeyMapDef(93, "6"),
		new KeyMapDef(95, "1"),
		new KeyMapDef(96, "2"),
		new KeyMapDef(97, "3"),
		new KeyMapDef(100, "0"),
		new KeyMapDef(101, ","),
	};
	
	// modifier is the key code of the active modifier key, -1 for none
	protected KeyMapDef[] getMapDefs(Short modifier)
	{
		// Unboxing the Short for the switch throws NullPointerException if modifier is null.
		switch(modifier)
		{
			case -1: return plainKeys;
			// Caps shares the Shift table, so Caps, 41 and 53 all show identical labels.
			case 28: return shiftKeys;	// Caps
			case 41: return shiftKeys;	// left Shift
			case 53: return shiftKeys;	// right Shift
			// The AltGr code 57 selects a separate table. Ctrl codes 54 and 58 are not listed, so
			// they fall through to null.
			case 57: return altGrKeys;
			case 85: return keypadKeys;	// Num Lock
		}
		// A null result means the code has no layer of its own; it does not mean an empty table.
		return null;
	}
	
	protected String getKeyImgName(Short modifier)
	{
		switch(modifier)
		{
			// Only -1 has an image path; Caps, Shift, AltGr and Num Lock all fall to the default
			// and get null.
			case -1: return "nn/pp/rcsoftkbd/germannorm.gif";
			default: return null;
		}
	}
	
	protected void getMappingPrefs(MappingPrefs prefs)
	{
		// Writes into the object the caller passes instead of returning one. Both widths are 12
		// and splitIndex is 0.
		prefs.unitWidth=12;
		prefs.extraWidth=12;
		prefs.splitIndex = 0;
	}
	
	public short getKeyImgHeight()
	{
		// Constant height of 12, the same number used for both widths in getMappingPrefs.
		return 12;
	}
	
	public Locale getLocale()
	{
		// Builds a new Locale for language es and country ES on every call.
		return new Locale("es", "ES");
	}
	
	
}

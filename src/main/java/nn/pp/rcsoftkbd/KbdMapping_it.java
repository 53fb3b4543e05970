/*
 * Defines the Italian mapping as static KeyMapDef tables in which each entry ties a key code to a
 * text label or, when the label is null, to a number. getMapDefs is the only method that reads the
 * tables; the shift codes 28, 41 and 53 all lead to one shared table, 57 to the AltGr table, 85 to
 * the keypad table, and any code without a case gets null. The image name, width preferences,
 * image height and locale come from methods returning constants, which share no state with the
 * tables.
 */
package nn.pp.rcsoftkbd;

import java.util.Locale;

/**
 * Italian layout. mainKeys is returned for code -1. shiftKeys, altGrKeys and keypadKeys hold
 * labels for only some of its codes, and each is returned for the codes listed in getMapDefs.
 */
public class KbdMapping_it extends KbdMapping
{

	/**
	 * Codes 0 to 107 appear in order, then 133 to 135, then 117 to 132 in mixed order; 108 to 116
	 * and 130 have no entry. Null-label numbers recur across codes, for instance 11 on 76 and 86
	 * and 3 on 41 and 53. Codes 78 and 101 share the label Ca, and 79 and 95 share Fi, so neither
	 * a label nor a number alone identifies a code. The selector codes 28, 41, 53, 57 and 85 are
	 * themselves entries in this table.
	 */
	private static KeyMapDef[]		mainKeys	=
												new KeyMapDef[]{new KeyMapDef(
														0, "\\"),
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
														new KeyMapDef(11, "'"),
														new KeyMapDef(12, "\u00ec"),
														new KeyMapDef(13, null,
																1),
														new KeyMapDef(14, null,
																4),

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
														new KeyMapDef(25, "\u00e8"),
														new KeyMapDef(26, "+"),
														new KeyMapDef(27, null,
																0),
														new KeyMapDef(28, null,
																2),

														new KeyMapDef(29, "a"),
														new KeyMapDef(30, "s"),
														new KeyMapDef(31, "d"),
														new KeyMapDef(32, "f"),
														new KeyMapDef(33, "g"),
														new KeyMapDef(34, "h"),
														new KeyMapDef(35, "j"),
														new KeyMapDef(36, "k"),
														new KeyMapDef(37, "l"),
														new KeyMapDef(38,
																"\u00f2"),
														new KeyMapDef(39,
																"\u00e0"),
														new KeyMapDef(40,
																"\u00f9"),
														new KeyMapDef(41, null,
																3),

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
														new KeyMapDef(53, null,
																3),

														new KeyMapDef(54,
																"Ctrl"),
														new KeyMapDef(55, "Alt"),
														new KeyMapDef(56, " "),
														new KeyMapDef(57,
																"AltGr"),
														new KeyMapDef(58,
																"Ctrl"),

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
														new KeyMapDef(73, null,
																13),
														new KeyMapDef(74, "Pau"),
														new KeyMapDef(75, "Is"),
														new KeyMapDef(76, null,
																11),
														new KeyMapDef(77, null,
																9),
														new KeyMapDef(78, "Ca"),
														new KeyMapDef(79, "Fi"),
														new KeyMapDef(80, null,
																10),
														new KeyMapDef(81, null,
																5),
														new KeyMapDef(82, null,
																7),
														new KeyMapDef(83, null,
																6),
														new KeyMapDef(84, null,
																8),
														new KeyMapDef(85, null,
																12),
														new KeyMapDef(86, null,
																11),
														new KeyMapDef(87, null,
																5),
														new KeyMapDef(88, null,
																9),
														new KeyMapDef(89, "+"),
														new KeyMapDef(90, "/"),
														new KeyMapDef(91, null,
																7),
														new KeyMapDef(92, "5"),
														new KeyMapDef(93, null,
																8),
														new KeyMapDef(94, "*"),
														new KeyMapDef(95, "Fi"),
														new KeyMapDef(96, null,
																6),
														new KeyMapDef(97, null,
																10),
														new KeyMapDef(98, null,
																0),
														new KeyMapDef(99, "-"),
														new KeyMapDef(100,
																"Ins"),
														new KeyMapDef(101, "Ca"),

														new KeyMapDef(102,
																"Ctrl"),
														new KeyMapDef(103,
																"Alt"),
														new KeyMapDef(104,
																"Reset"),
														new KeyMapDef(105, "Win"),
														new KeyMapDef(106, "Me"),
														new KeyMapDef(107, "Win"),
														new KeyMapDef(133,
																"Meta"),
														new KeyMapDef(134,
																"Comp"),
														new KeyMapDef(135,
																"Meta"),

														new KeyMapDef(117,
																"Stop"),
														new KeyMapDef(118,
																"Again"),
														new KeyMapDef(119,
																"Undo"),
														new KeyMapDef(120,
																"Cut"),
														new KeyMapDef(121,
																"Copy"),
														new KeyMapDef(122,
																"Paste"),
														new KeyMapDef(123,
																"Find"),
														new KeyMapDef(127,
																"Props"),
														new KeyMapDef(128,
																"Front"),
														new KeyMapDef(129,
																"Help"),
														new KeyMapDef(131,
																"Open"),
														new KeyMapDef(124, "Mt"),
														new KeyMapDef(126, "Dn"),
														new KeyMapDef(125, "Up"),
														new KeyMapDef(132, "Pwr"),

														/* special key codes */
														new KeyMapDef(
																-2,
																"Page"),
														new KeyMapDef(
																-3,
																"Menu")		};

	/**
	 * Selected by 28, 41 and 53, whose main entries have null labels with 2, 3 and 3. It has text
	 * for codes 0 to 12, 15 to 26, 29 to 40 and 42 to 52, and no entry for 13, 14, 27, 28, 41 or
	 * any code above 52, so function, navigation and keypad codes find nothing here.
	 */
	private static KeyMapDef[]		shiftKeys	=
												new KeyMapDef[]{new KeyMapDef(
														0, "|"),
														new KeyMapDef(1, "!"),
														new KeyMapDef(2, "\""),
														new KeyMapDef(3,
																"\u00a3"),
														new KeyMapDef(4, "$"),
														new KeyMapDef(5, "%"),
														new KeyMapDef(6, "&"),
														new KeyMapDef(7, "/"),
														new KeyMapDef(8, "("),
														new KeyMapDef(9, ")"),
														new KeyMapDef(10, "="),
														new KeyMapDef(11, "?"),
														new KeyMapDef(12, "^"),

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
														new KeyMapDef(25,
																"\u00e9"),
														new KeyMapDef(26, "*"),

														new KeyMapDef(29, "A"),
														new KeyMapDef(30, "S"),
														new KeyMapDef(31, "D"),
														new KeyMapDef(32, "F"),
														new KeyMapDef(33, "G"),
														new KeyMapDef(34, "H"),
														new KeyMapDef(35, "J"),
														new KeyMapDef(36, "K"),
														new KeyMapDef(37, "L"),
														new KeyMapDef(38,
																"\u00e7"),
														new KeyMapDef(39,
																"\u00b0"),
														new KeyMapDef(40,
																"\u00a7"),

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
														new KeyMapDef(52, "_")	};

	/**
	 * Selected by code 57, labelled AltGr in the main table. Of its six entries, codes 5 and 17
	 * carry null labels with the number 20, while 25, 26, 38 and 39 carry text.
	 */
	private static KeyMapDef[]		altGrKeys	=
												new KeyMapDef[]{new KeyMapDef(
														5, null, 20),
														new KeyMapDef(17, null,
																20),
														new KeyMapDef(25, "["),
														new KeyMapDef(26, "]"),
														new KeyMapDef(38, "@"),
														new KeyMapDef(39, "#")	};

	/**
	 * Selected by code 85, whose main entry is null with 12. It gives ten keypad codes
	 * single-character labels, with a comma at 101 where the main table has Ca; codes 89, 90, 92,
	 * 94, 98 and 99 are absent.
	 */
	private static KeyMapDef[]		keypadKeys	= new KeyMapDef[]{new KeyMapDef(
														86, "7"),
														new KeyMapDef(87, "8"),
														new KeyMapDef(88, "9"),
														new KeyMapDef(91, "4"),
														new KeyMapDef(93, "6"),
														new KeyMapDef(95, "1"),
														new KeyMapDef(96, "2"),
														new KeyMapDef(97, "3"),
														new KeyMapDef(100, "0"),
														new KeyMapDef(101, ",")	};

	protected KeyMapDef[] getMapDefs(Short keyCode)
	{
		// shortValue unboxes explicitly, so a null keyCode throws NullPointerException before any
		// case is tried. Because 28, 41 and 53 fall through to one return, all three get the same
		// static array, not separate copies.
		switch (keyCode.shortValue())
		{
		case -1:
			return mainKeys;
		case 28:
		case 41:
		case 53:
			return shiftKeys;
		case 57:
			return altGrKeys;
		case 85:
			return keypadKeys;
		default:
			// Codes without a case, such as 0 or 13, give null, so a caller gets no table for
			// them.
			return null;
		}
	}

	protected String getKeyImgName(Short keyCode)
	{
		// Only code -1 maps to a resource path; every other code gives null, 57 and 85 included,
		// even though those two select tables in getMapDefs.
		switch (keyCode.shortValue())
		{
		case -1:
			return "nn/pp/rcsoftkbd/germannorm.gif";
		default:
			return null;
		}
	}

	protected void getMappingPrefs(MappingPrefs prefs)
	{
		// Fills the caller-supplied object in place with 12, 12 and 0, the same values the
		// French-Belgian and Hebrew mappings set; nothing is returned.
		prefs.unitWidth = 12;
		prefs.extraWidth = 12;
		prefs.splitIndex = 0;
	}

	public short getKeyImgHeight()
	{
		// Constant 12 regardless of which table a caller is using.
		return 12;
	}

	public Locale getLocale()
	{
		// Returns the shared Locale.ITALIAN constant, which names a language with no country,
		// unlike the other mappings here, which build a Locale with both language and country.
		return Locale.ITALIAN;
	}
}

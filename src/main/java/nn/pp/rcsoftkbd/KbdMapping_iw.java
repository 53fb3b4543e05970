/*
 * Describes a Hebrew-locale layout as static KeyMapDef tables, where each entry binds a key code
 * to a text label or, when the label is null, to a number. getMapDefs hands out the main table for
 * -1, one shared shift table for 28, 41 and 53, and the keypad table for 85. There is no AltGr
 * table, so 57 falls to the default and yields null, although the main table labels that code
 * AltGr. The other methods return fixed values: an image path for -1, width preferences, an image
 * height and a locale.
 */
package nn.pp.rcsoftkbd;

import java.util.Locale;

public class KbdMapping_iw extends KbdMapping
{

	/**
	 * Letter codes carry numbers instead of labels, in three consecutive runs. Codes 15 to 24
	 * carry 14 to 23 (code minus 1), 29 to 37 carry 24 to 32 (minus 5), and 43 to 49 carry 33 to
	 * 39 (minus 10). Punctuation codes 25, 26, 38 to 40, 42 and 50 to 52 keep text labels. The
	 * codes are not in ascending order, since 133 to 135 precede 117.
	 */
	private static KeyMapDef[]		mainKeys	=
												new KeyMapDef[]{new KeyMapDef(
														0, "`"),	new KeyMapDef(
														1, "1"),
														new KeyMapDef(2, "2"),
														new KeyMapDef(3, "3"),
														new KeyMapDef(4, "4"),
														new KeyMapDef(5, "5"),
														new KeyMapDef(6, "6"),
														new KeyMapDef(7, "7"),
														new KeyMapDef(8, "8"),
														new KeyMapDef(9, "9"),
														new KeyMapDef(10, "0"),
														new KeyMapDef(11, "-"),
														new KeyMapDef(12, "="),
														new KeyMapDef(13, null,
																1),
														new KeyMapDef(14, null,
																4),

														new KeyMapDef(15, null,
																14),
														new KeyMapDef(16, null,
																15),
														new KeyMapDef(17, null,
																16),
														new KeyMapDef(18, null,
																17),
														new KeyMapDef(19, null,
																18),
														new KeyMapDef(20, null,
																19),
														new KeyMapDef(21, null,
																20),
														new KeyMapDef(22, null,
																21),
														new KeyMapDef(23, null,
																22),
														new KeyMapDef(24, null,
																23),
														new KeyMapDef(25, "["),
														new KeyMapDef(26, "]"),
														new KeyMapDef(27, null,
																0),
														new KeyMapDef(28, null,
																2),

														new KeyMapDef(29, null,
																24),
														new KeyMapDef(30, null,
																25),
														new KeyMapDef(31, null,
																26),
														new KeyMapDef(32, null,
																27),
														new KeyMapDef(33, null,
																28),
														new KeyMapDef(34, null,
																29),
														new KeyMapDef(35, null,
																30),
														new KeyMapDef(36, null,
																31),
														new KeyMapDef(37, null,
																32),
														new KeyMapDef(38, ";"),
														new KeyMapDef(39, "'"),
														new KeyMapDef(40, "#"),
														new KeyMapDef(41, null,
																3),

														new KeyMapDef(42, "\\"),
														new KeyMapDef(43, null,
																33),
														new KeyMapDef(44, null,
																34),
														new KeyMapDef(45, null,
																35),
														new KeyMapDef(46, null,
																36),
														new KeyMapDef(47, null,
																37),
														new KeyMapDef(48, null,
																38),
														new KeyMapDef(49, null,
																39),
														new KeyMapDef(50, ","),
														new KeyMapDef(51, "."),
														new KeyMapDef(52, "/"),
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
														new KeyMapDef(72,
																"Print"),
														new KeyMapDef(73, null,
																13),
														new KeyMapDef(74,
																"Pause"),
														new KeyMapDef(75, "Ins"),
														new KeyMapDef(76, null,
																11),
														new KeyMapDef(77, null,
																9),
														new KeyMapDef(78, "Del"),
														new KeyMapDef(79, "End"),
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
														new KeyMapDef(95, "End"),
														new KeyMapDef(96, null,
																6),
														new KeyMapDef(97, null,
																10),
														new KeyMapDef(98, null,
																0),
														new KeyMapDef(99, "-"),
														new KeyMapDef(100,
																"Ins"),
														new KeyMapDef(101, "Del"),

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
	 * Selected by 28, 41 and 53, whose main entries are null with 2, 3 and 3. Its 22 entries are
	 * exactly the codes up to 52 that have text labels in the main table: 0 to 12, 25, 26, 38 to
	 * 40, 42 and 50 to 52. The letter codes, whose main entries hold numbers, get no entry here,
	 * and neither do 13, 14, 27, 28 or 41.
	 */
	private static KeyMapDef[]		shiftKeys	=
												new KeyMapDef[]{new KeyMapDef(
														0, "\u00ac"),
														new KeyMapDef(1, "!"),
														new KeyMapDef(2, "\""),
														new KeyMapDef(3,
																"\u00a3"),
														new KeyMapDef(4, "$"),
														new KeyMapDef(5, "%"),
														new KeyMapDef(6, "^"),
														new KeyMapDef(7, "&"),
														new KeyMapDef(8, "*"),
														new KeyMapDef(9, "("),
														new KeyMapDef(10, ")"),
														new KeyMapDef(11, "_"),
														new KeyMapDef(12, "+"),

														new KeyMapDef(25, "{"),
														new KeyMapDef(26, "}"),

														new KeyMapDef(38, ":"),
														new KeyMapDef(39, "@"),
														new KeyMapDef(40, "~"),

														new KeyMapDef(42, "|"),
														new KeyMapDef(50, "<"),
														new KeyMapDef(51, ">"),
														new KeyMapDef(52, "?")	};

	/**
	 * Selected by code 85, whose main entry is null with 12. Ten keypad codes get single-character
	 * labels, with a comma at 101 where the main table says Del and 1 at 95 where it says End; 89,
	 * 90, 92, 94, 98 and 99 are absent.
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
		// shortValue unboxes explicitly, so a null keyCode throws NullPointerException. The three
		// shift codes fall through to one return and share the same array; with no case for 57,
		// that code gets null here, unlike in the Italian and French-Belgian mappings.
		switch (keyCode.shortValue())
		{
		case -1:
			return mainKeys;
		case 28:
		case 41:
		case 53:
			return shiftKeys;
		case 85:
			return keypadKeys;
		default:
			return null;
		}
	}

	protected String getKeyImgName(Short keyCode)
	{
		// Only -1 maps to an image resource; every other code gives null, 85 included, even though
		// it selects a table in getMapDefs.
		switch (keyCode.shortValue())
		{
		case -1:
			return "nn/pp/rcsoftkbd/hebnorm.gif";
		default:
			return null;
		}
	}

	protected void getMappingPrefs(MappingPrefs prefs)
	{
		// Writes 12, 12 and 0 into the caller's object, the same values the French-Belgian and
		// Italian mappings set; nothing is returned.
		prefs.unitWidth = 12;
		prefs.extraWidth = 12;
		prefs.splitIndex = 0;
	}

	public short getKeyImgHeight()
	{
		// Constant 12, independent of which table is in use.
		return 12;
	}

	public Locale getLocale()
	{
		// Builds a fresh Locale from language iw and country IL on every call, so two results
		// compare equal by equals but not by ==.
		return new Locale("iw", "IL");
	}

}

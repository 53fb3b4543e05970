/*
 * Describes a German Mac soft keyboard for KbdMapping: one KeyMapDef table per modifier state, an
 * image resource per state, and the pixel sizes used to place key images. KbdMapping calls
 * getMapDefs with the active modifier's code, or -1 for none. It turns the array into a hash table
 * keyed by each entry's key code and caches it under that modifier code. getKeyImgName and
 * getMappingPrefs feed getKeyImg and getImageXPos. Each entry gives either a text label or null
 * plus a number.
 */
package nn.pp.rcsoftkbd;

import java.util.Locale;

/*
 * KbdMappingXX class documentation...
 * Specialization:
 *
 * getMapDefs(Short tableKey)
 * - returns the key mapping for the specified table
 *
 * getKeyImgName(Short tableKey)
 * getKeyImgHeight()
 *
 * getMappingPrefs(KbdMapping.MappingPrefs prefs)
 *
 * getLocale()  
 */ 
 
public class KbdMappingMac_de extends KbdMapping
{
	/**
	 * Unmodified table, chosen for tableKey -1. Array order does not matter because buildMapTable
	 * keys each entry by its code. That is why codes 117 to 135 and the negative codes -2 and -3
	 * can sit out of order. A repeated code would let the later entry replace the earlier one.
	 */
	private static KeyMapDef normalDefs[] =
	{
        //Row1
		new KeyMapDef(0, "<"),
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
		new KeyMapDef(11, "\u00df"),
		new KeyMapDef(12, "'"),
		new KeyMapDef(13, null, 1),
		new KeyMapDef(14, null, 4),
        
		//Row2
		new KeyMapDef(15, "q"),
		new KeyMapDef(16, "w"),
		new KeyMapDef(17, "e"),
		new KeyMapDef(18, "r"),
		new KeyMapDef(19, "t"),
		new KeyMapDef(20, "z"),
		new KeyMapDef(21, "u"),
		new KeyMapDef(22, "i"),
		new KeyMapDef(23, "o"),
		new KeyMapDef(24, "p"),
		new KeyMapDef(25, null, 14),
        new KeyMapDef(26, "+"),
		new KeyMapDef(27, null, 0),
		new KeyMapDef(28, null, 2),
        
        //Row3
		new KeyMapDef(29, "a"),
		new KeyMapDef(30, "s"),
		new KeyMapDef(31, "d"),
		new KeyMapDef(32, "f"),
		new KeyMapDef(33, "g"),
		new KeyMapDef(34, "h"),
		new KeyMapDef(35, "j"),
		new KeyMapDef(36, "k"),
		new KeyMapDef(37, "l"),
		new KeyMapDef(38, null, 16),
		new KeyMapDef(39, null, 15),
		new KeyMapDef(40, "#"),
		new KeyMapDef(41, null, 3),
        
        //Row4
		new KeyMapDef(42, "^"),
		new KeyMapDef(43, "y"),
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
		
		//Row5
        new KeyMapDef(54, "Strg"),
        new KeyMapDef(55, "Alt"),
		
		new KeyMapDef(56, " "),
		
        new KeyMapDef(57, "Alt"),
        new KeyMapDef(58, "Strg"),
        new KeyMapDef(59, "Esc"),
		
		//FNKeys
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
		new KeyMapDef(78, "De"),
		new KeyMapDef(79, "En"),
		new KeyMapDef(80, null, 10),
        new KeyMapDef(81, null, 5),
        new KeyMapDef(82, null, 7),
        new KeyMapDef(83, null, 6),
        new KeyMapDef(84, null, 8),
		new KeyMapDef(85, null, 12),
		
		new KeyMapDef(86, "7"),
		new KeyMapDef(87, "8"),
		new KeyMapDef(88, "9"),
		new KeyMapDef(89, "+"),
		new KeyMapDef(90, "/"),
		
		new KeyMapDef(91, "4"),
		new KeyMapDef(92, "5"),
		new KeyMapDef(93, "6"),
		new KeyMapDef(94, "*"),
		
		new KeyMapDef(95, "1"),
		new KeyMapDef(96, "2"),
		new KeyMapDef(97, "3"),
		new KeyMapDef(98, null, 0),
		new KeyMapDef(99, "-"),
	
		new KeyMapDef(100, "0"),
        new KeyMapDef(101, ","),
        new KeyMapDef(102, "Strg"),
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
		new KeyMapDef(-3, "Menu")


	};
 
 
	/**
	 * Shifted labels cover only the character keys (0-12, 15-26, 29-40, 42-52). A code missing
	 * here, such as 13 or the function keys 60-71, has no entry, so getMapDef and getKeyChar
	 * return null for it while this table is active.
	 */
	private static KeyMapDef shiftedDefs[] =
	{
        //Row1
		new KeyMapDef(0, ">"),
		new KeyMapDef(1, "!"),
		new KeyMapDef(2, "\""),
		new KeyMapDef(3, "\u00a7"),
		new KeyMapDef(4, "$"),
		new KeyMapDef(5, "%"),
		new KeyMapDef(6, "&"),
		new KeyMapDef(7, "/"),
		new KeyMapDef(8, "("),
		new KeyMapDef(9, ")"),
		new KeyMapDef(10, "="),
		new KeyMapDef(11, "?"),
		new KeyMapDef(12, "`"),

		//Row2
		new KeyMapDef(15, "Q"),
		new KeyMapDef(16, "W"),
		new KeyMapDef(17, "E"),
		new KeyMapDef(18, "R"),
		new KeyMapDef(19, "T"),
		new KeyMapDef(20, "Z"),
		new KeyMapDef(21, "U"),
		new KeyMapDef(22, "I"),
		new KeyMapDef(23, "O"),
		new KeyMapDef(24, "P"),
		new KeyMapDef(25, null, 17),
        new KeyMapDef(26, "*"),
		

		
		//Row3
		new KeyMapDef(29, "A"),
		new KeyMapDef(30, "S"),
		new KeyMapDef(31, "D"),
		new KeyMapDef(32, "F"),
		new KeyMapDef(33, "G"),
		new KeyMapDef(34, "H"),
		new KeyMapDef(35, "J"),
		new KeyMapDef(36, "K"),
		new KeyMapDef(37, "L"),
        new KeyMapDef(38, null, 19),
        new KeyMapDef(39, null, 18),
		new KeyMapDef(40, "'"),
		
		//Row4
        new KeyMapDef(42, "\u00b0"),
		new KeyMapDef(43, "Y"),
		new KeyMapDef(44, "X"),
		new KeyMapDef(45, "C"),
		new KeyMapDef(46, "V"),
		new KeyMapDef(47, "B"),
		new KeyMapDef(48, "N"),
        new KeyMapDef(49, "M"),
		new KeyMapDef(50, ";"),
        new KeyMapDef(51, ":"),
		new KeyMapDef(52, "_")

	};
	
	/**
	 * AltGr table, shared by codes 55 and 57. Most entries give null and a number instead of a
	 * label, so getKeyChar returns null for them; keys such as 5 '[' and 37 '@' carry text.
	 */
	private static KeyMapDef altGrDefs[] =
	{
		new KeyMapDef(0, null, 15),
		new KeyMapDef(1, null, 16),
		new KeyMapDef(2, null, 17),
		new KeyMapDef(3, null, 18),
		new KeyMapDef(4, null, 19),
		new KeyMapDef(5, "["),
		new KeyMapDef(6, "]"),
		new KeyMapDef(7, "|"),
		new KeyMapDef(8, "{"),
		new KeyMapDef(9, "}"),
		new KeyMapDef(10, null, 20),
		new KeyMapDef(11, null, 21),
		
		new KeyMapDef(15, null, 22),
		new KeyMapDef(16, null, 23),
		new KeyMapDef(17, null, 14),
		new KeyMapDef(18, null, 24),
		new KeyMapDef(19, null, 25),
		new KeyMapDef(20, null, 26),
		new KeyMapDef(21, null, 27),
		new KeyMapDef(22, null, 28),
		new KeyMapDef(23, null, 29),
		new KeyMapDef(24, null, 30),
		new KeyMapDef(25, null, 31),
        new KeyMapDef(26, null, 32),
		
		new KeyMapDef(29, null, 33),
		new KeyMapDef(30, ","),
		new KeyMapDef(31, null, 34),
		new KeyMapDef(32, null, 35), 
		new KeyMapDef(33, null, 36), 
		new KeyMapDef(34, null, 37), 
		new KeyMapDef(35, null, 38), 
		new KeyMapDef(36, null, 39), 
		new KeyMapDef(37, "@"), 
        new KeyMapDef(38, null, 40),
        new KeyMapDef(39, null, 41),
		new KeyMapDef(40, "'"),
		
		new KeyMapDef(42, " "),
		new KeyMapDef(43, null, 42),
		new KeyMapDef(44, null, 43),
		new KeyMapDef(45, null, 44),
		new KeyMapDef(46, null, 45),
		new KeyMapDef(47, null, 46),
		new KeyMapDef(48, null, 47),
        new KeyMapDef(49, "\u00b5"),
		new KeyMapDef(50, null, 48),
        new KeyMapDef(51, null, 49),
		new KeyMapDef(52, "-")

	};
	
	/**
	 * Picks the table from the modifier code. 41 and 53, and likewise 55 and 57, are the pairs
	 * KeyTranslatorBase swaps for right-side keys, so either side of the keyboard selects the same
	 * table. Any other code reaches the null return, which makes hasMapping false and getMapTable
	 * return null.
	 */
	protected KeyMapDef[] getMapDefs(Short tableKey)
	{
		switch (tableKey.shortValue())
		{
			case -1 :
				return normalDefs;
			case 28 :
				return shiftedDefs;
			case 41 :
				return shiftedDefs;
			case 53 :
				return shiftedDefs;
			case 55 :
				return altGrDefs;
			case 57 :
				return altGrDefs;
			default :
		}

		return null;
	}

	/**
	 * Only the unmodified and AltGr states have images. For 28, 41 and 53 this returns null, and
	 * KbdMapping.getKeyImg then skips loading and returns null.
	 */
	protected String getKeyImgName(Short tableKey)
	{
		switch (tableKey.shortValue())
		{
			case -1       : return "nn/pp/rcsoftkbd/macnorm.gif";
			case 55       : return "nn/pp/rcsoftkbd/macalt.gif";
			case 57       : return "nn/pp/rcsoftkbd/macalt.gif";
			default       : break;
			
		}

		return null;
	}

	/**
	 * A splitIndex of 0 makes getImageXPos ignore extraWidth and return keyIndex * 12 for every
	 * index, e.g. index 5 gives x = 60.
	 */
	protected void getMappingPrefs(KbdMapping.MappingPrefs prefs)
	{
		prefs.unitWidth = 12;
		prefs.extraWidth = 12;
		prefs.splitIndex = 0; // key with extraWidth setting... (+ all following)
	}

	/**
	 * Returns 12, the same value as the unitWidth set in getMappingPrefs.
	 */
	public short getKeyImgHeight()
	{
		return 12;
	}

	/**
	 * Locale.GERMANY is language de, country DE, the same pair that KeyTranslator_de.getLocale
	 * builds.
	 */
	public Locale getLocale()
	{
		return Locale.GERMANY;
	}
}

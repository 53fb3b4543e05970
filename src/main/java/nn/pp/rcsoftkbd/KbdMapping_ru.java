/*
 * Sets out a layout for locale ru_RU in three static KeyMapDef tables: base, shifted and keypad.
 * Many keys carry a number instead of text. getMapDefs returns the base table for -1, the shifted
 * table for 28, 41 or 53 and the keypad table for 85. It has no AltGr table, so every other key
 * gets null. getKeyImgName names one image for the base state and another for all three shifted
 * keys. The remaining methods return fixed sizes and the locale.
 */
package nn.pp.rcsoftkbd;

import java.util.Locale;

/**
 * Russian keyboard mapping class.
 */
public class KbdMapping_ru extends KbdMapping
{

	/**
	 * Digit keys 2–8 and most letter keys (15–24, 29–37 and 43–49) carry numbers 14–46 instead of
	 * text, rising with the key number: key 2 is 14, key 15 is 21 and key 49 is 46. Punctuation
	 * keys keep text, e.g. 25 "[" and 38 ";".
	 */
	private static KeyMapDef[] mainKeys = { new KeyMapDef(0,"`"), new KeyMapDef(1,"1"),
		new KeyMapDef(2,null,14), new KeyMapDef(3,null,15), new KeyMapDef(4,null,16),
		new KeyMapDef(5,null,17), new KeyMapDef(6,null,18), new KeyMapDef(7,null,19),
		new KeyMapDef(8,null,20), new KeyMapDef(9,"9"),
		new KeyMapDef(10,"0"), new KeyMapDef(11,"-"),
		new KeyMapDef(12,"="), new KeyMapDef(13,null,1),
		new KeyMapDef(14,null,4), new KeyMapDef(15,null,21),
		new KeyMapDef(16,null,22), new KeyMapDef(17,null,23),
		new KeyMapDef(18,null,24), new KeyMapDef(19,null,25),
		new KeyMapDef(20,null,26), new KeyMapDef(21,null,27),
		new KeyMapDef(22,null,28), new KeyMapDef(23,null,29),
		new KeyMapDef(24,null,30), new KeyMapDef(25,"["),
		new KeyMapDef(26,"]"), new KeyMapDef(27,null,0),
		new KeyMapDef(28,null,2), new KeyMapDef(29,null,31),
		new KeyMapDef(30,null,32), new KeyMapDef(31,null,33),
		new KeyMapDef(32,null,34), new KeyMapDef(33,null,35),
		new KeyMapDef(34,null,36), new KeyMapDef(35,null,37),
		new KeyMapDef(36,null,38), new KeyMapDef(37,null,39),
		new KeyMapDef(38,";"), new KeyMapDef(39,"'"),
		new KeyMapDef(40,"#"), new KeyMapDef(41,null,3),
		new KeyMapDef(42,"\\"), new KeyMapDef(43,null,40),
		new KeyMapDef(44,null,41), new KeyMapDef(45,null,42),
		new KeyMapDef(46,null,43), new KeyMapDef(47,null,44),
		new KeyMapDef(48,null,45), new KeyMapDef(49,null,46),
		new KeyMapDef(50,","), new KeyMapDef(51,"."),
		new KeyMapDef(52,"/"), new KeyMapDef(53,null,3),
		new KeyMapDef(54,"Ctrl"), new KeyMapDef(55,"Alt"),
		new KeyMapDef(56," "), new KeyMapDef(57,"AltGr"),
		new KeyMapDef(58,"Ctrl"), new KeyMapDef(59,"Esc"), new KeyMapDef(60,"F1"),
		new KeyMapDef(61,"F2"), new KeyMapDef(62,"F3"), new KeyMapDef(63,"F4"),
		new KeyMapDef(64,"F5"), new KeyMapDef(65,"F6"), new KeyMapDef(66,"F7"),
		new KeyMapDef(67,"F8"), new KeyMapDef(68,"F9"), new KeyMapDef(69,"F10"),
		new KeyMapDef(70,"F11"), new KeyMapDef(71,"F12"), new KeyMapDef(72,"Print"),
		new KeyMapDef(73,null,13), new KeyMapDef(74,"Pause"),
		new KeyMapDef(75,"Ins"), new KeyMapDef(76,null,11), new KeyMapDef(77,null,9),
		new KeyMapDef(78,"Del"), new KeyMapDef(79,"End"),
		new KeyMapDef(80,null,10), new KeyMapDef(81,null,5), new KeyMapDef(82,null,7),
		new KeyMapDef(83,null,6), new KeyMapDef(84,null,8), new KeyMapDef(85,null,12),
		new KeyMapDef(86,null,11), new KeyMapDef(87,null,5), new KeyMapDef(88,null,9),
		new KeyMapDef(89,"+"), new KeyMapDef(90,"/"), new KeyMapDef(91,null,7),
		new KeyMapDef(92,"5"), new KeyMapDef(93,null,8), new KeyMapDef(94,"*"),
		new KeyMapDef(95,"End"), new KeyMapDef(96,null,6), new KeyMapDef(97,null,10),
		new KeyMapDef(98,null,0), new KeyMapDef(99,"-"),
		new KeyMapDef(100,"Ins"), new KeyMapDef(101,"Del"),
		new KeyMapDef(102,"Ctrl"), new KeyMapDef(103,"Alt"),
		new KeyMapDef(104,"Reset"), new KeyMapDef(105,"Win"),
		new KeyMapDef(106,"Me"), new KeyMapDef(107,"Win"),
		new KeyMapDef(133,"Meta"), new KeyMapDef(134,"Comp"),
		new KeyMapDef(135,"Meta"), new KeyMapDef(117,"Stop"),
		new KeyMapDef(118,"Again"), new KeyMapDef(119,"Undo"),
		new KeyMapDef(120,"Cut"), new KeyMapDef(121,"Copy"),
		new KeyMapDef(122,"Paste"), new KeyMapDef(123,"Find"),
		new KeyMapDef(127,"Props"), new KeyMapDef(128,"Front"),
		new KeyMapDef(129,"Help"), new KeyMapDef(131,"Open"),
		new KeyMapDef(124,"Mt"), new KeyMapDef(126,"Dn"),
		new KeyMapDef(125,"Up"), new KeyMapDef(132,"Pwr"),
		new KeyMapDef(-2,"Page"), new KeyMapDef(-3,"Menu") };

	/**
	 * Reuses numbers 14–46 on the same keys as the base table, so only text entries differ: key 9
	 * goes from "9" to "(", and key 39 from "'" to "@". Keys 13, 14, 27, 28, 41 and those from 53
	 * up are absent.
	 */
	private static KeyMapDef[] shiftKeys = { new KeyMapDef(0,"\u00ac"), new KeyMapDef(1,"!"),
		new KeyMapDef(2,null,14), new KeyMapDef(3,null,15), new KeyMapDef(4,null,16),
		new KeyMapDef(5,null,17), new KeyMapDef(6,null,18), new KeyMapDef(7,null,19),
		new KeyMapDef(8,null,20), new KeyMapDef(9,"("),
		new KeyMapDef(10,")"), new KeyMapDef(11,"_"),
		new KeyMapDef(12,"+"), new KeyMapDef(15,null,21),
		new KeyMapDef(16,null,22), new KeyMapDef(17,null,23),
		new KeyMapDef(18,null,24), new KeyMapDef(19,null,25),
		new KeyMapDef(20,null,26), new KeyMapDef(21,null,27),
		new KeyMapDef(22,null,28), new KeyMapDef(23,null,29),
		new KeyMapDef(24,null,30), new KeyMapDef(25,"{"),
		new KeyMapDef(26,"}"), new KeyMapDef(29,null,31),
		new KeyMapDef(30,null,32), new KeyMapDef(31,null,33),
		new KeyMapDef(32,null,34), new KeyMapDef(33,null,35),
		new KeyMapDef(34,null,36), new KeyMapDef(35,null,37),
		new KeyMapDef(36,null,38), new KeyMapDef(37,null,39),
		new KeyMapDef(38,":"), new KeyMapDef(39,"@"),
		new KeyMapDef(40,"~"), new KeyMapDef(42,"|"),
		new KeyMapDef(43,null,40), new KeyMapDef(44,null,41),
		new KeyMapDef(45,null,42), new KeyMapDef(46,null,43),
		new KeyMapDef(47,null,44), new KeyMapDef(48,null,45),
		new KeyMapDef(49,null,46), new KeyMapDef(50,"<"),
		new KeyMapDef(51,">"), new KeyMapDef(52,"?") };

	/**
	 * Keypad text for keys 86–101; key 87 carries number 5 in the base table but reads "8" here,
	 * and key 101 reads ",".
	 */
	private static KeyMapDef[] numpadKeys = { new KeyMapDef(86,"7"), new KeyMapDef(87,"8"),
		new KeyMapDef(88,"9"), new KeyMapDef(91,"4"), new KeyMapDef(93,"6"),
		new KeyMapDef(95,"1"), new KeyMapDef(96,"2"), new KeyMapDef(97,"3"),
		new KeyMapDef(100,"0"), new KeyMapDef(101,",") };

	/**
	 * There is no case for 57, so the key labelled "AltGr" gets null like any unlisted key. The
	 * static array is returned itself, and a null key throws NullPointerException on unboxing.
	 */
	protected KeyMapDef[] getMapDefs(Short key)
	{

		switch (key) {
		case -1:
			return mainKeys;
		// Keys 28, 41 and 53 share the one shifted table.
		case 28:
			return shiftKeys;
		case 41:
			return shiftKeys;
		case 53:
			return shiftKeys;
		case 85:
			return numpadKeys;
		default:
            return null;
		}

	}

	protected String getKeyImgName(Short key)
	{

		// Unlike the other layouts, this covers the shifted states too: -1 names cyrrnorm.gif,
		// while 28, 41 and 53 all name cyrrshift.gif; 85 and every other key give null.
		switch (key) {
		case -1:
			return "nn/pp/rcsoftkbd/cyrrnorm.gif";
		case 28:
			return "nn/pp/rcsoftkbd/cyrrshift.gif";
		case 41:
			return "nn/pp/rcsoftkbd/cyrrshift.gif";
		case 53:
			return "nn/pp/rcsoftkbd/cyrrshift.gif";
		default:
            return null;
		}

	}

	/**
	 * Writes into the passed MappingPrefs: unitWidth and extraWidth 12, splitIndex 0.
	 */
	protected void getMappingPrefs(MappingPrefs prefs)
	{

		prefs.unitWidth = 12;
		prefs.extraWidth = 12;
		prefs.splitIndex = 0;

	}

    /**
     * 12, the same as unitWidth.
     */
    public short getKeyImgHeight()
    {
        return 12;
    }

	public Locale getLocale()
	{
		// A new Locale for language ru and country RU on each call.
		return new Locale("ru", "RU");
	}

}

/*
 * Describes one keyboard layout as static KeyMapDef tables, where each entry pairs a key number
 * with a text label or, if the text is null, with a further number. getMapDefs picks the table for
 * a key: -1 gives the base table, 28, 41 and 53 give the shifted one, 57 gives the AltGr one and
 * 85 gives the keypad one. The remaining methods return fixed values: an image path for state -1,
 * sizes written into MappingPrefs, an image height and the nl_BE Locale. The tables are static, so
 * every instance shares them.
 */
package nn.pp.rcsoftkbd;

import java.util.Locale;

/**
 * Belgian Dutch keyboard mapping class.
 */
public class KbdMapping_nl_BE extends KbdMapping
{

	/**
	 * Base labels; entries 0–58 form the typing block, with accented characters on the top row.
	 * Several numbers recur, e.g. 3 on keys 41 and 53, and 11 on keys 76 and 86. Array order is
	 * not key order: 133–135 come before 117, and -2 and -3 close the list.
	 */
	private static KeyMapDef[] mainKeys = { new KeyMapDef(0,"\u00b2"), new KeyMapDef(1,"&"),
		new KeyMapDef(2,"\u00e9"), new KeyMapDef(3,"\""), new KeyMapDef(4,"'"),
		new KeyMapDef(5,"("), new KeyMapDef(6,"\u00a7"), new KeyMapDef(7,"\u00e8"),
		new KeyMapDef(8,"!"), new KeyMapDef(9,"\u00e7"), new KeyMapDef(10,"\u00e0"),
		new KeyMapDef(11,")"), new KeyMapDef(12,"-"),
		new KeyMapDef(13,null,1), new KeyMapDef(14,null,4), new KeyMapDef(15,"a"),
		new KeyMapDef(16,"z"), new KeyMapDef(17,"e"), new KeyMapDef(18,"r"),
		new KeyMapDef(19,"t"), new KeyMapDef(20,"y"), new KeyMapDef(21,"u"),
		new KeyMapDef(22,"i"), new KeyMapDef(23,"o"), new KeyMapDef(24,"p"),
		new KeyMapDef(25,"^"), new KeyMapDef(26,"$"), new KeyMapDef(27,null,0),
		new KeyMapDef(28,null,2), new KeyMapDef(29,"q"), new KeyMapDef(30,"s"),
		new KeyMapDef(31,"d"), new KeyMapDef(32,"f"), new KeyMapDef(33,"g"),
		new KeyMapDef(34,"h"), new KeyMapDef(35,"j"), new KeyMapDef(36,"k"),
		new KeyMapDef(37,"l"), new KeyMapDef(38,"m"), new KeyMapDef(39,"\u00f9"),
		new KeyMapDef(40,"\u00b5"), new KeyMapDef(41,null,3), new KeyMapDef(42,"<"),
		new KeyMapDef(43,"w"), new KeyMapDef(44,"x"), new KeyMapDef(45,"c"),
		new KeyMapDef(46,"v"), new KeyMapDef(47,"b"), new KeyMapDef(48,"n"),
		new KeyMapDef(49,","), new KeyMapDef(50,";"), new KeyMapDef(51,":"),
		new KeyMapDef(52,"="), new KeyMapDef(53,null,3), new KeyMapDef(54,"Ctrl"),
		new KeyMapDef(55,"Alt"), new KeyMapDef(56," "), new KeyMapDef(57,"Alt Gr"),
		new KeyMapDef(58,"Ctrl"), new KeyMapDef(59,"Esc"),
		new KeyMapDef(60,"F1"), new KeyMapDef(61,"F2"),
		new KeyMapDef(62,"F3"), new KeyMapDef(63,"F4"), new KeyMapDef(64,"F5"),
		new KeyMapDef(65,"F6"), new KeyMapDef(66,"F7"), new KeyMapDef(67,"F8"),
		new KeyMapDef(68,"F9"), new KeyMapDef(69,"F10"), new KeyMapDef(70,"F11"),
		new KeyMapDef(71,"F12"), new KeyMapDef(72,"Prn"),
		new KeyMapDef(73,null,13), new KeyMapDef(74,"Brk"),
		new KeyMapDef(75,"Is"), new KeyMapDef(76,null,11), new KeyMapDef(77,null,9),
		new KeyMapDef(78,"Su"), new KeyMapDef(79,"Fi"),
		new KeyMapDef(80,null,10), new KeyMapDef(81,null,5), new KeyMapDef(82,null,7),
		new KeyMapDef(83,null,6), new KeyMapDef(84,null,8), new KeyMapDef(85,null,12),
		new KeyMapDef(86,null,11), new KeyMapDef(87,null,5), new KeyMapDef(88,null,9),
		new KeyMapDef(89,"+"), new KeyMapDef(90,"/"), new KeyMapDef(91,null,7),
		new KeyMapDef(92,"5"), new KeyMapDef(93,null,8), new KeyMapDef(94,"*"),
		new KeyMapDef(95,"Fi"), new KeyMapDef(96,null,6), new KeyMapDef(97,null,10),
		new KeyMapDef(98,null,0), new KeyMapDef(99,"-"),
		new KeyMapDef(100,"Ins"), new KeyMapDef(101,"Su"),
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
	 * Shifted labels exist only for keys 0–12, 15–26, 29–40 and 42–52, so 13, 14, 27, 28 and every
	 * key from 53 up have no entry. The top row turns into digits, so key 1 reads "&" in the base
	 * table and "1" here. Key 40 sits before 29 in the array.
	 */
	private static KeyMapDef[] shiftKeys = { new KeyMapDef(0,"\u00b3"), new KeyMapDef(1,"1"),
		new KeyMapDef(2,"2"), new KeyMapDef(3,"3"), new KeyMapDef(4,"4"),
		new KeyMapDef(5,"5"), new KeyMapDef(6,"6"), new KeyMapDef(7,"7"),
		new KeyMapDef(8,"8"), new KeyMapDef(9,"9"), new KeyMapDef(10,"0"),
		new KeyMapDef(11,"\u00b0"), new KeyMapDef(12,"_"),
		new KeyMapDef(15,"A"), new KeyMapDef(16,"Z"), new KeyMapDef(17,"E"),
		new KeyMapDef(18,"R"), new KeyMapDef(19,"T"), new KeyMapDef(20,"Y"),
		new KeyMapDef(21,"U"), new KeyMapDef(22,"I"), new KeyMapDef(23,"O"),
		new KeyMapDef(24,"P"), new KeyMapDef(25,"\u00a8"), new KeyMapDef(26,"*"),
		new KeyMapDef(40,"\u00a3"), new KeyMapDef(29,"Q"), new KeyMapDef(30,"S"),
		new KeyMapDef(31,"D"), new KeyMapDef(32,"F"), new KeyMapDef(33,"G"),
		new KeyMapDef(34,"H"), new KeyMapDef(35,"J"), new KeyMapDef(36,"K"),
		new KeyMapDef(37,"L"), new KeyMapDef(38,"M"), new KeyMapDef(39,"%"),
		new KeyMapDef(42,">"), new KeyMapDef(43,"W"), new KeyMapDef(44,"X"),
		new KeyMapDef(45,"C"), new KeyMapDef(46,"V"), new KeyMapDef(47,"B"),
		new KeyMapDef(48,"N"), new KeyMapDef(49,"?"), new KeyMapDef(50,"."),
		new KeyMapDef(51,"/"), new KeyMapDef(52,"+") };

	/**
	 * AltGr labels for fifteen keys; key 17 carries number 20 instead of text.
	 */
	private static KeyMapDef[] altGrKeys = { new KeyMapDef(1,"|"), new KeyMapDef(2,"@"),
		new KeyMapDef(3,"#"), new KeyMapDef(4,"{"), new KeyMapDef(5,"["),
		new KeyMapDef(6,"^"), new KeyMapDef(9,"{"), new KeyMapDef(10,"}"),
		new KeyMapDef(17,null,20), new KeyMapDef(25,"["), new KeyMapDef(26,"]"),
		new KeyMapDef(40,"`"), new KeyMapDef(39,"\u00b4"), new KeyMapDef(42,"\\"),
		new KeyMapDef(52,"~") };

	/**
	 * Ten keys that carry numbers in the base table, shared with other keys, get text here: key 87
	 * has 5 there, like key 81, but reads "8" here; key 101 reads ".".
	 */
	private static KeyMapDef[] numpadKeys = { new KeyMapDef(86,"7"), new KeyMapDef(87,"8"),
		new KeyMapDef(88,"9"), new KeyMapDef(91,"4"), new KeyMapDef(93,"6"),
		new KeyMapDef(95,"1"), new KeyMapDef(96,"2"), new KeyMapDef(97,"3"),
		new KeyMapDef(100,"0"), new KeyMapDef(101,".") };

	/**
	 * Returns the static array itself, not a copy, so a caller that changes it changes it for
	 * every instance. The switch unboxes the Short, so a null key throws NullPointerException.
	 */
	protected KeyMapDef[] getMapDefs(Short key)
	{

		switch (key) {
		case -1:
			return mainKeys;
		// Keys 28, 41 and 53 carry numbers 2, 3 and 3 in the base table; all three select the same
		// shifted table.
		case 28:
			return shiftKeys;
		case 41:
			return shiftKeys;
		case 53:
			return shiftKeys;
		// 57 is the key labelled "Alt Gr" in the base table.
		case 57:
			return altGrKeys;
		case 85:
			return numpadKeys;
		// Any other number, e.g. 54, has no table of its own.
		default:
            return null;
		}

	}

	protected String getKeyImgName(Short key)
	{

		// Only state -1 has an image; its slash-separated path matches this package's directory.
		// Every other key gives null, and a null key throws NullPointerException on unboxing.
		switch (key) {
		case -1:
			return "nn/pp/rcsoftkbd/germannorm.gif";
		default:
            return null;
		}

	}

	/**
	 * Writes into the caller's MappingPrefs and returns nothing: both widths become 12 and
	 * splitIndex becomes 0.
	 */
	protected void getMappingPrefs(MappingPrefs prefs)
	{

		prefs.unitWidth = 12;
		prefs.extraWidth = 12;
		prefs.splitIndex = 0;

	}

    /**
     * The same value, 12, as unitWidth in getMappingPrefs.
     */
    public short getKeyImgHeight()
    {
        return 12;
    }

	/**
	 * Creates a new Locale for nl_BE on each call.
	 */
	public Locale getLocale()
	{
		return new Locale("nl", "BE");
	}

}

package nn.pp.rcsoftkbd;

import java.util.Locale;

/**
 * Danish keyboard layout mapping
 */
public class KbdMapping_da extends KbdMapping {
  /**
   * Main table, returned for map key -1 in getMapDefs. Entries 0 to 107 sit at the position equal
   * to their key number. After that the numbers run out of order (133 comes before 117, and 126
   * before 125), with 108–116 and 130 absent, and the list ends with -2 and -3. Past 107, an
   * entry's position says nothing about its key. Every null label here carries a byte value. The
   * values repeat across keys: 3 is on both 41 and 53, the two numbers that select the shift
   * table, and 0 is on both 27 and 98.
   */
  private static KeyMapDef[]  mainKeys = { new KeyMapDef(0, "\u00bd"), 
                                          new KeyMapDef(1, "1"),
                                          new KeyMapDef(2, "2"), new KeyMapDef(3, "3"),
                                          new KeyMapDef(4, "4"), new KeyMapDef(5, "5"),
                                          new KeyMapDef(6, "6"), new KeyMapDef(7, "7"),
                                          new KeyMapDef(8, "8"), new KeyMapDef(9, "9"),
                                          new KeyMapDef(10, "0"), new KeyMapDef(11, "+"),
                                          new KeyMapDef(12, "\u00b4"),
                                          new KeyMapDef(13, null, 1),
                                          new KeyMapDef(14, null, 4),
                                          new KeyMapDef(15, "q"), new KeyMapDef(16, "w"),
                                          new KeyMapDef(17, "e"), new KeyMapDef(18, "r"),
                                          new KeyMapDef(19, "t"), new KeyMapDef(20, "y"),
                                          new KeyMapDef(21, "u"), new KeyMapDef(22, "i"),
                                          new KeyMapDef(23, "o"), new KeyMapDef(24, "p"),
                                          new KeyMapDef(25, "\u00e5"), new KeyMapDef(26, "\u00a8"),
                                          new KeyMapDef(27, null, 0),
                                          new KeyMapDef(28, null, 2),
                                          new KeyMapDef(29, "a"), new KeyMapDef(30, "s"),
                                          new KeyMapDef(31, "d"), new KeyMapDef(32, "f"),
                                          new KeyMapDef(33, "g"), new KeyMapDef(34, "h"),
                                          new KeyMapDef(35, "j"), new KeyMapDef(36, "k"),
                                          new KeyMapDef(37, "l"), new KeyMapDef(38, "\u00e6"),
                                          new KeyMapDef(39, "\u00f8"), new KeyMapDef(40, "'"),
                                          new KeyMapDef(41, null, 3),
                                          new KeyMapDef(42, "<"), new KeyMapDef(43, "z"),
                                          new KeyMapDef(44, "x"), new KeyMapDef(45, "c"),
                                          new KeyMapDef(46, "v"), new KeyMapDef(47, "b"),
                                          new KeyMapDef(48, "n"), new KeyMapDef(49, "m"),
                                          new KeyMapDef(50, ","), new KeyMapDef(51, "."),
                                          new KeyMapDef(52, "-"),
                                          new KeyMapDef(53, null, 3),
                                          new KeyMapDef(54, "Ctrl"), new KeyMapDef(55, "Alt"),
                                          new KeyMapDef(56, " "),
                                          new KeyMapDef(57, "AltGr"), new KeyMapDef(58, "Ctrl"),
                                          new KeyMapDef(59, "Esc"), new KeyMapDef(60, "F1"), 
                                          new KeyMapDef(61, "F2"), new KeyMapDef(62, "F3"), 
                                          new KeyMapDef(63, "F4"), new KeyMapDef(64, "F5"), 
                                          new KeyMapDef(65, "F6"), new KeyMapDef(66, "F7"), 
                                          new KeyMapDef(67, "F8"), new KeyMapDef(68, "F9"), 
                                          new KeyMapDef(69, "F10"), new KeyMapDef(70, "F11"), 
                                          new KeyMapDef(71, "F12"), new KeyMapDef(72, "Print"),
                                          new KeyMapDef(73, null, 13),
                                          new KeyMapDef(74, "Pause"), new KeyMapDef(75, "Ins"),
                                          new KeyMapDef(76, null, 11), new KeyMapDef(77, null, 9),
                                          new KeyMapDef(78, "Del"), new KeyMapDef(79, "End"),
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
                                          new KeyMapDef(95, "End"),
                                          new KeyMapDef(96, null, 6), 
                                          new KeyMapDef(97, null, 10),
                                          new KeyMapDef(98, null, 0),   
                                          new KeyMapDef(99, "-"),
                                          new KeyMapDef(100, "Ins"), new KeyMapDef(101, "Del"),
                                          new KeyMapDef(102, "Ctrl"), new KeyMapDef(103, "Alt"),
                                          new KeyMapDef(104, "Reset"), new KeyMapDef(105, "Win"),
                                          new KeyMapDef(106, "Me"), new KeyMapDef(107, "Win"),
                                          new KeyMapDef(133, "Meta"), new KeyMapDef(134, "Comp"),
                                          new KeyMapDef(135, "Meta"), new KeyMapDef(117, "Stop"),
                                          new KeyMapDef(118, "Again"), new KeyMapDef(119, "Undo"),
                                          new KeyMapDef(120, "Cut"), new KeyMapDef(121, "Copy"),
                                          new KeyMapDef(122, "Paste"), new KeyMapDef(123, "Find"),
                                          new KeyMapDef(127, "Props"), new KeyMapDef(128, "Front"),
                                          new KeyMapDef(129, "Help"), new KeyMapDef(131, "Open"),
                                          new KeyMapDef(124, "Mt"), new KeyMapDef(126, "Dn"),
                                          new KeyMapDef(125, "Up"), new KeyMapDef(132, "Pwr"),
                                          new KeyMapDef(-2, "Page"),
                                          new KeyMapDef(-3, "Menu") 
                                        };

  /**
   * Shift table, returned for map keys 41, 28 and 53. It lists only keys 0–52 and skips 13, 14,
   * 27, 28 and 41, which get no entry here. Caps Lock (28) selects this same table as Shift. So
   * its table also holds the shifted digit row, e.g. key 1 as "!", not only the capitals.
   */
  private static KeyMapDef[]  shiftKeys = { new KeyMapDef(0, "\u00a7"), new KeyMapDef(1, "!"),
                                          new KeyMapDef(2, "\""), new KeyMapDef(3, "#"),
                                          new KeyMapDef(4, "\u00a4"), new KeyMapDef(5, "%"),
                                          new KeyMapDef(6, "&"), new KeyMapDef(7, "/"),
                                          new KeyMapDef(8, "("), new KeyMapDef(9, ")"),
                                          new KeyMapDef(10, "="), new KeyMapDef(11, "?"),
                                          new KeyMapDef(12, "`"), new KeyMapDef(15, "Q"),
                                          new KeyMapDef(16, "W"), new KeyMapDef(17, "E"), 
                                          new KeyMapDef(18, "R"), new KeyMapDef(19, "T"),
                                          new KeyMapDef(20, "Y"), new KeyMapDef(21, "U"), 
                                          new KeyMapDef(22, "I"), new KeyMapDef(23, "O"), 
                                          new KeyMapDef(24, "P"), new KeyMapDef(25, "\u00c5"), 
                                          new KeyMapDef(26, "^"), new KeyMapDef(29, "A"),
                                          new KeyMapDef(30, "S"), new KeyMapDef(31, "D"),
                                          new KeyMapDef(32, "F"), new KeyMapDef(33, "G"),
                                          new KeyMapDef(34, "H"), new KeyMapDef(35, "J"),
                                          new KeyMapDef(36, "K"), new KeyMapDef(37, "L"),
                                          new KeyMapDef(38, "\u00c6"), new KeyMapDef(39, "\u00d8"),
                                          new KeyMapDef(40, "*"), new KeyMapDef(42, ">"),
                                          new KeyMapDef(43, "Z"), new KeyMapDef(44, "X"),
                                          new KeyMapDef(45, "C"), new KeyMapDef(46, "V"),
                                          new KeyMapDef(47, "B"), new KeyMapDef(48, "N"),
                                          new KeyMapDef(49, "M"), new KeyMapDef(50, ";"),
                                          new KeyMapDef(51, ":"), new KeyMapDef(52, "_")
                                        };
                                        
  /**
   * AltGr table, returned for map key 57, the key labelled "AltGr" in the main table. Keys 5 and
   * 17 have a null label and share byte value 20. Keys 11 and 42 both carry a backslash.
   */
  private static KeyMapDef[]  altGrKeys = { new KeyMapDef(2, "@"), new KeyMapDef(3, "\u00a3"),
                                          new KeyMapDef(4, "$"), new KeyMapDef(5, null, 20),
                                          new KeyMapDef(7, "{"), new KeyMapDef(8, "["),
                                          new KeyMapDef(9, "]"), new KeyMapDef(10, "}"),
                                          new KeyMapDef(11, "\\"), new KeyMapDef(12, "|"),
                                          new KeyMapDef(17, null, 20),
                                          new KeyMapDef(26, "~"), new KeyMapDef(42, "\\"),
                                          new KeyMapDef(49, "\u00b5")
                                        };

  /**
   * Numpad table, returned for map key 85. It covers keys 86–101 only. Keys 89, 90, 92, 94 and 99
   * are absent because their main labels "+", "/", "5", "*" and "-" need no second form. Key 100
   * becomes "0" and key 101 becomes ",".
   */
  private static KeyMapDef[]  numpadKeys = { new KeyMapDef(86, "7"), new KeyMapDef(87, "8"),
                                           new KeyMapDef(88, "9"), new KeyMapDef(91, "4"),
                                           new KeyMapDef(93, "6"), new KeyMapDef(95, "1"),
                                           new KeyMapDef(96, "2"), new KeyMapDef(97, "3"),
                                           new KeyMapDef(100, "0"), new KeyMapDef(101, ",")
                                         };
  
  /**
   * Maps a map key number to its label table, or null when the number selects none. The arrays
   * returned are the static fields themselves, so a change made through them reaches every
   * instance. mapKey must not be null, since shortValue() on null throws NullPointerException.
   */
  protected KeyMapDef[] getMapDefs(Short mapKey) {
    switch(mapKey.shortValue()) {
      case -1 : // main keys
        return mainKeys;
      case 41 : // Shift (left hand)
      case 28 : // Caps Lock
      case 53 : // Shift (right hand)
        return shiftKeys;
      // 57 is the "AltGr" key of the main table.
      case 57 :
        return altGrKeys;
      // 85 is the key whose numpad table relabels 86–101.
      case 85 :
        return numpadKeys;
      // Every other number gets null, main-table keys and unknown numbers alike.
      default :
        return null;
    }
  }
  
  /**
   * A new Locale is built on each call. Results are equal by equals() but are never the same
   * object.
   */
  public Locale getLocale() {
    return new Locale("da", "DK");
  }
  
  /**
   * Only map key -1 has an image, and the shift, AltGr and numpad tables all get null. The path is
   * the same file named by the German, Swiss German and US mappings.
   */
  protected String getKeyImgName(Short mapKey) {
    switch(mapKey.shortValue()) {
      case -1 : // main keys
        return "nn/pp/rcsoftkbd/germannorm.gif";
      default :
        return null;
    }
  }

  /**
   * Fills the caller's prefs object instead of returning one. Fields not set here keep whatever
   * the caller put in them. The values 12, 12 and 0 are the same in all four layouts.
   */
  protected void getMappingPrefs(MappingPrefs prefs) {
    prefs.unitWidth = 12;
    prefs.extraWidth = 12;
    prefs.splitIndex = 0;
  }
  
  /**
   * Fixed at 12 whatever the map key, the same number as unitWidth in getMappingPrefs.
   */
  public short getKeyImgHeight() {
    return 12;
  }
}

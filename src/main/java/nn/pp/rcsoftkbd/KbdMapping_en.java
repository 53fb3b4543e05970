/*
 * Describes the US layout as static KeyMapDef tables keyed by numeric key id: main labels, one
 * shift table and a numpad table, with a byte value on some main entries. getMapDefs returns the
 * main table for -1, the shift table for 41, 28 and 53, and the numpad table for 85. Unlike the
 * other layouts here there is no AltGr table, so 57 gets null. The remaining methods return a
 * fixed image path, widths of 12, a height of 12 and the Locale.US constant. The arrays are static
 * and returned without copying, so all instances share them.
 */
package nn.pp.rcsoftkbd;

import java.util.Locale;

/**
 * US keyboard layout mapping
 */
public class KbdMapping_en extends KbdMapping {
  /**
   * Main table for map key -1, covering ids 0 to 107, 117 to 129, 131 to 135, -2 and -3. It is not
   * in id order (133 precedes 117), so an array index is not a key id. Letter ids follow the US
   * order, with 20 as "y" and 43 as "z", and ids 40 and 42 both show a backslash. Byte values
   * match the German table: 27 and 98 are "Return" with byte 0, and 86 "Home" shares byte 11 with
   * 76.
   */
  private static KeyMapDef[]  mainKeys = { new KeyMapDef((short) 0, "`"), 
                                          new KeyMapDef((short) 1, "1"),
                                          new KeyMapDef((short) 2, "2"), new KeyMapDef((short) 3, "3"),
                                          new KeyMapDef((short) 4, "4"), new KeyMapDef((short) 5, "5"),
                                          new KeyMapDef((short) 6, "6"), new KeyMapDef((short) 7, "7"),
                                          new KeyMapDef((short) 8, "8"), new KeyMapDef((short) 9, "9"),
                                          new KeyMapDef((short) 10, "0"), new KeyMapDef((short) 11, "-"),
                                          new KeyMapDef((short) 12, "="),
                                          new KeyMapDef((short) 13, "Back", (byte) 1),
                                          new KeyMapDef((short) 14, "Tab", (byte) 4),
                                          new KeyMapDef((short) 15, "q"), new KeyMapDef((short) 16, "w"),
                                          new KeyMapDef((short) 17, "e"), new KeyMapDef((short) 18, "r"),
                                          new KeyMapDef((short) 19, "t"), new KeyMapDef((short) 20, "y"),
                                          new KeyMapDef((short) 21, "u"), new KeyMapDef((short) 22, "i"),
                                          new KeyMapDef((short) 23, "o"), new KeyMapDef((short) 24, "p"),
                                          new KeyMapDef((short) 25, "["), new KeyMapDef((short) 26, "]"),
                                          new KeyMapDef((short) 27, "Return", (byte) 0),
                                          new KeyMapDef((short) 28, "Caps", (byte) 2),
                                          new KeyMapDef((short) 29, "a"), new KeyMapDef((short) 30, "s"),
                                          new KeyMapDef((short) 31, "d"), new KeyMapDef((short) 32, "f"),
                                          new KeyMapDef((short) 33, "g"), new KeyMapDef((short) 34, "h"),
                                          new KeyMapDef((short) 35, "j"), new KeyMapDef((short) 36, "k"),
                                          new KeyMapDef((short) 37, "l"), new KeyMapDef((short) 38, ";"),
                                          new KeyMapDef((short) 39, "'"), new KeyMapDef((short) 40, "\\"),
                                          new KeyMapDef((short) 41, "Shift", (byte) 3),
                                          new KeyMapDef((short) 42, "\\"), new KeyMapDef((short) 43, "z"),
                                          new KeyMapDef((short) 44, "x"), new KeyMapDef((short) 45, "c"),
                                          new KeyMapDef((short) 46, "v"), new KeyMapDef((short) 47, "b"),
                                          new KeyMapDef((short) 48, "n"), new KeyMapDef((short) 49, "m"),
                                          new KeyMapDef((short) 50, ","), new KeyMapDef((short) 51, "."),
                                          new KeyMapDef((short) 52, "/"),
                                          new KeyMapDef((short) 53, "Shift", (byte) 3),
                                          new KeyMapDef((short) 54, "Ctrl"), new KeyMapDef((short) 55, "Alt"),
                                          new KeyMapDef((short) 56, " "),
                                          new KeyMapDef((short) 57, "AltGr"), new KeyMapDef((short) 58, "Ctrl"),
                                          new KeyMapDef((short) 59, "Esc"), new KeyMapDef((short) 60, "F1"), 
                                          new KeyMapDef((short) 61, "F2"), new KeyMapDef((short) 62, "F3"), 
                                          new KeyMapDef((short) 63, "F4"), new KeyMapDef((short) 64, "F5"), 
                                          new KeyMapDef((short) 65, "F6"), new KeyMapDef((short) 66, "F7"), 
                                          new KeyMapDef((short) 67, "F8"), new KeyMapDef((short) 68, "F9"), 
                                          new KeyMapDef((short) 69, "F10"), new KeyMapDef((short) 70, "F11"), 
                                          new KeyMapDef((short) 71, "F12"), new KeyMapDef((short) 72, "Prn"),
                                          new KeyMapDef((short) 73, "Scroll", (byte) 13),
                                          new KeyMapDef((short) 74, "Brk"), new KeyMapDef((short) 75, "In"),
                                          new KeyMapDef((short) 76, "Home", (byte) 11), new KeyMapDef((short) 77, "Page Up", (byte) 9),
                                          new KeyMapDef((short) 78, "Del"), new KeyMapDef((short) 79, "End"),
                                          new KeyMapDef((short) 80, "Page Down", (byte) 10), 
                                          new KeyMapDef((short) 81, "Up", (byte) 5), 
                                          new KeyMapDef((short) 82, "Left", (byte) 7), 
                                          new KeyMapDef((short) 83, "Down", (byte) 6), 
                                          new KeyMapDef((short) 84, "Right", (byte) 8),
                                          new KeyMapDef((short) 85, "Num", (byte) 12),
                                          new KeyMapDef((short) 86, "Home", (byte) 11), 
                                          new KeyMapDef((short) 87, "Up", (byte) 5), 
                                          new KeyMapDef((short) 88, "Page Up", (byte) 9), 
                                          new KeyMapDef((short) 89, "+"),
                                          new KeyMapDef((short) 90, "/"),
                                          new KeyMapDef((short) 91, "Left", (byte) 7), 
                                          new KeyMapDef((short) 92, "5"),
                                          new KeyMapDef((short) 93, "Right", (byte) 8), 
                                          new KeyMapDef((short) 94, "*"),
                                          new KeyMapDef((short) 95, "End"),
                                          new KeyMapDef((short) 96, "Down", (byte) 6), 
                                          new KeyMapDef((short) 97, "Page Down", (byte) 10),
                                          new KeyMapDef((short) 98, "Return", (byte) 0),   
                                          new KeyMapDef((short) 99, "-"),
                                          new KeyMapDef((short) 100, "Ins"), new KeyMapDef((short) 101, "De"),
                                          new KeyMapDef((short) 102, "Ctrl"), new KeyMapDef((short) 103, "Alt"),
                                          new KeyMapDef((short) 104, "Reset"), new KeyMapDef((short) 105, "Win"),
                                          new KeyMapDef((short) 106, "Me"), new KeyMapDef((short) 107, "Win"),
                                          new KeyMapDef((short) 133, "Meta"), new KeyMapDef((short) 134, "Comp"),
                                          new KeyMapDef((short) 135, "Meta"), new KeyMapDef((short) 117, "Stop"),
                                          new KeyMapDef((short) 118, "Again"), new KeyMapDef((short) 119, "Undo"),
                                          new KeyMapDef((short) 120, "Cut"), new KeyMapDef((short) 121, "Copy"),
                                          new KeyMapDef((short) 122, "Paste"), new KeyMapDef((short) 123, "Find"),
                                          new KeyMapDef((short) 127, "Props"), new KeyMapDef((short) 128, "Front"),
                                          new KeyMapDef((short) 129, "Help"), new KeyMapDef((short) 131, "Open"),
                                          new KeyMapDef((short) 124, "Mt"), new KeyMapDef((short) 126, "Dn"),
                                          new KeyMapDef((short) 125, "Up"), new KeyMapDef((short) 132, "Pwr"),
                                          new KeyMapDef((short) -2, "Page"),
                                          new KeyMapDef((short) -3, "Menu") 
                                        };

  /**
   * Shift table, shared by both Shift keys and Caps Lock, covering ids 0 to 52 except 13, 14, 27,
   * 28 and 41, the main entries "Back", "Tab", "Return", "Caps" and "Shift". Digits give the US
   * symbols, e.g. 2 gives "@" and 6 gives "^". Ids 40 and 42 both give "|", just as both show a
   * backslash unshifted.
   */
  private static KeyMapDef[]  shiftKeys = { new KeyMapDef((short) 0, "~"), new KeyMapDef((short) 1, "!"),
                                          new KeyMapDef((short) 2, "@"), new KeyMapDef((short) 3, "#"),
                                          new KeyMapDef((short) 4, "$"), new KeyMapDef((short) 5, "%"),
                                          new KeyMapDef((short) 6, "^"), new KeyMapDef((short) 7, "&"),
                                          new KeyMapDef((short) 8, "*"), new KeyMapDef((short) 9, "("),
                                          new KeyMapDef((short) 10, ")"), new KeyMapDef((short) 11, "_"),
                                          new KeyMapDef((short) 12, "+"), new KeyMapDef((short) 15, "Q"),
                                          new KeyMapDef((short) 16, "W"), new KeyMapDef((short) 17, "E"), 
                                          new KeyMapDef((short) 18, "R"), new KeyMapDef((short) 19, "T"),
                                          new KeyMapDef((short) 20, "Y"), new KeyMapDef((short) 21, "U"), 
                                          new KeyMapDef((short) 22, "I"), new KeyMapDef((short) 23, "O"), 
                                          new KeyMapDef((short) 24, "P"), new KeyMapDef((short) 25, "{"), 
                                          new KeyMapDef((short) 26, "}"), new KeyMapDef((short) 29, "A"),
                                          new KeyMapDef((short) 30, "S"), new KeyMapDef((short) 31, "D"),
                                          new KeyMapDef((short) 32, "F"), new KeyMapDef((short) 33, "G"),
                                          new KeyMapDef((short) 34, "H"), new KeyMapDef((short) 35, "J"),
                                          new KeyMapDef((short) 36, "K"), new KeyMapDef((short) 37, "L"),
                                          new KeyMapDef((short) 38, ":"), new KeyMapDef((short) 39, "\""),
                                          new KeyMapDef((short) 40, "|"), new KeyMapDef((short) 42, "|"),
                                          new KeyMapDef((short) 43, "Z"), new KeyMapDef((short) 44, "X"),
                                          new KeyMapDef((short) 45, "C"), new KeyMapDef((short) 46, "V"),
                                          new KeyMapDef((short) 47, "B"), new KeyMapDef((short) 48, "N"),
                                          new KeyMapDef((short) 49, "M"), new KeyMapDef((short) 50, "<"),
                                          new KeyMapDef((short) 51, ">"), new KeyMapDef((short) 52, "?")
                                        };
                                        
  /**
   * Numpad table, returned for map key 85. It covers keys 86–101 only. Keys 89, 90, 92, 94 and 99
   * are absent because their main labels need no second form. Key 101 becomes ".".
   */
  private static KeyMapDef[]  numpadKeys = { new KeyMapDef((short) 86, "7"), new KeyMapDef((short) 87, "8"),
                                           new KeyMapDef((short) 88, "9"), new KeyMapDef((short) 91, "4"),
                                           new KeyMapDef((short) 93, "6"), new KeyMapDef((short) 95, "1"),
                                           new KeyMapDef((short) 96, "2"), new KeyMapDef((short) 97, "3"),
                                           new KeyMapDef((short) 100, "0"), new KeyMapDef((short) 101, ".")
                                         };
  
  /**
   * Returns one of the static arrays unchanged, not a copy, so edits by a caller reach every
   * instance. A null mapKey throws NullPointerException from shortValue().
   */
  protected KeyMapDef[] getMapDefs(Short mapKey) {
    switch(mapKey.shortValue()) {
      case -1 : // main keys
        return mainKeys;
      // Caps Lock uses the shift table too, so under map key 28 key 1 reads "!" and key 12 reads
      // "+", not only capital letters.
      case 41 : // Shift (left hand)
      case 28 : // Caps Lock
      case 53 : // Shift (right hand)
        return shiftKeys;
      // 85 is the main entry "Num" with byte 12.
      case 85 :
        return numpadKeys;
      // Map key 57, labelled "AltGr" in the main table, has no case here and lands in this
      // default, as do Ctrl, Alt and any id without a table. Callers must handle the null.
      default :
        return null;
    }
  }
  
  /**
   * Only the main table has an image name; shift and numpad map keys return null even though
   * getMapDefs serves them.
   */
  protected String getKeyImgName(Short mapKey) {
    switch(mapKey.shortValue()) {
      case -1 : // main keys
        // The Danish, German and Swiss German classes use this same package-relative GIF path.
        return "nn/pp/rcsoftkbd/germannorm.gif";
      default :
        return null;
    }
  }
  
  /**
   * Sets three fields of the caller's MappingPrefs, leaving the rest unchanged. A null prefs
   * throws NullPointerException at the first write.
   */
  protected void getMappingPrefs(MappingPrefs prefs) {
    // unitWidth and extraWidth are both 12, equal to getKeyImgHeight().
    prefs.unitWidth = 12;
    prefs.extraWidth = 12;
    // splitIndex is reset to 0 on each call, replacing any value prefs carried in.
    prefs.splitIndex = 0;
  }
  
  /**
   * Constant 12 as a short, whatever the map key.
   */
  public short getKeyImgHeight() {
    return 12;
  }
  
  /**
   * Returns the shared Locale.US constant (language en, country US), the same object on every
   * call, unlike the Danish and Swiss German classes, which build a new Locale each time.
   */
  public Locale getLocale() {
    return Locale.US;
  }
}

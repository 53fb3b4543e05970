/*
 * Describes the Japanese pc109 key layout as one static table of KeyDef entries, built once when
 * the class loads and shared by every instance. Each entry places a key on page 0 of the soft
 * keyboard by cell position and size, and its key code equals its key number. For example, key 27
 * sits at x 15, y 3 and is 2 by 2 cells, so it fills x 15-16 in rows 3 and 4 beside key 40 at x
 * 14. Row 6 is tiled without gaps: 108 covers x 4-5, 56 covers x 6-8, 109 covers x 9-10 and 110
 * covers x 11-12. getKeyDefs hands out the table.
 */
package nn.pp.rckbd;

/**
 * Key layout "pc109" (Japanese).
 */
public class KbdLayout_pc109 extends KbdLayout {
	/**
	 * Current key definitions
	 */
	protected static KeyDef[] kd;

	static {
		// The pc104 keys plus the Japanese keys 112 (Yen, number row), 114 (Ro, bottom letter row)
		// and 108-110 (bottom row, around Space). Function row at y 0, main block at x 0-16,
		// navigation block at x 18-20, numpad at x 22-25. Shift, Ctrl, Alt, AltGr and the Win keys
		// are modifiers (type 1), CapsLock and NumLock lock (type 3).
		kd = new KeyDef[] {
		new KeyDef(0, 0, 0, 2, 2, 1, 0, 0), new KeyDef(1, 0, 2, 2, 1),
		new KeyDef(2, 0, 3, 2, 2), new KeyDef(3, 0, 4, 2, 3), new KeyDef(4, 0, 5, 2, 4),
		new KeyDef(5, 0, 6, 2, 5), new KeyDef(6, 0, 7, 2, 6), new KeyDef(7, 0, 8, 2, 7),
		new KeyDef(8, 0, 9, 2, 8), new KeyDef(9, 0, 10, 2, 9), new KeyDef(10, 0, 11, 2, 10),
		new KeyDef(11, 0, 12, 2, 11), new KeyDef(12, 0, 13, 2, 12), new KeyDef(112, 0, 14, 2, 112),
		new KeyDef(13, 0, 15, 2, 2, 1, 13, 0),
		new KeyDef(14, 0, 0, 3, 3, 1, 14, 0), new KeyDef(15, 0, 3, 3, 15), new KeyDef(16, 0, 4, 3, 16),
		new KeyDef(17, 0, 5, 3, 17), new KeyDef(18, 0, 6, 3, 18), new KeyDef(19, 0, 7, 3, 19),
		new KeyDef(20, 0, 8, 3, 20), new KeyDef(21, 0, 9, 3, 21), new KeyDef(22, 0, 10, 3, 22),
		new KeyDef(23, 0, 11, 3, 23), new KeyDef(24, 0, 12, 3, 24), new KeyDef(25, 0, 13, 3, 25),
		new KeyDef(26, 0, 14, 3, 26), new KeyDef(27, 0, 15, 3, 2, 2, 27, 0), new KeyDef(28, 0, 0, 4, 3, 1, 28, 3),
		new KeyDef(29, 0, 3, 4, 29), new KeyDef(30, 0, 4, 4, 30), new KeyDef(31, 0, 5, 4, 31),
		new KeyDef(32, 0, 6, 4, 32), new KeyDef(33, 0, 7, 4, 33), new KeyDef(34, 0, 8, 4, 34),
		new KeyDef(35, 0, 9, 4, 35), new KeyDef(36, 0, 10, 4, 36), new KeyDef(37, 0, 11, 4, 37),
		new KeyDef(38, 0, 12, 4, 38), new KeyDef(39, 0, 13, 4, 39), new KeyDef(40, 0, 14, 4, 40),
		new KeyDef(41, 0, 0, 5, 2, 1, 41, 1), new KeyDef(42, 0, 2, 5, 42), new KeyDef(43, 0, 3, 5, 43),
		new KeyDef(44, 0, 4, 5, 44), new KeyDef(45, 0, 5, 5, 45), new KeyDef(46, 0, 6, 5, 46),
		new KeyDef(47, 0, 7, 5, 47), new KeyDef(48, 0, 8, 5, 48), new KeyDef(49, 0, 9, 5, 49),
		new KeyDef(50, 0, 10, 5, 50), new KeyDef(51, 0, 11, 5, 51), new KeyDef(52, 0, 12, 5, 52),
		new KeyDef(114, 0, 13, 5, 114), new KeyDef(53, 0, 14, 5, 3, 1, 53, 1),
		new KeyDef(54, 0, 0, 6, 2, 1, 54, 1), new KeyDef(105, 0, 2, 6, 1, 1, 105, 1),
		new KeyDef(55, 0, 3, 6, 1, 1, 55, 1), new KeyDef(108, 0, 4, 6, 2, 1, 108, 0),
		new KeyDef(56, 0, 6, 6, 3, 1, 56, 0), new KeyDef(109, 0, 9, 6, 2, 1, 109, 0),
		new KeyDef(110, 0, 11, 6, 2, 1, 110, 0), new KeyDef(57, 0, 13, 6, 1, 1, 57, 1),
		new KeyDef(107, 0, 14, 6, 1, 1, 107, 1), new KeyDef(106, 0, 15, 6, 106),
		new KeyDef(58, 0, 16, 6, 1, 1, 58, 1), new KeyDef(59, 0, 0, 0, 59),
		new KeyDef(60, 0, 3, 0, 60), new KeyDef(61, 0, 4, 0, 61), new KeyDef(62, 0, 5, 0, 62),
		new KeyDef(63, 0, 6, 0, 63), new KeyDef(64, 0, 8, 0, 64), new KeyDef(65, 0, 9, 0, 65),
		new KeyDef(66, 0, 10, 0, 66), new KeyDef(67, 0, 11, 0, 67), new KeyDef(68, 0, 13, 0, 68),
		new KeyDef(69, 0, 14, 0, 69), new KeyDef(70, 0, 15, 0, 70), new KeyDef(71, 0, 16, 0, 71),
		new KeyDef(72, 0, 18, 0, 1, 1, 72, 0), new KeyDef(73, 0, 19, 0, 1, 1, 73, 0),
		new KeyDef(74, 0, 20, 0, 1, 1, 74, 0), new KeyDef(75, 0, 18, 2, 75), new KeyDef(76, 0, 19, 2, 76),
		new KeyDef(77, 0, 20, 2, 77), new KeyDef(78, 0, 18, 3, 78), new KeyDef(79, 0, 19, 3, 79),
		new KeyDef(80, 0, 20, 3, 80), new KeyDef(81, 0, 19, 5, 81), new KeyDef(82, 0, 18, 6, 82),
		new KeyDef(83, 0, 19, 6, 83), new KeyDef(84, 0, 20, 6, 84), new KeyDef(85, 0, 22, 2, 1, 1, 85, 3),
		new KeyDef(86, 0, 22, 3, 86), new KeyDef(87, 0, 23, 3, 87), new KeyDef(88, 0, 24, 3, 88),
		new KeyDef(89, 0, 25, 3, 1, 2, 89, 0), new KeyDef(90, 0, 23, 2, 90), new KeyDef(91, 0, 22, 4, 91),
		new KeyDef(92, 0, 23, 4, 92), new KeyDef(93, 0, 24, 4, 93), new KeyDef(94, 0, 24, 2, 94),
		new KeyDef(95, 0, 22, 5, 95), new KeyDef(96, 0, 23, 5, 96), new KeyDef(97, 0, 24, 5, 97),
		new KeyDef(98, 0, 25, 5, 1, 2, 98, 0), new KeyDef(99, 0, 25, 2, 99),
		new KeyDef(100, 0, 22, 6, 2, 1, 100, 0), new KeyDef(101, 0, 24, 6, 101)};
	}

   /**
    * Because kd is static, a change a caller makes to an entry of the returned array shows up in
    * every pc109 layout in the program, not only in this instance.
    */
   @Override
   public KeyDef[] getKeyDefs() {
      // Returns the shared array, not a copy.
      return (kd);
   }

   /**
    * The name is a fixed literal kept apart from the key table, so only the lookup by name depends
    * on it.
    */
   @Override
   public String getName() {
      // Matches the class name suffix, which KbdFactory.getKbdLayout("pc109") uses to find this
      // class.
      return ("pc109");
   }
}

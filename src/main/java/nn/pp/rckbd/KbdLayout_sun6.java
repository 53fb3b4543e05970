/*
 * Supplies the fixed key definitions and the name of the "sun6" key layout.
 * KbdFactory.getKbdLayout("sun6") builds the class name "nn.pp.rckbd.KbdLayout_sun6" from
 * LAYOUT_CLASS, "_" and the name. It loads that class through Class.forName, using its implicit
 * no-argument constructor, and caches the instance under "sun6". KeyEventHandler.init then reads
 * getKeyDefs into its table keyed by keynr. It rebuilds that table only when it is handed a layout
 * object other than the current one. "sun6" is not in the factory's list of known layout names, so
 * getKbdLayoutNames does not offer it, though it still loads by name.
 */
package nn.pp.rckbd;

/**
 * Key layout "sun6".
 */
public class KbdLayout_sun6 extends KbdLayout {
	/**
	 * Current key definitions
	 */
	protected static KeyDef[] kd;

	static {
		// Static, so one array serves every instance of this layout. Entries use a 5-argument and
		// an 8-argument KeyDef form. KeyEventHandler stores the definitions in a table keyed by
		// keynr, so when two definitions share a keynr, the later one replaces the earlier.
		kd = new KeyDef[] {
		new KeyDef(0, 0, 5, 2, 2, 1, 0, 0), new KeyDef(1, 0, 7, 2, 1),
		new KeyDef(2, 0, 8, 2, 2), new KeyDef(3, 0, 9, 2, 3), new KeyDef(4, 0, 10, 2, 4),
		new KeyDef(5, 0, 11, 2, 5), new KeyDef(6, 0, 12, 2, 6), new KeyDef(7, 0, 13, 2, 7),
		new KeyDef(8, 0, 14, 2, 8), new KeyDef(9, 0, 15, 2, 9), new KeyDef(10, 0, 16, 2, 10),
		new KeyDef(11, 0, 17, 2, 11), new KeyDef(12, 0, 18, 2, 12), new KeyDef(13, 0, 19, 2, 3, 1, 13, 0),
		new KeyDef(14, 0, 5, 3, 3, 1, 14, 0), new KeyDef(15, 0, 8, 3, 15), new KeyDef(16, 0, 9, 3, 16),
		new KeyDef(17, 0, 10, 3, 17), new KeyDef(18, 0, 11, 3, 18), new KeyDef(19, 0, 12, 3, 19),
		new KeyDef(20, 0, 13, 3, 20), new KeyDef(21, 0, 14, 3, 21), new KeyDef(22, 0, 15, 3, 22),
		new KeyDef(23, 0, 16, 3, 23), new KeyDef(24, 0, 17, 3, 24), new KeyDef(25, 0, 18, 3, 25),
		new KeyDef(26, 0, 19, 3, 26), new KeyDef(27, 0, 20, 3, 2, 2, 27, 0), new KeyDef(28, 0, 5, 4, 3, 1, 28, 3),
		new KeyDef(29, 0, 8, 4, 29), new KeyDef(30, 0, 9, 4, 30), new KeyDef(31, 0, 10, 4, 31),
		new KeyDef(32, 0, 11, 4, 32), new KeyDef(33, 0, 12, 4, 33), new KeyDef(34, 0, 13, 4, 34),
		new KeyDef(35, 0, 14, 4, 35), new KeyDef(36, 0, 15, 4, 36), new KeyDef(37, 0, 16, 4, 37),
		new KeyDef(38, 0, 17, 4, 38), new KeyDef(39, 0, 18, 4, 39), new KeyDef(40, 0, 19, 4, 40),
		new KeyDef(41, 0, 5, 5, 3, 1, 41, 1), new KeyDef(42, 0, 6, 5, 42), new KeyDef(43, 0, 8, 5, 43),
		new KeyDef(44, 0, 9, 5, 44), new KeyDef(45, 0, 10, 5, 45), new KeyDef(46, 0, 11, 5, 46),
		new KeyDef(47, 0, 12, 5, 47), new KeyDef(48, 0, 13, 5, 48), new KeyDef(49, 0, 14, 5, 49),
		new KeyDef(50, 0, 15, 5, 50), new KeyDef(51, 0, 16, 5, 51), new KeyDef(52, 0, 17, 5, 52),
		new KeyDef(53, 0, 18, 5, 4, 1, 53, 1), new KeyDef(54, 0, 5, 6, 2, 1, 54, 1),
		new KeyDef(55, 0, 7, 6, 2, 1, 55, 1), new KeyDef(133, 0, 9, 6, 2, 1, 105, 1),
		new KeyDef(56, 0, 11, 6, 5, 1, 56, 0), new KeyDef(135, 0, 16, 6, 2, 1, 107, 1),
		new KeyDef(134, 0, 18, 6, 2, 1, 106, 1), new KeyDef(57, 0, 20, 6, 2, 1, 57, 1),
		new KeyDef(105, 1, 0, 0, 105), new KeyDef(106, 1, 0, 0, 106), new KeyDef(107, 1, 0, 0, 107),
		new KeyDef(115, 1, 5, 0, 115), new KeyDef(116, 1, 5, 0, 116), new KeyDef(59, 0, 5, 0, 59),
		new KeyDef(60, 0, 8, 0, 60), new KeyDef(61, 0, 9, 0, 61), new KeyDef(62, 0, 10, 0, 62),
		new KeyDef(63, 0, 11, 0, 63), new KeyDef(64, 0, 13, 0, 64), new KeyDef(65, 0, 14, 0, 65),
		new KeyDef(66, 0, 15, 0, 66), new KeyDef(67, 0, 16, 0, 67), new KeyDef(68, 0, 18, 0, 68),
		new KeyDef(69, 0, 19, 0, 69), new KeyDef(70, 0, 20, 0, 70), new KeyDef(71, 0, 21, 0, 71),
		new KeyDef(72, 0, 23, 0, 1, 1, 72, 0), new KeyDef(73, 0, 24, 0, 1, 1, 73, 0),
		new KeyDef(74, 0, 25, 0, 1, 1, 74, 0), new KeyDef(75, 0, 23, 2, 75), new KeyDef(76, 0, 24, 2, 76),
		new KeyDef(77, 0, 25, 2, 77), new KeyDef(78, 0, 23, 3, 78), new KeyDef(79, 0, 24, 3, 79),
		new KeyDef(80, 0, 25, 3, 80), new KeyDef(81, 0, 24, 5, 81), new KeyDef(82, 0, 23, 6, 82),
		new KeyDef(83, 0, 24, 6, 83), new KeyDef(84, 0, 25, 6, 84), new KeyDef(85, 0, 27, 2, 1, 1, 85, 3),
		new KeyDef(86, 0, 27, 3, 86), new KeyDef(87, 0, 28, 3, 87), new KeyDef(88, 0, 29, 3, 88),
		new KeyDef(89, 0, 30, 3, 1, 2, 89, 0), new KeyDef(90, 0, 28, 2, 90), new KeyDef(91, 0, 27, 4, 91),
		new KeyDef(92, 0, 28, 4, 92), new KeyDef(93, 0, 29, 4, 93), new KeyDef(94, 0, 29, 2, 94),
		new KeyDef(95, 0, 27, 5, 95), new KeyDef(96, 0, 28, 5, 96), new KeyDef(97, 0, 29, 5, 97),
		new KeyDef(98, 0, 30, 5, 1, 2, 98, 0), new KeyDef(99, 0, 30, 2, 99),
		new KeyDef(100, 0, 27, 6, 2, 1, 100, 0), new KeyDef(101, 0, 29, 6, 101),
		new KeyDef(129, 0, 0, 0, 4, 1, 129, 0), new KeyDef(117, 0, 0, 2, 2, 1, 117, 0),
		new KeyDef(118, 0, 2, 2, 2, 1, 118, 0), new KeyDef(127, 0, 0, 3, 2, 1, 127, 0),
		new KeyDef(119, 0, 2, 3, 2, 1, 119, 0), new KeyDef(128, 0, 0, 4, 2, 1, 128, 0),
		new KeyDef(121, 0, 2, 4, 2, 1, 121, 0), new KeyDef(131, 0, 0, 5, 2, 1, 131, 0),
		new KeyDef(122, 0, 2, 5, 2, 1, 122, 0), new KeyDef(123, 0, 0, 6, 2, 1, 123, 0),
		new KeyDef(120, 0, 2, 6, 2, 1, 120, 0), new KeyDef(124, 0, 27, 0, 1, 1, 124, 0),
		new KeyDef(126, 0, 28, 0, 1, 1, 126, 0), new KeyDef(125, 0, 29, 0, 1, 1, 125, 0),
		new KeyDef(132, 0, 30, 0, 1, 1, 132, 0)};
	}

   /**
    * KeyEventHandler.init calls this on each layout change and copies the entries into its own
    * table. Replacing elements of the array afterwards does not reach a handler that is already
    * set up with this layout, but the KeyDef objects themselves are shared with it.
    */
   @Override
   public KeyDef[] getKeyDefs() {
      // Returns the static array itself, not a copy, so every instance and every caller share one
      // array, and an element replaced through it shows up in all later calls.
      return (kd);
   }

   /**
    * Matches the suffix after "KbdLayout_" in the class name. If no class "KbdLayout_sun6_b"
    * exists, getKbdLayout("sun6_b") fails to load it, cuts the name at its last "_" to
    * "KbdLayout_sun6" and loads this class. The factory caches it under "sun6_b", while the name
    * returned here is still "sun6".
    */
   @Override
   public String getName() {
      return ("sun6");
   }
}

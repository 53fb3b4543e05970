/*
 * French layout: the key-code entries relocate Q, W, A, Z and M, and the char table maps the
 * layout's symbols. Both are queued in the constructor for the base class to merge on the first
 * translation.
 */
package nn.pp.rckbd;

import java.awt.event.KeyEvent;
import java.util.Locale;

public class KeyTranslator_fr extends KeyTranslator
{
	
	/**
	 * '^' is listed twice, first with 9 and then with 25. Entries are merged in order, so the char
	 * table keeps 25.
	 */
	private static int charMappings[][] = 
	{
		{'²', 0},
		
		{'~', 2},
		
		{'#', 3},
		{'{', 4},
		{'[', 5},
		
		{'|', 6},
		{'-', 6},
		{'`', 7},
		
		{'_', 8},
		{'\\', 8},
			
		{'^', 9},
		
		{'@', 10},
		
		{')', 11},
		{'°', 11},
		{']', 11},
		{'}', 12},
		
		{'^', 25},
		{'¨', 25},
		
		{'$', 26},
		{'£', 26},
		{'¤', 26},
		
		{'µ', 40},
		{'*', 40},
		
		{'ù', 39},
		{'%', 39},
		
		{',', 49},
		{'?', 49},
		
		{';', 50},
		{'.', 50},
		
		{':', 51},
		{'/', 51},
		
		{'!', 52},
		{'§', 52},
		
		{'<', 42},
		{'>', 42},
		
	};
	
	private static int keyMappings[][] = 
	{
		{KeyEvent.VK_Q, 29},
		{KeyEvent.VK_W, 43},
		{KeyEvent.VK_A, 15},
		{KeyEvent.VK_Z, 16},
		{KeyEvent.VK_M, 38}
	};

	/**
	 * Constructor
	 */
	public KeyTranslator_fr()
	{
		addKeyTranslation(keyMappings);
		addCharTranslation(charMappings);
	}

	/**
	 * Returns the locale specific to the KeyTranslator implementation
	 * 
	 * @return Java locale
	 */
	public Locale getLocale()
	{
		return new Locale("fr", "Fr");
	}
}

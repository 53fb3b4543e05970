/*
 * Maps UK layout characters to codes through the char table only; the constructor registers no
 * key-code table of its own. The raw char value 128 is mapped to code 4, the same as '$'.
 */
package nn.pp.rckbd;

import java.util.Locale;

public class KeyTranslator_en_GB extends KeyTranslator
{
	private static int charMappings[][] = 
	{
		{'`', 0},
		{'¬', 0},
		{'¦', 0},

		{'!', 1},
		{'"', 2},
		{'£', 3},

		{'$', 4},
		{128, 4},
		{'%', 5},
		{'^', 6},
		
		{'&', 7},
		
		{'(', 9},
		{')', 10},
		{'_', 11},
		
		{'[', 25},
		{'{', 25},
		
		{'\'', 39},
		{'@', 39},

		{'#', 40},
		{'~', 40},
		
		{'\\', 42},
		{'|', 42},
	};
	
	/**
	 * Constructor
	 */
	public KeyTranslator_en_GB()
	{
		addCharTranslation(charMappings);
	}

	/**
	 * Returns the locale specific to the KeyTranslator implementation
	 * 
	 * @return Java locale
	 */
	public Locale getLocale()
	{
		return new Locale("en", "GB");
	}
}

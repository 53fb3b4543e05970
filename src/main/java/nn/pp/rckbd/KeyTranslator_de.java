package nn.pp.rckbd;

import java.awt.event.KeyEvent;
import java.util.Locale;

public class KeyTranslator_de extends KeyTranslator
{
	/**
	 * Translation table for the char type
	 */
	private static int charTranslations[][] = 
	{
		{'?', 11}, {'\\', 11}, {'_', 52},
		{'<', 42}, {'>', 42}, {'|', 42}, {'~', 26},
		{'#', 40}, {'\'', 40}, {'ö', 38}, {'Ö', 38},
		{'ä', 39}, {'Ä', 39}, {'ü', 25}, {'Ü', 25},
		{'ß', 11}, {'´', 12}, {'`', 12}
	};

	
	/**
	 * Translation table for the keycode
	 */
	private static int keyTranslations[][] = 
	{
		{KeyEvent.VK_Y, 43}, {KeyEvent.VK_Z, 20}, {KeyEvent.VK_MINUS, 52}, 
		{KeyEvent.VK_NUMBER_SIGN, 40}, {KeyEvent.VK_ALT_GRAPH, 57},

		{KeyEvent.VK_DEAD_CIRCUMFLEX, 0},
		{KeyEvent.VK_CIRCUMFLEX, 0},
		
		{KeyEvent.VK_DEAD_ACUTE, 12},	
		{KeyEvent.VK_LESS, 42}, {KeyEvent.VK_BACK_SLASH, 0}, 
		{KeyEvent.VK_CLOSE_BRACKET, 12},		
		
		{KeyEvent.VK_EQUALS, 26}, {KeyEvent.VK_SLASH, 40},
		{KeyEvent.VK_PLUS, 26}, 
		
		{KeyEvent.VK_KANA, 57}, {187, 12}
	};

	/**
	 * Translation table for the keycode on Microsoft VMs
	 */
	private static int msKeyTranslations[][] = 
	{
		{89, 43}, {90, 20}, {45, 52},
		{520, 40}, {220, 0},
		{219, 11}, {221, 12},
		{187, 26}, {191, 40},
		{226, 42}, {189, 52},
		{186, 25}
	};
	
	/**
	 * Constructor
	 */
	public KeyTranslator_de()
	{
		// Exactly one key-code table is registered, chosen by whether java.vendor starts with
		// "Microsoft". The tables differ, e.g. code 92 maps to 0 here but is absent from the
		// Microsoft table.
		if (System.getProperty("java.vendor").startsWith("Microsoft"))
		{
			addKeyTranslation(msKeyTranslations);
		}
		else
		{
			addKeyTranslation(keyTranslations);
		}
		
		// Chars are looked up first, so '?', '\\' and 'ß' all resolve to 11 whatever key code the
		// event carries.
		addCharTranslation(charTranslations);
	}

	/**
	 * Returns the locale specific to the KeyTranslator implementation
	 * 
	 * @return Java locale
	 */
	public Locale getLocale()
	{
		return new Locale("de", "DE");
	}
}

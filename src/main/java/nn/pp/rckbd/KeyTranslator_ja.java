/*
 * Japanese layout: registers one of two key-code tables, chosen by whether java.vendor starts with
 * Microsoft. It also adds char mappings for '_' and '|', and rewrites the result for the
 * alphanumeric key according to event type.
 */
package nn.pp.rckbd;

import java.awt.event.KeyEvent;
import java.util.Locale;

public class KeyTranslator_ja extends KeyTranslator
{
	private static int charMappings[][] = 
	{
		{'_', 114},
		
		{'|', 112}
	};	
	
	private static int keyMappings[][] = 
	{
		{KeyEvent.VK_CONVERT, 109},
		{KeyEvent.VK_NONCONVERT, 108},
		{KeyEvent.VK_KATAKANA, 110},
		{KeyEvent.VK_HIRAGANA, 110},
		{KeyEvent.VK_FULL_WIDTH, 0},
		{KeyEvent.VK_HALF_WIDTH, 0},
		{KeyEvent.VK_ROMAN_CHARACTERS, 110},
		
		{KeyEvent.VK_AT, 25},
		{KeyEvent.VK_COLON, 39},
		{KeyEvent.VK_CIRCUMFLEX, 12},
		
		{KeyEvent.VK_OPEN_BRACKET, 26},
		
		{KeyEvent.VK_BACK_SLASH, 112},
		{KeyEvent.VK_CLOSE_BRACKET, 40}
	};

	private static int msKeyMappings[][] = 
	{
		{220, 112},
		{222, 12},
		
		{192, 25},

		{219, 26},
		{187, 38},
		{186, 39},
		{221, 40},
		{226, 112}
	};


	/**
	 * Constructor
	 */
	public KeyTranslator_ja()
	{
		// The Microsoft table uses raw numeric key codes, while the other uses KeyEvent constants;
		// only one of the two is registered.
		if (System.getProperty("java.vendor").startsWith("Microsoft"))
			addKeyTranslation(msKeyMappings);
		else
			addKeyTranslation(keyMappings);
			
		addCharTranslation(charMappings);
	}

	/**
	 * Maps the alphanumeric key to 28 when pressed and 110 when released
	 */
	public Short translateKeyEvent(KeyEvent e)
	{
		Short ksKey = super.translateKeyEvent(e);

		// Only KEY_PRESSED and KEY_RELEASED are rewritten; other event types keep the table
		// result. The two-argument translateKeyEvent is not overridden, so calls to it bypass this
		// rule.
		if (e.getKeyCode() == KeyEvent.VK_ALPHANUMERIC)
			if (e.getID() == KeyEvent.KEY_PRESSED)
				ksKey = new Short((short) 28);
			else if (e.getID() == KeyEvent.KEY_RELEASED)
				ksKey = new Short((short) 110);

		return ksKey;
	}

	/**
	 * Returns the locale specific to the KeyTranslator implementation
	 * 
	 * @return Java locale
	 */
	public Locale getLocale()
	{
		return new Locale("ja", "JP");
	}
}

package nn.pp.rckbd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.console.DelayedTimer;

/**
 * KeyEventHandler for keyboard input. This class takes key events from the physical
 * keyboard and from a soft keyboard, tracks the modifier state against a KbdLayout
 * and notifies the registered KeyboardListeners.
 * <p>
 * All entry points synchronize on a common lock.
 */
public class KeyEventHandler {
   /**
    * Static, so all handler instances serialize against each other, not only calls on one handler.
    */
   private static final Object lock = new Object();

   private SoftKbd softKbd = null;

   // Vector holding all keycodes of pressed keys (Short). For managing double keypresses
   // and keydowns when using a real keyboard
   private Vector pressedKeys = new Vector();

   // Stored ModifierOptions for currently pressed modifiers
   private Hashtable modifierOptions;

   // Copy of all keydefs for faster access
   private Hashtable keyDefsByCode;

   // Current layout
   private KbdLayout layout = null;

   // How many keys with key code 54 or 58 are down at the moment
   private int modifierDepth = 0;

   // Keycode of the modifier currently iterated
   private Short currentKey = new Short((short) 0);

   // Holds all listeners which are listening for keyboard event
   private Vector keyboardListeners = new Vector();

   private DelayedTimer repeatTimer;

   // True while a physical Ctrl press is held back waiting for a possible Alt press
   public boolean strgFlag;

   /**
    * This flag is true while Ctrl and Alt have been translated to the AG key.
    */
   public boolean altgrFlag = false;

   /**
    * java.lang.Boolean version of false which indicates keystrokes coming from the physical keyboard
    */
   public static final Boolean KEYBOARD = new Boolean(false);

   /**
    * java.lang.Boolean version of true which indicates keystrokes coming from the soft keyboard
    */
   public static final Boolean SOFTKEYBOARD = new Boolean(true);

   public KeyEventHandler(KbdLayout layout) {
      modifierOptions = new Hashtable(3);
      keyDefsByCode = new Hashtable();
      this.init(layout);
   }

   /**
    * Initialize this key event handler with a new keyboard layout
    * 
    */
   public void init(KbdLayout layout) {
      // With the same layout the key table and the held modifiers stay as they are; only the timer
      // below is replaced.
      if (this.layout != layout) {
         // Runs before the table is rebuilt, so held modifiers are released with the codes of the
         // old layout, and listeners are told.
         resetAllModifiers();
         this.layout = layout;

         // Copy the keydefs into a hash table for faster lookup
         KeyDef[] keyDefs = layout.getKeyDefs();
         // Cleared before filling, so keys that exist only in the old layout stop being
         // recognized.
         keyDefsByCode.clear();
         for (int i = 0; i < keyDefs.length; i++) {
            keyDefsByCode.put(new Short(keyDefs[i].keynr), keyDefs[i]);
         }
         if (softKbd != null) {
            softKbd.setLayout(layout);
         }
      }

      // Sends the held back Ctrl press if no Alt press followed in time
      repeatTimer = new DelayedTimer(30, new ActionListener() {
         @Override
		public void actionPerformed(ActionEvent e) {
            synchronized (KeyEventHandler.lock) {

               if (strgFlag) {
                  strgFlag = false;
                  KeyEventHandler.this.internalPressed(new Short((short) 54), KEYBOARD);
               }
            }
         }
      });
      repeatTimer.setRepeating(false);
   }

   /**
    * Add a soft keyboard, which is notified of clicked keys and modifier changes.
    *
    * @param softKbd the software keyboard
    */
   public void addSoftKbdSupport(SoftKbd softKbd) {
      this.softKbd = softKbd;
   }

   /**
    * Removes the soft keyboard
    * 
    */
   public void removeSoftKbdSupport() {
      this.softKbd = null;
   }

   /**
    * Handles a key pressed and alters the modifier state as needed
    * 
    * @param key
    *           the keycode of the keydef of a key
    */
   public void pressed(Short key, Boolean source) {
      synchronized (lock) {
         // Special handling of Ctrl followed by Alt from the keyboard, translated to AG
         if (key.intValue() == 54 && source.equals(KEYBOARD)) { // strg
            // A physical Ctrl is held back and the timer started. It passes straight on only when
            // cancelTimer() returns true.
            if (!repeatTimer.cancelTimer()) {
               repeatTimer.start();
               strgFlag = true;
               return;
            }
         }
         // Alt (55) or AG (57) arriving while Ctrl is held back becomes a single AG press, and
         // Ctrl is never sent.
         if ((key.intValue() == 55 || key.intValue() == 57) && source.equals(KEYBOARD)) { // Alt or AG

            if (strgFlag) {
               key = new Short((short) 57); // change to AG
               repeatTimer.stop(); // Remove timer
               strgFlag = false;
               altgrFlag = true;
            } else if (altgrFlag) {
               // While AG is active, auto-repeat keydowns of Alt/AG are dropped.
               return; // Ignore repeat keydown events
            }
         }
         internalPressed(key, source);
      }

   }

   /**
    * When pressing a key, this method is needed for handling both soft and hard keys!
    * 
    * @param key Short code of keydef of the key that is pressed
    * @param source that's either SOFTKEYBOARD or KEYBOARD
    */
   public void internalPressed(Short key, Boolean source) {
      synchronized (lock) {

         // Keys missing from the current layout are ignored.
         KeyDef keydef = (KeyDef) keyDefsByCode.get(key);
         if (keydef == null) {
            return;
         }

         // If the key is a modifier, remember it
         if (keydef.isModifier()) {
            ModifierOptions mo;
            // If the modifier has been pressed before:
            if (null != (mo = (ModifierOptions) modifierOptions.get(key))) { // I've seen before
               if (source.equals(KEYBOARD)) {
                  mo.source = source;
                  setKeyState(key, true);
                  if (keydef.isPermanentModifier()) {
                     modifierOptions.remove(key);
                  }
               } else { // pressed from softkeyboard
                  if (keydef.isPermanentModifier()) {
                     setKeyState(key, true);
                  } else {
                     setKeyState(key, false);
                  }
                  modifierOptions.remove(key);
                  if (softKbd != null) {
                     syncSoftKbdModifiers();
                  }
               }
               return; // I've seen before: Early escape

            } else { // not already entered modifier storage, add it
               // First press: the source is remembered, and the modifier is pressed at the end of
               // this method.
               modifierOptions.put(key, new ModifierOptions((KeyDef) keyDefsByCode.get(key),
                                                            source));

               if (softKbd != null) {
                  syncSoftKbdModifiers();
               }
            }
         }

         setKeyState(key, true);

      } // sync
   }

   /**
    * Handles a key released and releases modifiers set from the soft keyboard
    *
    * @param key
    *           the keycode of the keydef of a key
    */
   public void released(Short key, Boolean source) {
      synchronized (lock) {

         // A Ctrl released while its press is still held back: the press is sent first
         if (key.intValue() == 54 && strgFlag && source.equals(KEYBOARD)) { // strg
            repeatTimer.stop();
            strgFlag = false;
            internalPressed(key, source);
         }
         // Special handling of the AG key translated from Ctrl and Alt
         if (key.intValue() == 54 && (altgrFlag || !modifierOptions.containsKey(key)) && source.equals(KEYBOARD)) { // strg
            // The Ctrl press was folded into AG, so its release is swallowed too, also when Alt
            // was released first and has already ended AG.
            return;
         }
         // Releasing Alt ends AG, and the AG key (57) is released instead of Alt.
         if ((key.intValue() == 55 || key.intValue() == 57) && altgrFlag && source.equals(KEYBOARD)) {
            key = new Short((short) 57); // change to AG
            altgrFlag = false;
         }

         KeyDef keydef = (KeyDef) keyDefsByCode.get(key);
         if (keydef == null) {
            return;
         }

         // Remove a now released modifier if it was physical
         if (keydef.isModifier() && !keydef.isPermanentModifier()) {
            if (source.equals(SOFTKEYBOARD)) {
               // A non-permanent modifier clicked on screen stays latched until some other key is
               // released.
               return; // Screen key released has nothing to do with physical release
            }

            modifierOptions.remove(key);
         }
         setKeyState(key, false);

         // Now unstick all modifier keys, which were not set physically

         Enumeration keys;

         keys = modifierOptions.keys();

         // After any release, modifiers latched from the soft keyboard are released, so they act
         // for one key only.
         while (keys.hasMoreElements()) {

            currentKey = (Short) keys.nextElement();
            ModifierOptions mo = (ModifierOptions) modifierOptions.get(currentKey);
            if (!mo.keydef.isPermanentModifier() && mo.source.equals(SOFTKEYBOARD)) {
               setKeyState(currentKey, false);
               modifierOptions.remove(currentKey);
            }
         }
         if (softKbd != null) {
            syncSoftKbdModifiers();
         }
      } // sync
   }

   /**
    * Handles a key event of the physical keyboard
    */
   public void handleHardKbdEvent(Short key, int what) {
      int idx;

      switch (what) {
      case KeyEvent.KEY_TYPED:
         // A typed key not already held becomes a full press and release pair.
         if (!pressedKeys.contains(key)) { // If it was not in there prev
            pressed(key, KEYBOARD);
            released(key, KEYBOARD);
         }
         break;

      case KeyEvent.KEY_PRESSED:
         // Only the first KEY_PRESSED is recorded. Repeats of a held key are forwarded only for
         // non-modifiers, so auto-repeat never re-toggles a modifier.
         if (!pressedKeys.contains(key)) { // it WAS not in there prev
            pressedKeys.addElement(key);
            pressed(key, KEYBOARD);
            break;
         }
         // Here the repeat is handled
         {

            KeyDef keydef = (KeyDef) keyDefsByCode.get(key);
            if (keydef != null &&
                !keydef.isModifier() && !keydef.isPermanentModifier()) {

               pressed(key, KEYBOARD);
            }
         }
         break;

      case KeyEvent.KEY_RELEASED:
         idx = pressedKeys.indexOf(key);
         if (idx >= 0) {
            pressedKeys.removeElementAt(idx);
         } else { // released without a recorded press
            // A release with no recorded press gets a synthetic press, so listeners always see a
            // balanced pair.
            pressed(key, KEYBOARD);
         }
         released(key, KEYBOARD);
         break;

      default:
         break;
      }
   }

   /**
    * Call this function on focusLost or when the outside app releases all keys
    */
   public void releaseAllKeys() {

      for (int i = 0; i < pressedKeys.size(); i++) {
         released((Short) pressedKeys.elementAt(i), KEYBOARD);
      }
      pressedKeys.removeAllElements();

      // Only non-permanent modifiers are released; permanent ones keep their state.
      resetModifiersOfType((byte) KeyDef.MODIFIER);
   }

   /**
    * Returns the key code of a single key for the current modifier state
    *
    * @param keynr
    *           of a only <B>single</B> key
    * @return the key code
    */
   private int keyCodeOf(Short keynr, boolean down) {
      // The key must exist in the current layout, or a NullPointerException follows. The depth
      // passed here is read before setKeyState updates it.
      return ((KeyDef) keyDefsByCode.get(keynr)).getKeyCode(modifierOptions, down,
                                                            modifierDepth);
   }

   /**
    * Sets the state of a key and notifies the listeners
    */
   private void setKeyState(Short keynr, boolean down) {
      // The mask ignores the top bit, e.g. 0x8036 & 0x7FFF = 54 still counts.
      int kc = keyCodeOf(keynr, down);

      // Count pressed keys with key code 54 or 58
      if (((kc & KeyboardEvent.KEY_MASK) == 54) || ((kc & KeyboardEvent.KEY_MASK) == 58)) {
         if (down) {
            modifierDepth++;
         } else {
            modifierDepth--;
         }
      }

      // Listeners hear of the change before the soft keyboard shows it.
      notifyListeners(new KeyboardEvent(kc));

      // Mark soft key as pressed (down)
      if (softKbd != null) {
         softKbd.setClicked(keynr, down);
      }
   }

   private void notifyListeners(KeyboardEvent keyboardEvent) {
      for (int i = 0; i < keyboardListeners.size(); i++) {
         ((KeyboardListener) keyboardListeners.elementAt(i)).fired(keyboardEvent);
      }

   }

   /**
    * @return the currently used key layout
    */
   public KbdLayout getActualLayout() {
      return layout;
   }

   // Resets all modifiers
   public void resetAllModifiers() {
      this.resetModifiersOfType((byte) KeyDef.MODIFIER);
      this.resetModifiersOfType((byte) KeyDef.PERMANENT_MODIFIER);
   }

   /**
    * Resets the stored modifiers of a certain type.
    * 
    * @param type KeyDef.MODIFIER releases all non-permanent modifiers, KeyDef.PERMANENT_MODIFIER
    *          presses and releases all permanent modifiers
    */
   private void resetModifiersOfType(byte type) {
      Enumeration e = modifierOptions.keys();
      while (e.hasMoreElements()) {
         Short q = (Short) e.nextElement();

         // MODIFIER releases non-permanent modifiers. PERMANENT_MODIFIER taps each permanent one
         // (press, then release) and forgets it.
         if (((KeyDef) keyDefsByCode.get(q)).isPermanentModifier()) {
            if (type == KeyDef.PERMANENT_MODIFIER) {
               setKeyState(q, true);
               setKeyState(q, false);
               modifierOptions.remove(q);
            }
         }
         else {
            if (type == KeyDef.MODIFIER) {
               setKeyState(q, false);
               modifierOptions.remove(q);
            }
         }
      }
      if (softKbd != null) {
         syncSoftKbdModifiers();
      }
   }

   // Synchronizes the modifier states from the keyboardHandler to the softKbd.
   // This is to show the correct modifier states if soft buttons are clicked
   private void syncSoftKbdModifiers() {
      softKbd.changeModifier(KeyDef.SHORTNOP);
      if (!modifierOptions.isEmpty()) {
         Enumeration e = modifierOptions.keys();
         while (e.hasMoreElements()) {
            currentKey = (Short) e.nextElement();
            if (softKbd.hasMapping(currentKey)) {
               softKbd.changeModifier(currentKey);
            }
         }
      }
   }

   // Returns a string that represents a printable value of a certain key
   // for the current modifiers, or null without a soft keyboard.
   public String getKeyString(Short keyCode) {
      if (softKbd == null) {
         return (null);
      }

      Enumeration e;
      String ret = null;

      // The string without modifiers is the fallback
      String tmp = softKbd.getKeyString(keyCode, KeyDef.SHORTNOP);
      if (tmp != null) {
         ret = tmp;
      }
      // The last matching modifier wins. Hashtable order is unspecified, so with several modifiers
      // held the chosen string depends on hash order.
      if (!modifierOptions.isEmpty()) {
         e = modifierOptions.keys();
         while (e.hasMoreElements()) {
            currentKey = (Short) e.nextElement();
            if (softKbd.hasMapping(currentKey)) {
               tmp = softKbd.getKeyString(keyCode, currentKey);
               if (tmp != null) {
                  ret = tmp;
               }

            }
         }
      }
      return ret;
   }

   public void addKeyboardListener(KeyboardListener keyboardListener) {
      synchronized (lock) {
         keyboardListeners.addElement(keyboardListener);
      }
   }

   public void removeKeyboardListener(KeyboardListener keyboardListener) {
      synchronized (lock) {
         keyboardListeners.removeElement(keyboardListener);
      }
   }

}

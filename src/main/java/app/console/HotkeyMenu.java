/*
 * Builds a popup menu from parallel arrays of labels and key definitions. Each entry either
 * switches the KVM port or plays a key macro through the shared KeyEventHandler. A macro is parsed
 * once into a Vector of codes and replayed on every click. Codes are pressed onto a stack and
 * released in reverse order. Malformed entries are reported on the given PrintStream and skipped,
 * and the other entries are still built.
 */
package app.console;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.EmptyStackException;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import nn.pp.rckbd.KeyEventHandler;

/**
 * Hotkey menu implementation.
 */
public class HotkeyMenu extends PopupMenu {
    public final static boolean ALLOW_ADD_ITEMS = false;
    ServerConsolePanelBase console;
    KeyEventHandler keyHandler;
    PrintStream out;
    /**
     * Pause in milliseconds applied at each DELAY code while a macro plays.
     */
    int keyDelay;
    int itemCount = 0;

    /**
     * Receives the twin of each popup item, so the same hotkeys can also be shown in another menu.
     */
    Menu labeledMenu = new Menu();

    /**
     * Control codes recognised inside a macro sequence; a macro code equal to one of these runs as
     * a command and is never pressed as a key.
     */
    final static int NOP = 0xf0;
    final static int RELEASE_ALL = 0xf1;
    final static int DELAY = 0xf2;
    final static int RELEASE_LAST = 0xf3;

    /**
     * Each accepted entry becomes two items, one for this popup and one for labeledMenu, because
     * an AWT MenuItem belongs to only one menu. Entries starting with "kvm" are built only when
     * kvm is true, and macros only when it is false.
     */
    public HotkeyMenu(String title, ServerConsolePanelBase console, KeyEventHandler keyHandler,
            String[] labels, String[] keyDefs, String[] hotkeyPrefixes, PrintStream out, boolean kvm,
            int keyDelay) {
        super(title);

        this.console = console;
        this.out = out;
        this.keyHandler = keyHandler;
        this.keyDelay = keyDelay;

        // With unequal arrays only the first min(labels, keyDefs) entries are used; for example, 5
        // labels and 3 definitions give 3 entries.
        int count = labels.length;
        if (count != keyDefs.length) {
            // if these don't match something is wrong with the config
            out.println(Messages.translate("Console: WARNING: hotkey definition mismatch, some buttons will be ignored"));
            count = Math.min(labels.length, keyDefs.length);
        }
        for (int j = 0; j < count; j++) {
            try {
                MenuItem popupItem = null;
                MenuItem menuItem = null;

                // Null or empty definitions are skipped without a warning and are not counted.
                if ((keyDefs[j] == null) || (keyDefs[j].length() == 0)) {
                    continue;
                }

                if (keyDefs[j].startsWith("kvm")) {
                    // KVM hotkey definition
                    if (kvm) {
                        popupItem = new KvmHotkeyItem(this, labels[j], keyDefs[j]);
                        menuItem = new KvmHotkeyItem(this, labels[j], keyDefs[j]);
                        // itemCount is raised only after both items are built, so an entry whose
                        // parse throws is never counted.
                        itemCount++;
                    }
                } else {
                    // Hotkey must be a macro
                    if (!kvm) {
                        // hotkeyPrefixes may be shorter than labels; entries past its end get a
                        // null prefix and keep their plain label.
                        popupItem = new MacroMenuItem(this, labels[j], keyDefs[j], j < hotkeyPrefixes.length ? hotkeyPrefixes[j] : null);
                        menuItem = new MacroMenuItem(this, labels[j], keyDefs[j], j < hotkeyPrefixes.length ? hotkeyPrefixes[j] : null);
                        itemCount++;
                    }
                }
                if (popupItem != null) {
                    add(popupItem);
                    labeledMenu.add(menuItem);
                }

            } catch (ParseException pe) {
                // A ParseException from either item drops only that entry, and the loop moves on
                // to the next one.
                out.println(Messages.translate("Console: hotkey error:") + " " + pe);
                out.println(Messages.translate("Console: hotkey configuration error: ignored!"));
            }

        }
    }

    /**
     * Always the same labeledMenu instance; each call relabels it.
     */
    public Menu getLabeledMenu(String label) {
        labeledMenu.setLabel(label);
        return labeledMenu;
    }

    public boolean hasNoItems() {
        // Counts entries actually added, so it returns true when every definition was empty,
        // malformed or filtered out by the kvm flag.
        if (itemCount > 0)
            return false;
        else
            return true;
    }

    public void refresh() {

        return;
    }

    static class KvmHotkeyItem extends MenuItem implements ActionListener {
        private final HotkeyMenu menu;
        /**
         * Port number passed to switchPort on each click.
         */
        short keyCode;

        public KvmHotkeyItem(HotkeyMenu menu, String label, String keyDef) throws ParseException {
            super(label);
            this.menu = menu;
            // Expects "kvm <decimal number>". The first token is skipped unchecked. A missing
            // second token, a non-numeric one, or one outside the short range becomes a
            // ParseException carrying the whole definition.
            StringTokenizer sto = new StringTokenizer(keyDef);
            try {
                sto.nextToken(); // 'kvm'
                keyCode = Short.parseShort(sto.nextToken(), 10);
            } catch (Exception p) {
                throw new ParseException(keyDef, 0);
            }
            addActionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            menu.console.remoteView.switchPort(keyCode);
        }
    }

    static class MacroMenuItem extends MenuItem implements ActionListener {
        private static final String CONFIRM_PREFIX = "confirm";

        private final HotkeyMenu menu;
        private boolean confirmRequired;

        /**
         * Parsed macro
         */
        private Vector keySequence;

        public MacroMenuItem(HotkeyMenu menu, String label, String macro, String hotkeyPrefix)
                throws ParseException {
            this.menu = menu;
            parseDefinition(label, macro, hotkeyPrefix);

            addActionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            /*
             * show dialog box if needed
             */
            if (confirmRequired) {
                // The question quotes the item's final label, including any hotkey prefix.
                final String msg = MessageFormat.format(Messages.translate("Do you really want to send \"{0}\"?"),
                        new Object[] { getLabel() });
                MessageDialog md = new MessageDialog(msg, Messages.translate("Send Key"), 1,
                        true);
                md.show();
                // Read after show() returns; the macro is sent only when OK was pressed.
                final boolean ok = md.okPressed;
                md.dispose();
                md = null;
                if (!ok) {
                    return;
                }
            }

            // Holds codes that are pressed but not yet released. For example, codes 1d 2a f3 10
            // press 1d and 2a, release 2a, and press 10; the final releaseAll then releases 10 and
            // then 1d.
            final Stack keyStack = new Stack();

            for (int i = 0; i < keySequence.size(); i++) {
                final Short code = (Short) keySequence.elementAt(i);
                switch (code.shortValue()) {
                case DELAY:
                    try {
                        // Sleeps on the thread handling the click, between the key events around
                        // it; an interruption only cuts the pause short.
                        Thread.sleep(menu.keyDelay);
                    } catch (Exception se) {
                        // ignore
                    }
                    break;
                case RELEASE_LAST:
                    releaseLast(keyStack);
                    break;
                case RELEASE_ALL:
                    releaseAll(keyStack);
                    break;
                case NOP:
                    // ignore
                    break;
                default:
                    keyStack.push(code);
                    menu.keyHandler.internalPressed(code.shortValue(), KeyEventHandler.KEYBOARD);
                }
            }

            // send release for all keys not explicitly released
            releaseAll(keyStack);
        }

        /**
         * Pops until the stack is empty; the EmptyStackException ends the loop, so an empty stack
         * sends nothing.
         */
        private void releaseAll(Stack keyStack) {
            try {
                while (true) {
                    final Short keysym = (Short) keyStack.pop();
                    menu.keyHandler.released(keysym.shortValue(), KeyEventHandler.KEYBOARD);
                }
            } catch (EmptyStackException ignored) {
                return;
            }
        }

        /**
         * RELEASE_LAST with nothing pressed is ignored.
         */
        private void releaseLast(Stack keyStack) {
            try {
                final Short keysym = (Short) keyStack.pop();
                menu.keyHandler.released(keysym.shortValue(), KeyEventHandler.KEYBOARD);
            } catch (EmptyStackException ignored) {
            }
        }

        /**
         * Initialize fields
         * 
         * @exception ParseException
         *                Can't parse definition
         */
        private void parseDefinition(String labelArg, String macro, String hotkeyPrefix) throws ParseException {
             
            // A null or empty label rejects the whole entry.
            if ((labelArg == null) || (labelArg.length() == 0)) { throw new ParseException(labelArg, 0); }

            String label = labelArg.trim();
            confirmRequired = false;
            // A label such as "confirm Reboot" sets confirmRequired and becomes "Reboot"; with the
            // prefix "F1" it then reads "F1 (Reboot)".
            if (label.startsWith(CONFIRM_PREFIX)) {
                confirmRequired = true;
                label = label.substring(CONFIRM_PREFIX.length()).trim();
            }

            if (hotkeyPrefix != null && hotkeyPrefix.length() > 0) {
                setLabel(hotkeyPrefix + " (" + label + ")");
            } else {
                setLabel(label);
            }

            keySequence = new Vector();

            /*
             * parse the key sequence
             */
            final StringTokenizer st = new StringTokenizer(macro);
            while (st.hasMoreTokens()) {
                try {
                    // Tokens are whitespace-separated hex values cast to short, so "2a" becomes
                    // 42. Any non-hex token rejects the whole macro. A macro of only whitespace
                    // yields an empty sequence, which sends nothing.
                    final int code = Integer.parseInt(st.nextToken(), 16);

                    keySequence.addElement(new Short((short) code));
                } catch (NumberFormatException ex) {
                    throw new ParseException(macro, 0);
                }
            }
        }
    }
}

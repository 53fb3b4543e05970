package app.console;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import nn.pp.rckbd.KeyEventHandler;

/** HotkeyPanel is an AWT panel that holds a number of hotkey buttons. */
public class HotkeyPanel extends Panel {

    /** Debug flag. */
    public final static boolean DEBUG = false;

    /** Parent component; the ServerConsolePanelBase containing this component. */
    ServerConsolePanelBase console;

    /** A handler for synthesizing key events. */
    KeyEventHandler keyHandler;

    /** A PrintStream for logging. */
    PrintStream out;

    /** When set, macro hotkey buttons send nothing. */
    boolean locked;

    /**
     * The pause inserted for each delay code in a macro.
     * Has no effect if no delay code is present.
     */
    int delayMillis;

    /** the buttons */
    Vector buttons;

    /** The maximum width before we wrap. */
    private int maxWidth = 500;

    /** Whether or not the flow layout is wrapping. */
    private boolean wrapped = false;

    /**
     * Identifiers that do not map directly to existing keysyms,
     * but that are used internally for various special purposes:
     */
    final static int OP_NOOP       = 0xf0;  // a noop (temporarily disabled keysym)
    /**
     * These values may appear among the keysyms of a macro; actionPerformed treats them as
     * operations rather than key presses.
     */
    final static int OP_RELEASE_ALL= 0xf1;  // immediately release any depressed keys
    final static int OP_DELAY      = 0xf2;  // pause briefly between key events

    /** Constructor. Adds the hotkey buttons as children. */
    public HotkeyPanel(ServerConsolePanelBase console,
                       KeyEventHandler keyHandler,
                       String[] labels, String[] definitions,
                       String[] displayNames,
                       PrintStream out, boolean locked,
                       int delayMillis) {
        buttons=new Vector();
        
        this.console = console;
        this.out = out;
        this.locked = locked;
        this.keyHandler = keyHandler;
        this.delayMillis = delayMillis;

        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        int nhotkeys = labels.length;
        // When the lengths differ, the surplus entries of the longer array are dropped after the
        // warning.
        if (nhotkeys != definitions.length) {
            out.println(Messages.translate("Console: WARNING: hotkey definition mismatch, some buttons will be ignored"));
            nhotkeys = Math.min(labels.length, definitions.length);
        }

	// Only indices present in both arrays are used. An empty or null definition gives no button,
	// and a definition that fails to parse is logged and skipped, so the remaining buttons are
	// still built.
	for (int i = 0; i < nhotkeys; i++) {
	    try {
		if (definitions[i] == null || definitions[i].length() == 0)
		    continue;
		Button button;
		// Definitions starting with "kvm" switch ports. All others are parsed as hexadecimal
		// keysym macros, which also index displayNames by i.
		if (definitions[i].startsWith("kvm"))
		    button = new KvmHotkeyButton(this, labels[i], definitions[i]);
		else
		    button = new MacroHotkeyButton(this, labels[i], definitions[i],
		                                   i < displayNames.length ? displayNames[i] : null);
		add(button);
		buttons.addElement(button);
	    } catch (ParseException pe) {
		out.println(Messages.translate("Console: hotkey error:")+" " + pe);
	    }
	}
    }

    /**
     * Overrides Container.getPreferredSize() to wrap the buttons into
     * several rows once their total width exceeds maxWidth.
     */
    public Dimension getPreferredSize() {
      // assumes that all the components in this container have the same
      // height and that FlowLayout fills rows from top left to bottom right
      Component[] comps = getComponents();
      if (comps.length == 0) {
	return new Dimension(0,0);
      }
      // Row height comes from the first component only, so all rows are assumed equal.
      int itemHeight = comps[0].getPreferredSize().height;
      int currentRowWidth = 0;
      int prefWidth = 0;
      int prefHeight = 0;
      int numRows = 1;
      wrapped = false;
      for (int i = 0 ; i < comps.length ; i++) {
	int itemWidth = comps[i].getPreferredSize().width;
	currentRowWidth += itemWidth;
	// An item that would pass maxWidth starts a new row. Example: maxWidth 500 and widths 200,
	// 200, 200 give two rows, with the third item alone on the second.
	if (currentRowWidth > maxWidth) {
	  wrapped = true;
	  currentRowWidth = itemWidth;
	  numRows++;
	}
      }
      // Once wrapped, the width is maxWidth; otherwise it is the single row's total.
      if (wrapped) {
	prefWidth = maxWidth;
      } else {
	prefWidth = currentRowWidth;
      }
      // One extra pixel per row, e.g. 2 rows of height 24 give 50.
      prefHeight = numRows * (itemHeight+1);
      return new Dimension(prefWidth, prefHeight);
    }

    /** Sets the maximum width. */
    public void setMaxWidth(int width) {
      maxWidth = width;
      if (wrapped) {
	// only need this, as extra pixels should be drawn empty
	setSize(maxWidth, getSize().height);
      }
    }

    /** An override of Component.setEnabled() that enables/disables hotkeys. */
    public void setEnabled(boolean enabled) {
	// Only the buttons change; the panel's own enabled state is left alone because
	// super.setEnabled is not called.
	for (Enumeration e = buttons.elements(); e.hasMoreElements(); )
	    ((Button) e.nextElement()).setEnabled(enabled);
    }

    /**
     * Sets the locked flag. While it is set, macro hotkey buttons send
     * nothing.
     */
    public void setLocked(boolean locked) {
	this.locked = locked;
    }

    /**
     * KvmHotkeyButton is a button that sends a KVM hotkey on action.
     * For KVM hotkeys, definition specifies which port to switch to.
     */
    static class KvmHotkeyButton extends Button implements ActionListener {

	/** port to switch to */
	short keyCode;
	/** handle to parent panel */
	private final HotkeyPanel panel;

	/**
	 * The definition must be "kvm" followed by a decimal port within short range. A missing token
	 * or bad number becomes a ParseException at offset 0.
	 */
	public KvmHotkeyButton(HotkeyPanel panel, String label, String definition)
	  throws ParseException {
	    super(label);
	    this.panel = panel;
	    StringTokenizer st = new StringTokenizer(definition);
	    try {
		st.nextToken(); // first token is "kvm"
		keyCode = Short.parseShort(st.nextToken(), 10);
	    } catch (Exception e) {
		throw new ParseException(definition, 0);
	    }
	    addActionListener(this);
	}

	public void actionPerformed(ActionEvent event) {
	    panel.console.visit((Component)event.getSource());
	    panel.console.remoteView.switchPort(keyCode);
	}

    }

    /**
     * MacroHotkeyButton is a button that sends a sequence of keysyms on
     * action, pressing them one after another and releasing them at the
     * end. Nothing is sent while the panel is locked.
     */
    static class MacroHotkeyButton extends Button implements ActionListener {

	/** token that signifies a confirmation is required */
	private static final String CONFIRM_PREFIX = "confirm";
	/** indicates if confirmation is required */
	private boolean confirmRequired;
	/** array of keysyms */
	private Vector sequence;
	/** handle to parent panel */
	private final HotkeyPanel panel;

	public MacroHotkeyButton(HotkeyPanel panel, String label, String definition,
				 String displayName)
	  throws ParseException {
	    super();
	    this.panel = panel;
	    parseDefinition(label, definition, displayName);
	    addActionListener(this);
	}

	public void actionPerformed(ActionEvent event) {
	    panel.console.visit((Component)event.getSource());
	    // visit() runs even while locked; the lock returns before any confirmation is shown.
	    if (panel.locked) return;
	    if (confirmRequired) {
		MessageDialog d = new MessageDialog(
		    MessageFormat.format(Messages.translate("Do you really want to send \"{0}\"?"),
			new Object[] {
			    getLabel()
			}
		    ),
		    Messages.translate("Confirmation"), 1, true
		);
		d.show();
		boolean result = d.okPressed;
		d.dispose();
		d = null;
		// Sends only when okPressed is true after show() returns.
		if (!result)
		    return;
	    }
	    // Keys are pushed as they are pressed and released in reverse order, at OP_RELEASE_ALL and
	    // at the end. For example, keys A B C are pressed A, B, C and released C, B, A.
	    Stack pressed = new Stack();
	    for (int i = 0; i < sequence.size(); i++) {
		int k = ((Short) sequence.elementAt(i)).intValue();
		switch (k) {
		case OP_NOOP:
		    break;
		case OP_RELEASE_ALL:
		    releaseAll(pressed);
		    break;
		case OP_DELAY:
		    // This blocks the thread running the action, the AWT event thread for button clicks.
		    // An interruption ends the pause early and the sequence goes on.
		    try { Thread.sleep(panel.delayMillis); }
		    catch (Exception e) { /* ignore */ }
		    break;
		default:
		    // Any other value, including a negative short, is pressed as a keysym.
		    pressed.push(new Short((short) k));
		    panel.keyHandler.internalPressed((short) k, KeyEventHandler.KEYBOARD);
		}
	    }
	    releaseAll(pressed);
	}

	/**
	 * Pops until EmptyStackException ends the loop, so the stack is always empty afterwards.
	 */
	private void releaseAll(Stack pressed) {
	    try {
		while (true) {
		    Short k = (Short) pressed.pop();
		    panel.keyHandler.released(k.shortValue(), KeyEventHandler.KEYBOARD);
		}
	    } catch (EmptyStackException ese) { /* ignore */ }
	}

	/** Parses the definition string, setting various members. */
	private void parseDefinition(String label, String definition,
				     String displayName)
	  throws ParseException {
	    // A null or empty label rejects the whole button.
	    if (label == null || label.length() == 0) {
		// pathological case
	        throw new ParseException(label,0);
	    }
	    label = label.trim();
	    confirmRequired = false;
	    // The "confirm" prefix is stripped from the shown label. It still sets confirmRequired
	    // when displayName replaces the label.
	    if (label.startsWith(CONFIRM_PREFIX)) {
		confirmRequired = true;
		label = label.substring(CONFIRM_PREFIX.length()).trim();
	    }
	    if (displayName != null && displayName.length() > 0) {
		setLabel(displayName);
	    } else {
	        setLabel(label);
	    }
	    sequence = new Vector();
	    StringTokenizer st = new StringTokenizer(definition);
	    while (st.hasMoreTokens()) {
		try {
		    // Tokens are whitespace-separated hexadecimal numbers, and the cast keeps the low 16
		    // bits. For example, "ffe3 63 f2" gives 0xffe3, 0x63, then a delay. A whitespace-only
		    // definition gives an empty sequence that sends nothing.
		    int k = Integer.parseInt(st.nextToken(), 16);
		    sequence.addElement(new Short((short) k));
		} catch (NumberFormatException nfe) {
		    throw new ParseException(definition, 0);
		}
	    }
	}

    }
}

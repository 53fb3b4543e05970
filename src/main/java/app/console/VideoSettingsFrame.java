/*
 * A video-settings dialog that shows sliders and mode buttons and sends each change to the server
 * over an RfbProtocol connection. getDialog builds the AWT Dialog on its first call, adding one
 * SettingControl per setting and four ModeButtons, and fills them through showSettings from the
 * connection's geometry. Slider moves go through sendEvent and button clicks through
 * ButtonClickListener, each as a code byte plus a short value. setVisible places the dialog, tells
 * the server when it opens and closes, and disposes it on hide. setConnection must run before
 * getDialog for the initial values and server notices to happen.
 */
package app.console;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

public class VideoSettingsFrame extends Frame {
  /**
   * Starts as the component given to the constructor; getDialog replaces it with its nearest
   * enclosing Frame, so setVisible later uses that Frame's position and size.
   */
  Component parent;
  PrintStream output;
  /**
   * When true, ButtonClickListener ignores button clicks.
   */
  boolean readOnly;
  boolean logErrors = false;

  /**
   * Created on the first getDialog call and kept after dispose, so a later getDialog returns the
   * same dialog with its components.
   */
  Dialog dialog; 
  GridBagLayout layout;
  RfbProtocol connection;

  /**
   * Compared with each control's minimum permission; for example, permission 1 enables save, undo
   * and the 0x1 sliders, but leaves the reset buttons and the clock and phase sliders disabled.
   */
  int permission;
  boolean extended;

  String name;
  /**
   * Holds SettingControl entries, which findSlider searches in order.
   */
  Vector sliders;

  ModeButton saveButton;
  ModeButton undoButton;
  ModeButton resetModeButton;
  ModeButton resetAllButton;
  ButtonClickListener clickListener = new ButtonClickListener();
  Label infoLabel;

  /**
   * Codes 0 to 7 identify sliders and 8 to 11 the buttons; each is sent as the first argument of
   * sendCommand.
   */
  static final byte BRIGHTNESS        = 0;
  static final byte CONTRAST_RED      = 1;
  static final byte CONTRAST_GREEN    = 2;
  static final byte CONTRAST_BLUE     = 3;
  static final byte CLOCK             = 4;
  static final byte PHASE             = 5;
  static final byte HORIZONTAL_OFFSET = 6;
  static final byte VERTICAL_OFFSET   = 7;
  static final byte RESET_ALL         = 8;
  static final byte RESET_MODE        = 9;
  static final byte SAVE              = 10;
  static final byte UNDO              = 11;
  static final byte AUTO_ADJUST       = 12;

  public VideoSettingsFrame (Component parent,
			     String name,
			     PrintStream output,
			     boolean logErrors,
			     boolean readOnly,
			     int permission,
			     boolean extended)
  {
    this.parent = parent;
    this.output = output;
    this.logErrors = logErrors;
    this.readOnly = readOnly;
    this.permission = permission;
    this.name = name;
    this.extended = extended;
    dialog = null;
  }
    
  public void setVisible(boolean show)
  {
    // getDialog runs first, so the dialog exists and parent already points to the enclosing Frame
    // when the position is computed.
    Window d = getDialog();
    
    // Showing a dialog that is already visible skips placement and the open notice; hiding always
    // sends the close notice.
    if (show && !d.isShowing()) {
      // displace dialog to the lower right corner of the parent
      Point ploc = parent.getLocationOnScreen();
      Dimension psize = parent.getSize();
      Dimension dsize = d.getSize();
      // Example: an 800x600 parent and a 300x200 dialog shift the dialog origin by (500, 400), so
      // the bottom-right corners of both line up.
      ploc.translate(psize.width - dsize.width,
		     psize.height - dsize.height);
      d.setLocation(ploc);
      // tell the server the dialog opens
      if (connection != null) {
	try {
	  connection.writeByteCommand((byte) 0x1);
	}
	catch (IOException e) {
	  // A failed notice is only logged, and only with logErrors set; showing or hiding goes ahead
	  // anyway.
	  if (logErrors) output.println(Messages.translate("Could not send VideoSettings request"));
	}
      }
    }
    else if (!show) {
      // tell the server the dialog closes
      if (connection != null) {
	try {
	  connection.writeByteCommand((byte) 0x2);
	}
	catch (IOException e) {
	  if (logErrors) output.println(Messages.translate("Could not send VideoSettings request"));
	}
      }
    }   

    d.setVisible(show);
    // Disposing releases the native window while the dialog field keeps the object for reuse.
    if (!show) d.dispose();
  }

  public void closeDialog()
  {
    if (dialog != null) {
      dialog.setVisible(false);
      dialog.dispose();
    }
  }

  public Window getDialog()
  {
    if (dialog == null) {
     
      // Walks up the container chain until a Frame is found, because Dialog is given a Frame owner
      // here; if there is no Frame ancestor, parent ends up null.
      while ( !(parent instanceof Frame) && (null != (parent = parent.getParent())))
	{}
      // The dialog must exist before the sliders are built, because each SettingControl adds its
      // components to owner.dialog.
      dialog = new Dialog((Frame) parent);

      layout = new GridBagLayout();
      sliders = new Vector();
      // Rows 0-3 and 5-6 exist only in extended mode, and row 4 stays empty. The last argument is
      // the minimum permission that enables the slider.
      if (extended) {
	sliders.addElement(new SettingControl(Messages.translate("Brightness"),
					      BRIGHTNESS,
					      0, 127, 1, 1, this, layout, 0, 0x1));
	sliders.addElement(new SettingControl(Messages.translate("Contrast Red"),
					      CONTRAST_RED,
					      0, 255, 1, 1, this, layout, 1, 0x1));
	sliders.addElement(new SettingControl(Messages.translate("Contrast Green"),
					      CONTRAST_GREEN,
					      0, 255, 1, 1, this, layout, 2, 0x1));
	sliders.addElement(new SettingControl(Messages.translate("Contrast Blue"),
					      CONTRAST_BLUE,
					      0, 255, 1, 1, this, layout, 3, 0x1));
	// Clock moves by 2 per unit increment; showSettings later narrows its range to the reported
	// clock plus or minus 50.
	sliders.addElement(new SettingControl(Messages.translate("Clock"),
					      CLOCK,
					      0, 4320, 2, 1, this, layout, 5, 0x2));
	sliders.addElement(new SettingControl(Messages.translate("Phase"),
					      PHASE,
					      0, 31, 1, 1, this, layout, 6, 0x2));
      }
      sliders.addElement(new SettingControl(Messages.translate("Horizontal Offset"),
					    HORIZONTAL_OFFSET,
					    0, 512, 1, 1, this, layout, 7, 0x1));
      sliders.addElement(new SettingControl(Messages.translate("Vertical Offset"),
					    VERTICAL_OFFSET,
					    0, 128, 1, 1, this, layout, 8, 0x1));

      // The last number is the minimum permission for the button to be enabled. The reset buttons
      // also carry a confirmation text.
      saveButton = new ModeButton(Messages.translate("Save Changes"), SAVE, this, 0x1);
      undoButton = new ModeButton(Messages.translate("Undo Changes"), UNDO, this, 0x1);
      resetAllButton = new ModeButton(Messages.translate("Reset All Modes"),
				     RESET_ALL,
				     this, 0x2,
				     Messages.translate("Do you really want to reset all settings to their factory setting?")
				     );
      resetModeButton = new ModeButton(Messages.translate("Reset this Mode"),
				     RESET_MODE,
				     this, 0x2,
				     Messages.translate("Do you really want to reset this mode to its factory setting?")
				     );
      // add listeners
      saveButton    .addMouseListener(clickListener);
      undoButton    .addMouseListener(clickListener);
      resetAllButton.addMouseListener(clickListener);
      resetModeButton.addMouseListener(clickListener);

      // adjust layout and add components
      addToLayout(layout, resetModeButton, 1, 9, 1, 1, GridBagConstraints.BOTH, 10.0, 10.0, GridBagConstraints.EAST);
      addToLayout(layout, resetAllButton,  3, 9, 1, 1, GridBagConstraints.BOTH, 10.0, 10.0, GridBagConstraints.WEST);
      addToLayout(layout, saveButton,      0, 11,1, 1, GridBagConstraints.BOTH, 10.0, 10.0, GridBagConstraints.WEST);
      addToLayout(layout, undoButton,      4, 11,1, 1, GridBagConstraints.BOTH, 10.0, 10.0, GridBagConstraints.EAST);
      dialog.add(resetAllButton);
      dialog.add(resetModeButton);
      dialog.add(saveButton);
      dialog.add(undoButton);
      infoLabel = new Label("", Label.CENTER);
      addToLayout(layout, infoLabel, 1, 11, 3, 1, GridBagConstraints.BOTH, 10.0, 10.0, GridBagConstraints.EAST);
      dialog.add(infoLabel);
      // setLayout comes after all constraints are registered on the shared GridBagLayout, and pack
      // then sizes the dialog from them.
      dialog.setLayout(layout);
      dialog.setBackground(SystemColor.scrollbar);
      dialog.setTitle(Messages.translate("Video Settings"));
      dialog.pack();

      dialog.addWindowListener(new WindowAdapter() {
	  // Closing the window goes through setVisible(false), so the server gets the close notice and
	  // the dialog is disposed.
	  public void windowClosing(WindowEvent e) { setVisible(false); }
	});

      // Without a connection the sliders stay disabled and keep their placeholder text until
      // showSettings is called.
      if (connection != null) {
	showSettings(connection.geometry);
      }
    }
    return dialog;
  }
  
  public void setConnection(RfbProtocol c)
  {
    connection = c;
  }

  public void setReadOnly(boolean ro)
  {
    readOnly = ro;
  }

  /**
   * Does nothing until getDialog has built the dialog. Sliders not created in non-extended mode
   * make findSlider return null and are skipped. Each setValue also enables its slider when the
   * permission is high enough.
   */
  public void showSettings(StatsCounters settings)
  {
    if (dialog != null) {
      SettingControl sc;
      
      // brightness
      sc = findSlider(BRIGHTNESS);
      if (sc != null) sc.setValue(settings.brightness);

      // contrast red
      sc = findSlider(CONTRAST_RED);
      if (sc != null) sc.setValue(settings.contrastRed);

      // contrast green
      sc = findSlider(CONTRAST_GREEN);
      if (sc != null) sc.setValue(settings.contrastGreen);

      // contrast blue
      sc = findSlider(CONTRAST_BLUE);
      if (sc != null) sc.setValue(settings.contrastBlue);

      // clock
      sc = findSlider(CLOCK);
      if (sc != null) {
	// The range is set before the value so the scrollbar does not clamp the new value to the old
	// range; a clock of 1344 gives a range of 1294 to 1394.
	sc.setRange(settings.clock - 50, settings.clock + 50);
	sc.setValue(settings.clock);
      }

      // phase
      sc = findSlider(PHASE);
      if (sc != null) sc.setValue(settings.phase);

      // horizontal offset
      sc = findSlider(HORIZONTAL_OFFSET);
      if (sc != null) sc.setValue(settings.horizontalOffset);

      // vertical offset
      sc = findSlider(VERTICAL_OFFSET);
      if (sc != null) {
	// The vertical range follows the reported maximum; for example, a maxVerticalOffset of 40
	// allows 0 to 40.
	sc.setRange(0, settings.maxVerticalOffset);
	sc.setValue(settings.verticalOffset);
      }

      // mode string
      infoLabel.setText(MessageFormat.format(Messages.translate("{0}x{1} {2}Hz"),
					     new Integer(settings.horizontalResolution),
					     new Integer(settings.verticalResolution),
					     new Integer(settings.refreshRate)));
      infoLabel.setAlignment(Label.CENTER);
    }
  }

  /**
   * Used by the sliders; does nothing without a connection, and a failed send is only logged when
   * logErrors is set.
   */
  public void sendEvent(byte ev, short val)
  {
    if ( null != connection) {
      try {
	connection.sendCommand(ev, val);
      }
      catch (IOException e) {
	if (logErrors) output.println(Messages.translate("Could not send VideoSettings event")); 
      }
    }
  }

  /**
   * Returns the first slider whose code matches, or null when that setting was not created, as
   * happens in non-extended mode.
   */
  private SettingControl findSlider(int code)
  {
    Enumeration e = sliders.elements();
    SettingControl sc;
    while (e.hasMoreElements()) {
      sc = (SettingControl) e.nextElement();
      if (sc.getCode() == code) return sc;
    }
    return null;
  }

  /**
   * Only registers constraints on the layout; the caller still has to add the component to the
   * dialog.
   */
  private void addToLayout(GridBagLayout layout,
			   Component component,
			   int gridx,
			   int gridy,
			   int gridwidth,
			   int gridheight,
			   int fill,
			   double weightx,
			   double weighty,
			   int anchor)
  {
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = gridx;
    c.gridy = gridy;
    c.gridwidth = gridwidth;
    c.gridheight = gridheight;
    c.fill = fill;
    c.weightx = weightx;
    c.weighty = weighty;
    c.anchor = anchor;
    layout.setConstraints(component, c);
  }

  /**
   * A button that carries a command code and a minimum permission; a non-null confirmation text
   * makes ButtonClickListener ask before sending.
   */
  class ModeButton extends Button 
  {
    private String confirmMessage = null;
    private byte code;
    private VideoSettingsFrame parent;
    private int minPermission;

    public ModeButton(String label,
		      byte code,
		      VideoSettingsFrame parent,
		      int minPermission)
    {
      super(label);
      this.confirmMessage = null;
      this.code = code;
      this.parent = parent;
      this.minPermission = minPermission;
      // parent must be assigned before this call, because updateEnabled reads parent.permission.
      updateEnabled();
    }

    public ModeButton(String label,
		      byte code,
		      VideoSettingsFrame parent,
		      int minPermission,
		      String confirmMessage)
    {
      super(label);
      this.confirmMessage = null;
      this.code = code;
      this.parent = parent;
      this.confirmMessage = confirmMessage;
      this.minPermission = minPermission;
      updateEnabled();
    }
    
    /**
     * Evaluated once, in the constructor; later changes to permission leave the button state as
     * it was.
     */
    private void updateEnabled() 
    {
      if (parent.permission < minPermission) {
	setEnabled(false);
      }
      else {
	setEnabled(true);
      }
    }

    public byte getCode()
    {
      return code;
    }

    public String getConfirmMessage() {
      return confirmMessage;
    }
    
  }

  /**
   * One slider row, made of a name label, a scrollbar and a value label, which reports user
   * changes to the server under its code.
   */
  class SettingControl implements AdjustmentListener
  {
    private RangeScrollbar slider;
    private Label nameLabel;
    private ValueLabel valueLabel;
    private byte code;
    private VideoSettingsFrame owner;
    private int minPermission;
      
    public SettingControl(String labelName,
			  byte code,
			  int min,
			  int max,
			  int unitIncr,
			  int blockIncr,
			  VideoSettingsFrame owner,
			  GridBagLayout layout,
			  int rowIdx,
			  int minPermission)
    {
      this.code = code;
      this.owner = owner;
      this.minPermission = minPermission;

      nameLabel = new Label(labelName, Label.CENTER);
      valueLabel = new ValueLabel(Messages.translate("n/a"), Label.CENTER);

      // The visible amount of 10 is offset by setting the maximum to max + 10, since AWT limits
      // the value to maximum minus visible; brightness 0..127 gets a maximum of 137 and still
      // reaches 127.
      slider = new RangeScrollbar(Scrollbar.HORIZONTAL, 0, 10, min, max + 10);
      slider.addAdjustmentListener(this);

      // Stays disabled until the first setValue, and even then only if permission reaches
      // minPermission.
      slider.setEnabled(false);
      slider.setUnitIncrement(unitIncr);

      addToLayout(layout, nameLabel, 0, rowIdx, 1, 1, GridBagConstraints.BOTH, 0.0, 0.0, GridBagConstraints.WEST);
      addToLayout(layout, slider, 1, rowIdx, 3, 1, GridBagConstraints.HORIZONTAL, 10.0, 10.0, GridBagConstraints.CENTER);
      addToLayout(layout, valueLabel, 4, rowIdx, 1, 1, GridBagConstraints.BOTH, 0.0, 0.0, GridBagConstraints.EAST);

      // Adds to the owner's dialog, so getDialog must have created it first.
      owner.dialog.add(nameLabel);
      owner.dialog.add(slider);
      owner.dialog.add(valueLabel);
    }
    
    public void adjustmentValueChanged(AdjustmentEvent e)
    {
      // Cast to short for sending; the largest slider values, such as a clock near 4320, fit in a
      // short.
      short val = (short) e.getValue();
      sendEvent(code, val);
      valueLabel.setText(Integer.toString(val));
    }

    public void setValue(int val)
    {
      // AWT fires no AdjustmentEvent for a programmatic setValue, so loading server values does
      // not send them back.
      slider.setValue(val);
      valueLabel.setText(Integer.toString(val));
      if (owner.permission >= minPermission) {
	slider.setEnabled(true);
      }
    }

    public void setRange(int min, int max)
    {
      slider.setMinimum(min);
      // Uses the same +10 offset as the constructor, so max stays reachable.
      slider.setMaximum(max + 10);
    }

    public int getCode()
    {
      return code;
    }

    class ValueLabel extends Label 
    {
      public ValueLabel(String s, int alignment) 
      {
       	super(s, alignment);
      }
    }

    class RangeScrollbar extends Scrollbar
    {
      public RangeScrollbar(int orientation,
			    int value,
			    int visible,
			    int minimum,
			    int maximum)
      {
	super(orientation, value, visible, minimum, maximum);
      }
    }
  }
  
  class ButtonClickListener extends MouseAdapter
  {
    public void mouseClicked(MouseEvent e)
    {
      // The cast holds because this listener is registered only on ModeButtons.
      ModeButton b = (ModeButton) e.getSource();

      if (readOnly) return;

      if (b.getConfirmMessage() != null) {
	// get confirmation to continue
	MessageDialog md = new MessageDialog(b.getConfirmMessage(),
					     Messages.translate("Confirmation"),
					     1, true);
	// okPressed is read after show returns, so the dialog's answer must be set by then; a negative
	// answer stops the command.
	md.show();
	boolean result = md.okPressed;
	md.dispose();
	md = null;
	if (!result) return;
      }
      // send command
      if ( null != connection) {
	try {
	  // Buttons carry no value, so 0 is sent with the code.
	  connection.sendCommand(b.getCode(), (short) 0);
	}
	catch (IOException ex) {
	  if (logErrors) output.println(Messages.translate("Could not send VideoSettings event")); 
	}
      }
    }
  }
}

package app.console;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Mechanics for loading and swapping built-in cursors as well as
 * cursors from images listed in a config. file.
 */

public class CursorManager {

    String pixelName = Messages.translate("Pixel");

    String transparentName = Messages.translate("Transparent");

    String bigName = Messages.translate("Big");

    String defaultName = Messages.translate("Default");

    String crosshairName = Messages.translate("Crosshair");

    private Dimension maxSize;

    /**
     * Stays 0 unless the toolkit reports support; 0 means no custom cursors.
     */
    private Integer maxColors;

    /**
     * Direct map of name to cursor entry.
     */
    private Hashtable cursors;

    private int count;

    /**
     * List of cursor entries (filled from cursors values).
     */
    private Vector order;

    /**
     * Currently selected cursor entry.
     */
    private CursorEntry current;

    /**
     * Registers the built-in cursors, optionally the custom ones, and
     * selects the current cursor.
     * 
     * @param cursorName
     *            Current cursor name.
     */
    public CursorManager(String cursorName) {
        // The table must exist before built-ins or custom cursors are added.
        this.cursors = new Hashtable();
        this.maxColors = new Integer(0);
        addBuiltinCursors();
        if (Config.getInstance().useCustomCursors()) {
            loadCustomCursors();
        }

        // An unknown or null name falls back to the default cursor, kept under its translated name.
        this.current = getCursor(cursorName);
        if (current == null) {
            current = getCursor(defaultName);
        }
    }

    /*
     * Getters.
     */

    /**
     * Returns all cursor entries.
     */
    public Object[] getCursorNames() {
        // Rebuilt on every call from Hashtable order, which is unspecified, so the array order is
        // not stable. Elements are CursorEntry objects.
        this.order = new Vector();
        for (Enumeration e = cursors.elements(); e.hasMoreElements();) {
            this.order.addElement(e.nextElement());
        }
        return toArray(this.order);
    }

    /**
     * Returns respective entry.
     * 
     * @param name Cursor name.
     * @return Cursor specific entry or null.
     */
    public CursorEntry getCursor(String name) {
        // Guards against Hashtable.get, which throws on a null key.
        if (name == null)
            return null;
        else
            return (CursorEntry) cursors.get(name);
    }

    /**
     * Returns current respective entry.
     * 
     * @return Cursor specific entry.
     */
    public CursorEntry getCurrent() {
        return this.current;
    }

    /*
     * Setters.
     */

    /**
     * Sets current cursor entry.
     * 
     * @param cursorEntry Cursor entry.
     */
    public void setCurrent(CursorEntry cursorEntry) {
        // Not checked against the table; null is accepted.
        current = cursorEntry;
    }

    /*
     * Specifies only Default & Crosshair built-in cursors.
     */

    private void addBuiltinCursors() {
        // Find default cursor.
        java.awt.Cursor cur = new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR);
        // The entry keeps the untranslated name, while the table key is the translated one.
        // getCursor needs the translated name.
        CursorEntry entry = new CursorEntry("Default", cur);
        entry.cursor = cur;
        cursors.put(Messages.translate("Default"), entry);
        // Add standard crosshair cursor.
        cur = new java.awt.Cursor(java.awt.Cursor.CROSSHAIR_CURSOR);
        entry = new CursorEntry("Crosshair", cur);
        entry.cursor = cur;
        cursors.put(Messages.translate("Crosshair"), entry);
    }

    /**
     * Specifies cursors listed in a config file. In case of failure other
     * cursors (including built-in) remain available to the console.
     */
    private void loadCustomCursors() {
        Method method = null;
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        try {
            // If this lookup fails, method stays null, and the invoke below throws, which is
            // caught and ends loading.
            method = Class.forName("java.awt.Toolkit").getMethod("getMaximumCursorColors", null);
        } catch (Exception cnf) {
            cnf.printStackTrace();
        }
        try {
            this.maxColors = (Integer) method.invoke(toolkit, null);
            // no custom cursor support
            if (this.maxColors.intValue() == 0) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Class[] param = new Class[3];
        Object[] args = new Object[3];
        param[0] = Image.class;
        // Toolkit.createCustomCursor(Image cursor, Point hotSpot, String name)
        param[1] = Point.class;
        param[2] = String.class;
        try {
            method = Class.forName("java.awt.Toolkit").getMethod("createCustomCursor", param);
        } catch (Exception nsm) {
            nsm.printStackTrace();
            return;
        }
        BufferedReader reader = null;
        try {
            // If the resource is missing, building the reader fails and loading ends here.
            InputStream in = getClass().getClassLoader().getResourceAsStream("nn/pp/rc/cursors.txt");
            reader = new BufferedReader(new InputStreamReader(in));
        } catch (Exception fnf) {
            fnf.printStackTrace();
            return;
        }
        // Expecting 1 cursor per line in file
        try {
            String line = null;
            // Each line must be exactly "name image x y" split by spaces, e.g. "Pointer arrow.png
            // 0 0" gives image nn/pp/rc/arrow.png with hotspot (0,0). Other lines are skipped.
            while ((line = reader.readLine()) != null) {
                StringTokenizer stk = new StringTokenizer(line, " ");
                if (stk.countTokens() != 4) {
                    continue; // must exactly match. if not - just ignore the
                    // line
                }
                String cursorName = stk.nextToken();
                String imageName = stk.nextToken();
                // A non-numeric coordinate stops all remaining lines, but cursors already added
                // stay.
                Integer x = new Integer(stk.nextToken());
                Integer y = new Integer(stk.nextToken());
                final URL iconSrc = getClass().getClassLoader().getResource("nn/pp/rc/" + imageName);
                args[0] = toolkit.getImage(iconSrc); // image
                args[1] = new Point(x.intValue(), y.intValue()); // hot spot
                args[2] = cursorName;
                java.awt.Cursor cur = (java.awt.Cursor) method.invoke(toolkit, args);
                CursorEntry cursor = new CursorEntry(cursorName, cur);
                cursor.cursor = cur;
                // A repeated name replaces the earlier entry, including a built-in with the same
                // key.
                cursors.put(cursorName, cursor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Converts Vector to Object[].
     * 
     * @param vector
     *            Vector of Objects.
     * @return Array of Objects.
     */
    private Object[] toArray(Vector vector) {
        Object[] result = new Object[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            result[i] = vector.elementAt(i);
        }
        return result;
    }

    /*
     * Swaps two vector elements.
     */
    private static void swap(Vector list, int i1, int i2) {
        Object temp = list.elementAt(i1);
        list.setElementAt(list.elementAt(i2), i1);
        list.setElementAt(temp, i2);
    }

}

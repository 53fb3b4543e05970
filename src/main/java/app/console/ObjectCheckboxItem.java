/*
 * AWT checkbox menu item that carries an arbitrary value object alongside its label and checked
 * state.
 */
package app.console;

import java.awt.CheckboxMenuItem;

class ObjectCheckboxItem extends CheckboxMenuItem {

    public Object value;

    public ObjectCheckboxItem(String label, Object value, boolean checked) {
        super(label, checked);
        this.value = value;
    }

}

/*
 * Callback base whose visit method handles one AWT Component at a time.
 */
package app.console;

import java.awt.Component;

abstract class ComponentAction {
    abstract protected void visit(Component c);

}

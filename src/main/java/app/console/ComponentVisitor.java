/*
 * Callback interface whose single method receives an AWT Component to act on.
 */
package app.console;

import java.awt.Component;

public interface ComponentVisitor {

    public abstract void visit(Component component);
}

/*
 * Moves keyboard focus to each component it visits, within its window.
 */
package app.console;

import java.awt.Component;

class FocusRequester extends ComponentAction {
  public void visit(Component component) {
    component.requestFocusInWindow();
  }
}

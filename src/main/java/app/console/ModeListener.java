/*
 * Callback told whether the console connection is currently up.
 */
package app.console;

public interface ModeListener {
  public void setConnected(boolean connected);
}

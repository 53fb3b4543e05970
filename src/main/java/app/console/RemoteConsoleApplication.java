package app.console;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.text.MessageFormat;

/**
 * Standalone host: parameters come from command-line arguments instead of applet tags, and a
 * missing required parameter throws.
 */
public class RemoteConsoleApplication implements AppletHost {

  protected AppletPanel remoteConsole;

  public void parameterError(String mesg) throws Exception {
    throw new Exception(mesg);
  }

  /**
   * @return host for connecting to remote host
   */
  public String getRemoteHost() throws Exception {
    return readParameter("HOST",true);
  }

  /**
   * @return port on remote system for connecting to remote host
   */
  public int getRemotePort() {
    int port = -1;
    try {
      // A missing or non-numeric PORT gives -1 instead of an exception.
      port = Integer.parseInt(readParameter("PORT",true));
    } catch (Exception e) {
    }
    return port;
  }

  /**
   * Does nothing in the application setup
   */
  public void closeWindow() {
    return;
  }
  
  /* look up the value for parameter NAME. If REQUIRED, throw
   * an Exception through parameterError if NAME isn't found.
   */
  public String readParameter(String name, boolean required)
    throws Exception
  {
    // Matching ignores case. An argument matches when it equals "-NAME" or starts with "/NAME",
    // and its value is the next argument. Only the first match counts, and a match in last
    // position gives null.
    name = name.toUpperCase();
    String param = null;
    for(int i=0;i<args.length;i++) {
      String arg = args[i].toUpperCase();
      if (arg.startsWith("/"+name) || arg.equals("-"+name)) {
        if ((i+1) < args.length) {
          param = args[i+1];
        }
        break;
      }
    }

    /* fatal error if required and no value given */
    if (param == null && required) {
      parameterError(MessageFormat.format(Messages.translate("Required parameter \"{0}\" not found"), new String[]{name}));
    }

    return param;
  }

  public String[] readArrayParameter(String prefix, boolean required)
    throws Exception
  {
    int count = 0;
    while(null != readParameter(prefix+count,false)) {
      count++;
    }
    // Same rule as the applet: stop at the first gap, and add one null slot if required.
    if (required) count++;

    String[] result = new String[count];
    for(int i=0;i<count;i++) {
      result[i] = readParameter(prefix+i,false);
    }
    return result;
  }

  private String[] args;

  public RemoteConsoleApplication(String[] args) {
    this.args = args;
  }

  public Panel getRemoteConsole() {
    if (remoteConsole == null) {
      // Created once and reused. There is no applet to pass as mode listener.
      remoteConsole = new AppletPanel(this, null);
    }
    return remoteConsole;
  }

	public void runRemoteConsole(boolean inFrame) throws Exception {
		if (remoteConsole != null) {
			// Does nothing until getRemoteConsole has created the panel, which is why main adds
			// the panel to the frame first.
			remoteConsole.startAppletWithContext(inFrame, null, null);
		}
	}

  public static void main(String[] args) {
    RemoteConsoleApplication app = new RemoteConsoleApplication(args);
    try {
      new EventFrame().add(app.getRemoteConsole(), BorderLayout.CENTER);

      app.runRemoteConsole(true);
    } catch (Exception exc) {
      exc.printStackTrace();
    }
  }
}

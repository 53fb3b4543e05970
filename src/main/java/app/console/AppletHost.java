package app.console;

/**
 * Implemented by host window/applet and passed to console window for parameter
 * reading and error handling.
 */
public interface AppletHost {
    /**
     * Returns host name or IP address of the remote server.
     */
    public String getRemoteHost() throws Exception;

    /**
     * Returns port number of the remote server.
     */
    public int getRemotePort();

    /**
     * Reads mandatory or non-mandatory parameter.
     * 
     * @param name
     *            Parameter name.
     * @param mandatory
     *            Specifies whether the value is mandatory.
     * @return Parameter value String (possibly null).
     * @exception Exception
     *                Parameter could not be read.
     */
    public String readParameter(String name, boolean mandatory) throws Exception;

    /**
     * Reads mandatory or non-mandatory parameter array.
     * 
     * @param name
     *            Parameter name.
     * @param mandatory
     *            Specifies whether the value is mandatory.
     * @return Parameter value String array (possibly null).
     * @exception Exception
     *                Parameter could not be read.
     */
    public String[] readArrayParameter(String name, boolean mandatory) throws Exception;

    /**
     * Reports a parameter error.
     * 
     * @param message
     *            Error message to be displayed.
     * @exception Exception
     */
    public void parameterError(String message) throws Exception;

    /**
     * Called when window is closing.
     */
    public void closeWindow();
}

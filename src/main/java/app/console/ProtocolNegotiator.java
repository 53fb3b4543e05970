package app.console;

import java.io.PrintStream;

class ProtocolNegotiator {
    /**
     * Reads the remote protocol version and selects & creates the appropriate
     * protocol handling object. If the protocol version is stored in the profile
     * string, then that wins.
     */
    public static ConsoleSession negotiate(ConnectionSettings settings, PrintStream out)   {
        try {
            // might have the version string from the profile:

            if (settings.protocolVersion != null) {
                // got it here, so construct the appropriate protocol and stop
                System.out.println("Have protocol version from profile: " + settings.protocolVersion);

                // Expects "MM.mm", e.g. "03.08" selects RFBHandler_03_08. A shorter string throws,
                // and the method returns null.
                String pMaj = settings.protocolVersion.substring(0, 2);
                String pMin = settings.protocolVersion.substring(3, 5);

                // Unlike the network path, no socket or server version is set on this handler.
                return (ConsoleSession) Class.forName("app.console.RFBHandler_" + pMaj + "_" + pMin).newInstance();
            }

            System.out.println("Reading protocol version from network.");

            // otherwise, read the version from the network

            RfbProtocol protocol = new ReadOnlyRfbProtocol(settings, out);
            protocol.start();

            // Pads to two digits: major 3 and minor 8 give "03" and "08". Values of 100 or more
            // give three digits.
            String pMaj = "" + protocol.serverMajor;
            if (protocol.serverMajor < 10)
                pMaj = "0" + pMaj;
            String pMin = "" + protocol.serverMinor;
            if (protocol.serverMinor < 10)
                pMin = "0" + pMin;

            ConsoleSession handler = (ConsoleSession) Class.forName("app.console.RFBHandler_" + pMaj + "_" + pMin)
                    .newInstance();
            handler.setServerVersion(protocol.serverMajor, protocol.serverMinor);
            handler.setSocket(protocol.socket);

            return handler;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

}

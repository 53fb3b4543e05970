package app.cyrovex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

import app.console.ConnectionManager;
import app.console.ConnectionSettings;
import app.console.Messages;
import app.console.RfbProtocol;

/**
 * Client side of one drive-redirection (MSP) connection. It connects like the
 * console, announces the drive and then serves the server's sector requests from the device.
 * All writes to the server are serialized: sendEject and sendInfo run on the timer thread,
 * the replies on the message thread.
 */
class MspProtocol extends ConnectionManager {
    static final String HELLO = "MSP 01.00\n";

    static final int MSG_INFO = 0x01;
    static final int MSG_EJECT = 0x02;
    static final int MSG_READ_REPLY = 0x03;
    static final int MSG_WRITE_REPLY = 0x04;
    static final int MSG_BYE = 0x05;

    static final int REQ_READ = 0x81;
    static final int REQ_WRITE = 0x82;
    static final int REQ_INFO = 0x83;
    static final int REQ_BYE = 0x85;

    static final int STATUS_OK = 0;
    static final int STATUS_ERROR = 1;

    /** Same value as RfbProtocol.errorProtocol. */
    static final int errorProtocol = 0x12;

    PrintStream log;
    CdDevice device;
    int modeFlag;
    boolean writeSupport = false;

    /** The sector size of the last INFO; READ replies and WRITE data are counted in it. */
    volatile int sectorSize = 0;

    volatile Socket socket;
    DataInputStream input;
    DataOutputStream output;

    /** Set by disconnect, so that the loop reports a local close as such. */
    volatile boolean closed = false;

    MspProtocol (ConnectionSettings context, PrintStream log, CdDevice device, int modeFlag) {
        super (context, log, "MSP");
        this.log = log;
        this.device = device;
        this.modeFlag = modeFlag;
    }

    /**
     * Connects, exchanges the hello, authenticates and sends the drive info. On failure the
     * connection is closed and the exception carries a readable message.
     */
    void start (boolean writeSupport) throws IOException {
        this.writeSupport = writeSupport;
        closed = false;
        Socket s = openConnection ();
        synchronized (this) {
            socket = s;
            input = new DataInputStream (new BufferedInputStream (s.getInputStream ()));
            output = new DataOutputStream (new BufferedOutputStream (s.getOutputStream (), 64 * 1024));
        }
        try {
            // read timeout of 20s while the connection is being set up, as for the console
            s.setSoTimeout (20000);
            synchronized (this) {
                output.write (HELLO.getBytes ("ISO-8859-1"));
                output.flush ();
            }
            byte [] hello = new byte [HELLO.length ()];
            input.readFully (hello);
            if (!new String (hello, "ISO-8859-1").equals (HELLO)) {
                throw new IOException (RfbProtocol.describeFailure (errorProtocol) + ": "
                                       + Messages.translate ("unexpected drive redirection hello"));
            }
            synchronized (this) {
                output.writeUTF (authToken ());
                output.flush ();
            }
            int result = input.readUnsignedByte ();
            if (result != 0) {
                String text = RfbProtocol.describeFailure (result);
                if (text.length () == 0) {
                    text = Messages.translate ("authentication failed") + " (" + result + ")";
                }
                throw new IOException (text);
            }
            sendInfo ();
            s.setSoTimeout (0);
        } catch (IOException e) {
            disconnect (false);
            if (e instanceof EOFException) {
                throw new IOException (Messages.translate ("Drive redirection connection closed by the server."));
            }
            throw e;
        }
    }

    /**
     * sessionId, else connectionSession, else username:password.
     */
    private String authToken () {
        if (options.sessionId != null && options.sessionId.length () > 0) {
            return options.sessionId;
        }
        if (options.connectionSession != null && options.connectionSession.length () > 0) {
            return options.connectionSession;
        }
        return (options.username != null ? options.username : "") + ":"
            + (options.password != null ? options.password : "");
    }

    /**
     * Serves the server's requests until the connection ends. It never returns normally: a
     * server BYE, the end of the stream, a closed socket or a protocol error all end it with an
     * IOException.
     */
    void processMessages () throws IOException {
        DataInputStream in = input;
        if (in == null || closed) {
            throw new IOException (Messages.translate ("Drive redirection is not connected."));
        }
        while (true) {
            int type;
            try {
                type = in.readUnsignedByte ();
            } catch (IOException e) {
                throw readFailure (e);
            }
            switch (type) {
            case REQ_READ:
                serveRead (in);
                break;
            case REQ_WRITE:
                serveWrite (in);
                break;
            case REQ_INFO:
                int [] info;
                try {
                    info = queryInfo ();
                } catch (IOException e) {
                    log.println (e.getMessage ());
                    break;
                }
                writeInfo (info);
                break;
            case REQ_BYE:
                throw new IOException (Messages.translate ("Drive redirection closed by the remote side."));
            default:
                throw new IOException (RfbProtocol.describeFailure (errorProtocol) + ": "
                                       + Messages.translate ("unknown drive redirection message") + " 0x"
                                       + Integer.toHexString (type));
            }
        }
    }

    /**
     * Turns a failed read into a readable message.
     */
    private IOException readFailure (IOException e) {
        if (closed) {
            return new IOException (Messages.translate ("Drive redirection closed."));
        }
        if (e instanceof EOFException) {
            return new IOException (Messages.translate ("Drive redirection connection closed by the server."));
        }
        return e;
    }

    private void serveRead (DataInputStream in) throws IOException {
        long sectorNo;
        int count;
        try {
            sectorNo = in.readLong ();
            count = in.readInt ();
        } catch (IOException e) {
            throw readFailure (e);
        }
        byte [] data = new byte [count * sectorSize];
        try {
            device.readCDSectors (sectorNo, count, data);
        } catch (IOException e) {
            log.println (e.getMessage ());
            writeReadReply (STATUS_ERROR, null);
            return;
        }
        writeReadReply (STATUS_OK, data);
    }

    /**
     * The data must be read even when the write is refused.
     */
    private void serveWrite (DataInputStream in) throws IOException {
        long sectorNo;
        int count;
        byte [] data;
        try {
            sectorNo = in.readLong ();
            count = in.readInt ();
            data = new byte [count * sectorSize];
            in.readFully (data);
        } catch (IOException e) {
            throw readFailure (e);
        }
        if (!writeSupport) {
            log.println (Messages.translate ("Drive redirection: write refused, write support is off."));
            writeWriteReply (STATUS_ERROR);
            return;
        }
        try {
            device.writeCDSectors (sectorNo, count, data);
        } catch (IOException e) {
            log.println (e.getMessage ());
            writeWriteReply (STATUS_ERROR);
            return;
        }
        writeWriteReply (STATUS_OK);
    }

    /**
     * Drive type, flags, sector size and sector count, read from the device without holding
     * this object's lock.
     */
    private int [] queryInfo () throws IOException {
        int flags = (writeSupport ? 1 : 0) | (device.mediumChangeSupported () ? 2 : 0);
        return new int [] { device.getMSPDriveType (), flags, device.getSectorSize (), device.getSectorNo () };
    }

    private synchronized void writeInfo (int [] info) throws IOException {
        DataOutputStream out = checkOutput ();
        out.writeByte (MSG_INFO);
        out.writeByte (modeFlag);
        out.writeByte (info [0]);
        out.writeByte (info [1]);
        out.writeInt (info [2]);
        out.writeInt (info [3]);
        out.flush ();
        sectorSize = info [2];
    }

    private synchronized void writeReadReply (int status, byte [] data) throws IOException {
        DataOutputStream out = checkOutput ();
        out.writeByte (MSG_READ_REPLY);
        out.writeByte (status);
        if (data != null) {
            out.writeInt (data.length);
            out.write (data);
        } else {
            out.writeInt (0);
        }
        out.flush ();
    }

    private synchronized void writeWriteReply (int status) throws IOException {
        DataOutputStream out = checkOutput ();
        out.writeByte (MSG_WRITE_REPLY);
        out.writeByte (status);
        out.flush ();
    }

    private DataOutputStream checkOutput () throws IOException {
        if (output == null || closed) {
            throw new IOException (Messages.translate ("Drive redirection is not connected."));
        }
        return output;
    }

    /**
     * Sends the drive info again, after a new medium.
     */
    void sendInfo () throws IOException {
        writeInfo (queryInfo ());
    }

    /**
     * Tells the server that the medium is gone.
     */
    synchronized void sendEject () throws IOException {
        DataOutputStream out = checkOutput ();
        out.writeByte (MSG_EJECT);
        out.flush ();
    }

    /**
     * Closes the connection, after a BYE when notifyServer is set. Safe to call more than once,
     * and before start or after a failed start; errors are ignored. Closing the socket ends a
     * blocked processMessages.
     */
    void disconnect (boolean notifyServer) {
        Socket s = socket;
        if (s == null) {
            return;
        }
        // Set before the BYE, so that the server closing in answer reads as a local close.
        closed = true;
        socket = null;
        if (notifyServer) {
            try {
                synchronized (this) {
                    output.writeByte (MSG_BYE);
                    output.flush ();
                }
            } catch (IOException e) {
                // the connection is already gone
            }
        }
        try {
            s.close ();
        } catch (IOException e) {
            // just ignore this
        }
    }
}

// Stand-in for the KVM-over-IP device (its RFB console server, its MSP drive-redirection endpoint and
// the web server that serves the applet's files), which cannot be had here. Plain Java 17, JDK only.
//
// Run (single-file source launch, from the repository root):
//   java stubs/StandInKvmServer.java --port 5900 --user admin --password secret --session SID123
//   options, all optional (defaults shown): --port 5900  --version 01.00  --user admin  --password secret
//     --session SID123  --session-key KEY123 (login method 3 takes "SID123":"KEY123")
//     --size 640x480  --hextile (hextile instead of raw for level 0)
//     --files target/native (HTTP GET of a file serves it from this folder, e.g. the drive library)
//     --ssl-port 5901 --keystore stubs/standin.jks --storepass changeit  (SSL listener only with --ssl-port)
// Or compiled: javac -d /tmp/standin stubs/StandInKvmServer.java && java -cp /tmp/standin StandInKvmServer ...
// The keystore is never committed. If it is missing, the server makes it with the JDK's keytool, as
//   keytool -genkeypair -keyalg RSA -alias kvm -dname CN=localhost -keystore stubs/standin.jks
//           -storepass changeit -keypass changeit -validity 365
// Binds to 127.0.0.1 only; every port serves RFB, MSP and HTTP GET (dispatch by the first 10 bytes).
// Standard input: "msp read <sector> <count>", "msp write <sector> <text | 0xHEXBYTES>", "msp info",
// "msp bye" go to every MSP connection; any other line is sent as chat (0x85) to every RFB client.
// Every received message is printed as one line on standard output.

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Deflater;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Imitates the device with a generated test pattern in place of a captured host display: every
 * update renders colour bars, a grey ramp, two lines of text and a clock strip, so only the strip
 * changes over time. Keyboard, pointer and mouse-sync messages reach no host here; they are only
 * logged, and the latest one is drawn on the strip.
 */
public class StandInKvmServer {
    static final java.nio.charset.Charset ISO = StandardCharsets.ISO_8859_1;
    static final SecureRandom RANDOM = new SecureRandom();
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");

    static int port = 5900, sslPort = -1, width = 640, height = 480;
    static String version = "01.00", user = "admin", password = "secret", session = "SID123", sessionKey = "KEY123";
    static File files;
    static final String MSP_HELLO = "MSP 01.00\n";
    static String keystore = "stubs/standin.jks", storepass = "changeit";
    static boolean hextile;

    static final List<Rfb> rfbClients = new CopyOnWriteArrayList<>();
    static final List<Msp> mspClients = new CopyOnWriteArrayList<>();
    static final AtomicInteger connectionIds = new AtomicInteger();

    // video settings (0x98 order): brightness, contrast R/G/B, clock, phase, h/v offset, max v offset, w, h, refresh
    static final String[] VIDEO_NAMES = {"brightness", "contrast red", "contrast green", "contrast blue", "clock",
            "phase", "horizontal offset", "vertical offset", "reset all", "reset mode", "save", "undo", "auto adjust"};
    static int[] videoStart, video, videoSaved;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--hextile")) { hextile = true; continue; }
            if (a.equals("--help") || a.equals("-h")) usage(null);
            if (i + 1 >= args.length) usage("missing value for " + a);
            String v = args[++i];
            try {
                switch (a) {
                    case "--port" -> port = Integer.parseInt(v);
                    case "--ssl-port" -> sslPort = Integer.parseInt(v);
                    case "--version" -> version = v;
                    case "--user" -> user = v;
                    case "--password" -> password = v;
                    case "--session" -> session = v;
                    case "--session-key" -> sessionKey = v;
                    case "--files" -> files = new File(v);
                    case "--keystore" -> keystore = v;
                    case "--storepass" -> storepass = v;
                    case "--size" -> {
                        String[] p = v.toLowerCase().split("x");
                        width = Integer.parseInt(p[0]);
                        height = Integer.parseInt(p[1]);
                    }
                    default -> usage("unknown option " + a);
                }
            } catch (RuntimeException e) {
                usage("bad value '" + v + "' for " + a);
            }
        }
        if (!version.matches("\\d\\d\\.\\d\\d")) usage("--version must look like 01.00");
        if (width < 16 || height < 16 || width > 4096 || height > 4096) usage("--size must be 16x16 .. 4096x4096");
        videoStart = new int[] {64, 128, 128, 128, 1344, 15, 200, 30, 60, width, height, 60};
        video = videoStart.clone();
        videoSaved = videoStart.clone();

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        ServerSocket plain = new ServerSocket(port, 50, loopback);
        ServerSocket ssl = sslPort >= 0 ? openSsl(loopback) : null;
        log("Stand-in KVM listening on 127.0.0.1:" + plain.getLocalPort() + " (RFB+MSP+HTTP)");
        if (ssl != null) log("Stand-in KVM listening on 127.0.0.1:" + ssl.getLocalPort() + " (SSL, RFB+MSP+HTTP)");
        log("screen " + width + "x" + height + ", protocol " + version + ", user '" + user
                + "', session id '" + session + "'" + (hextile ? ", hextile for level 0" : ""));
        Thread stdin = new Thread(StandInKvmServer::stdinLoop, "stdin");
        stdin.setDaemon(true);
        stdin.start();
        if (ssl != null) new Thread(() -> acceptLoop(ssl, "ssl"), "accept-ssl").start();
        acceptLoop(plain, "plain");
    }

    static void usage(String error) {
        if (error != null) System.err.println("StandInKvmServer: " + error);
        System.err.println("usage: java stubs/StandInKvmServer.java [--port 5900] [--version 01.00] [--user admin"
                + " --password secret] [--session SID123] [--session-key KEY123] [--size 640x480] [--hextile]"
                + " [--files DIR]"
                + " [--ssl-port 5901 --keystore stubs/standin.jks --storepass changeit]");
        System.exit(error == null ? 0 : 2);
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    /** SSL listener from a JKS/PKCS12 keystore; a missing keystore is made with the JDK's keytool. */
    static ServerSocket openSsl(InetAddress loopback) throws Exception {
        File file = new File(keystore);
        if (!file.exists()) {
            if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-keyalg", "RSA", "-alias", "kvm",
                    "-dname", "CN=localhost", "-keystore", keystore, "-storepass", storepass,
                    "-keypass", storepass, "-validity", "365").redirectErrorStream(true).start();
            String output = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + output.trim());
            log("created keystore " + keystore + " (keytool, alias kvm, CN=localhost)");
        }
        KeyStore ks = KeyStore.getInstance(file, storepass.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, storepass.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context.getServerSocketFactory().createServerSocket(sslPort, 50, loopback);
    }

    static void acceptLoop(ServerSocket server, String kind) {
        while (true) {
            try {
                Socket s = server.accept();
                new Thread(() -> serve(s, kind), "connection").start();
            } catch (IOException e) {
                log("accept on " + server.getLocalPort() + " failed: " + e);
                return;
            }
        }
    }

    /** One thread per connection: dispatch on the first 10 bytes. */
    static void serve(Socket s, String kind) {
        int id = connectionIds.incrementAndGet();
        log("connection " + id + " from " + s.getInetAddress().getHostAddress() + ":" + s.getPort() + " (" + kind + ")");
        String end = "";
        try (s) {
            s.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            byte[] first = new byte[10];
            in.readFully(first);
            String head = new String(first, ISO);
            if (head.equals("e-RIC AUTH")) new Rfb(id, s, in).run();
            else if (head.equals(MSP_HELLO)) new Msp(id, s, in).run();
            else if (head.startsWith("GET ")) http(id, s, in, head);
            else log("connection " + id + ": unknown preamble '" + printable(first, first.length) + "', closing");
        } catch (EOFException e) {
            end = " by the client";
        } catch (IOException e) {
            end = ": " + e;
        }
        log("connection " + id + " closed" + end);
    }

    /** Login method 3's connection session: "<session id>":"<session key>". */
    static String connectionSession() {
        return '"' + session + "\":\"" + sessionKey + '"';
    }

    /** HTTP GET of a file, as the device's web server serves the applet's files: from --files, else 404. */
    @SuppressWarnings("deprecation")
    static void http(int id, Socket s, DataInputStream in, String head) throws IOException {
        String request = head + in.readLine();
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) { }
        String name = new File(request.split(" ")[1]).getName();
        File file = files == null ? null : new File(files, name);
        OutputStream out = s.getOutputStream();
        if (file != null && file.isFile()) {
            byte[] body = java.nio.file.Files.readAllBytes(file.toPath());
            log("http " + id + ": " + request + " -> 200, " + body.length + " bytes from " + file);
            out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(ISO));
            out.write(body);
        } else {
            log("http " + id + ": " + request + " -> 404");
            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(ISO));
        }
        out.flush();
    }

    /** Message builder: a DataOutputStream over a byte array, so each message is written in one piece. */
    static final class Buf extends DataOutputStream {
        Buf(int type) throws IOException { super(new ByteArrayOutputStream()); writeByte(type); }
        byte[] bytes() { return ((ByteArrayOutputStream) out).toByteArray(); }
    }

    /** Writes complete messages under the one lock of a connection. */
    static class Conn {
        final int id;
        final Socket sock;
        final DataInputStream in;
        final OutputStream out;

        Conn(int id, Socket sock, DataInputStream in) throws IOException {
            this.id = id;
            this.sock = sock;
            this.in = in;
            this.out = new BufferedOutputStream(sock.getOutputStream(), 65536);
        }

        void send(byte[] message) throws IOException {
            synchronized (out) {
                out.write(message);
                out.flush();
            }
        }

        void closeQuietly() {
            try { sock.close(); } catch (IOException ignored) { }
        }
    }

    // ------------------------------------------------------------------ RFB

    static class Rfb extends Conn {
        final Timer timer = new Timer("frames", true);
        final Rectangle strip = new Rectangle(0, height - 32, width, 24);   // the clock line
        volatile int bpp = 8, level = 0;
        volatile String lastInput = "none";

        Rfb(int id, Socket sock, DataInputStream in) throws IOException { super(id, sock, in); }

        void run() throws IOException {
            try {
                if (!handshake()) return;
                rfbClients.add(this);
                messageLoop();
            } finally {
                rfbClients.remove(this);
                timer.cancel();
            }
        }

        boolean handshake() throws IOException {
            int eq = in.readUnsignedByte();
            log("RFB connection " + id + ": preamble 'e-RIC AUTH" + (char) eq + "'");
            if (eq != '=') { log("bad preamble, closing"); return false; }
            byte[] line = ("e-RIC RFB " + version + "\n").getBytes(ISO);
            send(line);
            byte[] echo = new byte[16];
            in.readFully(echo);   // nothing may be sent before the echo has arrived
            if (!Arrays.equals(echo, line)) { log("bad version echo '" + printable(echo, 16) + "', closing"); return false; }
            log("version echo ok: e-RIC RFB " + version);

            byte[] challenge = new byte[16];
            RANDOM.nextBytes(challenge);
            Buf b = new Buf(0x96);
            b.writeByte(challenge.length);
            b.write(challenge);
            send(b.bytes());

            int method = in.readUnsignedByte();
            boolean ok;
            String what;
            switch (method) {
                case 1 -> {
                    String sid = in.readUTF();
                    ok = sid.equals(session);
                    what = "session id '" + sid + "'";
                }
                case 2 -> {
                    String name = in.readUTF();
                    byte[] proof = new byte[32];
                    in.readFully(proof);
                    ok = name.equals(user) && new String(proof, ISO).equals(md5Hex(challenge, password));
                    what = "user '" + name + "', proof " + printable(proof, 32);
                }
                case 3 -> {
                    String cs = in.readUTF(), cid = in.readUTF();
                    ok = cs.equals(connectionSession());
                    what = "connection session " + cs + ", connection id '" + cid + "'";
                }
                default -> {
                    log("login method " + method + " unknown -> refused (0x12 protocol error), closing");
                    send(new byte[] {(byte) 0x94, 0x12});
                    return false;
                }
            }
            log("login method " + method + ": " + what + " -> " + (ok ? "accepted" : "refused (6 authentication failed)"));
            if (!ok) {
                send(new byte[] {(byte) 0x94, 6});
                return false;
            }
            b = new Buf(0x93);
            b.writeShort(width);
            b.writeShort(height);
            b.writeUTF("Stand-in KVM");
            send(b.bytes());
            return true;
        }

        void messageLoop() throws IOException {
            while (true) {
                int type = in.readUnsignedByte();
                switch (type) {
                    case 0x03 -> {
                        int bits = in.readUnsignedByte(), depth = in.readUnsignedByte();
                        int bigEndian = in.readUnsignedByte(), trueColour = in.readUnsignedByte();
                        int rMax = in.readUnsignedShort(), gMax = in.readUnsignedShort(), bMax = in.readUnsignedShort();
                        int rShift = in.readUnsignedByte(), gShift = in.readUnsignedByte(), bShift = in.readUnsignedByte();
                        bpp = bits == 16 ? 16 : 8;
                        log("pixel format bpp=" + bits + " depth=" + depth + " bigEndian=" + bigEndian + " trueColour="
                                + trueColour + " max=" + rMax + "/" + gMax + "/" + bMax + " shift=" + rShift + "/" + gShift
                                + "/" + bShift + " -> " + (bpp == 16 ? "RGB565" : "BGR233"));
                    }
                    case 0x20 -> {
                        int incremental = in.readUnsignedByte();
                        Rectangle r = new Rectangle(in.readUnsignedShort(), in.readUnsignedShort(),
                                in.readUnsignedShort(), in.readUnsignedShort());
                        log("update request incremental=" + incremental + " x=" + r.x + " y=" + r.y + " w=" + r.width + " h=" + r.height);
                        Rectangle area = r.intersection(new Rectangle(0, 0, width, height));
                        if (incremental == 0) {
                            log("full update: " + sendUpdate(area));
                        } else {
                            // An incremental request is answered after a fixed one-second delay,
                            // whatever the screen does. The reply covers only the part of the
                            // requested area inside the clock strip, because that is the one
                            // region render changes, rather than whatever regions changed on a
                            // real screen.
                            timer.schedule(new TimerTask() {
                                public void run() {
                                    try { sendUpdate(area.intersection(strip)); } catch (IOException e) { closeQuietly(); }
                                }
                            }, 1000);
                        }
                    }
                    case 0x80, 0x81 -> {
                        String s = (type == 0x80 ? "key press " : "key release ") + in.readUnsignedShort();
                        log(s);
                        lastInput = s;
                    }
                    case 0x82 -> {
                        int f = in.readUnsignedByte();
                        String s = "pointer f=" + f + " x=" + in.readShort() + " y=" + in.readShort()
                                + " p4=" + in.readShort() + " p5=" + in.readShort();
                        log(s);
                        lastInput = s;
                    }
                    case 0x86 -> {
                        String text = in.readUTF();
                        log("chat: " + text);
                        sendChat("server=> got: " + text);
                    }
                    case 0x87 -> {
                        String s = "mouse sync " + in.readUnsignedByte();
                        log(s);
                        lastInput = s;
                    }
                    case 0x88 -> readEncodings();
                    case 0x89 -> {
                        int code = in.readUnsignedByte(), value = in.readShort();
                        log("video command code=" + code + " value=" + value
                                + (code < VIDEO_NAMES.length ? " (" + VIDEO_NAMES[code] + ")" : " (unknown)"));
                        // Video commands only change the stored numbers that the 0x98 reply
                        // reports; no picture changes with them. Codes 12 and up, including auto
                        // adjust, change nothing and just resend the current values.
                        send(videoCommand(code, value));
                    }
                    case 0x90 -> {
                        int what = in.readUnsignedByte();
                        log(what == 1 ? "video dialog open" : what == 2 ? "video dialog close" : "video dialog command " + what);
                        if (what == 1) send(videoCommand(-1, 0));
                    }
                    case 0x91 -> {
                        String name = in.readUTF(), value = in.readUTF();
                        log("preference " + name + "=" + value);
                        if (name.equals("exclusive")) {
                            boolean on = value.equalsIgnoreCase("on") || value.equalsIgnoreCase("yes")
                                    || value.equalsIgnoreCase("true") || value.equals("1");
                            send(new byte[] {(byte) 0xA1, (byte) (on ? 1 : 0)});
                        }
                    }
                    case 0xA0 -> log("kvm port switch " + in.readUnsignedShort());
                    default -> {
                        log(String.format("unknown message type 0x%02X, closing", type));
                        return;
                    }
                }
            }
        }

        /** 0x88: print the words and choose the encoding. */
        void readEncodings() throws IOException {
            int n = in.readUnsignedByte();
            StringBuilder s = new StringBuilder("encodings");
            int main = 0;
            for (int i = 0; i < n; i++) {
                int w = in.readInt();
                s.append(' ').append(w >= 0 && w < 256 ? String.valueOf(w) : "0x" + Integer.toHexString(w).toUpperCase());
                if (main == 0 && w != 0 && w != 127 && w != 255) main = w;
            }
            int fixCode = main & 0xFF, depthField = (main >> 12) & 0xF;
            boolean wants16 = main != 0 && (fixCode == 0x80 ? depthField <= 1 : depthField == 0);
            level = main == 0 || fixCode == 5 ? 0 : Math.min(9, (main >> 8) & 0xF);
            s.append(" -> ").append(wants16 ? "16 bpp raw RGB565" : "8 bpp " + modeName());
            log(s.toString());
        }

        String modeName() {
            return level > 0 ? "tight level " + level : hextile ? "hextile" : "raw";
        }

        void sendChat(String text) throws IOException {
            Buf b = new Buf(0x85);
            b.writeUTF(text);
            send(b.bytes());
        }

        /** 0x20, the rectangles covering the area, 0x21; returns a summary. */
        String sendUpdate(Rectangle area) throws IOException {
            Buf b = new Buf(0x20);
            int rects = 0;
            String mode = bpp == 16 ? "16 bpp raw RGB565" : "8 bpp " + modeName();
            if (!area.isEmpty()) {
                BufferedImage img = render();
                int[] rgb = img.getRGB(area.x, area.y, area.width, area.height, null, 0, area.width);
                if (bpp == 16) {
                    rectHeader(b, area, 0);
                    for (int p : rgb) b.writeShort(rgb565(p));
                    rects = 1;
                } else if (level == 0) {
                    rectHeader(b, area, hextile ? 3 : 0);
                    byte[] px = bgr233(rgb);
                    if (hextile) writeHextile(b, px, area.width, area.height);
                    else b.write(px);
                    rects = 1;
                } else {
                    rects = writeTight(b, bgr233(rgb), area, level);
                }
            }
            b.writeByte(0x21);
            byte[] message = b.bytes();
            send(message);
            return rects + " rect(s), " + message.length + " bytes, " + mode;
        }

        /** The screen: colour bars, a grey ramp, some text and the clock line (with the last input event). */
        BufferedImage render() {
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0, 0, 128));
            g.fillRect(0, 0, width, height);
            Color[] bars = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.BLUE, Color.BLACK};
            int barHeight = height * 45 / 100, rampHeight = height / 12;
            for (int i = 0; i < 8; i++) {
                g.setColor(bars[i]);
                g.fillRect(i * width / 8, 0, (i + 1) * width / 8 - i * width / 8, barHeight);
            }
            for (int i = 0; i < 16; i++) {
                g.setColor(new Color(i * 17, i * 17, i * 17));
                g.fillRect(i * width / 16, barHeight, (i + 1) * width / 16 - i * width / 16, rampHeight);
            }
            g.setColor(Color.BLACK);
            g.fill(strip);
            try {
                int y = barHeight + rampHeight;
                g.setColor(Color.WHITE);
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, height / 16)));
                g.drawString("Stand-in KVM  " + width + "x" + height, 10, y + Math.max(12, height / 12));
                g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
                g.drawString("RFB " + version + " test device - not real hardware", 10, y + Math.max(26, height / 7));
                g.setColor(Color.GREEN);
                g.drawString(LocalTime.now().format(CLOCK) + "   last input: " + lastInput, 8, strip.y + 17);
            } catch (Throwable e) {
                // no usable fonts: the screen stays without text
            }
            g.dispose();
            return img;
        }
    }

    static void rectHeader(DataOutputStream b, Rectangle r, int encoding) throws IOException {
        b.writeByte(0x22);
        b.writeShort(r.x);
        b.writeShort(r.y);
        b.writeShort(r.width);
        b.writeShort(r.height);
        b.writeByte(encoding);
    }

    static byte[] bgr233(int[] rgb) {
        byte[] px = new byte[rgb.length];
        for (int i = 0; i < rgb.length; i++) {
            int r = (rgb[i] >> 16) & 0xFF, g = (rgb[i] >> 8) & 0xFF, b = rgb[i] & 0xFF;
            px[i] = (byte) ((r >> 5) | (g >> 5) << 3 | (b >> 6) << 6);
        }
        return px;
    }

    static int rgb565(int p) {
        int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
        return (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
    }

    /** Tight (enc 5) in 64x64 tiles (so w*h <= 65536, whole rows): a solid tile as a fill `80 cc`, otherwise
     *  control 0x01 (reset stream 0, 8-bit data) and a complete zlib stream at the given level. */
    static int writeTight(DataOutputStream b, byte[] px, Rectangle area, int level) throws IOException {
        int rects = 0;
        for (int ty = 0; ty < area.height; ty += 64) {
            for (int tx = 0; tx < area.width; tx += 64) {
                int tw = Math.min(64, area.width - tx), th = Math.min(64, area.height - ty);
                byte[] tile = new byte[tw * th];
                for (int row = 0; row < th; row++) System.arraycopy(px, (ty + row) * area.width + tx, tile, row * tw, tw);
                rectHeader(b, new Rectangle(area.x + tx, area.y + ty, tw, th), 5);
                rects++;
                boolean solid = true;
                for (byte v : tile) if (v != tile[0]) { solid = false; break; }
                if (solid) {
                    b.writeByte(0x80);
                    b.writeByte(tile[0]);
                    continue;
                }
                b.writeByte(0x01);
                if (tile.length < 12) { b.write(tile); continue; }
                Deflater deflater = new Deflater(level);
                deflater.setInput(tile);
                deflater.finish();
                ByteArrayOutputStream z = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                while (!deflater.finished()) z.write(chunk, 0, deflater.deflate(chunk));
                deflater.end();
                writePackedInt(b, z.size());
                z.writeTo(b);
            }
        }
        return rects;
    }

    /** Compact length as RfbProtocol.readPackedInt reads it: 7 + 7 + 8 bits, low group first, 0x80 = more. */
    static void writePackedInt(DataOutputStream b, int n) throws IOException {
        b.writeByte(n & 0x7F | (n > 0x7F ? 0x80 : 0));
        if (n > 0x7F) {
            b.writeByte((n >> 7) & 0x7F | (n > 0x3FFF ? 0x80 : 0));
            if (n > 0x3FFF) b.writeByte((n >> 14) & 0xFF);
        }
    }

    /** Hextile with 1-byte pixels (enc 3): per 16x16 tile a solid bg, bg + subrects (row runs), or raw. */
    static void writeHextile(DataOutputStream b, byte[] px, int w, int h) throws IOException {
        for (int ty = 0; ty < h; ty += 16) {
            for (int tx = 0; tx < w; tx += 16) {
                int tw = Math.min(16, w - tx), th = Math.min(16, h - ty);
                byte[] tile = new byte[tw * th];
                for (int row = 0; row < th; row++) System.arraycopy(px, (ty + row) * w + tx, tile, row * tw, tw);
                int[] count = new int[256];
                int bg = tile[0] & 0xFF;
                for (byte v : tile) if (++count[v & 0xFF] > count[bg]) bg = v & 0xFF;
                if (count[bg] == tile.length) {
                    b.writeByte(0x02);
                    b.writeByte(bg);
                    continue;
                }
                ByteArrayOutputStream subrects = new ByteArrayOutputStream();   // colour, x<<4|y, (w-1)<<4|(h-1)
                int n = 0, fg = -1;
                boolean oneFg = true;
                for (int y = 0; y < th; y++) {
                    for (int x = 0; x < tw; ) {
                        int c = tile[y * tw + x] & 0xFF, end = x + 1;
                        while (end < tw && (tile[y * tw + end] & 0xFF) == c) end++;
                        if (c != bg) {
                            n++;
                            if (fg < 0) fg = c;
                            else if (fg != c) oneFg = false;
                            subrects.write(c);
                            subrects.write(x << 4 | y);
                            subrects.write((end - x - 1) << 4);
                        }
                        x = end;
                    }
                }
                int cost = oneFg ? 4 + 2 * n : 3 + 3 * n;
                if (n > 255 || cost >= 1 + tile.length) {
                    b.writeByte(0x01);
                    b.write(tile);
                } else if (oneFg) {
                    b.writeByte(0x02 | 0x04 | 0x08);
                    b.writeByte(bg);
                    b.writeByte(fg);
                    b.writeByte(n);
                    byte[] s = subrects.toByteArray();
                    for (int i = 0; i < s.length; i += 3) b.write(s, i + 1, 2);
                } else {
                    b.writeByte(0x02 | 0x08 | 0x10);
                    b.writeByte(bg);
                    b.writeByte(n);
                    subrects.writeTo(b);
                }
            }
        }
    }

    /** Video settings (0x89 code, or -1 for none), then the 0x98 message with the current values. */
    static synchronized byte[] videoCommand(int code, int value) throws IOException {
        if (code >= 0 && code <= 7) video[code] = value;
        else if (code == 8 || code == 9) video = videoStart.clone();
        else if (code == 10) videoSaved = video.clone();
        else if (code == 11) video = videoSaved.clone();
        Buf b = new Buf(0x98);
        for (int v : video) b.writeShort(v);
        return b.bytes();
    }

    static String md5Hex(byte[] challenge, String secret) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(challenge);
            return hex(md5.digest(secret.getBytes(ISO)), 16, "").toUpperCase();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] data, int n, String separator) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n && i < data.length; i++) {
            if (i > 0) s.append(separator);
            s.append(String.format("%02x", data[i] & 0xFF));
        }
        return s.toString();
    }

    static String printable(byte[] data, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n && i < data.length; i++) {
            int c = data[i] & 0xFF;
            s.append(c >= 32 && c < 127 ? String.valueOf((char) c) : c == '\n' ? "\\n" : String.format("\\x%02x", c));
        }
        return s.toString();
    }

    // ------------------------------------------------------------------ MSP (drive redirection)

    static class Msp extends Conn {
        final Deque<long[]> pendingReads = new ConcurrentLinkedDeque<>();   // {sector, count}, in request order
        final Deque<Long> pendingWrites = new ConcurrentLinkedDeque<>();
        volatile long sectorSize, sectorCount;

        Msp(int id, Socket sock, DataInputStream in) throws IOException { super(id, sock, in); }

        void log(String line) { StandInKvmServer.log("msp " + id + ": " + line); }

        void run() throws IOException {
            log("hello 'MSP 01.00'");
            send(MSP_HELLO.getBytes(ISO));
            String token = in.readUTF();
            int colon = token.indexOf(':');
            boolean ok = token.equals(session) || token.equals(connectionSession()) || token.equals(user + ":" + password);
            log("auth token '" + (colon >= 0 ? token.substring(0, colon + 1) + "***" : token) + "' -> "
                    + (ok ? "accepted" : "refused (6 authentication failed)"));
            send(new byte[] {(byte) (ok ? 0 : 6)});
            if (!ok) return;
            mspClients.add(this);
            try {
                messageLoop();
            } finally {
                mspClients.remove(this);
            }
        }

        void messageLoop() throws IOException {
            while (true) {
                int type = in.readUnsignedByte();
                switch (type) {
                    case 0x01 -> {
                        int mode = in.readUnsignedByte(), driveType = in.readUnsignedByte(), flags = in.readUnsignedByte();
                        sectorSize = in.readInt() & 0xFFFFFFFFL;
                        sectorCount = in.readInt() & 0xFFFFFFFFL;
                        log("INFO mode=" + mode + " driveType=" + driveType + " sectorSize=" + sectorSize
                                + " sectorCount=" + sectorCount + " flags=" + flags + " (write support "
                                + ((flags & 1) != 0 ? "on" : "off") + ", medium change " + ((flags & 2) != 0 ? "on" : "off") + ")");
                        if (sectorCount <= 16) log("medium too small (" + sectorCount + " sectors), sector 16 not read");
                        else sendRead(16, 1);
                    }
                    case 0x02 -> log("EJECT (medium removed)");
                    case 0x03 -> {
                        int status = in.readUnsignedByte();
                        long length = in.readInt() & 0xFFFFFFFFL;
                        if (length > (16 << 20)) { log("READ_REPLY length " + length + " too large, closing"); return; }
                        byte[] data = new byte[(int) length];
                        in.readFully(data);
                        long[] req = pendingReads.poll();
                        String which = req == null ? "unrequested" : "sector " + req[0] + " count " + req[1];
                        log("READ_REPLY status=" + status + (status == 0 ? " (ok)" : " (error)") + " length=" + length + " (" + which + ")");
                        if (status == 0 && length > 0) log((req == null ? "data" : "sector " + req[0]) + ": " + describe(data));
                    }
                    case 0x04 -> {
                        int status = in.readUnsignedByte();
                        Long sector = pendingWrites.poll();
                        log("WRITE_REPLY status=" + status + (status == 0 ? " (ok)" : " (error)")
                                + (sector == null ? " (unrequested)" : " (sector " + sector + ")"));
                    }
                    case 0x05 -> {
                        log("BYE from the client");
                        return;
                    }
                    default -> {
                        log(String.format("unknown message type 0x%02X, closing", type));
                        return;
                    }
                }
            }
        }

        static String describe(byte[] data) {
            if (data.length >= 72 && new String(data, 1, 5, ISO).equals("CD001")) {
                String volume = new String(data, 40, 32, ISO).trim();
                return data[0] == 1 ? "ISO 9660 CD001, volume id '" + volume + "'" : "CD001 descriptor type " + (data[0] & 0xFF);
            }
            return "no ISO 9660 descriptor, first bytes " + hex(data, 32, " ");
        }

        void sendRead(long sector, long count) throws IOException {
            synchronized (out) {   // queue and send in the same order
                log("READ sector " + sector + " count " + count);
                pendingReads.add(new long[] {sector, count});
                Buf b = new Buf(0x81);
                b.writeLong(sector);
                b.writeInt((int) count);
                send(b.bytes());
            }
        }

        void sendWrite(long sector, String spec) throws IOException {
            byte[] bytes = spec.startsWith("0x") ? parseHex(spec.substring(2)) : spec.getBytes(ISO);
            byte[] data = Arrays.copyOf(bytes, (int) (sectorSize > 0 ? sectorSize : 512));
            synchronized (out) {
                log("WRITE sector " + sector + " count 1 (" + data.length + " bytes, starting " + hex(data, 16, " ") + ")");
                pendingWrites.add(sector);
                Buf b = new Buf(0x82);
                b.writeLong(sector);
                b.writeInt(1);
                b.write(data);
                send(b.bytes());
            }
        }

        static byte[] parseHex(String s) {
            byte[] b = new byte[s.length() / 2];
            for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
            return b;
        }
    }

    // ------------------------------------------------------------------ standard input

    static void stdinLoop() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.equals("msp") || line.startsWith("msp ")) {
                    mspCommand(line.trim().split("\\s+", 4));
                } else if (!line.isEmpty()) {
                    int sent = 0;
                    for (Rfb c : rfbClients) {
                        try { c.sendChat(line); sent++; } catch (IOException e) { c.closeQuietly(); }
                    }
                    log("chat sent to " + sent + " RFB client(s): " + line);
                }
            }
        } catch (IOException e) {
            log("standard input: " + e);
        }
    }

    static void mspCommand(String[] a) {
        String command = a.length > 1 ? a[1] : "";
        if (!List.of("read", "write", "info", "bye").contains(command)
                || (command.equals("read") && a.length < 4) || (command.equals("write") && a.length < 3)) {
            log("msp commands: msp read <sector> <count> | msp write <sector> <text|0xHEX> | msp info | msp bye");
            return;
        }
        if (mspClients.isEmpty()) log("msp: no drive-redirection connection");
        for (Msp m : mspClients) {
            try {
                switch (command) {
                    case "read" -> m.sendRead(Long.parseLong(a[2]), Long.parseLong(a[3]));
                    case "write" -> m.sendWrite(Long.parseLong(a[2]), a.length > 3 ? a[3] : "");
                    case "info" -> {
                        m.log("INFO_REQ");
                        m.send(new byte[] {(byte) 0x83});
                    }
                    default -> {
                        m.log("BYE");
                        m.sock.setSoTimeout(5000);   // the reader ends when the client closes (or after 5 s)
                        m.send(new byte[] {(byte) 0x85});
                        try {
                            if (!(m.sock instanceof javax.net.ssl.SSLSocket)) m.sock.shutdownOutput();
                        } catch (IOException alreadyClosed) { }
                    }
                }
            } catch (IOException | RuntimeException e) {
                m.log("command failed: " + e);
            }
        }
    }
}

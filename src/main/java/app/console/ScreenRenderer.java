package app.console;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Base class for renderers that maintain the remote screen image and draw
 * it together with an optional banner.
 */
public abstract class ScreenRenderer implements ScreenView, ActionListener,
		ImageObserver {

	/** The source of this framebuffer image. */
	protected RfbProtocol source;

	/** The component that uses this image. */
	protected Component component;

	/** The size of the remote display (and this image) */
	protected Dimension size;

	/** The screen image and its Graphics. */
	protected Image screenImage;
	protected Graphics screenGraphics;

	/** Buffer into which decoded JPEG images are drawn. */
	protected Image buffer;
	protected Graphics bufferGraphics;

	/** A buffer for decoding data from the server. */
	private int bufferCapacity = 65536;
	private byte[] byteBuffer = new byte[bufferCapacity];

	/**
	 * The following two variables record how much data is stored (limit) and
	 * the current position in decoding that data (pos).
	 */
	private int bufferLimit = 0;
	private int bufferPos = 0;

	/** A banner that floats on top of the image. */
	private final int bannerHeight = 20;
	private DelayedTimer countdown = null;
	private Color bannerBackground = new Color(32, 32, 128);
	private Color bannerForeground = new Color(96, 96, 240);

	private Font bannerFont;
	private FontMetrics bannerMetrics;
	private String bannerText;
	private boolean blank = false;
	private boolean paused = false;

	private Image bannerImage = null;
	private boolean bannerVisible = false;

	/**
	 * The area of the JPEG image being decoded; also the lock on which
	 * decodeJpeg() waits for the decoder.
	 */
	private Rectangle decodeArea;

	/** Pixel source of the screen image; notified of decoded JPEG areas. */
	protected MemoryImageSource imageSource;

	/**
	 * Returns the next byte as 0 to 255, refilling the buffer from the reader only once every
	 * buffered byte has been consumed.
	 */
	protected final int readBufferedByte(RfbInputStream reader)
			throws IOException {
		if ((bufferLimit - bufferPos) <= 0) {
			// If there is no data in the buffer, read more from the
			// stream.
			bufferLimit = reader.read(byteBuffer);
			bufferPos = 0;
			if (bufferLimit < 0) {
				// End of stream: nothing valid is buffered.
				bufferLimit = 0;
				throw new EOFException();
			}
		}
		// Return the byte at the current position and increment the
		// buffer position.
		return byteBuffer[bufferPos++] & 0xFF;
	}

	/**
	 * Pushes the unread portion of any data in the current buffer back into the
	 * stream passed as an argument. Resets the buffer positions and returns.
	 * 
	 * @param reader
	 *            the RfbInputStream
	 */
	protected final void flushBuffer(RfbInputStream reader) {
		// The buffer may have read ahead, so the unread bytes go back to the reader before
		// anything else reads from it directly.
		reader.pushBack(byteBuffer, bufferPos, bufferLimit - bufferPos);
		bufferLimit = 0;
		bufferPos = 0;
	}

	abstract void sendPixelFormat() throws IOException;

	abstract void readTables() throws IOException;

	abstract void decodeRawRect(int x, int y, int w, int h, boolean text)
			throws IOException;

	abstract void decodeFillRect(int x, int y, int w, int h, boolean text)
			throws IOException;

	abstract void decodeHextile(int x, int y, int w, int h, boolean text)
			throws IOException;

	abstract void copyRect(int srcX, int srcY, int x, int y, int w, int h)
			throws IOException;

	abstract void fillRectSolid(int x, int y, int w, int h) throws IOException;

	abstract void drawTile(int x, int y, int w, int h, boolean text)
			throws IOException;

	abstract void drawPattern(long pattern, int x, int y, int w, int h)
			throws IOException;

	abstract void endUpdate();

	abstract void setRemoteCursor(boolean on);

	/** Repaints the image. */
	public abstract void refresh();

	public abstract void setEnabled(boolean enable);

	/** Disconnects the view from the RFB stream. */
	public abstract void disconnect();

	/**
	 * Create a new renderer.
	 * 
	 * @param c
	 *            the component that encloses this image
	 */
	public ScreenRenderer(Component c) {
		this.component = c;

		// Initialise the banner font and its metrics.
		bannerFont = new Font("Monospaced", Font.BOLD, bannerHeight);
		bannerMetrics = Toolkit.getDefaultToolkit().getFontMetrics(bannerFont);
	}

	// Methods from ScreenView

	public void setSource(RfbProtocol source) {
		this.source = source;
	}

	/** Sets the size of the remote display. */
	public void setPreferredSize(Dimension size) {
		this.size = size;
		// The banner is re-rendered at the new width. The decode buffer is recreated only if it
		// already exists; otherwise decodeJpeg creates it when first needed.
		renderBanner();
		if (buffer != null)
			recreateBuffer(size);
	}

	private void recreateBuffer(Dimension size) {
		// Dispose of an existing buffer.
		if (buffer != null)
			buffer.flush();

		// Create a new buffer.
		buffer = component.createImage(size.width, size.height);
		bufferGraphics = buffer.getGraphics();
	}

	/** Hides the banner when the banner timer fires. */
	public void actionPerformed(ActionEvent e) {
		// Only the banner is hidden; blank and paused keep their values.
		bannerVisible = false;
		refresh();
	}

	/**
	 * Shows a banner on top of the panel.
	 * 
	 * @param blank
	 *            if true, also blank the image
	 * 
	 * @param title
	 *            the text to render on the banner
	 * 
	 * @param timeout
	 *            if positive, a time in milliseconds to close the banner
	 */
	public void setBanner(boolean blank, String title, int timeout) {
		this.blank = blank;
		this.bannerText = title;
		renderBanner();

		// Reset any existing timer; then set a new timer if the timeout > 0.
		if (countdown != null)
			countdown.stop();
		// A new timer starts only if a banner was actually rendered; any old timer is stopped
		// either way.
		if (timeout > 0 && bannerVisible) {
			countdown = new DelayedTimer(timeout, this);
			countdown.start();
		}
		refresh();
	}

	/** Hides or shows this component. */
	void setHidden(boolean hidden) {
		this.paused = hidden;
		refresh();
	}

	/**
	 * Renders the banner, if appropriate. If the title is null or empty, this
	 * method does not render a banner but merely clears 'bannerVisible'.
	 * Otherwise it creates a new Image that holds 'bannerText'.
	 */
	private void renderBanner() {
		if (bannerText != null && bannerText.length() > 0) {
			bannerImage = component.createImage(size.width, bannerHeight);
			Graphics g = bannerImage.getGraphics();

			g.setColor(bannerBackground);
			g.fillRect(0, 0, size.width, bannerHeight);

			g.setColor(bannerForeground);
			g.setFont(bannerFont);

			int stringWidth = bannerMetrics.stringWidth(bannerText);
			int stringHeight = bannerMetrics.getMaxDescent()
					+ bannerMetrics.getMaxAscent();

			// Text wider than the image gets a negative x and is cut at both sides.
			int x = (size.width - stringWidth) / 2;
			// Baseline that centres the text vertically. Example: ascent 14 and descent 4 give
			// height 18, then 20 - 1 - 4 = 15.
			int y = bannerHeight - (bannerHeight - stringHeight) / 2
					- bannerMetrics.getMaxDescent();
			g.drawString(bannerText, x, y);

			bannerVisible = true;
		} else {
			bannerVisible = false;
		}
	}

	/** Primary paint method. */
	protected void paintScreen(Graphics g, boolean isScaled, Dimension bounds) {

		Dimension target = (isScaled ? bounds : size);
		// Scales the banner height to the painted height. For example, painted height 384, screen
		// height 768 and banner 20 give 10 pixels.
		int inset = (target.height * bannerHeight) / size.height;

		if (bannerVisible) {

			// Paint the screen below the banner
			g.setClip(0, inset, target.width, target.height - inset);
			// The screen is clipped to below the banner first, then the banner is drawn into the
			// top strip.
			if (blank || paused) {
				g.setColor(Color.black);
				g.fillRect(0, 0, target.width, target.height);
			} else {
				g.drawImage(screenImage, 0, 0, target.width, target.height,
						null);
			}

			// Paint the banner
			g.setClip(0, 0, target.width, inset);
			g.drawImage(bannerImage, 0, 0, target.width, inset, null);

		} else {
			// Paint the whole screen w/o overlapping stuff
			g.setClip(0, 0, target.width, target.height);
			if (blank || paused) {
				g.setColor(Color.black);
				g.fillRect(0, 0, target.width, target.height);
			} else {
				g.drawImage(screenImage, 0, 0, target.width, target.height,
						null);
			}
		}
	}

	/**
	 * Receives the decoded JPEG image, draws it into the buffer and wakes up
	 * decodeJpeg().
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int w,
			int h) {
		if ((infoflags & (ABORT | ALLBITS)) == 0) {
			return true;
		}
		// Only a complete image is drawn and the waiter woken. Returning false stops further
		// updates, while true keeps them coming until ABORT or ALLBITS.
		if ((infoflags & ALLBITS) != 0 && decodeArea != null)
			synchronized (decodeArea) {
				bufferGraphics.drawImage(img, 0, 0, null);
				decodeArea.notify();
			}
		return false;
	}

	/**
	 * Reads JPEG data from the stream and decodes it with the default
	 * Toolkit.
	 */
	public void decodeJpeg(int x, int y, int w, int h) throws IOException {
		long jpegLength = source.reader.readLong();
		// The length is checked before the int cast so it cannot wrap.
		if (jpegLength < 0 || jpegLength > Integer.MAX_VALUE)
			throw new IOException("Invalid JPEG data length: " + jpegLength);
		byte[] jpegData = readJpegData((int) jpegLength);
		Image jpegImage = Toolkit.getDefaultToolkit().createImage(jpegData);

		decodeArea = new Rectangle(x, y, w, h);

		// Create the buffer if it hasn't been created.
		if (buffer == null)
			recreateBuffer(size);

		// imageUpdate() notifies us once the decoder has finished.
		synchronized (decodeArea) {
			// prepareImage is called while holding the decodeArea lock, so imageUpdate cannot
			// notify before wait starts; wait releases the lock.
			Toolkit.getDefaultToolkit().prepareImage(jpegImage, -1, -1, this);
			try {
				// Waits at most 3000 ms; on timeout or abort the copy below still runs with
				// whatever the buffer holds.
				decodeArea.wait(3000);
			} catch (InterruptedException ie) {
				throw new IOException("Interrupted while decoding JPEG image");
			}
		}
		decodeArea = null;

		// Copy the buffer out to the screen image.
		if (imageSource != null)
			imageSource.newPixels(x, y, w, h);
		screenGraphics.setClip(x, y, w, h);
		screenGraphics.drawImage(buffer, x, y, null);
		screenGraphics.setClip(0, 0, size.width, size.height);
	}

	/**
	 * Reads the given number of bytes of JPEG data from the stream in chunks,
	 * so that memory grows only with the data actually received.
	 */
	private byte[] readJpegData(int length) throws IOException {
		// Reads in chunks of at most 65536 bytes. For example, 150000 bytes arrive as 65536,
		// 65536, 18928. A length of 0 skips the loop and yields an empty array.
		int chunkSize = Math.min(length, bufferCapacity);
		ByteArrayOutputStream data = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			if (remaining < chunk.length)
				chunk = new byte[remaining];
			source.reader.readFully(chunk);
			data.write(chunk, 0, chunk.length);
			remaining -= chunk.length;
		}
		return data.toByteArray();
	}

	/** Copies the current screen image to the system clipboard. */
	public void copyScreenshot() {
		System.out.println("Creating screenshot");
		ImageSelection selection = new ImageSelection(screenImage);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
	}

	// Public methods

	public Image getImage() {
		return screenImage;
	}

	public Dimension getSize() {
		return size;
	}

	public abstract void paint(Graphics g, boolean isScaled, Dimension bounds);

}

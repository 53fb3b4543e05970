package app.console;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;

/**
 * Base of the "colour" renderers (16 bits per pixel). The server sends RGB565 big-endian pixels,
 * and only raw rectangles; every other decoder fails with an IOException.
 */
public abstract class ViewerBase extends ScreenRenderer {

	public ViewerBase(Component c) {
		super(c);
	}

	/** Sends the pixel format: 16 bpp, depth 16, big-endian, true colour, RGB565. */
	public void sendPixelFormat() throws IOException {
		source.writePixelFormat(16, 16, true, true, 31, 63, 31, 11, 5, 0);
	}

	/** Nothing to read: true colour needs no tables. */
	public void readTables() throws IOException {
	}

	/**
	 * Reads w*h RGB565 big-endian values, rows top to bottom, and draws them at (x,y).
	 */
	public void decodeRawRect(int x, int y, int w, int h, boolean text)
			throws IOException {
		if (w <= 0 || h <= 0)
			return;
		BufferedImage rect = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] pixels = ((DataBufferInt) rect.getRaster().getDataBuffer()).getData();
		byte[] row = new byte[w * 2];
		int p = 0;
		for (int j = 0; j < h; j++) {
			source.bufferedInput.readFullyAt(row, 0, row.length);
			for (int i = 0; i < row.length; i += 2) {
				int v = ((row[i] & 0xFF) << 8) | (row[i + 1] & 0xFF);
				int r = (v >> 11) & 0x1F;
				int g = (v >> 5) & 0x3F;
				int b = v & 0x1F;
				// Widen to 8 bits per component, so that 0xFFFF becomes white.
				pixels[p++] = ((r << 3 | r >> 2) << 16) | ((g << 2 | g >> 4) << 8)
						| (b << 3 | b >> 2);
			}
		}
		screenGraphics.drawImage(rect, x, y, null);
		rect.flush();
	}

	public void decodeFillRect(int x, int y, int w, int h, boolean text)
			throws IOException {
		throw new IOException(Messages.translate("Hicolor fill encoding not implemented"));
	}

	public void decodeHextile(int x, int y, int w, int h, boolean text)
			throws IOException {
		throw new IOException(Messages.translate("Hicolor hextile encoding not implemented"));
	}

	/** Copies an area of the screen image; nothing is read from the stream. */
	public void copyRect(int srcX, int srcY, int x, int y, int w, int h)
			throws IOException {
		screenGraphics.copyArea(srcX, srcY, w, h, x - srcX, y - srcY);
	}

	public void fillRectSolid(int x, int y, int w, int h) throws IOException {
		throw new IOException(Messages.translate("Hicolor tile cache encoding not implemented"));
	}

	public void drawTile(int x, int y, int w, int h, boolean text)
			throws IOException {
		throw new IOException(Messages.translate("Hicolor tile encoding not implemented"));
	}

	public void drawPattern(long pattern, int x, int y, int w, int h)
			throws IOException {
		throw new IOException(Messages.translate("Hicolor LRLE encoding not implemented"));
	}

	public void endUpdate() {
	}

	public void setRemoteCursor(boolean on) {
	}

	/** Repaints the image. */
	public void refresh() {
		component.repaint();
	}

	public void setEnabled(boolean enable) {
	}

	public void disconnect() {
		if (screenImage != null)
			screenImage.flush();
		if (screenGraphics != null)
			screenGraphics.dispose();
	}
}

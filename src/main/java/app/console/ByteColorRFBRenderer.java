/*
 * Decodes screen-update rectangles sent in an 8-bit color format and draws them into a 32-bit RGB
 * frame buffer and onto `screenGraphics`. Raw, tile-ordered fill, hextile and tight-style
 * encodings are handled; the tight paths can use four zlib streams and an optional per-cell tile
 * cache. Most paths follow the same steps: read bytes from `source.bufferedInput`, map them to RGB
 * through `rgbTable` or a fixed palette into `framePixels`, call `frameSource.newPixels`, then
 * draw `frameImage` clipped to the rectangle. `setPreferredSize` must run before any decode,
 * because `allocateFrame` creates `framePixels`, `frameSource`, `frameImage`, `inflaters` and
 * `decodeBuffer`.
 */
package app.console;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public abstract class ByteColorRFBRenderer extends ScreenRenderer {

	/**
	 * One `Color` per possible pixel byte; used wherever a rectangle is filled with
	 * `setColor`/`fillRect` instead of going through `framePixels`.
	 */
	private Color colorTable[];
	/**
	 * Packed RGB for each pixel byte, built from the same color model as `colorTable`;
	 * `copyRgbRows` indexes it with the unsigned byte.
	 */
	private int rgbTable[];
	/**
	 * Fixed color tables for indexed tight data, filled by `initPalettes`; the number in each name
	 * matches its entry count.
	 */
	private int palette2[], palette4[], grayPalette16[], palette16[], palette256[];

	final static int TILE_WIDTH = 16;
	final static int TILE_HEIGHT = 16;
	private Image tileImage;
	private MemoryImageSource tileSource;
	/**
	 * Backs `tileImage`: 256 ints, one 16x16 tile with a stride of `TILE_WIDTH`.
	 */
	private int tilePixels[];
	/**
	 * Raw pixel bytes of the tile being read by `drawTile`; the 256-byte size means callers must
	 * pass w and h of at most 16.
	 */
	private byte tileBytes[];

	final static int BUFFER_SIZE = 512;
	/**
	 * Four zlib streams indexed by stream number, created lazily and dropped again when a tight
	 * control byte asks for a reset, so each keeps its dictionary across rectangles.
	 */
	Inflater inflaters[];
	Image frameImage = null;
	MemoryImageSource frameSource;
	int framePixels[] = null;
	/**
	 * 65536-byte work area for tight pixel data; every unpacked rectangle in the tight paths must
	 * fit in it.
	 */
	byte decodeBuffer[] = null;
	/**
	 * Scratch buffer of the same size, used only by the type 8 path of `expandTight` to rebuild
	 * the rectangle in screen order.
	 */
	byte copyBuffer[] = null;
	private byte rowBuffer[];
	private byte paletteBuffer[];
	/**
	 * Tile cache with one entry per 16x16 screen cell, row-major, at index
	 * (py/16)*(width/16)+px/16; null while the cache is off.
	 */
	public ByteMatrix[] tiles;

	abstract public void setEnabled(boolean enable);

	abstract public void paint(Graphics g, boolean isScaled, Dimension bounds);

	abstract public void refresh();

	abstract public void readTables() throws IOException;

	public ByteColorRFBRenderer(Component component) {
		super(component);
		// Masks 7, 56 and 192 give red bits 0-2, green bits 3-5 and blue bits 6-7; for example,
		// byte 255 maps to white.
		DirectColorModel colorModel = new DirectColorModel(8, 7, 56, 192);
		this.colorTable = new Color[256];
		this.rgbTable = new int[256];
		for (int i = 0; i < 256; i++) {
			int rgb = colorModel.getRGB(i);
			this.colorTable[i] = new Color(rgb);
			this.rgbTable[i] = rgb;
		}
		this.tilePixels = new int[256];
		this.tileBytes = new byte[256];
		// Animated source with partial updates, so `newPixels` on a sub-rectangle only pushes that
		// region to `tileImage`.
		this.tileSource = new MemoryImageSource(TILE_WIDTH, TILE_HEIGHT, this.tilePixels, 0, TILE_WIDTH);
		this.tileSource.setAnimated(true);
		this.tileSource.setFullBufferUpdates(false);
		this.tileImage = component.createImage(this.tileSource);
		initPalettes();
	}

	public void sendPixelFormat() throws IOException {
		// The 7, 7, 3 and 0, 3, 6 arguments line up with the constructor's masks: red 7 at shift
		// 0, green 7 at shift 3, blue 3 at shift 6.
		source.writePixelFormat(8, 8, false, true, 7, 7, 3, 0, 3, 6);
	}

	public void setPreferredSize(Dimension dimension) {
		super.setPreferredSize(dimension);
		// `size` has to be set before `allocateFrame`, which sizes the image source from `size`
		// and not from its argument.
		size = dimension;
		allocateFrame(dimension);
	}

	/**
	 * Grows the buffer only when it is too short and never shrinks it; the old contents are not
	 * kept.
	 */
	void ensureRowBuffer(int length) {
		if (this.rowBuffer == null || this.rowBuffer.length < length)
			this.rowBuffer = new byte[length];
	}

	void ensurePaletteBuffer(int length) {
		if (this.paletteBuffer == null || this.paletteBuffer.length < length)
			this.paletteBuffer = new byte[length];
	}

	/**
	 * Reads one byte per pixel and writes it at offset y*width+x in the frame. Drawing the whole
	 * `frameImage` under a clip repaints only this rectangle, and the clip is then reset to the
	 * full screen.
	 */
	public final void decodeRawRect(int x, int y, int w, int h, boolean text) throws IOException {
		int pixelCount = w * h;
		ensureRowBuffer(pixelCount);
		source.bufferedInput.readFullyAt(this.rowBuffer, 0, pixelCount);
		copyRgbRows(this.framePixels, this.rowBuffer, y * size.width + x, w, h, size.width);
		this.frameSource.newPixels(x, y, w, h);
		this.screenGraphics.setClip(x, y, w, h);
		this.screenGraphics.drawImage(this.frameImage, 0, 0, null);
		this.screenGraphics.setClip(0, 0, size.width, size.height);
	}

	public final void decodeFillRect(int x, int y, int w, int h, boolean text) throws IOException {
		// Bit 0 of the lead byte clear means the data is plain rows, so the raw decoder handles
		// it.
		if ((source.bufferedInput.readByte() & 1) == 0) {
			decodeRawRect(x, y, w, h, text);
			return;
		}
		int pixelCount = w * h;
		ensurePaletteBuffer(pixelCount);
		source.bufferedInput.readFullyAt(this.paletteBuffer, 0, pixelCount);
		// The drawn area is cut to the screen edge, although w*h bytes were read.
		int visibleWidth = Math.min(w, size.width - x);
		int visibleHeight = Math.min(h, size.height - y);
		ensureRowBuffer(visibleWidth * visibleHeight);
		// the pixels arrive tile by tile; reorder them into plain rows
		int src = 0;
		int dst = 0;
		int tileRowStart = 0;
		int tileRow = 0;
		int line = 0;
		for (int row = 0; row < visibleHeight; row++) {
			int tileX = 0;
			for (int col = 0; col < visibleWidth; col++) {
				this.rowBuffer[dst] = this.paletteBuffer[src];
				dst++;
				src++;
				tileX++;
				if (tileX != TILE_WIDTH) {
					continue;
				}
				// After a 16-byte line of one tile, this jumps 15*16 bytes to the same line of the
				// next tile. For example, with width 32, row 0 is taken from bytes 0-15 and then
				// 256-271.
				src += (TILE_HEIGHT - 1) * TILE_WIDTH;
				tileX = 0;
			}
			line++;
			// Each new screen row starts one tile line further into the current tile row; after 16
			// lines, `tileRowStart` moves past a full band of 16*visibleWidth bytes.
			src = tileRowStart + line * TILE_WIDTH;
			if (line != TILE_HEIGHT) {
				continue;
			}
			tileRow++;
			tileRowStart = tileRow * TILE_HEIGHT * visibleWidth;
			src = tileRowStart;
			line = 0;
		}
		copyRgbRows(this.framePixels, this.rowBuffer, y * size.width + x, visibleWidth, visibleHeight, size.width);
		this.frameSource.newPixels(x, y, visibleWidth, visibleHeight);
		this.screenGraphics.setClip(x, y, visibleWidth, visibleHeight);
		this.screenGraphics.drawImage(this.frameImage, 0, 0, null);
		this.screenGraphics.setClip(0, 0, size.width, size.height);
	}

	public final void drawTile(int x, int y, int w, int h, boolean text) throws IOException {
		int pixelCount = w * h;
		// The data is not counted in hextile's `byteCount`; it is read here straight from the
		// stream into `tileBytes`.
		flushBuffer(source.bufferedInput);
		source.bufferedInput.readFullyAt(this.tileBytes, 0, pixelCount);
		copyRgbRows(this.tilePixels, this.tileBytes, 0, w, h, TILE_WIDTH);
		this.tileSource.newPixels(0, 0, w, h);
		// A partial tile draws only its top-left w by h source region, so stale pixels left in the
		// 16x16 tile image beyond w or h never reach the screen.
		if (h < TILE_HEIGHT || w < TILE_WIDTH) {
			this.screenGraphics.setClip(x, y, w, h);
			this.screenGraphics.drawImage(this.tileImage, x, y, x + w, y + h, 0, 0, w, h, null);
			this.screenGraphics.setClip(0, 0, size.width, size.height);
		} else {
			this.screenGraphics.drawImage(this.tileImage, x, y, null);
		}
	}

	public final void copyRect(int srcX, int srcY, int x, int y, int w, int h) throws IOException {
		// `copyArea` takes deltas; for example, moving from x 10 to x 30 gives dx 20.
		this.screenGraphics.copyArea(srcX, srcY, w, h, x - srcX, y - srcY);
	}

	/**
	 * Walks the rectangle in 16x16 tiles, row-major, and each tile starts with a subencoding byte.
	 * Background and foreground values carry over from tile to tile until a tile sends a new one.
	 */
	public final void decodeHextile(int x, int y, int w, int h, boolean text) throws IOException {
		int background = 0;
		int foreground = 0;
		int byteCount = 0;
		RfbProtocol protocol = this.source;
		Graphics g = this.screenGraphics;
		for (int tileY = y; tileY < y + h; tileY += TILE_HEIGHT) {
			for (int tileX = x; tileX < x + w; tileX += TILE_WIDTH) {
				int tileWidth = TILE_WIDTH;
				int tileHeight = TILE_HEIGHT;
				// Edge tiles shrink; with x 0 and w 40, tiles start at 0, 16 and 32, and the last
				// is 8 wide.
				if (x + w - tileX < TILE_WIDTH)
					tileWidth = x + w - tileX;
				if (y + h - tileY < TILE_HEIGHT)
					tileHeight = y + h - tileY;
				int subencoding = readBufferedByte(protocol.bufferedInput);
				byteCount++;
				// Bit 1 marks a raw tile, which `drawTile` reads itself, skipping the background
				// and subrectangle steps.
				if ((subencoding & 1) != 0) {
					drawTile(tileX, tileY, tileWidth, tileHeight, text);
					continue;
				}
				if ((subencoding & 2) != 0) {
					background = readBufferedByte(protocol.bufferedInput);
					byteCount++;
				}
				// Every non-raw tile is first filled with the current background, even when this
				// tile sent none.
				g.setColor(this.colorTable[background]);
				g.fillRect(tileX, tileY, tileWidth, tileHeight);
				if ((subencoding & 4) != 0) {
					foreground = readBufferedByte(protocol.bufferedInput);
					byteCount++;
				}
				if ((subencoding & 8) != 0) {
					int subrectCount = readBufferedByte(protocol.bufferedInput);
					byteCount++;
					// Subrectangle coordinates are relative to the tile, so the graphics origin is
					// moved to the tile corner and moved back after the subrectangles.
					g.translate(tileX, tileY);
					if ((subencoding & 16) != 0) {
						for (int n = 0; n < subrectCount; n++) {
							// In colored mode each subrectangle brings its own color byte, and the
							// last one stays as the foreground for later tiles.
							foreground = readBufferedByte(protocol.bufferedInput);
							int xy = readBufferedByte(protocol.bufferedInput);
							int wh = readBufferedByte(protocol.bufferedInput);
							// The high nibble is x and the low nibble is y; width and height are
							// stored minus one. For example, xy 0x3A and wh 0x21 give a 3x2
							// rectangle at (3,10).
							int sx = xy >> 4;
							int sy = xy & 0xf;
							int sw = (wh >> 4) + 1;
							int sh = (wh & 0xf) + 1;
							g.setColor(this.colorTable[foreground]);
							g.fillRect(sx, sy, sw, sh);
						}
						byteCount += subrectCount * 3;
					} else {
						g.setColor(this.colorTable[foreground]);
						for (int n = 0; n < subrectCount; n++) {
							int xy = readBufferedByte(protocol.bufferedInput);
							int wh = readBufferedByte(protocol.bufferedInput);
							g.fillRect(xy >> 4, xy & 0xf, (wh >> 4) + 1, (wh & 0xf) + 1);
						}
						byteCount += subrectCount * 2;
					}
					g.translate(-tileX, -tileY);
				}
			}
		}
		flushBuffer(protocol.bufferedInput);
		protocol.statistics.addBytes(byteCount);
	}

	public final void decodeTight(int x, int y, int w, int h) throws IOException {
		decodeTightData(x, y, w, h, null, 0, 0, 0);
	}

	/**
	 * Reads a header byte: bits 4-5 pick the zlib stream, bits 6-7 give a cache type of 0, 4, 8 or
	 * 12, and the low nibble picks the pixel packing.
	 */
	public final void fillRectSolid(int x, int y, int w, int h) throws IOException {
		int header = source.bufferedInput.read();
		int stream = header >> 4 & 3;
		int type = header >> 4 & 12;
		int numColors = header & 15;
		int pixelsPerByte;
		int subencoding;

		// Maps the packing code to pixels per byte and to the subencoding `unpackIndexed` expects:
		// 8 is one byte per pixel through palette256, and 1, 2, 3 and 4 pack 8, 4, 2 and 2 pixels
		// per byte. Any other code returns after reading only the header.
		switch (numColors) {
		case 8:
			pixelsPerByte = 1;
			subencoding = 0;
			break;
		case 2:
			pixelsPerByte = 4;
			subencoding = 11;
			break;
		case 1:
			pixelsPerByte = 8;
			subencoding = 10;
			break;
		case 3:
			pixelsPerByte = 2;
			subencoding = 12;
			break;
		case 4:
			pixelsPerByte = 2;
			subencoding = 13;
			break;
		default:
			return;
		}
		int tileSize = 16;
		int fullRowsEnd = h;
		// Cuts the rectangle to its last tile boundary: with y 8 and h 30, y+h is 38, so
		// `fullRowsEnd` is 32-8 = 24.
		if ((y + h) % tileSize != 0) {
			fullRowsEnd = (y + h) / tileSize * tileSize - y;
		}
		// one cache entry byte per full tile
		int tileCount = w / tileSize * (fullRowsEnd / tileSize);
		byte cacheInfo[] = new byte[tileCount];
		// Fewer than 12 cache bytes come uncompressed; otherwise they arrive as a packed length
		// plus zlib data on the header's stream.
		if (tileCount < 12) {
			source.bufferedInput.readFullyAt(cacheInfo, 0, tileCount);
		} else {
			int compressedLength = source.readPackedInt();
			byte compressed[] = new byte[compressedLength];
			source.bufferedInput.readFullyAt(compressed, 0, compressedLength);
			if (this.inflaters[stream] == null)
				this.inflaters[stream] = new Inflater();
			Inflater inflater = this.inflaters[stream];
			inflater.setInput(compressed, 0, compressedLength);
			try {
				inflater.inflate(cacheInfo, 0, tileCount);
			} catch (DataFormatException e) {
				throw new IOException(e.toString());
			}
		}

		// Type 0 means every row comes from the cache, so no pixel data follows; other types read
		// their pixels through `decodeTightData`.
		if (type == 0) {
			expandTight(x, y, w, h, cacheInfo, type, tileSize, pixelsPerByte);
			unpackIndexed(x, y, w, h, subencoding);
			this.frameSource.newPixels(x, y, w, h);
			this.screenGraphics.setClip(x, y, w, h);
			this.screenGraphics.drawImage(this.frameImage, 0, 0, null);
			this.screenGraphics.setClip(0, 0, size.width, size.height);
		} else {
			decodeTightData(x, y, w, h, cacheInfo, type, tileSize, pixelsPerByte);
		}
	}

	/**
	 * Decodes one tight rectangle. A control byte gives resets and a mode: solid fill, a two-color
	 * bitmap, one byte per pixel, or packed 1-, 2- or 4-bit indices. Data under 12 bytes is read
	 * plainly; larger data is inflated through one of `inflaters`, run through the tile cache when
	 * `cacheInfo` is given, and unpacked into `framePixels`.
	 */
	public final void decodeTightData(int x, int y, int w, int h, byte cacheInfo[], int type, int tileSize, int pixelsPerByte) throws IOException {
		RfbProtocol protocol = this.source;
		int byteCount = 1;
		int subencoding = protocol.bufferedInput.read();
		// the low four bits ask for a reset of the matching inflaters
		for (int i = 0; i < 4; i++) {
			if ((subencoding & 1) != 0 && this.inflaters[i] != null) {
				// Ending and nulling the stream makes the next use create a fresh `Inflater`, so
				// the old dictionary is discarded.
				this.inflaters[i].end();
				this.inflaters[i] = null;
			}
			subencoding >>= 1;
		}

		if (subencoding > 15)
			throw new IOException(Messages.translate("Incorrect tight subencoding:") + " " + subencoding);
		// 8 fills with one color byte from `colorTable`. 15 reads a palette kind (1-4) and then an
		// index; for any other kind the color stays 0 and no index is read.
		if (subencoding == 8 || subencoding == 15) {
			if (subencoding == 8) {
				this.screenGraphics.setColor(this.colorTable[protocol.bufferedInput.read()]);
				byteCount++;
			} else {
				int color = 0;
				switch (protocol.bufferedInput.read()) {
				case 1:
					color = this.palette2[protocol.bufferedInput.read()];
					break;
				case 2:
					color = this.palette4[protocol.bufferedInput.read()];
					break;
				case 3:
					color = this.grayPalette16[protocol.bufferedInput.read()];
					break;
				case 4:
					color = this.palette16[protocol.bufferedInput.read()];
					break;
				default:
					break;
				}
				this.screenGraphics.setColor(new Color(color));
				byteCount += 2;
			}
			this.screenGraphics.fillRect(x, y, w, h);
			protocol.statistics.addBytes(byteCount);
			return;
		}
		int paletteSize = 0;
		int rowBytes = w;
		int[] colors = new int[2];
		// Values 4 to 7 carry a filter byte, with the filter id in the low nibble and the palette
		// kind in the high nibble.
		if ((subencoding | 3) == 7) {
			int b = protocol.bufferedInput.read();
			byteCount++;
			int flt = b & 0xF;
			int numColors = b >> 4 & 0xF;
			// Filter 1 is a two-color bitmap: the size byte plus one must be 2, and both indices
			// are packed in one byte for the smaller palettes.
			if (flt == 1) {
				paletteSize = protocol.bufferedInput.read() + 1;
				byteCount++;
				if (paletteSize != 2)
					throw new IOException(Messages.translate("Incorrect tight palette size:") + " " + paletteSize);
				switch (numColors) {
				case 1:
					b = protocol.bufferedInput.read();
					byteCount++;
					colors[0] = this.palette2[b >> 1];
					colors[1] = this.palette2[b & 1];
					break;
				case 2:
					b = protocol.bufferedInput.read();
					byteCount++;
					colors[0] = this.palette4[b >> 2];
					colors[1] = this.palette4[b & 3];
					break;
				case 3:
					b = protocol.bufferedInput.read();
					byteCount++;
					colors[0] = this.grayPalette16[b >> 4];
					colors[1] = this.grayPalette16[b & 0xf];
					break;
				case 4:
					b = protocol.bufferedInput.read();
					byteCount++;
					colors[0] = this.palette16[b >> 4];
					colors[1] = this.palette16[b & 0xf];
					break;
				default:
					colors[0] = this.palette256[protocol.bufferedInput.read()];
					colors[1] = this.palette256[protocol.bufferedInput.read()];
					byteCount += 2;
					break;
				}
				rowBytes = (w + 7) / 8;
			} else if (flt != 0) {
				throw new IOException(Messages.translate("Incorrect tight filter id:") + " " + flt);
			}
		} else {
			// Packed index modes round each row up to whole bytes; for example, with w 10 a row
			// takes 2, 3 or 5 bytes for modes 10, 11 and 12/13.
			switch (subencoding) {
			case 10:
				rowBytes = (w + 7) / 8;
				break;
			case 11:
				rowBytes = (w + 3) / 4;
				break;
			case 12:
			case 13:
				rowBytes = (w + 1) / 2;
				break;
			default:
				break;
			}

		}
		int dataLength = h * rowBytes;
		if (dataLength < 12) {
			byte monoData[];
			if (paletteSize == 2) {
				monoData = new byte[dataLength];
				protocol.bufferedInput.readFullyAt(monoData, 0, dataLength);
				drawMonoRect(x, y, w, h, monoData, colors);
			} else {
				protocol.bufferedInput.readFullyAt(this.decodeBuffer, 0, dataLength);
				unpackIndexed(x, y, w, h, subencoding);
			}
		} else {
			int compressedLength = protocol.readPackedInt();
			byte compressed[] = new byte[compressedLength];
			protocol.bufferedInput.readFullyAt(compressed, 0, compressedLength);
			int inflaterIndex;
			// Modes with bit 8 set use stream 0; the others use the stream in their low two bits.
			if ((subencoding & 8) != 0)
				inflaterIndex = 0;
			else
				inflaterIndex = subencoding & 3;
			if (this.inflaters[inflaterIndex] == null)
				this.inflaters[inflaterIndex] = new Inflater();
			Inflater inflater = this.inflaters[inflaterIndex];
			inflater.setInput(compressed, 0, compressedLength);
			try {
				if (paletteSize == 2) {
					byte monoData[] = new byte[dataLength];
					inflater.inflate(monoData, 0, dataLength);
					drawMonoRect(x, y, w, h, monoData, colors);
				} else {
					inflater.inflate(this.decodeBuffer, 0, dataLength);
					// Rows omitted by the cache are filled in before unpacking, so `unpackIndexed`
					// sees full rows.
					if (cacheInfo != null)
						expandTight(x, y, w, h, cacheInfo, type, tileSize, pixelsPerByte);
					unpackIndexed(x, y, w, h, subencoding);
				}
			} catch (DataFormatException e) {
				throw new IOException(e.toString());
			}
		}
		this.frameSource.newPixels(x, y, w, h);
		this.screenGraphics.setClip(x, y, w, h);
		this.screenGraphics.drawImage(this.frameImage, 0, 0, null);
		this.screenGraphics.setClip(0, 0, size.width, size.height);
		protocol.statistics.addBytes(byteCount);
	}

	/**
	 * Fits cached tile rows into `decodeBuffer` using one byte per full tile from `cacheInfo`: bit
	 * 7 set means the row is taken from the cache, and the low 7 bits give the slot. Byte offsets
	 * divide pixel positions by `pixelsPerByte`; for example, a 16-pixel tile row is 2 bytes at 8
	 * pixels per byte.
	 */
	public void expandTight(int x, int y, int w, int h, byte cacheInfo[], int type, int tileSize, int pixelsPerByte) {
		int srcPos = 0;
		int topRows = 0;
		// Counts rows above the first tile boundary; with y 20, `topRows` is 32-20 = 12.
		if (y % tileSize != 0)
			topRows = (y / tileSize + 1) * tileSize - y;
		int fullRowsEnd = h;
		if ((y + h) % tileSize != 0) {
			fullRowsEnd = (y + h) / tileSize * tileSize - y;
		}
		// Type 8 data holds the top partial rows raw, then only the tile rows not marked cached,
		// then the bottom partial rows. Every tile row is rebuilt through the cache into
		// `copyBuffer` at its screen offset, and the result is copied back to `decodeBuffer`.
		if (type == 8) {

			byte decoded[] = this.decodeBuffer;
			byte copy[] = this.copyBuffer;
			if (topRows != 0) {
				System.arraycopy(decoded, 0, copy, 0, topRows * w / pixelsPerByte);
				srcPos += topRows * w / pixelsPerByte;
			}
			int row = 0;
			for (row = topRows; row < fullRowsEnd; row += tileSize) {
				for (int line = 0; line < tileSize; line++) {
					for (int col = 0; col < w; col += tileSize) {
						byte entry = cacheInfo[(row / tileSize) * (w / tileSize) + col / tileSize];
						int idx = entry & 0x7f;
						// bit 7 clear: the tile row is sent and stored in the cache
						if ((entry & 0x80) == 0) {
							this.tiles[((y + row) / tileSize) * (size.width / tileSize) + (x + col) / tileSize].writeRow(idx, line * (tileSize / pixelsPerByte), tileSize / pixelsPerByte, decoded, srcPos);
							srcPos += tileSize / pixelsPerByte;
						}
						this.tiles[((y + row) / tileSize) * (size.width / tileSize) + (x + col) / tileSize].readRow(idx, line * (tileSize / pixelsPerByte), tileSize / pixelsPerByte, copy, ((row + line) * w + col) / pixelsPerByte);
					}
				}
			}

			if (fullRowsEnd != h) {
				System.arraycopy(decoded, srcPos, copy, row * w / pixelsPerByte, (h - fullRowsEnd) * w / pixelsPerByte);
				srcPos += (h - fullRowsEnd) * w / pixelsPerByte;
			}
			System.arraycopy(copy, 0, decoded, 0, w * h / pixelsPerByte);
		} else if (type == 4) {

			byte decoded[] = this.decodeBuffer;
			for (int row = topRows; row < fullRowsEnd; row += tileSize) {
				for (int col = 0; col < w; col += tileSize) {
					byte entry = cacheInfo[(row / tileSize) * (w / tileSize) + col / tileSize];
					int idx = entry & 0x7f;
					for (int line = 0; line < tileSize; line++)
						this.tiles[((y + row) / tileSize) * (size.width / tileSize) + (x + col) / tileSize].writeRow(idx, line * (tileSize / pixelsPerByte), tileSize / pixelsPerByte, decoded, ((row + line) * w + col) / pixelsPerByte);

				}

			}

		} else {

			// Any other type (0 from `fillRectSolid`, for one) takes every row of every tile from
			// the cache, starting at row 0.
			byte decoded[] = this.decodeBuffer;
			for (int row = 0; row < h; row += tileSize) {
				for (int col = 0; col < w; col += tileSize) {
					byte entry = cacheInfo[(row / tileSize) * (w / tileSize) + col / tileSize];
					int idx = entry & 0x7f;
					for (int line = 0; line < tileSize; line++)
						this.tiles[((y + row) / tileSize) * (size.width / tileSize) + (x + col) / tileSize].readRow(idx, line * (tileSize / pixelsPerByte), tileSize / pixelsPerByte, decoded, ((row + line) * w + col) / pixelsPerByte);

				}

			}

		}
	}

	public void disconnect() {
		if (this.frameImage != null)
			this.frameImage.flush();
		this.tileImage.flush();
		if (this.screenImage != null)
			this.screenImage.flush();
		if (this.screenGraphics != null)
			this.screenGraphics.dispose();
	}

	/**
	 * Expands a one-bit bitmap most-significant-bit first, where 0 selects `colors[0]`; each row
	 * is padded to a whole byte.
	 */
	private final void drawMonoRect(int x, int y, int w, int h, byte data[], int colors[]) throws IOException {
		int pixels[] = this.framePixels;
		int pos = y * size.width + x;
		int rowBytes = (w + 7) / 8;
		for (int row = 0; row < h; row++) {
			int rowStart = row * rowBytes;
			int col = 0;
			for (col = 0; col < w / 8; col++) {
				int bits = data[rowStart + col] & 0xff;
				for (int bit = 7; bit >= 0; bit--)
					pixels[pos++] = colors[bits >> bit & 1];

			}

			// Takes the leftover pixels from the high bits of the row's last byte; with w 10 that
			// is bits 7 and 6, and when w is a multiple of 8 the loop does nothing.
			for (int bit = 7; bit >= 8 - w % 8; bit--) {
				int bits = data[rowStart + col] & 0xff;
				pixels[pos++] = colors[bits >> bit & 1];
			}

			// Skips from the end of this row to the start of the next one in the frame.
			pos += (size.width - w);
		}

	}

	/**
	 * Unpacks `decodeBuffer` into `framePixels` at (x,y) by mode: 10 is 1 bit, 11 is 2 bits, 12
	 * and 13 are 4 bits (gray or color), and any other value is one byte per pixel through
	 * palette256. The masks keep the signed byte shifts correct.
	 */
	private final void unpackIndexed(int x, int y, int w, int h, int subencoding) throws IOException {
		int stride = size.width;
		int pos = y * stride + x;
		int src = 0;
		byte data[] = this.decodeBuffer;
		int pixels[] = this.framePixels;
		int palette[];
		int fullBytes;
		int remainder;
		switch (subencoding) {
		case 10:
			palette = this.palette2;
			fullBytes = w / 8;
			remainder = w % 8;
			for (int row = 0; row < h; row++) {
				for (int col = 0; col < fullBytes; col++) {
					byte b = data[src++];
					for (int shift = 7; shift >= 0; shift--)
						pixels[pos++] = palette[b >> shift & 1];

				}

				if (remainder != 0) {
					byte b = data[src++];
					// the remaining pixels sit in the high bits of the last byte
					for (int n = remainder; n > 0; n--)
						pixels[pos++] = palette[b >> (n + 7 - remainder) & 1];

				}
				pos += (stride - w);
			}

			break;

		case 12:
		case 13:
			palette = subencoding != 13 ? this.grayPalette16 : this.palette16;
			fullBytes = w / 2;
			remainder = w % 2;
			for (int row = 0; row < h; row++) {
				for (int col = 0; col < fullBytes; col++) {
					byte b = data[src++];
					pixels[pos++] = palette[b >> 4 & 0xf];
					pixels[pos++] = palette[b & 0xf];
				}

				if (remainder != 0)
					pixels[pos++] = palette[data[src++] >> 4 & 0xf];
				pos += (stride - w);
			}

			break;

		case 11:
			palette = this.palette4;
			fullBytes = w / 4;
			remainder = w % 4;
			for (int row = 0; row < h; row++) {
				for (int col = 0; col < fullBytes; col++) {
					byte b = data[src++];
					for (int shift = 6; shift >= 0; shift -= 2)
						pixels[pos++] = palette[b >> shift & 3];

				}

				if (remainder != 0) {
					byte b = data[src++];
					// the remaining pixels sit in the high bits of the last byte
					for (int n = remainder; n > 0; n--)
						pixels[pos++] = palette[b >> 2 * (n + 3 - remainder) & 3];

				}
				pos += (stride - w);
			}

			break;

		default:

			palette = this.palette256;
			for (int row = 0; row < h; row++) {
				for (int col = 0; col < w; col++)
					pixels[pos++] = palette[data[src++] & 0xff];

				pos += (stride - w);
			}

			break;
		}
	}

	/**
	 * Rounds the frame up to multiples of 16, so 1000x750 becomes 1008x752, while the image source
	 * keeps `size` and its row stride. Inflaters and the two work buffers are created only on the
	 * first call and are kept across resizes.
	 */
	private void allocateFrame(Dimension dimension) {
		Dimension padded = new Dimension(dimension);
		if (padded.width % 16 != 0)
			padded.width = (padded.width / 16 + 1) * 16;
		if (padded.height % 16 != 0)
			padded.height = (padded.height / 16 + 1) * 16;
		if (this.inflaters == null) {
			this.inflaters = new Inflater[4];
			this.decodeBuffer = new byte[65536];
			this.copyBuffer = new byte[65536];
		}
		if (this.frameImage != null)
			this.frameImage.flush();
		this.framePixels = new int[padded.width * padded.height];
		this.frameSource = new MemoryImageSource(size.width, size.height, this.framePixels, 0, size.width);
		this.imageSource = this.frameSource;
		this.frameSource.setAnimated(true);
		this.frameSource.setFullBufferUpdates(false);
		this.frameImage = this.component.createImage(this.frameSource);
	}

	/**
	 * Maps each byte through `rgbTable` and steps `stride - width` between rows, so the same code
	 * fills the full frame and the 16-wide tile buffer.
	 */
	private final void copyRgbRows(int pixels[], byte src[], int firstPixelIndex, int width, int height, int stride) {
		int srcPos = 0;
		int pos = firstPixelIndex;
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				pixels[pos++] = this.rgbTable[0xff & src[srcPos++]];
			}

			pos += (stride - width);
		}

	}

	private final void initPalettes() {
		this.palette2 = new int[2];
		this.palette4 = new int[4];
		this.grayPalette16 = new int[16];
		this.palette16 = new int[16];
		// palette256 is the same array object as `rgbTable`, not a copy.
		this.palette256 = this.rgbTable;
		this.palette2[0] = new Color(0, 0, 0).getRGB();
		this.palette2[1] = new Color(255, 255, 255).getRGB();
		this.palette4[0] = new Color(0, 0, 0).getRGB();
		this.palette4[1] = new Color(128, 128, 128).getRGB();
		this.palette4[2] = new Color(192, 192, 192).getRGB();
		this.palette4[3] = new Color(255, 255, 255).getRGB();
		this.grayPalette16[0] = new Color(0, 0, 0).getRGB();
		this.grayPalette16[1] = new Color(33, 33, 33).getRGB();
		this.grayPalette16[2] = new Color(50, 50, 50).getRGB();
		this.grayPalette16[3] = new Color(67, 67, 67).getRGB();
		this.grayPalette16[4] = new Color(92, 92, 92).getRGB();
		this.grayPalette16[5] = new Color(105, 105, 105).getRGB();
		this.grayPalette16[6] = new Color(117, 117, 117).getRGB();
		this.grayPalette16[7] = new Color(134, 134, 134).getRGB();
		this.grayPalette16[8] = new Color(151, 151, 151).getRGB();
		this.grayPalette16[9] = new Color(163, 163, 163).getRGB();
		this.grayPalette16[10] = new Color(178, 178, 178).getRGB();
		this.grayPalette16[11] = new Color(193, 193, 193).getRGB();
		this.grayPalette16[12] = new Color(209, 209, 209).getRGB();
		this.grayPalette16[13] = new Color(226, 226, 226).getRGB();
		this.grayPalette16[14] = new Color(79, 79, 79).getRGB();
		this.grayPalette16[15] = new Color(255, 255, 255).getRGB();
		this.palette16[0] = new Color(0, 0, 0).getRGB();
		this.palette16[1] = new Color(128, 0, 0).getRGB();
		this.palette16[2] = new Color(255, 0, 0).getRGB();
		this.palette16[3] = new Color(0, 128, 0).getRGB();
		this.palette16[4] = new Color(128, 128, 0).getRGB();
		this.palette16[5] = new Color(255, 255, 0).getRGB();
		this.palette16[6] = new Color(0, 255, 0).getRGB();
		this.palette16[7] = new Color(0, 0, 128).getRGB();
		this.palette16[8] = new Color(128, 0, 128).getRGB();
		this.palette16[9] = new Color(0, 128, 128).getRGB();
		this.palette16[10] = new Color(128, 128, 128).getRGB();
		this.palette16[11] = new Color(192, 192, 192).getRGB();
		this.palette16[12] = new Color(255, 0, 255).getRGB();
		this.palette16[13] = new Color(0, 255, 255).getRGB();
		this.palette16[14] = new Color(255, 255, 255).getRGB();
		this.palette16[15] = new Color(0, 0, 255).getRGB();
	}

	/**
	 * When the cache option is on, this replaces the whole tile cache with new empty matrices and
	 * requests a collection between the two; when it is off, `tiles` is left unchanged.
	 */
	public void endUpdate() {
		if (source.options.isTileCacheEnabled())
			if (tiles != null) {
				freeTiles();
				System.gc();
				allocateTiles();
			} else {
				allocateTiles();
			}
	}

	/**
	 * Turns the tile cache on or off to match the flag, and does nothing when it is already in
	 * that state.
	 */
	public void setRemoteCursor(boolean enabled) {
		if (enabled) {
			if (tiles == null)
				allocateTiles();
		} else if (tiles != null)
			freeTiles();
	}

	public void allocateTiles() {
		// Counts only whole 16x16 cells; for example, 1000x750 gives 62*46 = 2852 entries, and
		// partial edge cells get none.
		int columns = size.width / 16;
		int rows = size.height / 16;
		int count = columns * rows;
		tiles = new ByteMatrix[count];
		for (int i = 0; i < count; i++)
			tiles[i] = new ByteMatrix(8, 16 * 16);

	}

	public void freeTiles() {
		tiles = null;
	}

	/**
	 * Always throws, so the caller gets an `IOException` for this encoding.
	 */
	public void drawPattern(long pattern, int x, int y, int w, int h) throws IOException {

		throw new IOException(Messages.translate("Byte color LRLE encoding not implemented"));
	}
}

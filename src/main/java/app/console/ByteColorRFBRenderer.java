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

	private Color colorTable[];
	private int rgbTable[];
	private int palette2[], palette4[], grayPalette16[], palette16[], palette256[];

	final static int TILE_WIDTH = 16;
	final static int TILE_HEIGHT = 16;
	private Image tileImage;
	private MemoryImageSource tileSource;
	private int tilePixels[];
	private byte tileBytes[];

	final static int BUFFER_SIZE = 512;
	Inflater inflaters[];
	Image frameImage = null;
	MemoryImageSource frameSource;
	int framePixels[] = null;
	byte decodeBuffer[] = null;
	byte copyBuffer[] = null;
	private byte rowBuffer[];
	private byte paletteBuffer[];
	public ByteMatrix[] tiles;

	abstract public void setEnabled(boolean paramBoolean);

	abstract public void paint(Graphics paramGraphics, boolean paramBoolean, Dimension paramDimension);

	abstract public void refresh();

	abstract public void readTables() throws IOException;

	public ByteColorRFBRenderer(Component component) {
		super(component);
		DirectColorModel directcolormodel = new DirectColorModel(8, 7, 56, 192);
		this.colorTable = new Color[256];
		this.rgbTable = new int[256];
		for (int i = 0; i < 256; i++) {
			int j = directcolormodel.getRGB(i);
			this.colorTable[i] = new Color(j);
			this.rgbTable[i] = j;
		}
		this.tilePixels = new int[256];
		this.tileBytes = new byte[256];
		this.tileSource = new MemoryImageSource(16, 16, this.tilePixels, 0, 16);
		this.tileSource.setAnimated(true);
		this.tileSource.setFullBufferUpdates(false);
		this.tileImage = component.createImage(this.tileSource);
		initPalettes();
	}

	public void readHeader() throws IOException {
		source.writeUpdateRequest(8, 8, false, true, 7, 7, 3, 0, 3, 6);
	}

	public void setPreferredSize(Dimension dimension) {
		super.setPreferredSize(dimension);
		size = dimension;
		allocateFrame(dimension);
	}

	void ensureRowBuffer(int i) {
		if (this.rowBuffer == null || this.rowBuffer.length < i)
			this.rowBuffer = new byte[i];
	}

	void ensurePaletteBuffer(int i) {
		if (this.paletteBuffer == null || this.paletteBuffer.length < i)
			this.paletteBuffer = new byte[i];
	}

	public final void decodeRawRect(int i, int j, int k, int l, boolean flag) throws IOException {
		int i1 = k * l;
		ensureRowBuffer(i1);
		source.bufferedInput.readFullyAt(this.rowBuffer, 0, i1);
		copyRgbRows(this.framePixels, this.rowBuffer, j * size.width + i, k, l, size.width);
		this.frameSource.newPixels(i, j, k, l);
		this.screenGraphics.setClip(i, j, k, l);
		this.screenGraphics.drawImage(this.frameImage, 0, 0, null);
		this.screenGraphics.setClip(0, 0, size.width, size.height);
	}

	public final void decodeFillRect(int i, int j, int k, int l, boolean flag) throws IOException {
		int i1 = 16;
		int j1 = 16;
		if ((source.bufferedInput.readByte() & 1) == 0) {
			decodeRawRect(i, j, k, l, flag);
			return;
		}
		int k1 = k * l;
		ensurePaletteBuffer(k1);
		source.bufferedInput.readFullyAt(this.paletteBuffer, 0, k1);
		int l1 = Math.min(k, size.width - i);
		int i2 = Math.min(l, size.height - j);
		ensureRowBuffer(l1 * i2);
		// the pixels arrive tile by tile; reorder them into plain rows
		int j2 = 0;
		int k2 = 0;
		int l2 = 0;
		int i3 = 0;
		int j3 = 0;
		for (int k3 = 0; k3 < i2; k3++) {
			int l3 = 0;
			for (int i4 = 0; i4 < l1; i4++) {
				this.rowBuffer[k2] = this.paletteBuffer[j2];
				k2++;
				j2++;
				l3++;
				if (l3 != i1) {
					continue;
				}
				j2 += (j1 - 1) * i1;
				l3 = 0;
			}
			j3++;
			j2 = l2 + j3 * i1;
			if (j3 != j1) {
				continue;
			}
			i3++;
			l2 = i3 * j1 * l1;
			j2 = l2;
			j3 = 0;
		}
		copyRgbRows(this.framePixels, this.rowBuffer, j * size.width + i, l1, i2, size.width);
		this.frameSource.newPixels(i, j, l1, i2);
		this.screenGraphics.setClip(i, j, l1, i2);
		this.screenGraphics.drawImage(this.frameImage, 0, 0, null);
		this.screenGraphics.setClip(0, 0, size.width, size.height);
	}

	public final void drawTile(int i, int j, int k, int l, boolean flag) throws IOException {
		int i1 = k * l;
		flushBuffer(source.bufferedInput);
		source.bufferedInput.readFullyAt(this.tileBytes, 0, i1);
		copyRgbRows(this.tilePixels, this.tileBytes, 0, k, l, 16);
		this.tileSource.newPixels(0, 0, k, l);
		if (l < 16 || k < 16) {
			this.screenGraphics.setClip(i, j, k, l);
			this.screenGraphics.drawImage(this.tileImage, i, j, i + k, j + l, 0, 0, k, l, null);
			this.screenGraphics.setClip(0, 0, size.width, size.height);
		} else {
			this.screenGraphics.drawImage(this.tileImage, i, j, null);
		}
	}

	public final void copyRect(int i, int j, int k, int l, int i1, int j1) throws IOException {
		this.screenGraphics.copyArea(i, j, i1, j1, k - i, l - j);
	}

	public final void decodeRre(int i, int j, int k, int l, boolean flag) throws IOException {
		int i1 = 0;
		int j1 = 0;
		int k1 = 0;
		RfbProtocol rfbprotocol = this.source;
		Graphics g = this.screenGraphics;
		for (int l1 = j; l1 < j + l; l1 += 16) {
			for (int i2 = i; i2 < i + k; i2 += 16) {
				int j2 = 16;
				int k2 = 16;
				if (i + k - i2 < 16)
					j2 = i + k - i2;
				if (j + l - l1 < 16)
					k2 = j + l - l1;
				int l2 = readBufferedByte(rfbprotocol.bufferedInput);
				k1++;
				if ((l2 & 1) != 0) {
					drawTile(i2, l1, j2, k2, flag);
					continue;
				}
				if ((l2 & 2) != 0) {
					i1 = readBufferedByte(rfbprotocol.bufferedInput);
					k1++;
				}
				g.setColor(this.colorTable[i1]);
				g.fillRect(i2, l1, j2, k2);
				if ((l2 & 4) != 0) {
					j1 = readBufferedByte(rfbprotocol.bufferedInput);
					k1++;
				}
				if ((l2 & 8) != 0) {
					int i3 = readBufferedByte(rfbprotocol.bufferedInput);
					k1++;
					g.translate(i2, l1);
					if ((l2 & 16) != 0) {
						for (int l3 = 0; l3 < i3; l3++) {
							j1 = readBufferedByte(rfbprotocol.bufferedInput);
							int k3 = readBufferedByte(rfbprotocol.bufferedInput);
							int i4 = readBufferedByte(rfbprotocol.bufferedInput);
							int j4 = k3 >> 4;
							int k4 = k3 & 0xf;
							int l4 = (i4 >> 4) + 1;
							int i5 = (i4 & 0xf) + 1;
							g.setColor(this.colorTable[j1]);
							g.fillRect(j4, k4, l4, i5);
						}
						k1 += i3 * 3;
					} else {
						g.setColor(this.colorTable[j1]);
						for (int j3 = 0; j3 < i3; j3++) {
							int l5 = readBufferedByte(rfbprotocol.bufferedInput);
							int j5 = readBufferedByte(rfbprotocol.bufferedInput);
							g.fillRect(l5 >> 4, l5 & 0xf, (j5 >> 4) + 1, (j5 & 0xf) + 1);
						}
						k1 += i3 * 2;
					}
					g.translate(-i2, -l1);
				}
			}
		}
		flushBuffer(rfbprotocol.bufferedInput);
		rfbprotocol.statistics.addBytes(k1);
	}

	public final void decodeTight(int i, int j, int k, int l) throws IOException {
		decodeTightData(i, j, k, l, null, 0, 0, 0);
	}

	public final void fillRectSolid(int i, int j, int k, int l) throws IOException {
		int i1 = 0;
		int j1 = source.bufferedInput.read();
		int s = j1 >> 4 & 3;
		int type = j1 >> 4 & 12;
		int numColors = j1 & 15;
		int pixelsPerByte;
		int subencoding;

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
		int i2 = 16;
		if (j % 16 != 0) {
			i1 = (j / i2 + 1) * i2 - j;
		}
		int k2 = l;
		if ((j + l) % i2 != 0) {
			k2 = (j + l) / i2 * i2 - j;
		}
		// one cache entry byte per full tile
		int l2 = k / i2 * (k2 / i2);
		byte abyte2[] = new byte[l2];
		if (l2 < 12) {
			source.bufferedInput.readFullyAt(abyte2, 0, l2);
		} else {
			int i3 = source.readPackedInt();
			byte abyte1[] = new byte[i3];
			source.bufferedInput.readFullyAt(abyte1, 0, i3);
			if (this.inflaters[s] == null)
				this.inflaters[s] = new Inflater();
			Inflater inflater = this.inflaters[s];
			inflater.setInput(abyte1, 0, i3);
			try {
				inflater.inflate(abyte2, 0, l2);
			} catch (DataFormatException dataformatexception) {
				throw new IOException(dataformatexception.toString());
			}
		}

		if (type == 0) {
			expandTight(i, j, k, l, abyte2, type, i2, pixelsPerByte);
			unpackIndexed(i, j, k, l, subencoding);
			this.frameSource.newPixels(i, j, k, l);
			this.screenGraphics.setClip(i, j, k, l);
			this.screenGraphics.drawImage(this.frameImage, 0, 0, null);
			this.screenGraphics.setClip(0, 0, size.width, size.height);
		} else {
			decodeTightData(i, j, k, l, abyte2, type, i2, pixelsPerByte);
		}
	}

	public final void decodeTightData(int i, int j, int k, int l, byte abyte0[], int i1, int j1, int k1) throws IOException {
		RfbProtocol rfbprotocol = this.source;
		int i2 = 1;
		int l1 = rfbprotocol.bufferedInput.read();
		// the low four bits ask for a reset of the matching inflaters
		for (int i3 = 0; i3 < 4; i3++) {
			if ((l1 & 1) != 0 && this.inflaters[i3] != null) {
				this.inflaters[i3].end();
				this.inflaters[i3] = null;
			}
			l1 >>= 1;
		}

		if (l1 > 15)
			throw new IOException(Messages.translate("Incorrect tight subencoding:") + " " + l1);
		if (l1 == 8 || l1 == 15) {
			if (l1 == 8) {
				this.screenGraphics.setColor(this.colorTable[rfbprotocol.bufferedInput.read()]);
				i2++;
			} else {
				int i4 = 0;
				switch (rfbprotocol.bufferedInput.read()) {
				case 1:
					i4 = this.palette2[rfbprotocol.bufferedInput.read()];
					break;
				case 2:
					i4 = this.palette4[rfbprotocol.bufferedInput.read()];
					break;
				case 3:
					i4 = this.grayPalette16[rfbprotocol.bufferedInput.read()];
					break;
				case 4:
					i4 = this.palette16[rfbprotocol.bufferedInput.read()];
					break;
				default:
					break;
				}
				this.screenGraphics.setColor(new Color(i4));
				i2 += 2;
			}
			this.screenGraphics.fillRect(i, j, k, l);
			rfbprotocol.statistics.addBytes(i2);
			return;
		}
		int j2 = 0;
		int j4 = k;
		int[] colors = new int[2];
		if ((l1 | 3) == 7) {
			int i5 = rfbprotocol.bufferedInput.read();
			i2++;
			int flt = i5 & 0xF;
			int numColors = i5 >> 4 & 0xF;
			if (flt == 1) {
				j2 = rfbprotocol.bufferedInput.read() + 1;
				i2++;
				if (j2 != 2)
					throw new IOException(Messages.translate("Incorrect tight palette size:") + " " + j2);
				switch (numColors) {
				case 1:
					i5 = rfbprotocol.bufferedInput.read();
					i2++;
					colors[0] = this.palette2[i5 >> 1];
					colors[1] = this.palette2[i5 & 1];
					break;
				case 2:
					i5 = rfbprotocol.bufferedInput.read();
					i2++;
					colors[0] = this.palette4[i5 >> 2];
					colors[1] = this.palette4[i5 & 3];
					break;
				case 3:
					i5 = rfbprotocol.bufferedInput.read();
					i2++;
					colors[0] = this.grayPalette16[i5 >> 4];
					colors[1] = this.grayPalette16[i5 & 0xf];
					break;
				case 4:
					i5 = rfbprotocol.bufferedInput.read();
					i2++;
					colors[0] = this.palette16[i5 >> 4];
					colors[1] = this.palette16[i5 & 0xf];
					break;
				default:
					colors[0] = this.palette256[rfbprotocol.bufferedInput.read()];
					colors[1] = this.palette256[rfbprotocol.bufferedInput.read()];
					i2 += 2;
					break;
				}
				j4 = (k + 7) / 8;
			} else if (flt != 0) {
				throw new IOException(Messages.translate("Incorrect tight filter id:") + " " + flt);
			}
		} else {
			switch (l1) {
			case 10:
				j4 = (k + 7) / 8;
				break;
			case 11:
				j4 = (k + 3) / 4;
				break;
			case 12:
			case 13:
				j4 = (k + 1) / 2;
				break;
			default:
				break;
			}

		}
		int l2 = l * j4;
		if (l2 < 12) {
			byte abyte1[];
			if (j2 == 2) {
				abyte1 = new byte[l2];
				rfbprotocol.bufferedInput.readFullyAt(abyte1, 0, l2);
				drawMonoRect(i, j, k, l, abyte1, colors);
			} else {
				rfbprotocol.bufferedInput.readFullyAt(this.decodeBuffer, 0, l2);
				unpackIndexed(i, j, k, l, l1);
			}
		} else {
			int j5 = rfbprotocol.readPackedInt();
			byte abyte2[] = new byte[j5];
			rfbprotocol.bufferedInput.readFullyAt(abyte2, 0, j5);
			int inflaterIndex;
			if ((l1 & 8) != 0)
				inflaterIndex = 0;
			else
				inflaterIndex = l1 & 3;
			if (this.inflaters[inflaterIndex] == null)
				this.inflaters[inflaterIndex] = new Inflater();
			Inflater inflater = this.inflaters[inflaterIndex];
			inflater.setInput(abyte2, 0, j5);
			try {
				if (j2 == 2) {
					byte abyte3[] = new byte[l2];
					inflater.inflate(abyte3, 0, l2);
					drawMonoRect(i, j, k, l, abyte3, colors);
				} else {
					inflater.inflate(this.decodeBuffer, 0, l2);
					if (abyte0 != null)
						expandTight(i, j, k, l, abyte0, i1, j1, k1);
					unpackIndexed(i, j, k, l, l1);
				}
			} catch (DataFormatException dataformatexception) {
				throw new IOException(dataformatexception.toString());
			}
		}
		this.frameSource.newPixels(i, j, k, l);
		this.screenGraphics.setClip(i, j, k, l);
		this.screenGraphics.drawImage(this.frameImage, 0, 0, null);
		this.screenGraphics.setClip(0, 0, size.width, size.height);
		rfbprotocol.statistics.addBytes(i2);
	}

	public void expandTight(int i, int j, int k, int l, byte abyte0[], int i1, int j1, int k1) {
		int l1 = 0;
		int tl = 0;
		if (j % j1 != 0)
			tl = (j / j1 + 1) * j1 - j;
		int k2 = l;
		if ((j + l) % j1 != 0) {
			k2 = (j + l) / j1 * j1 - j;
		}
		if (i1 == 8) {

			byte abyte1[] = this.decodeBuffer;
			byte abyte2[] = this.copyBuffer;
			if (tl != 0) {
				System.arraycopy(abyte1, 0, abyte2, 0, tl * k / k1);
				l1 += tl * k / k1;
			}
			int i2 = 0;
			for (i2 = tl; i2 < k2; i2 += j1) {
				for (int l2 = 0; l2 < j1; l2++) {
					for (int j2 = 0; j2 < k; j2 += j1) {
						byte byte0 = abyte0[(i2 / j1) * (k / j1) + j2 / j1];
						int idx = byte0 & 0x7f;
						// bit 7 clear: the tile row is sent and stored in the cache
						if ((byte0 & 0x80) == 0) {
							this.tiles[((j + i2) / j1) * (size.width / j1) + (i + j2) / j1].writeRow(idx, l2 * (j1 / k1), j1 / k1, abyte1, l1);
							l1 += j1 / k1;
						}
						this.tiles[((j + i2) / j1) * (size.width / j1) + (i + j2) / j1].readRow(idx, l2 * (j1 / k1), j1 / k1, abyte2, ((i2 + l2) * k + j2) / k1);
					}
				}
			}

			if (k2 != l) {
				System.arraycopy(abyte1, l1, abyte2, i2 * k / k1, (l - k2) * k / k1);
				l1 += (l - k2) * k / k1;
			}
			System.arraycopy(abyte2, 0, abyte1, 0, k * l / k1);
		} else if (i1 == 4) {

			byte abyte1[] = this.decodeBuffer;
			for (int j3 = tl; j3 < k2; j3 += j1) {
				for (int l3 = 0; l3 < k; l3 += j1) {
					byte byte1 = abyte0[(j3 / j1) * (k / j1) + l3 / j1];
					int idx = byte1 & 0x7f;
					for (int k4 = 0; k4 < j1; k4++)
						this.tiles[((j + j3) / j1) * (size.width / j1) + (i + l3) / j1].writeRow(idx, k4 * (j1 / k1), j1 / k1, abyte1, ((j3 + k4) * k + l3) / k1);

				}

			}

		} else {

			byte abyte1[] = this.decodeBuffer;
			for (int k3 = 0; k3 < l; k3 += j1) {
				for (int i4 = 0; i4 < k; i4 += j1) {
					byte byte2 = abyte0[(k3 / j1) * (k / j1) + i4 / j1];
					int idx = byte2 & 0x7f;
					for (int l4 = 0; l4 < j1; l4++)
						this.tiles[((j + k3) / j1) * (size.width / j1) + (i + i4) / j1].readRow(idx, l4 * (j1 / k1), j1 / k1, abyte1, ((k3 + l4) * k + i4) / k1);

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

	private final void drawMonoRect(int i, int j, int k, int l, byte abyte0[], int ai[]) throws IOException {
		int i1[] = this.framePixels;
		int j1 = j * size.width + i;
		int k1 = 0;
		int l1 = (k + 7) / 8;
		for (int i2 = 0; i2 < l; i2++) {
			int l2 = i2 * l1;
			int j3 = 0;
			for (j3 = 0; j3 < k / 8; j3++) {
				int l3 = abyte0[l2 + j3] & 0xff;
				for (int k4 = 7; k4 >= 0; k4--)
					i1[j1++] = ai[l3 >> k4 & 1];

			}

			for (int i4 = 7; i4 >= 8 - k % 8; i4--) {
				int i3 = abyte0[l2 + j3] & 0xff;
				i1[j1++] = ai[i3 >> i4 & 1];
			}

			j1 += (size.width - k);
		}

	}

	private final void unpackIndexed(int i, int j, int k, int l, int i1) throws IOException {
		int j1 = size.width;
		int k1 = j * j1 + i;
		int l1 = 0;
		byte abyte0[] = this.decodeBuffer;
		int ai[] = this.framePixels;
		int palette[];
		int j2;
		int k3;
		switch (i1) {
		case 10:
			palette = this.palette2;
			j2 = k / 8;
			k3 = k % 8;
			for (int k2 = 0; k2 < l; k2++) {
				for (int i3 = 0; i3 < j2; i3++) {
					byte b0 = abyte0[l1++];
					for (int l3 = 7; l3 >= 0; l3--)
						ai[k1++] = palette[b0 >> l3 & 1];

				}

				if (k3 != 0) {
					byte b1 = abyte0[l1++];
					// the remaining pixels sit in the high bits of the last byte
					for (int j4 = k3; j4 > 0; j4--)
						ai[k1++] = palette[b1 >> (j4 + 7 - k3) & 1];

				}
				k1 += (j1 - k);
			}

			break;

		case 12:
		case 13:
			palette = i1 != 13 ? this.grayPalette16 : this.palette16;
			j2 = k / 2;
			k3 = k % 2;
			for (int i2 = 0; i2 < l; i2++) {
				for (int l2 = 0; l2 < j2; l2++) {
					byte b2 = abyte0[l1++];
					ai[k1++] = palette[b2 >> 4 & 0xf];
					ai[k1++] = palette[b2 & 0xf];
				}

				if (k3 != 0)
					ai[k1++] = palette[abyte0[l1++] >> 4 & 0xf];
				k1 += (j1 - k);
			}

			break;

		case 11:
			palette = this.palette4;
			j2 = k / 4;
			k3 = k % 4;
			for (int i2 = 0; i2 < l; i2++) {
				for (int i4 = 0; i4 < j2; i4++) {
					byte b3 = abyte0[l1++];
					for (int k4 = 6; k4 >= 0; k4 -= 2)
						ai[k1++] = palette[b3 >> k4 & 3];

				}

				if (k3 != 0) {
					byte b4 = abyte0[l1++];
					// the remaining pixels sit in the high bits of the last byte
					for (int l4 = k3; l4 > 0; l4--)
						ai[k1++] = palette[b4 >> 2 * (l4 + 3 - k3) & 3];

				}
				k1 += (j1 - k);
			}

			break;

		default:

			palette = this.palette256;
			for (int l2 = 0; l2 < l; l2++) {
				for (int j3 = 0; j3 < k; j3++)
					ai[k1++] = palette[abyte0[l1++] & 0xff];

				k1 += (j1 - k);
			}

			break;
		}
	}

	private void allocateFrame(Dimension dimension) {
		Dimension dimension1 = new Dimension(dimension);
		if (dimension1.width % 16 != 0)
			dimension1.width = (dimension1.width / 16 + 1) * 16;
		if (dimension1.height % 16 != 0)
			dimension1.height = (dimension1.height / 16 + 1) * 16;
		if (this.inflaters == null) {
			this.inflaters = new Inflater[4];
			this.decodeBuffer = new byte[65536];
			this.copyBuffer = new byte[65536];
		}
		if (this.frameImage != null)
			this.frameImage.flush();
		this.framePixels = new int[dimension1.width * dimension1.height];
		this.frameSource = new MemoryImageSource(size.width, size.height, this.framePixels, 0, size.width);
		this.imageSource = this.frameSource;
		this.frameSource.setAnimated(true);
		this.frameSource.setFullBufferUpdates(false);
		this.frameImage = this.component.createImage(this.frameSource);
	}

	private final void copyRgbRows(int pixels[], byte src[], int firstPixelIndex, int width, int height, int stride) {
		int k = 0;
		int l = firstPixelIndex;
		for (int i1 = 0; i1 < height; i1++) {
			for (int j1 = 0; j1 < width; j1++) {
				int k1 = this.rgbTable[0xff & src[k++]];
				pixels[l++] = k1;
			}

			l += (stride - width);
		}

	}

	private final void initPalettes() {
		this.palette2 = new int[2];
		this.palette4 = new int[4];
		this.grayPalette16 = new int[16];
		this.palette16 = new int[16];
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

	public void setRemoteCursor(boolean enabled) {
		if (enabled) {
			if (tiles == null)
				allocateTiles();
		} else if (tiles != null)
			freeTiles();
	}

	public void allocateTiles() {
		int i = size.width / 16;
		int j = size.height / 16;
		int k = i * j;
		tiles = new ByteMatrix[k];
		for (int l = 0; l < k; l++)
			tiles[l] = new ByteMatrix(8, 16 * 16);

	}

	public void freeTiles() {
		tiles = null;
	}

	public void drawPattern(long l, int i, int j, int k, int i1) throws IOException {

		throw new IOException(Messages.translate("Byte color LRLE encoding not implemented"));
	}
}

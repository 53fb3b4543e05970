/*
 * Keeps a fixed number of equal-length byte rows, each its own array, and copies byte ranges
 * between a chosen row and a caller's array.
 */
package app.console;

/**
 * Fixed-size table of byte rows.
 */
public class ByteMatrix {

  private byte rows[][];
  private int  rowCount;

  public ByteMatrix(int rowCount, int rowLength) {
    this.rowCount = rowCount;
    rows = new byte[rowCount][];
    for (int i = 0; i < rowCount; i++)
      rows[i] = new byte[rowLength];
  }

  public void readRow(int row, int offset, int numBytes, byte[] array,
      int arrayOffset) {
    // A row index or byte range that is out of bounds throws, just as array indexing and arraycopy
    // do.
    System.arraycopy(rows[row], offset, array, arrayOffset, numBytes);
  }

  public void writeRow(int row, int offset, int numBytes, byte[] array,
      int arrayOffset) {
    System.arraycopy(array, arrayOffset, rows[row], offset, numBytes);
  }

}

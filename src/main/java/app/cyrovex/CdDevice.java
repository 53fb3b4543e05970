/*
 * Abstraction for a redirected drive: medium-change support, drive type, sector size and count,
 * and reads and writes of sectors by number and count.
 */
package app.cyrovex;

import java.io.IOException;

interface CdDevice {
    boolean mediumChangeSupported ();
    int getMSPDriveType () throws IOException;
    int getSectorSize () throws IOException;
    int getSectorNo () throws IOException;
    void readCDSectors (long sectorNo, long count, byte [] data) throws IOException;
    void writeCDSectors (long sectorNo, long count, byte [] data) throws IOException;
}

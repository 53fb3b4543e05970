package app.cyrovex;

import static org.junit.Assert.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.Test;

/**
 * The rules drive redirection rests on, through the stand-in drive library: the drive list and
 * the sector range. pom.xml sets KVM_STANDIN_DRIVES to D: target/drives/cd.iso, E: target/drives/disk.img.
 */
public class DriveRulesTest {

    @Test
    public void driveListHasOneEntryPerLetter() throws Exception {
        DriveEntry[] drives = new CyroVexNative(null).listDrives();
        assertEquals(2, drives.length);
        assertEquals("D:", drives[0].getName());
        assertEquals("D: (CD-ROM)", drives[0].displayText());
        assertEquals("E: (Removable Disk)", drives[1].displayText());
    }

    @Test
    public void sectorsOutsideTheMediumAreRefused() throws Exception {
        Path disk = Files.createDirectories(Paths.get("target/drives")).resolve("disk.img");
        Files.write(disk, new byte[512 * 8]);
        CyroVexNative device = new CyroVexNative(null);
        device.initLibrary();
        try {
            device.openDrive("E:");
            assertEquals(512, device.getSectorSize());
            assertEquals(8, device.getSectorNo());
            device.readCDSectors(6, 2, new byte[1024]);
            for (long[] range : new long[][] {{7, 2}, {8, 1}, {-1, 1}}) {
                try {
                    device.readCDSectors(range[0], range[1], new byte[1024]);
                    fail("read sector " + range[0] + " count " + range[1]);
                } catch (IOException e) {
                    assertEquals("Could not read from drive: Sector range out of bounds", e.getMessage());
                }
            }
        } finally {
            device.releaseLibrary();
        }
    }
}

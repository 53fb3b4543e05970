package app.cyrovex;

/**
 * One drive offered for redirection: its name, such as "D:", and the type text from the drive
 * library, such as "CD-ROM".
 */
class DriveEntry {
    private String name;
    private String type;

    DriveEntry (String name, String type) {
        this.name = name;
        this.type = type;
    }

    /**
     * The drive name as passed to CyroVexNative.openDrive, for example "D:".
     */
    String getName () {
        return name;
    }

    /**
     * The text shown in the drive choice, for example "D: (CD-ROM)", or just the name when the
     * type is unknown.
     */
    String displayText () {
        if (type == null || type.length () == 0) {
            return name;
        }
        return name + " (" + type + ")";
    }
}

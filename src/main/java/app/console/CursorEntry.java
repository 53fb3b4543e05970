package app.console;

/**
 * Specific helper class for CursorManager.
 */
public class CursorEntry {
    public String name;
    public java.awt.Cursor cursor;

    public CursorEntry() {
        this.name = new String();
    }

    public CursorEntry(String name, java.awt.Cursor cursor) {
        this.name = name;
        this.cursor = cursor;
    }

    /**
     * Entries with equal names match; the cursor field is ignored.
     */
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != this.getClass())
            return false;

        if (!this.name.equals(((CursorEntry) obj).name))
            return false;

        return true;
    }

    public String toString() {
        return this.name;
    }
}

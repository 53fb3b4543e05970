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
     * Names are compared with ==, so entries match only when they share the same String instance;
     * the cursor field is ignored.
     */
    public boolean equals(Object obj) {
        if (obj.getClass() != this.getClass())
            return false;

        if (((CursorEntry) obj).name != this.name)
            return false;

        return true;
    }

    public String toString() {
        return this.name;
    }
}

/*
 * Mutable holder for a single int, which code in the same package can read and overwrite.
 */
package app.console;

public class IndexHolder {

    public IndexHolder(int index) {
        this.index = index;
    }

    int index;
}

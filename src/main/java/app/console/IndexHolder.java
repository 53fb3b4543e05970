package app.console;

/**
 * Holds one int index, stored exactly as given.
 */
public class IndexHolder {

    public IndexHolder(int i) {
        index = 0;
        index = i;
    }

    int index;
}

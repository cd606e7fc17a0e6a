package sunit.at.textutil;

public class StringBuilders {
    /**
     * Returns a new StringBuilder that starts with the given text.
     */
    public static StringBuilder startBuilder(String startStr) {
        // A null startStr yields a builder holding "null".
        return new StringBuilder().append(startStr);
    }
}

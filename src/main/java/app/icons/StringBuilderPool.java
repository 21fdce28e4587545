/*
 * Builds log and report texts: a builder to append to, and its finished text.
 */
package app.icons;

public final class StringBuilderPool {
    private StringBuilderPool() {
    }

    public static StringBuilder obtainBuilder() {
        return new StringBuilder();
    }

    public static String finish(StringBuilder builder) {
        return builder.toString();
    }
}

/*
 * Static helpers that each build a message and throw; none of them returns normally. Most append a
 * prefix and the given values through a StringBuilder with no separators of their own, so callers
 * supply any spacing or punctuation in the prefix or values.
 */
package unnamed;

import io.netty.util.AsciiString;

import java.util.NoSuchElementException;

public final class Errors {
    /**
     * The message ends with a period: prefix "Range ", 2, " to ", 5 gives "Range 2 to 5."
     */
    public static void indexOutOfBounds(String prefix, int start, Object separator, int end) {
        StringBuilder message = (new StringBuilder(prefix)).append(start).append(separator).append(end).append(".");
        throw new IndexOutOfBoundsException(message.toString());
    }

    public static void illegalArgument() {
        throw new IllegalArgumentException();
    }

    public static void illegalArgumentMessage(String message) {
        throw new IllegalArgumentException(message);
    }

    /**
     * Same shape as indexOutOfBounds, but without the trailing period.
     */
    public static void illegalArgumentDetailed(String prefix, int start, Object separator, int end) {
        StringBuilder message = (new StringBuilder(prefix)).append(start).append(separator).append(end);
        throw new IllegalArgumentException(message.toString());
    }

    public static void noSuchElement() {
        throw new NoSuchElementException();
    }

    /**
     * A size of 16 gives "Max capacity reached at size=16".
     */
    public static void capacityReached(int size) {
        StringBuilder message = (new StringBuilder()).append("Max capacity reached at size=").append(size);
        throw new IllegalStateException(message.toString());
    }

    /**
     * The index comes first in the argument list but is appended after the prefix.
     */
    public static void illegalArgumentWithIndex(int index, String prefix) {
        StringBuilder message = (new StringBuilder(prefix)).append(index);
        throw new IllegalArgumentException(message.toString());
    }

    /**
     * The message is the AsciiString's text unchanged.
     */
    public static void numberFormat(AsciiString value) {
        throw new NumberFormatException(value.toString());
    }

    /**
     * detail follows fragment directly, so it must carry its own leading space.
     */
    public static void fragmentError(Object fragment, Object detail) {
        StringBuilder message = (new StringBuilder()).append("Fragment ").append(fragment).append(detail);
        throw new FragmentException(message.toString());
    }

    /**
     * Only the closing quote is appended, so the prefix opens it: "abc" with "Bad value '" gives
     * "Bad value 'abc'".
     */
    public static void illegalArgumentQuoted(Object value, String prefix) {
        StringBuilder message = (new StringBuilder(prefix)).append(value).append('\'');
        throw new IllegalArgumentException(message.toString());
    }

    /**
     * The prefix comes first in the message even though it is the middle argument.
     */
    public static void illegalStateConcat(Object first, String prefix, Object second) {
        StringBuilder message = (new StringBuilder(prefix)).append(first).append(second);
        throw new IllegalStateException(message.toString());
    }

    /**
     * Throws an Error, so catch blocks for Exception do not catch it.
     */
    public static void noClassDef(String message) {
        throw new NoClassDefFoundError(message);
    }

    public static void illegalArgumentFormatted(String prefix, int start, Object separator, int end) {
        StringBuilder message = (new StringBuilder(prefix)).append(start).append(separator).append(end);
        throw new IllegalArgumentException(message.toString());
    }

    public static void illegalArgumentConcat3(String prefix, Object first, Object second, Object third) {
        StringBuilder message = (new StringBuilder(prefix)).append(first).append(second).append(third);
        throw new IllegalArgumentException(message.toString());
    }

    /**
     * Same message as illegalArgumentQuoted, with cause chained for stack traces.
     */
    public static void illegalArgumentCause(String prefix, Object value, Throwable cause) {
        StringBuilder message = (new StringBuilder(prefix)).append(value).append('\'');
        throw new IllegalArgumentException(message.toString(), cause);
    }

    /**
     * A format that does not match its arguments throws an IllegalFormatException instead.
     */
    public static void indexOutOfBoundsFormat(String format, Object[] args) {
        throw new IndexOutOfBoundsException(String.format(format, args));
    }

    /**
     * Mutates the caller's builder: "index (" with 7 becomes "index (7)" before the throw.
     */
    public static void indexOutOfBoundsClose(StringBuilder builder, int value) {
        builder.append(value);
        builder.append(')');
        throw new IndexOutOfBoundsException(builder.toString());
    }

    /**
     * Also appends to the caller's builder, so its contents change before the throw.
     */
    public static void illegalStateAppend(StringBuilder builder, Object value) {
        builder.append(value);
        throw new IllegalStateException(builder.toString());
    }

    public static void classCast() {
        throw new ClassCastException();
    }

    /**
     * The int is cast to char, so 65 appends "A".
     */
    public static void illegalArgumentChar(int character, String prefix) {
        StringBuilder message = (new StringBuilder(prefix)).append((char)character);
        throw new IllegalArgumentException(message.toString());
    }

    public static void illegalArgumentAppend(Object value, String prefix) {
        StringBuilder message = (new StringBuilder(prefix)).append(value);
        throw new IllegalArgumentException(message.toString());
    }

    /**
     * The message is built as prefix, first, second, not in argument order.
     */
    public static void illegalArgumentPair(Object first, String prefix, Object second) {
        StringBuilder message = (new StringBuilder(prefix)).append(first).append(second);
        throw new IllegalArgumentException(message.toString());
    }

    public static void indexOutOfBoundsMessage(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    public static void indexOutOfBoundsConcat(String prefix, int start, Object separator, int end) {
        StringBuilder message = (new StringBuilder(prefix)).append(start).append(separator).append(end);
        throw new IndexOutOfBoundsException(message.toString());
    }

    public static void illegalArgumentCauseAppend(String prefix, Object value, Throwable cause) {
        StringBuilder message = (new StringBuilder(prefix)).append(value);
        throw new IllegalArgumentException(message.toString(), cause);
    }

    public static void illegalArgumentFormat(String format, Object[] args) {
        throw new IllegalArgumentException(String.format(format, args));
    }

    public static void illegalState() {
        throw new IllegalStateException();
    }

    public static void illegalStateAppendMessage(Object value, String prefix) {
        StringBuilder message = (new StringBuilder(prefix)).append(value);
        throw new IllegalStateException(message.toString());
    }

    /**
     * The message is again prefix, first, second.
     */
    public static void unsupportedOperation(Object first, String prefix, Object second) {
        StringBuilder message = (new StringBuilder(prefix)).append(first).append(second);
        throw new UnsupportedOperationException(message.toString());
    }

    public static void illegalStateMessage(String message) {
        throw new IllegalStateException(message);
    }
}

/*
 * Writes a sequence of TextWriter items into a shared StringBuilder as one group, and undoes the
 * group's partial output when any item fails. An optional group raises MatchState.depth for the
 * length of the call and lowers it on every exit path, including a thrown exception, so nested
 * writers see the raised depth. toString shows the group in square brackets when optional and in
 * parentheses otherwise.
 */
package unnamed;

import java.util.ArrayList;

public final class GroupMatcher implements TextWriter {
    public final TextWriter[] items;
    public final boolean optional;

    public GroupMatcher(ArrayList writerList, boolean isOptional) {
        this((TextWriter[]) writerList.toArray(new TextWriter[writerList.size()]), isOptional);
    }

    @Override
    public final boolean writeTo(MatchState matchState, StringBuilder builder) {
        // Builder length before this group writes; a failing item truncates the builder back to
        // it.
        int savedLength = builder.length();
        boolean isOptional = this.optional;

        if (isOptional) {
            matchState.depth++;
        }

        try {
            for (TextWriter writer : this.items) {
                if (!writer.writeTo(matchState, builder)) {
                    builder.setLength(savedLength);
                    if (isOptional) {
                        matchState.depth--;
                        return true;
                    }
                    // A failed item still reports success to the caller, but nothing from this
                    // group is left in the builder.
                    return true;
                }
            }

            if (isOptional) {
                matchState.depth--;
            }
            return true;
        } catch (Throwable throwable) {
            if (isOptional) {
                --matchState.depth;
            }
            throw throwable;
        }
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        TextWriter[] items = this.items;

        if (items != null) {
            boolean isOptional = this.optional;
            builder.append(isOptional ? "[" : "(");
            for (TextWriter item : items) {
                builder.append(item);
            }
            builder.append(isOptional ? "]" : ")");
        }

        return builder.toString();
    }

    public GroupMatcher(TextWriter[] items, boolean isOptional) {
        this.items = items;
        this.optional = isOptional;
    }
}

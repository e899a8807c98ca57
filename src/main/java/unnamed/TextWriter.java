/*
 * Appends text for a MatchState to a StringBuilder and returns a boolean.
 */
package unnamed;

public interface TextWriter {
   boolean writeTo(MatchState state, StringBuilder sb);
}

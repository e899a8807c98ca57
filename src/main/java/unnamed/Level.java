/*
 * Keeps a growing array of every level created, filled during class loading with zero and six
 * further values.
 */
package unnamed;

public final class Level {
    public static Level[] registry = new Level[0];
    public static final Level zero = new Level(0);
    public final int value;

    // Every instance is appended to the registry as it is created.
    public Level(int level) {
        this.value = level;
        Level[] old = registry;
        Level[] grown = new Level[old.length + 1];
        System.arraycopy(old, 0, grown, 0, old.length);
        registry = grown;
        grown[old.length] = this;
    }

    static {
        // Static initializers run in textual order, so afterwards the registry holds seven
        // entries: 0, 255, 90, 180, 45, 135, 255, with the repeated 255 getting its own slot.
        new Level(255);
        new Level(90);
        new Level(180);
        new Level(45);
        new Level(135);
        new Level(255);
    }
}

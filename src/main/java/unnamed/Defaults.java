/*
 * Exposes one shared Config, built with argument 0, as the default.
 */
package unnamed;

public interface Defaults {
    Config DEFAULT_CONFIG = new Config(0);
}

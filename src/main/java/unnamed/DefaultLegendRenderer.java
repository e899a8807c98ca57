/*
 * Declares no members of its own, so it behaves exactly as Renderer.
 */
package unnamed;

public final class DefaultLegendRenderer extends Renderer {
}

/*
 * Joins ClientContract and ClientExtension into one interface type and adds no members of its own.
 */
package unnamed;

public interface ClientHandle
  extends ClientContract, ClientExtension
{}

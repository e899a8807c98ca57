/*
 * Callback pair that reports an item changing or being removed, each identified by an int.
 */
package unnamed;

public interface IntEventListener
{
  void onItemChanged(int data);
  
  void onItemRemoved(int data);
}

/*
 * Contract for a positional list of DateKey items, with lookup of an item's position.
 */
package unnamed;

public interface ItemSource {
     int getCount();
     DateKey getItem(int position);
     int indexOf(DateKey dateKey);
}

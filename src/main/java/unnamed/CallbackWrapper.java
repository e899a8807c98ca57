/*
 * Keeps four Object-typed fields whose concrete types depend on which of three constructors ran.
 * One constructor wraps a platform ActionMode.Callback with a Context, a cache list and a menu
 * map. One pairs a CallbackHolder with an empty byte array and a 32-int array. One reads a
 * metadata table for a Typeface into a char array and an EntryCache. The three instance methods
 * cast the fields back to the first constructor's types, so they work only on instances built from
 * a Context and callback; on other instances those casts throw ClassCastException. findThreshold
 * is static and touches no fields.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class CallbackWrapper {

   /**
    * One shared zero-length array, so every instance from the CallbackHolder constructor starts
    * with the same array object in buffer.
    */
   public static final byte[] EMPTY_BYTES = new byte[]{};

   public final Object callback;

   /**
    * Holds a Context, a byte array or a char array depending on the constructor; getActionMode and
    * the dispatch methods cast it to Context.
    */
   public Object buffer;
   public final Object cache;
   /**
    * A WeakMap from platform menus to their wrappers, or the Typeface, or null after the
    * CallbackHolder constructor, which never assigns it.
    */
   public Object menuMap;

   public CallbackWrapper(Context context, ActionMode.Callback callback) {
      this.buffer = context;
      this.callback = callback;
      this.cache = new ArrayList();
      this.menuMap = new WeakMap();
   }

   public CallbackWrapper(CallbackHolder callback) {
      this.callback = callback;
      this.buffer = EMPTY_BYTES;
      this.cache = new int[32];
   }

   public CallbackWrapper(Typeface typeface, MetadataBuffer data) {
      this.menuMap = typeface;
      this.callback = data;
      this.cache = new EntryCache(1024);
      // Field 6 is a vector. Its position is the stored offset plus the field's own position, and
      // its first int is the element count, or zero when the field is absent.
      int listOffset = data.offsetOf(6);
      int entryCount;
      if (listOffset != 0) {
         int vectorPos = listOffset + data.tableOffset;
         int vectorStart = ((ByteBuffer) data.data).getInt(vectorPos) + vectorPos;
         entryCount = ((ByteBuffer) data.data).getInt(vectorStart);
      } else {
         entryCount = 0;
      }
      // Two chars per entry, so a codepoint fits even when Character.toChars writes a surrogate
      // pair; a codepoint below 0x10000 fills only the first char of its pair.
      this.buffer = new char[entryCount * 2];

      int listOffset2 = data.offsetOf(6);
      int entryCount2;
      if (listOffset2 != 0) {
         int vectorPos = listOffset2 + data.tableOffset;
         int vectorStart = ((ByteBuffer) data.data).getInt(vectorPos) + vectorPos;
         entryCount2 = ((ByteBuffer) data.data).getInt(vectorStart);
      } else {
         entryCount2 = 0;
      }
      // Entry i writes its field-4 codepoint at chars i*2 and i*2+1, so entry 3 starts at index 6;
      // an absent field writes codepoint 0.
      for (int i = 0; i < entryCount2; i++) {
         MetadataItem item = new MetadataItem(this, i);
         TableReader tableReader = item.getTable();
         int codepointOffset = tableReader.offsetOf(4);
         Character.toChars((codepointOffset != 0) ? ((ByteBuffer) tableReader.data).getInt(codepointOffset + tableReader.tableOffset) : 0, (char[]) this.buffer, i * 2);

         // number of codepoints in this entry
         TableReader codepointsTable = item.getTable();
         int codepointsOffset = codepointsTable.offsetOf(16);
         int codepointsLength;
         if (codepointsOffset != 0) {
            int vectorPos = codepointsOffset + codepointsTable.tableOffset;
            int vectorStart = ((ByteBuffer) codepointsTable.data).getInt(vectorPos) + vectorPos;
            codepointsLength = ((ByteBuffer) codepointsTable.data).getInt(vectorStart);
         } else {
            codepointsLength = 0;
         }
         // Each entry must list at least one codepoint in its field-16 vector; an empty or absent
         // vector stops construction with an exception.
         if (!(codepointsLength > 0)) {
            throw new IllegalArgumentException("invalid metadata codepoint length");
         }
         EntryCache entryCache = (EntryCache) this.cache;
         TableReader lengthTable = item.getTable();
         int lengthOffset = lengthTable.offsetOf(16);
         int length;
         if (lengthOffset != 0) {
            int vectorPos = lengthOffset + lengthTable.tableOffset;
            int vectorStart = ((ByteBuffer) lengthTable.data).getInt(vectorPos) + vectorPos;
            length = ((ByteBuffer) lengthTable.data).getInt(vectorStart);
         } else {
            length = 0;
         }
         // The entry is inserted with the range 0 to its codepoint count minus one, e.g. 0 to 1
         // for a two-codepoint entry.
         entryCache.insert(item, 0, length - 1);
      }
   }

   /*
    * Picks a threshold from a histogram: the valley between the two most prominent peaks.
    */
   public static int findThreshold(int[] buckets) throws NotFoundException {

      int length = buckets.length;
      // The strict comparison keeps the lowest index among equal tallest buckets. An all-zero
      // histogram leaves both peaks at 0, so the gap check throws.
      int firstPeak = 0;
      int firstPeakSize = 0;
      int maxBucket = 0;
      // 找最大点
      for (int x = 0; x < length; x++) {
         if (buckets[x] > firstPeakSize) {
            firstPeak = x;
            firstPeakSize = buckets[x];
         }
         if (buckets[x] > maxBucket) {
            maxBucket = buckets[x];
         }
      }

      // Find the second-tallest peak which is somewhat far from the tallest peak
      int secondPeak = 0;
      // The tallest bucket itself always scores zero because its distance is zero.
      int secondPeakScore = 0;
      for (int x = 0; x < length; x++) {
         int distanceToBiggest = x - firstPeak;
         // Encourage more distant second peaks by multiplying by square of distance
         int score = buckets[x] * distanceToBiggest * distanceToBiggest;
         if (score > secondPeakScore) {
            secondPeak = x;
            secondPeakScore = score;
         }
      }

      // Make sure firstPeak is the lower index.
      if (firstPeak > secondPeak) {
         int temp = firstPeak;
         firstPeak = secondPeak;
         secondPeak = temp;
      }

      // If there is too little space between peaks, don't try to find a threshold
      if (secondPeak - firstPeak <= length / 16) {
         // Example with 32 buckets: 32/16 = 2, so peaks at 4 and 6 throw, while peaks at 4 and 16
         // go on to the valley search.
         throw NotFoundException.create();
      }

      // Find a valley between peaks
      int bestValley = secondPeak - 1;
      int bestValleyScore = -1;
      // Depth below maxBucket is weighted by d²(gap−d). For peaks at 4 and 16 that weight is
      // largest at d = 8, so a flat stretch would give bucket 12, returned as 96.
      for (int x = secondPeak - 1; x > firstPeak; x--) {
         int fromFirst = x - firstPeak;
         int score = (maxBucket - buckets[x]) * (fromFirst * fromFirst) * (secondPeak - x);
         if (score > bestValleyScore) {
            bestValley = x;
            bestValleyScore = score;
         }
      }

      return bestValley << 3;     // bucket index scaled back by 8
   }

   /**
    * Matches the MenuMode by reference (==). On a miss it builds a wrapper with the stored Context
    * and caches it, so later calls for the same MenuMode get the same wrapper.
    */
   public ActionModeWrapper getActionMode(MenuMode tag) {
      final ArrayList<ActionModeWrapper> cache = (ArrayList<ActionModeWrapper>) this.cache;
      final int count = cache.size();
      for (int i = 0; i < count; i++) {
         ActionModeWrapper mode = cache.get(i);
         if (mode != null && mode.menuMode == tag) {
            return mode;
         }
      }
      ActionModeWrapper wrapper = new ActionModeWrapper((Context) buffer, tag);
      cache.add(wrapper);
      return wrapper;
   }

   /**
    * A Menu must be a MenuBuilder when it is first wrapped. Each Menu instance is wrapped once,
    * and the wrapper is reused through menuMap afterwards.
    */
   public boolean dispatchCreateActionMode(MenuMode holder, Menu menu) {
      ActionMode.Callback callback = (ActionMode.Callback) this.callback;
      ActionModeWrapper mode = getActionMode(holder);
      WeakMap menuMap = (WeakMap) this.menuMap;
      Menu wrapped = (Menu) menuMap.getOrDefault(menu, null);
      if (wrapped == null) {
         wrapped = new MenuWrapper((Context) buffer, (MenuBuilder) menu);
         menuMap.put(menu, wrapped);
      }
      return callback.onCreateActionMode(mode, wrapped);
   }

   /**
    * Unlike menus, the clicked item gets a fresh MenuItemWrapper on every call, and the cast
    * requires it to be a NativeMenuItem.
    */
   public boolean dispatchItemClick(MenuMode holder, MenuItem item) {
      return ((ActionMode.Callback) callback)
              .onActionItemClicked(getActionMode(holder),
                      new MenuItemWrapper((Context) buffer, (NativeMenuItem) item));
   }

}

/*
 * Searches a view hierarchy depth-first, visiting children from last to first. It descends only
 * through views registered as keys in weakViews, and after the children it inspects a list stored
 * in the view's tag.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class TaggedViewFinder {
   public WeakHashMap weakViews;
   public SparseArray sparseViews;
   public WeakReference ownerRef;
   public static final ArrayList instances = new ArrayList();

   public TaggedViewFinder() {
   }

   public final View findTaggedView(View parent) {
      WeakHashMap views = this.weakViews;
      // A null map or an unregistered view ends the search with null. Each child repeats this
      // check in its recursive call, so unregistered subtrees are never visited.
      if (views != null && views.containsKey(parent)) {
         if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)parent;
            // 从最后一个子视图开始递归查找
            for (int index = group.getChildCount() - 1; index >= 0; --index) {
               View found = this.findTaggedView(group.getChildAt(index));
               if (found != null) {
                  return found;
               }
            }
         }

         ArrayList tagged = (ArrayList)parent.getTag(2131297005);
         if (tagged != null) {
            int last = tagged.size() - 1;
            if (last >= 0) {
               tagged.get(last).getClass();
               Errors.classCast();
            }
         }
      }

      return null;
   }
}

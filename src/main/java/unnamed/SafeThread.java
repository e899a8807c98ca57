/*
 * A thread that runs its Runnable and logs any Throwable instead of letting it propagate, so the
 * thread ends quietly.
 */
package unnamed;

import android.util.Log;

public final class SafeThread extends Thread {
   public SafeThread(Runnable runnable, String tag) {
      super(runnable, tag);
   }

    @Override
   public final void run() {
      try {
         super.run();
      } catch (Throwable e) {
         Log.e("ThreadUtils", "Request threw uncaught throwable", e);
      }
   }
}

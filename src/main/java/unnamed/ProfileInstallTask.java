/*
 * Runs one startup step chosen by kind. Kind 1, which the initializer constructor always uses,
 * posts kind 2 on the main looper after a delay. Kind 2 runs kind 3 on a one-thread pool. Kind 3
 * and other unhandled kinds write the profile with a direct executor. Kind 0 moves app locales
 * into the platform on API 33 and later, then marks locales as applied.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ProfileInstallTask implements Runnable {
	public final int kind;
	public final Context context;

	@Override
	public final void run() {
		Context c = context;
		switch(kind) { default:
			ProfileWriter.writeProfile(c, new DirectExecutor(), ProfileWriter.DEFAULT_CALLBACK, false);
			return;
		case 0:
			if(Build.VERSION.SDK_INT >= 33) {
				ComponentName holder = new ComponentName(c, "androidx.appcompat.app.AppLocalesMetadataHolderService");
				// Runs only while the holder service is not enabled (1 is
				// COMPONENT_ENABLED_STATE_ENABLED), so the locale sync happens once.
				if(c.getPackageManager().getComponentEnabledSetting(holder) != 1) {
					LocaleSet locales;
					found: {
						// Only the first live delegate with a context is asked for the locale
						// service. A null service there ends the search with EMPTY.
						if(BeaconUtils.hasLocaleService()) {
							Iterator iterator = LocaleDelegate.activeDelegates.iterator();
							while(true) {
								WeakSetIterator delegates = (WeakSetIterator) iterator;
								Object service;
								if(delegates.hasNext()) {
									LocaleDelegate delegate = (LocaleDelegate) ((WeakReference) delegates.next()).get();
									if(delegate == null) {
										continue;
									}
									Context delegateContext = ((LocaleDelegateImpl) delegate).context;
									if(delegateContext == null) {
										continue;
									}
									service = delegateContext.getSystemService("locale");
								}
								else {
									service = null;
								}
								if(service != null) {
									LocaleList list = LocaleServiceCalls.getLocales(service);
									locales = new LocaleSet(new PlatformLocaleSet(list));
									break found;
								}
								break;
							}
							locales = LocaleSet.EMPTY;
						}
						else {
							// Without the locale service, the locales recorded on LocaleDelegate
							// are used, or EMPTY if none were set.
							locales = LocaleDelegate.requestedLocales;
							if(locales == null) {
								locales = LocaleSet.EMPTY;
							}
						}
					}
					// Only when the platform has no app locales are the stored tags loaded and
					// pushed to the locale service.
					if(locales.impl.locales.isEmpty()) {
						String tags = BeaconUtils.loadAppLocales(c);
						Object localeService = c.getSystemService("locale");
						if((localeService != null)) {
							LocaleServiceCalls.setLocales(localeService, LocaleParsing.forTags(tags));
						}
					}
					// Enables the holder with DONT_KILL_APP (flag 1), which marks the sync done
					// for later runs.
					c.getPackageManager().setComponentEnabledSetting(holder, 1, 1);
				}
			}
			// Set even below API 33 or when the holder was already enabled.
			LocaleDelegate.localesApplied = true;
			return;
		case 1:
			// On API 28 and later the handler is asynchronous.
			Handler handler = Build.VERSION.SDK_INT >= 28 ? Handlers.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
			// nextInt(1000) gives 0 to 999, so the delay is 5000 to 5999 ms.
			handler.postDelayed(new ProfileInstallTask(c, 2), ((long) (new Random().nextInt(Math.max(1000, 1)) + 5000)));
			return;
		case 2:
			LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
			TimeUnit unit = TimeUnit.MILLISECONDS;
			// Core size 0, at most 1 thread and zero keep-alive, so the worker thread ends after
			// its task.
			ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, ((long) 0), unit, queue);
			executor.execute(new ProfileInstallTask(c, 3));
		}
	}

	public ProfileInstallTask(Context context, int kind) {
		this.kind = kind;
		this.context = context;
	}

	/**
	 * The initializer is not stored; the task is always kind 1.
	 */
	public ProfileInstallTask(ProfileInstallerInitializer initializer, Context context) {
		super();
		this.kind = 1;
		this.context = context;
	}
}

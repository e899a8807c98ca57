package unnamed;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;

import androidx.lifecycle.LifecycleRegistry;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.journeyapps.barcodescanner.BarcodeView;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;

/**
 * One Runnable for several unrelated jobs chosen by type. The target's runtime class must match
 * what that case casts it to, or the cast throws ClassCastException.
 */
public final class MultiTaskRunnable implements Runnable {
	public final int type;
	public final Object target;

	public MultiTaskRunnable(int type, Object target) {
		this.type = type;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (type) {
		case 0:
			Activity activity = (Activity) target;
			if (!activity.isFinishing()) {
				// From API 28 a plain recreate is used. Older versions first try the reflective
				// path below.
				if (Build.VERSION.SDK_INT >= 28) {
					activity.recreate();
				} else {
					// On API 26 and 27 recreation goes through the reflected recreateMethod. Other
					// pre-28 versions call activity.recreate between registering and unregistering
					// the callback.
					boolean standard = Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27;
					if ((!standard || ActivityRecreator.recreateMethod != null) && (ActivityRecreator.serviceField != null || ActivityRecreator.altServiceField != null)) {
						try {
							Object token = ActivityRecreator.tokenField.get(activity);
							if (token != null) {
								Object workItems = ActivityRecreator.instanceField.get(activity);
								if (workItems != null) {
									Application application = activity.getApplication();
									LifecycleCallback callback = new LifecycleCallback(activity);
									// The callback is registered before recreation starts. Posting
									// it in finally means it is always unregistered, even if
									// invoke throws.
									application.registerActivityLifecycleCallbacks(callback);
									Handler mainHandler = ActivityRecreator.mainHandler;
									DeferredAction msg = new DeferredAction(callback, token, 1, false);
									mainHandler.post(msg);
									try {
										if (standard) {
											Method method = ActivityRecreator.recreateMethod;
											Integer stopState = 0;
											Boolean viaOptions = false;
											// Nine arguments whose order must match the reflected
											// method's parameter list exactly.
											Object[] args = new Object[] { token, null, null, stopState, viaOptions, null, null, viaOptions, viaOptions };
											method.invoke(workItems, args);
										} else {
											activity.recreate();
										}
									} finally {
										mainHandler.post(new DeferredAction(application, callback, 2, false));
									}
									// Skips the fallback recreate below. It is reached only when
									// the reflective path completed without throwing.
									break;
								}
							}
						} catch (Throwable error) {
							// falls back to a plain recreate below
						}
					}
					// Reached when fields are missing, token or workItems is null, or anything
					// above threw.
					activity.recreate();
				}
			}
			break;
		case 1:
			String key = (String) target;
			String currentKey = AlertManager.currentAlertKey;
			if (currentKey != null && currentKey.equals(key))
				AlertManager.stopAlert();
			break;
		case 2:
			TaskHolder appUpgrader = (TaskHolder) target;
			appUpgrader.task.active = false;
			appUpgrader.task.update();
			break;
		case 3:
			BarcodeViewHelper.resetView((BarcodeView) ((DelegatingHolder) target).target);
			break;
		case 4:
			((OptionsMenuActivity) target).invalidateOptionsMenu();
			break;
		case 5:
			PendingHolder holder = (PendingHolder) target;
			if (holder.pendingAction != null) {
				// The action runs once and is then cleared, so later runs do nothing. If it
				// throws, it is not cleared.
				holder.pendingAction.run();
				holder.pendingAction = null;
			}
			break;
		
		case 6:
			AlertDialogCompat.dismissDialog((AlertDialogCompat) target);
			break;
		case 7:
			FontMetadataLoader repo = (FontMetadataLoader) target;
			
			// With no listener the fonts are never fetched.
			synchronized (repo.lock) {
				if (repo.listener == null) {
					return;
				}
			}
			
			try {
				FontInfo fontInfo = repo.fetchFonts();
				int resultCode = fontInfo.resultCode;
				if (resultCode == 2) {
					// result code 2 only takes the lock here
					synchronized (repo.lock) {
					}
				}
				// Any result code other than 0 becomes an exception and ends up in reportError
				// below.
				if (resultCode != 0) {
					throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
				}
				
				CallbackWrapper metadata;
				TraceUtil.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
				try {
					FontInfo[] fonts = new FontInfo[1];
					fonts[0] = fontInfo;
					Typeface typeface = TypefaceHelper.impl.createFromFontInfo(repo.context, fonts, 0);
					MappedByteBuffer buffer = CommonUtils.mapFontFile(repo.context, fontInfo.uri);
					if (buffer == null || typeface == null) {
						throw new RuntimeException("Unable to open file.");
					}
					
					TraceUtil.beginSection("EmojiCompat.MetadataRepo.create");
					try {
						metadata = new CallbackWrapper(typeface, StringUtil.createRepo(buffer));
					} finally {
						TraceUtil.endSection();
					}
				} finally {
					TraceUtil.endSection();
				}
				
				// The listener is checked again under the lock because it may have been cleared
				// while fetching. finish() runs on both the success and error paths.
				synchronized (repo.lock) {
					if (repo.listener != null) {
						repo.listener.setListener(metadata);
					}
				}

				repo.finish();
			} catch (Throwable error) {
				synchronized (repo.lock) {
					if (repo.listener != null) {
						repo.listener.reportError(error);
					}
				}

				repo.finish();
			}
			break;
		case 8:
			LifecycleDispatcher dispatcher = (LifecycleDispatcher) target;
			LifecycleRegistry lifecycleRegistry = dispatcher.registry;
			// Pause is dispatched only when nothing is resumed. Stop is dispatched only after
			// pausing and only when nothing is started.
			if (dispatcher.resumedCount == 0) {
				dispatcher.paused = true;
				lifecycleRegistry.handleLifecycleEvent(LifecycleEvent.ON_PAUSE);
			}
			
			if (dispatcher.startedCount == 0 && dispatcher.paused) {
				lifecycleRegistry.handleLifecycleEvent(LifecycleEvent.ON_STOP);
				dispatcher.stopped = true;
			}
			
			break;
		
		default:
			SideSheetBehavior sheetBehavior = (SideSheetBehavior) ((SideSheetHolder) target).behavior;
			int state = sheetBehavior.pendingState;
			// Only a pending state of 2 is reset to 0. Other values are left as they are.
			if (state == 2 && state != 0) {
				sheetBehavior.pendingState = 0;
			}
		}

	}
}

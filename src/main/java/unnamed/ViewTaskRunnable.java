package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Matrix;
import android.media.Ringtone;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import cn.dalbenor.tsensor.activity.Activity_ExportData;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class ViewTaskRunnable implements Runnable {
	public final int type;
	public final Object target;

	public ViewTaskRunnable(int type, Object target) {
		this.type = type;
		this.target = target;
	}


	@Override
	public final void run() {
		switch (type) {
		case 0:
			((Activity_ExportData) ((ExportWorker) ((DeferredAction) target).second).owner).exportData(2131296371);
			break;
		case 1:
			((Activity_ExportData) ((ExportWorker) ((DeferredAction) target).second).owner).exportData(2131296370);
			break;
		case 2:
			((Activity_ExportData) ((ExportWorker) ((DeferredAction) target).second).owner).exportData(2131296369);
			break;
		case 3:
			AutoScroller scroller = (AutoScroller) target;
			DropDownList menuView = scroller.popup;
			AutoScrollRamp fling = scroller.fling;
			if (scroller.active) {
				if (scroller.firstRun) {
					scroller.firstRun = false;
					fling.startTime = AnimationUtils.currentAnimationTimeMillis();
					fling.stopTime = -1L;
					fling.lastFrameTime = fling.startTime;
					fling.progress = 0.5F;
				}
				
				if ((fling.stopTime <= 0L || AnimationUtils.currentAnimationTimeMillis() <= fling.stopTime + fling.duration) && scroller.canContinue()) {
					if (scroller.sendCancel) {
						scroller.sendCancel = false;
						long time = SystemClock.uptimeMillis();
						MotionEvent cancelEvent = MotionEvent.obtain(time, time, 3, 0.0F, 0.0F, 0);
						menuView.onTouchEvent(cancelEvent);
						cancelEvent.recycle();
					}
					
					if (fling.lastFrameTime == 0L) {
						throw new RuntimeException("Cannot compute scroll delta before calling start()");
					}
					
					long now = AnimationUtils.currentAnimationTimeMillis();
					float x = fling.interpolate(now);
					long timePassedSinceLastUpdate = now - fling.lastFrameTime;
					fling.lastFrameTime = now;
					int time = (int) ((float) timePassedSinceLastUpdate * (-4.0F * x * x + 4.0F * x) * fling.velocityScale);
					ListScrollHelper.scrollListBy(scroller.target, time);
					ViewCompatHelper.postOnAnimation(menuView, this);
				} else {
					scroller.active = false;
				}
			}
			break;
		case 4:
			((BleConnectionTask) target).timer.cancel();
			break;
		case 5:
			CommonUtils.sleep(5000L);
			if (!((BleScanCallback) target).found) {
				((BleScanCallback) target).foundAddress = null;
				((BleScanCallback) target).found = true;

				synchronized (((BleScanCallback) target).lock) {
					((BleScanCallback) target).lock.notifyAll();
				}
			}
			break;
		case 6:
			BottomSheetBehavior behavior = (BottomSheetBehavior) ((DelegatingHolder) target).target;
			if (behavior.pendingState == 2 && behavior.pendingState != 0) {
				behavior.pendingState = 0;
			}
			break;
		case 7:
			try {
				ComponentActivity.superOnBackPressed((ComponentActivity) target);
			} catch (IllegalStateException exception) {
				if (!TextUtils.equals(exception.getMessage(), "Can not perform this action after onSaveInstanceState")) {
					throw exception;
				}
			} catch (NullPointerException exception) {
				if (!TextUtils.equals(exception.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
					throw exception;
				}
			}
			break;
		case 8:
			ViewRemover remover = (ViewRemover) target;
			remover.parent.endViewTransition(remover.child);
			remover.finisher.finish();
			break;
		case 9:
			NotificationManager notificationManager = (NotificationManager) ((Context) target).getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(283);
			break;
		case 10:
			((DropDownList) target).backgroundDrawable = null;
			((DropDownList) target).drawableStateChanged();
			break;
		case 11:
			((RefreshableView) target).setRefreshing(true);
			break;
		case 12:
			((TrendChartFragment) ((DeferredAction) target).second).loadingText.setText("100%");
			break;
		case 13:
			SearchScreen searchActivity = (SearchScreen) ((ScreenHolder) target).target;
			searchActivity.adapter.clear();
			searchActivity.adapter.notifyDataSetChanged();
			break;
		case 14:
			byte [] command = new byte[2];
			command[0] = AppSettings.charHighByte('\u0007');
			command[1]=AppSettings.charLowByte('\u0007');
	  	  	
			String source =(String) target;
			
			AppSettings.enqueueWrite(command, source);
			
			command = new byte[2];
			command[0] = AppSettings.charHighByte('\u0808');
			command[1]=AppSettings.charLowByte('\u0808');
			AppSettings.enqueueWrite(command, source);
			break;
		case 15:
			((Ringtone) target).stop();
			break;
		case 16:
			RadarSweepThread mRadarSweepThread = (RadarSweepThread)target;
			mRadarSweepThread.radarView.angle++;
			mRadarSweepThread.radarView.matrix = new Matrix();
			
			float mAngle;
			if(mRadarSweepThread.radarView.direction == RadarDirection.CLOCK_WISE) {
				mAngle = (float)mRadarSweepThread.radarView.angle;
			}
			else {
				mAngle = (float)(-mRadarSweepThread.radarView.angle);
			}
			
			mRadarSweepThread.radarView.getMeasuredWidth();
			mRadarSweepThread.radarView.matrix.preRotate(mAngle, mRadarSweepThread.radarView.getMeasuredWidth()/2,  mRadarSweepThread.radarView.getMeasuredHeight()/2);
			mRadarSweepThread.view.invalidate();
			break;
		case 17:
			ActionMenuView menu = ((Toolbar) target).mMenuView;
			if(menu != null) {
				OverflowMenuPresenter popup = menu.mPresenter;
				if(popup != null) {
					popup.showOverflowMenu();
				}
			}
	  		break;
		case 18:
			Dialog dialog = ((android.app.AlertDialog.Builder) target).create();
      	  	dialog.show();
      	  	dialog.setCancelable(false);
      	  	dialog.setCanceledOnTouchOutside(false);
		    break;
		default:
			((TabContent) target).setScrollState(0);
			((TabContent) target).finishScroll();
		}

	}
}

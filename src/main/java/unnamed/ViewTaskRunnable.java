package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Matrix;
import android.media.Ringtone;


import cn.dalbenor.tsensor.activity.Activity_ExportData;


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
		case 4:
			((BleConnectionTask) target).timer.cancel();
			break;
		case 9:
			NotificationManager notificationManager = (NotificationManager) ((Context) target).getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(283);
			break;
		case 12:
			((TrendChartFragment) ((DeferredAction) target).second).loadingText.setText("100%");
			break;
		case 14:
			byte [] command = new byte[2];
			command[0] = BeaconUtils.charHighByte('\u0007');
			command[1]=BeaconUtils.charLowByte('\u0007');
	  	  	
			String mac =(String) target;
			
			BeaconUtils.enqueueWrite(command, mac);
			
			command = new byte[2];
			command[0] = BeaconUtils.charHighByte('\u0808');
			command[1]=BeaconUtils.charLowByte('\u0808');
			BeaconUtils.enqueueWrite(command, mac);
			break;
		case 15:
			((Ringtone) target).stop();
			break;
		case 16:
			RadarSweepThread sweepThread = (RadarSweepThread)target;
			sweepThread.radarView.angle++;
			sweepThread.radarView.matrix = new Matrix();
			
			float rotation;
			if(sweepThread.radarView.direction == RadarDirection.CLOCK_WISE) {
				rotation = sweepThread.radarView.angle;
			}
			else {
				rotation = -sweepThread.radarView.angle;
			}
			
			sweepThread.radarView.matrix.preRotate(rotation, sweepThread.radarView.getMeasuredWidth()/2,  sweepThread.radarView.getMeasuredHeight()/2);
			sweepThread.view.invalidate();
			break;
		case 18:
			Dialog dialog = ((android.app.AlertDialog.Builder) target).create();
      	  	dialog.show();
      	  	dialog.setCancelable(false);
      	  	dialog.setCanceledOnTouchOutside(false);
		    break;
		}

	}
}

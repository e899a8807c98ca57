package unnamed;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.dalbenor.tsensor.activity.Activity_Setting;

/**
 * 0: the camera writes into a new image, kept in activity.photoUri (result 3000); 1: an image is
 * picked from the album (result 3001). Activity_Setting then crops either one.
 */
public final class PhotoPickListener implements DialogInterface.OnClickListener {
    public final Activity_Setting activity;

    public PhotoPickListener(Activity_Setting activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            // The manifest asks for CAMERA, so the capture intent is refused until it is granted.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 3000);
                return;
            }
            activity.photoUri = PhotoHelper.newImage(activity);
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, activity.photoUri);
            activity.startActivityForResult(capture, 3000);
        } else {
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(pick, 3001);
        }
    }
}

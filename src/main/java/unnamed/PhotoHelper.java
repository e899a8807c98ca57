package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/** The square crop of a sensor's picture; the crop app answers with result 3002. */
public abstract class PhotoHelper {
    /** Set once a crop has been started. */
    public static boolean cropStarted;

    /** A new, empty image in the media store, which the camera or the crop app writes. */
    public static Uri newImage(Activity activity) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Starts the crop of uri and returns the image the crop is written to. */
    public static Uri startCrop(Activity activity, Uri uri) {
        Uri output = newImage(activity);
        Intent crop = new Intent("com.android.camera.action.CROP");
        crop.setDataAndType(uri, "image/*");
        crop.putExtra("crop", "true");
        crop.putExtra("aspectX", 1);
        crop.putExtra("aspectY", 1);
        crop.putExtra("scale", true);
        crop.putExtra("return-data", false);
        crop.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The grant reaches the output only through the clip data.
        crop.setClipData(ClipData.newRawUri("", output));
        crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(crop, 3002);
        cropStarted = true;
        return output;
    }
}

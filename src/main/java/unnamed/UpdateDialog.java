/*
 * Checks for an app update and offers it. A caller configures an instance through chained setters,
 * reads the installed version with readLocalVersion and fetches the server's version with
 * fetchVersion. Once remoteVersion is set, it calls notifyUpdate to show a dialog built from the
 * stored texts, layout and button id. The static methods take the instance as their first argument
 * and share state only through its public fields. notifyUpdate needs activity, layout, buttonId
 * and remoteVersion set first.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The update check: the newest version comes from the update server (system property
 * tsensor.update.url; its reply is "code name apk-url"), and a newer one is offered in a dialog.
 */
public class UpdateDialog {
    /**
     * This is read once, when the instance is created. fetchVersion takes its address as an
     * argument instead of reading this field.
     */
    public String source = System.getProperty("tsensor.update.url", "");
    public VersionInfo localVersion;
    public VersionInfo remoteVersion;
    public Activity activity;
    public boolean cancelable;
    public String titleText, messageText, confirmText, cancelText, skipText, remindText;
    public int layout, buttonId;
    public AlertDialog dialog;

    /**
     * Each setter stores one field and returns this, so the configuration can be chained.
     */
    public UpdateDialog setCancelable(boolean value) { cancelable = value; return this; }
    public UpdateDialog setActivity(Activity value) { activity = value; return this; }
    public UpdateDialog setTitleText(String value) { titleText = value; return this; }
    public UpdateDialog setMessageText(String value) { messageText = value; return this; }
    public UpdateDialog setConfirmText(String value) { confirmText = value; return this; }
    public UpdateDialog setCancelText(String value) { cancelText = value; return this; }
    public UpdateDialog setSkipText(String value) { skipText = value; return this; }
    public UpdateDialog setRemindText(String value) { remindText = value; return this; }
    public UpdateDialog setLayout(int value) { layout = value; return this; }
    public UpdateDialog setButtonId(int value) { buttonId = value; return this; }

    /**
     * Needs activity set; a failed package-manager lookup is thrown to the caller. The code comes
     * from versionCode and the name from versionName, and url stays null.
     */
    public static VersionInfo readLocalVersion(UpdateDialog checker) throws Exception {
        PackageInfo info = checker.activity.getPackageManager().getPackageInfo(checker.activity.getPackageName(), 0);
        VersionInfo version = new VersionInfo();
        version.code = info.versionCode;
        version.name = info.versionName;
        return version;
    }

    public static VersionInfo fetchVersion(UpdateDialog checker, String source) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
        // Ten-second connect and read limits stop a slow server from holding the calling thread
        // indefinitely. This is blocking network I/O, which Android refuses on the main thread.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            // Only the first reply line counts, split on runs of whitespace. "12 1.2.0" gives code
            // 12, name "1.2.0" and no url, and a lone "12" makes the name "12" too. A first token
            // that is not a number throws NumberFormatException.
            String[] parts = in.readLine().trim().split("\\s+");
            VersionInfo version = new VersionInfo();
            version.code = Integer.parseInt(parts[0]);
            version.name = parts.length > 1 ? parts[1] : parts[0];
            version.url = parts.length > 2 ? parts[2] : null;
            return version;
        }
    }

    /** Shows the offer on the screen's thread; its button opens the new APK. */
    public static void notifyUpdate(UpdateDialog checker) {
        // The work is posted to the UI thread because views and dialogs may only be built there,
        // so callers on a worker thread can still use this method.
        checker.activity.runOnUiThread(() -> {
            View view = checker.activity.getLayoutInflater().inflate(checker.layout, null);
            // The negative and neutral buttons have no listeners, so they only dismiss the dialog.
            // The message ends with the remote version name.
            checker.dialog = new AlertDialog.Builder(checker.activity)
                    .setTitle(checker.titleText)
                    .setMessage(checker.messageText + " " + checker.remoteVersion.name)
                    .setView(view)
                    .setCancelable(checker.cancelable)
                    .setNegativeButton(checker.cancelText, null)
                    .setNeutralButton(checker.remindText, null)
                    .create();
            // This button lives in the inflated layout, not among the dialog's own buttons, so it
            // must dismiss the dialog itself. With no url it only closes it.
            view.findViewById(checker.buttonId).setOnClickListener(v -> {
                checker.dialog.dismiss();
                if (checker.remoteVersion.url != null) {
                    checker.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(checker.remoteVersion.url)));
                }
            });
            checker.dialog.show();
        });
    }
}

/*
 * Hands dropped clip data to a view's content receiving path: each handler requests drag
 * permissions for the event, wraps the clip in a content builder suited to the OS level, and
 * passes the built payload to ViewAttributeUtils.receiveContent. The text handler first moves the
 * caret to the drop point.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Helper for drag-and-drop into text/view drop targets.
 */
public abstract class DragDropHelper {

    /**
     * Always returns true once the content has been passed on.
     */
    public static boolean handleTextDrop(DragEvent dragEvent, TextView textView,
                                         Activity activity) {
        activity.requestDragAndDropPermissions(dragEvent);
        int offset = textView.getOffsetForPosition(dragEvent.getX(), dragEvent.getY());
        // The batch edit groups the caret move and the inserted content; finally ends it even if
        // receiving the content throws.
        textView.beginBatchEdit();
        try {
            Selection.setSelection((Spannable) textView.getText(), offset);
            ClipData clipData = dragEvent.getClipData();
            ContentBuilderFactory builder;
            // Android 12 and newer use DelegatingHolder; older releases fill a
            // LegacyContentBuilder with the clip and the same source value 3.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder = new DelegatingHolder(clipData, 3);
            } else {
                LegacyContentBuilder legacyBuilder = new LegacyContentBuilder();
                builder = legacyBuilder;
                legacyBuilder.clip = clipData;
                legacyBuilder.source = 3;
            }
            ViewAttributeUtils.receiveContent(textView, builder.build());
        } finally {
            textView.endBatchEdit();
        }
        return true;
    }

    public static boolean handleViewDrop(DragEvent dragEvent, View view, Activity activity) {
        activity.requestDragAndDropPermissions(dragEvent);
        ClipData clipData = dragEvent.getClipData();
        ContentBuilderFactory builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder = new DelegatingHolder(clipData, 3);
        } else {
            LegacyContentBuilder legacyBuilder = new LegacyContentBuilder();
            builder = legacyBuilder;
            legacyBuilder.clip = clipData;
            legacyBuilder.source = 3;
        }
        ViewAttributeUtils.receiveContent(view, builder.build());
        return true;
    }
}

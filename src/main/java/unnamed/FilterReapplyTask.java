/*
 * Re-runs the shared TextProcessor over a text view's whole text, but only while a given filter is
 * still installed on that view and the view is attached to a window. Both the view and the filter
 * are held weakly, so the task never keeps them alive and does nothing once either is collected.
 * When the processor hands back a different text object, that text replaces the view's contents
 * and its selection is carried over.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Re-applies an {@link InputFilter} to the text contents of a {@link TextView}.
 */
public final class FilterReapplyTask extends ViewTask {
    public final WeakReference mView;
    public final WeakReference mFilter;

    /**
     * Creates a task to re-apply the filter.
     *
     * @param view the field to update
     * @param filter the filter to apply
     */
    public FilterReapplyTask(TextView view, ProcessingFilter filter) {
        mView = new WeakReference<>(view);
        mFilter = new WeakReference<>(filter);
    }

    @Override
    public final void reapplyFilter() {
        final TextView view = (TextView) mView.get();
        if (view == null) {
            return;
        }
        final InputFilter filter = (InputFilter) mFilter.get();
        if (filter == null) {
            return;
        }
        final InputFilter[] applied = view.getFilters();
        if (applied == null) {
            return;
        }
        final int length = applied.length;
        for (int i = 0; i < length; ++i) {
            if (applied[i] == filter) {
                // A match on a detached view still ends the loop, just without any processing.
                if (view.isAttachedToWindow()) {
                    CharSequence text = view.getText();
                    final TextProcessor processor = TextProcessor.getInstance();
                    final int parentLength = text == null ? 0 : text.length();
                    CharSequence replace =
                            processor.process(text, 0, parentLength);
                    // Reference comparison: if the processor returns the same instance, nothing
                    // changed, so setText is skipped.
                    if (text != replace) {
                        int start = Selection.getSelectionStart(replace);
                        int end = Selection.getSelectionEnd(replace);
                        view.setText(replace);
                        if (replace instanceof Spannable) {
                            final Spannable content = (Spannable) replace;
                            // A negative offset means there is no selection span; with start 3 and
                            // end -1, only the cursor at 3 is set.
                            if (start >= 0 && end >= 0) {
                                Selection.setSelection(content, start, end);
                            } else if (start >= 0) {
                                Selection.setSelection(content, start);
                            } else if (end >= 0) {
                                Selection.setSelection(content, end);
                            }
                        }
                    }
                }
                break;
            }
        }
    }
}

/*
 * One class serves several unrelated roles, with the final kind set by the constructor and data
 * and size read differently for each. Kind 0 keeps a name in data and appends itself to the static
 * registry. Kind 1 keeps DialogParams and builds an AlertDialogCompat through create. Kind 3 keeps
 * the first day of a start month and serves consecutive months as an ItemSource. Kind 4 keeps a
 * fixed array used as a stack through acquire and release, and kind 6 keeps one or two BlockSpec
 * values. Methods that read data cast it to their role's type, so calling one on an instance of
 * another kind fails the cast.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$RecycleListView;

public class DialogBuilder implements ItemSource {
    /**
     * Each kind-0 constructor replaces this array with a copy one slot longer, so registering n
     * names copies about n²/2 references in total.
     */
    public static DialogBuilder[] registry = new DialogBuilder[0];
    public final int kind;
    public final Object data;
    /**
     * Meaning depends on kind: the caller's value for kind 0, the resolved theme id for kind 1,
     * the month count for kind 3, and the number of pooled items for kind 4.
     */
    public int size;

    public DialogBuilder(int size, String name) {
        this.kind = 0;
        this.size = size;
        this.data = name;
        // every named instance is appended to the global registry
        DialogBuilder[] previous = registry;
        DialogBuilder[] grown = new DialogBuilder[previous.length + 1];
        System.arraycopy(previous, 0, grown, 0, previous.length);
        grown[previous.length] = this;
        registry = grown;
    }

    public DialogBuilder(BlockSpec first, BlockSpec second) {
        this.kind = 6;
        // The two-spec form fixes size at 62; the one-spec form below takes size from the caller.
        this.size = 62;
        this.data = new BlockSpec[]{first, second};
    }

    public DialogBuilder(int size, BlockSpec blockSpec) {
        this.kind = 6;
        this.size = size;
        this.data = new BlockSpec[]{blockSpec};
    }

    /**
     * The pool starts empty, because size keeps its default 0, with capacity maxPoolSize; a
     * capacity of zero or less reports the message and aborts construction with an exception.
     */
    public DialogBuilder(int maxPoolSize) {
        this.kind = 4;
        if (maxPoolSize > 0) {
            this.data = new Object[maxPoolSize];
        } else {
            Errors.illegalArgumentMessage("The max pool size must be > 0");
            throw null;
        }
    }

    /**
     * Counts whole months from the start month in data to the month of dateKey, after moving both
     * to day 1, and returns years*12+months. For example, month counts of 100 and 115 give
     * totalMonths 15, years 1, months 3 and a result of 15.
     */
    @Override
    public int indexOf(DateKey dateKey) {
        CalendarDate start = ((DateKey) this.data).dateTime.withDay(1);
        CalendarDate end = dateKey.dateTime.withDay(1);
        MonthDuration zero = MonthDuration.ZERO;
        CalendarDate target = CalendarDate.from(end);
        long totalMonths = target.toMonthCount() - start.toMonthCount();
        int days = target.day - start.day;
        // borrow a month when the day difference runs against the month difference
        if (totalMonths > 0L && days < 0) {
            totalMonths -= 1L;
            CalendarDate shifted = start.plusMonths(totalMonths);
            days = (int) (target.toDayCount() - shifted.toDayCount());
        } else if (totalMonths < 0L && days > 0) {
            totalMonths += 1L;
            days -= target.daysInMonth();
        }
        // Truncating division keeps the sign, so a key before the start month gives a negative
        // index: -15 gives years -1, months -3 and a result of -15.
        long years = totalMonths / 12L;
        int months = (int) (totalMonths % 12L);
        int wholeYears = NumberUtils.safeToInt(years);
        MonthDuration duration;
        if ((wholeYears | months | days) == 0) {
            duration = MonthDuration.ZERO;
        } else {
            duration = new MonthDuration(wholeYears, months, days);
        }
        return (int) (duration.years * 12L + duration.months);
    }

    /**
     * Pops the last stored item and clears its slot so the pool no longer refers to it; an empty
     * pool returns null.
     */
    public Object acquire() {
        int count = this.size;
        if (count <= 0) {
            return null;
        }
        int last = count - 1;
        Object[] items = (Object[]) this.data;
        Object item = items[last];
        items[last] = null;
        this.size = last;
        return item;
    }

    /**
     * Copies the collected DialogParams onto a new dialog's controller. A custom view takes the
     * place of title and icon, the message and positive button are set, and a list view is
     * inflated only when an adapter was given. Each controller view is updated only if it already
     * exists; otherwise just the stored value is set.
     */
    public AlertDialogCompat create() {
        DialogParams params = (DialogParams) this.data;
        AlertDialogCompat dialog = new AlertDialogCompat(params.context, this.size);
        DialogController controller = dialog.controller;
        View customView = params.customView;
        if (customView != null) {
            controller.customView = customView;
        } else {
            CharSequence title = params.title;
            if (title != null) {
                controller.title = title;
                TextView titleView = controller.titleView;
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
            Drawable icon = params.icon;
            if (icon != null) {
                controller.icon = icon;
                ImageView iconView = controller.iconView;
                if (iconView != null) {
                    iconView.setVisibility(View.VISIBLE);
                    controller.iconView.setImageDrawable(icon);
                }
            }
        }
        CharSequence message = params.message;
        if (message != null) {
            controller.message = message;
            TextView messageView = controller.messageView;
            if (messageView != null) {
                messageView.setText(message);
            }
        }
        CharSequence positiveText = params.positiveButtonText;
        if (positiveText != null) {
            DialogClickListener2 positiveListener = params.positiveButtonListener;
            // The listener travels as the obj of a Message from the controller's handler, tagged
            // with the positive-button id; without a listener the button gets no message.
            Message positiveMessage = positiveListener != null ? controller.handler.obtainMessage(DialogInterface.BUTTON_POSITIVE, positiveListener) : null;
            controller.positiveButtonText = positiveText;
            controller.positiveButtonMessage = positiveMessage;
        }
        if (params.adapter != null) {
            AlertController$RecycleListView listView = (AlertController$RecycleListView) params.inflater.inflate(controller.listLayout, null);
            // Single-choice lists use the single-choice row layout; all others use the plain item
            // layout.
            int itemLayout = params.isSingleChoice ? controller.singleChoiceItemLayout : controller.listItemLayout;
            ListAdapter listAdapter = params.adapter;
            if (listAdapter == null) {
                listAdapter = new ArrayAdapterCompat(params.context, itemLayout, android.R.id.text1, null);
            }
            controller.listAdapter = listAdapter;
            controller.checkedItem = params.checkedItem;
            if (params.onItemClickListener != null) {
                listView.setOnItemClickListener(new ItemClickHandler(params, controller));
            }
            if (params.isSingleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
            controller.listView = listView;
        }
        // Touching outside cancels only when the dialog is cancelable, and the cancel and dismiss
        // listeners are cleared on each create.
        dialog.setCancelable(params.cancelable);
        if (params.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        DialogKeyListener keyListener = params.keyListener;
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        return dialog;
    }

    /**
     * A linear scan compares by identity; an element already pooled calls
     * Errors.illegalStateMessage and returns false. Otherwise the element is pushed when there is
     * room, and false means the pool was full and nothing was stored.
     */
    public boolean release(Object element) {
        int i = 0;
        int count;
        Object[] items;
        while (true) {
            count = this.size;
            items = (Object[]) this.data;
            if (i >= count) {
                break;
            }
            if (items[i] == element) {
                Errors.illegalStateMessage("Already in the pool!");
                return false;
            }
            i++;
        }
        if (count < items.length) {
            items[count] = element;
            this.size = count + 1;
            return true;
        }
        return false;
    }

    @Override
    public int getCount() {
        return this.size;
    }

    /**
     * Item i is the month i months after the start month, so together with getCount this lists
     * size consecutive months.
     */
    @Override
    public DateKey getItem(int i) {
        return DateKey.of(((DateKey) this.data).dateTime.plusMonths(i));
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                return (String) this.data;
            default:
                return super.toString();
        }
    }

    public DialogBuilder(int size, Object[] items, int kind) {
        this.kind = kind;
        this.size = size;
        this.data = items;
    }

    /**
     * Data must be set before indexOf runs, because indexOf reads the start month from it; a range
     * whose first and last fall in the same month gives a size of 1.
     */
    public DialogBuilder(DateKey first, DateKey last) {
        this.kind = 3;
        this.data = new DateKey(first.dateTime.year, first.dateTime.month, 1);
        this.size = indexOf(last) + 1;
    }

    /**
     * resolveThemeId is applied twice. The first call turns the default 0 into a theme id, which
     * is kept in size and later passed to the dialog in create; the second call, applied to that
     * id, gives the theme for the context wrapper that the params are built on.
     */
    public DialogBuilder(Context context) {
        this.kind = 1;
        int resolveThemeId = AlertDialogCompat.resolveThemeId(context, 0);
        this.data = new DialogParams(new ContextThemeWrapper(context, AlertDialogCompat.resolveThemeId(context, resolveThemeId)));
        this.size = resolveThemeId;
    }
}

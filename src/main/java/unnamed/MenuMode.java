/*
 * Abstract contract for a contextual menu mode. Subclasses supply its menu and inflater, title and
 * subtitle as text or resource id, a custom view, the title-optional flag, and finish and
 * invalidate; the base only holds a public active flag and an untyped tag.
 */
package unnamed;

import android.view.MenuInflater;
import android.view.View;

public abstract class MenuMode {
    public boolean active;
    public Object tag;

    public abstract void finish();

    public abstract MenuBuilder getMenu();

    public abstract MenuInflater getMenuInflater();

    public abstract CharSequence getSubtitle();

    public abstract CharSequence getTitle();

    public abstract void invalidate();

    public abstract void setSubtitle(CharSequence charSequence);

    public abstract void setTitle(CharSequence charSequence);

    public MenuMode() {}

    public abstract View getCustomView();

    public abstract boolean isTitleOptional();

    public abstract void setCustomView(View view);

    public abstract void setSubtitleResource(int resId);

    public abstract void setTitleResource(int resId);

    public abstract void setTitleOptional(boolean titleOptional);
}

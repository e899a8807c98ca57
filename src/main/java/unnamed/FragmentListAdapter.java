/*
 * Pager adapter over a caller's list of fragments, held as passed: the page count is the list size
 * and each page is the element at that position, cast to Fragment.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.io.Serializable;
import java.util.ArrayList;

public final class FragmentListAdapter extends FragmentPagerAdapter implements Serializable {
    public final ArrayList elements;

    public FragmentListAdapter(final FragmentManager owner, final ArrayList elements) {
        super(owner);
        this.elements = elements;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) this.elements.get(position);
    }

    @Override
    public final int getCount() {
        return this.elements.size();
    }
}

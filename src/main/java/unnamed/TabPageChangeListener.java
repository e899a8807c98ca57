/*
 * Keeps the tab strip in step with page swipes through a weak reference, so the listener does not
 * keep the TabLayout alive. It remembers the current and previous scroll states and uses that pair
 * to choose how tab scrolling and selection are updated.
 */
package unnamed;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;

public final class TabPageChangeListener implements ChangeListener {
    public final WeakReference layoutRef;
    public int currentState;
    public int previousState;

    public TabPageChangeListener(TabLayout tabLayout) {
        this.layoutRef = new WeakReference(tabLayout);
    }

    @Override
    public final void onScrollStateChanged(int state) {
        // Scroll state codes are 0, 1 and 2, read as idle, dragging and settling in ViewPager
        // terms.
        this.previousState = this.currentState;
        this.currentState = state;
        TabLayout tabLayout = (TabLayout) this.layoutRef.get();
        if (tabLayout != null) {
            tabLayout.viewPagerScrollState = this.currentState;
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset) {
        TabLayout tabLayout = (TabLayout) this.layoutRef.get();
        if (tabLayout != null) {
            // A swipe (dragging then settling) sets both flags; a jump (idle then settling) clears
            // both. Any non-settling state sets both flags.
            tabLayout.setScrollPosition(
                position, positionOffset,
                this.currentState != 2 || this.previousState == 1,
                this.currentState != 2 || this.previousState != 0,
                false
            );
        }
    }

    @Override
    public final void onPageSelected(int position) {
        TabLayout tabLayout = (TabLayout) this.layoutRef.get();
        if (tabLayout != null
            && tabLayout.getSelectedTabPosition() != position
            && position < tabLayout.getTabCount()) {
            // The indicator is moved immediately only when idle or when settling after a jump from
            // idle; a user swipe has already moved it through onPageScrolled.
            boolean updateIndicator = this.currentState == 0
                || this.currentState == 2 && this.previousState == 0;
            tabLayout.selectTab(tabLayout.getTabAt(position), updateIndicator);
        }
    }
}

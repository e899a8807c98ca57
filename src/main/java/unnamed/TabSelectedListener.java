/*
 * Restyles the main screen's tabs as the selection moves. The tab layout calls onTabSelected for
 * the new tab and onTabUnselected for the old one, and both go to style, which sets the tab
 * background's selected state, the title colour and the icon size. Tabs without a custom view are
 * left untouched.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cn.dalbenor.tsensor.R;
import cn.dalbenor.tsensor.activity.Activity_Main;

/** Styles the main screen's tabs as onCreate does: the selected one light with a larger icon. */
public final class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final Activity_Main activity;
    public final ViewPager pager;

    public TabSelectedListener(Activity_Main activity, ViewPager pager) {
        this.activity = activity;
        this.pager = pager;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        style(tab, true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        style(tab, false);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Selected tabs get light title text and a 26 dp icon, the others grey text and a 22 dp icon.
     * BeaconUtils.dpToPx turns the dp size into pixels, with the activity as context.
     */
    void style(TabLayout.Tab tab, boolean selected) {
        View view = tab.getCustomView();
        if (view == null) {
            return;
        }
        view.findViewById(R.id.rt_tab).setSelected(selected);
        ((TextView) view.findViewById(R.id.com_tv_title)).setTextColor(Color.parseColor(selected ? "#f8f8f8" : "#8a8a8a"));
        ImageView icon = view.findViewById(R.id.iv_icon);
        // The cast holds only while the icon's parent is a LinearLayout. setLayoutParams is called
        // again so that the changed size is laid out.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icon.getLayoutParams();
        int size = BeaconUtils.dpToPx(activity, selected ? 26f : 22f);
        params.width = size;
        params.height = size;
        icon.setLayoutParams(params);
    }
}

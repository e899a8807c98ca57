// Stand-in for the chart library (MPAndroidChart is not served here), written from its callers
// in the app: it has only the members they use.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets of a line chart and the bounds of all their entries together.
 */
public class LineData {
    public ArrayList<LineDataSet> dataSets;
    /**
     * Bounds over all sets, and over the sets of each y axis. While no set has entries they hold
     * the extremes (min Float.MAX_VALUE, max -Float.MAX_VALUE), so yMin > yMax means "no data".
     */
    public float yMax;
    public float yMin;
    public float xMax;
    public float xMin;
    public float leftAxisMax;
    public float leftAxisMin;
    public float rightAxisMax;
    public float rightAxisMin;

    public LineData(List<LineDataSet> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
        notifyDataChanged();
    }

    /**
     * Works all bounds out again from the sets' own bounds, after sets were added or removed or a
     * set's bounds changed.
     */
    public void notifyDataChanged() {
        yMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        xMin = Float.MAX_VALUE;
        leftAxisMax = -Float.MAX_VALUE;
        leftAxisMin = Float.MAX_VALUE;
        rightAxisMax = -Float.MAX_VALUE;
        rightAxisMin = Float.MAX_VALUE;
        for (LineDataSet set : dataSets) {
            calcMinMax(set);
        }
    }

    /**
     * Widens the bounds by one set's bounds, as for a set being added.
     */
    public void calcMinMax(LineDataSet set) {
        yMax = Math.max(yMax, set.yMax);
        yMin = Math.min(yMin, set.yMin);
        xMax = Math.max(xMax, set.xMax);
        xMin = Math.min(xMin, set.xMin);
        if (set.axisDependency == 1) {
            leftAxisMax = Math.max(leftAxisMax, set.yMax);
            leftAxisMin = Math.min(leftAxisMin, set.yMin);
        } else {
            rightAxisMax = Math.max(rightAxisMax, set.yMax);
            rightAxisMin = Math.min(rightAxisMin, set.yMin);
        }
    }

    /**
     * The set at an index, or null when there is none.
     */
    public LineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    /**
     * The entry a highlight picks out: the first one at its x in its set, or null when that set
     * or entry has gone since.
     */
    public Entry getEntryForHighlight(Highlight highlight) {
        LineDataSet set = getDataSetByIndex(highlight.getDataSetIndex());
        if (set == null) {
            return null;
        }
        for (Entry e : set.entries) {
            if (e.x == highlight.getX()) {
                return e;
            }
        }
        return null;
    }
}

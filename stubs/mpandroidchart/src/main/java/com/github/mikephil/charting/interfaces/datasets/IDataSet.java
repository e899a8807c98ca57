// Stand-in for the chart library (MPAndroidChart is not served here), written from its callers
// in the app: it has only the members they use.
package com.github.mikephil.charting.interfaces.datasets;

/**
 * What every data set is. The app only names the type, so it declares nothing; LineDataSet is
 * the one kind of data set here.
 */
public interface IDataSet {
}

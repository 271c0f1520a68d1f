/*
 * Serializable summary of one numeric series: size, min, max, mean, med and stdev, all NaN until
 * computed, plus an exception count and a package-visible filtered item list.
 */
package search;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * Statistics summary
 */
public class DESCRIPTIVE_STATS implements Serializable {

    public int size = 0;
    public double min = Double.NaN;
    public double max = Double.NaN;
    public double mean = Double.NaN;
    public double med = Double.NaN;
    public double stdev = Double.NaN;
    public int nexception = 0;
    LinkedList<SEARCH_ITEM_ELT> filtered_list = null;

    public DESCRIPTIVE_STATS() {
        // nothing to do
    }
}

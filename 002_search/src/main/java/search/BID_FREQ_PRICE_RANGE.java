/*
 * Serializable record of a bid count, a frequency and a min/max bid range, with the bids NaN until
 * set.
 */
package search;

import java.io.Serializable;

public class BID_FREQ_PRICE_RANGE implements Serializable {
    public int nbid = 0;
    public int frequency = 0;
    public double minbid = Double.NaN;
    public double maxbid = Double.NaN;
}

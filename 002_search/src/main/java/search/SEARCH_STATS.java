/*
 * Computes per-category summary statistics for a search sample. For each category key,
 * calc(cat_no) gathers the mean, population standard deviation, min, max and median, separately
 * for the bid and bin prices, then count_outliers flags items outside mean ± lambda·stdev. Results
 * go into stats_by_cat. The constructor runs the whole pass at once, then builds a linear
 * regression model from the finished object when the category list is non-null.
 */
package search;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.TreeMap;

public class SEARCH_STATS implements Serializable {

    public SEARCH_SAMPLE_SET sample = null;
    public TreeMap<String, CAT_STATS> stats_by_cat = null;
    public double lambda = 3.0;
    /**
     * Each calc(cat_no) call adds its category's item count here, so running calc again on the
     * same sample counts those items twice.
     */
    public int sum_sample_sz = 0;
    public int pareto_cat_count = 0;
    public LINEAR_REG_MODEL lin_reg = null;

    public SEARCH_STATS(SEARCH_SAMPLE_SET sample) {
        this.sample = sample;
        stats_by_cat = new TreeMap();
        calc();
        if (sample.item_vector.ebay_category_list != null) {
            lin_reg = new LINEAR_REG_MODEL(this);
        }
    }

    /**
     * Uses the mean and stdev already stored in cat_stats, so it must run after they are computed.
     * It also tallies items with zero bids and with two or more; items with exactly one bid fall
     * in neither count.
     */
    public void count_outliers(LinkedList<SEARCH_ITEM_ELT> item_elt_list,
            CAT_STATS cat_stats) {

        double bid_upper_bound = Double.NaN;
        double bid_lower_bound = Double.NaN;

        // A NaN stdev leaves both bounds NaN, which turns off the bid outlier tests. Example with
        // lambda 3: mean 10 and stdev 2 give bounds 4 to 16, while mean 4 and stdev 2 give a lower
        // bound clamped from -2 to 0.
        if (!Double.isNaN(cat_stats.bid_stats.stdev)) {
            bid_upper_bound = cat_stats.bid_stats.mean + lambda * cat_stats.bid_stats.stdev;
            bid_lower_bound = Math.max(0.0, (cat_stats.bid_stats.mean - lambda * cat_stats.bid_stats.stdev));
        }

        double bin_upper_bound = Double.NaN;
        double bin_lower_bound = Double.NaN;
        if (!Double.isNaN(cat_stats.bin_stats.stdev)) {
            bin_upper_bound = cat_stats.bin_stats.mean + lambda * cat_stats.bin_stats.stdev;
            bin_lower_bound = Math.max(0.0, (cat_stats.bin_stats.mean - lambda * cat_stats.bin_stats.stdev));
        }

        for (SEARCH_ITEM_ELT elt : item_elt_list) {
            if (elt.nbid == 0) {
                cat_stats.zero_bid_count++;
            } else if (elt.nbid > 1) {
                cat_stats.bid_count_two_or_more++;
            }

            if (!Double.isNaN(elt.bid)) {

                if (!Double.isNaN(bid_upper_bound)) {
                    if (elt.bid > bid_upper_bound) {
                        cat_stats.bid_stats.nexception++;
                        // xcept 1 marks a bid outlier; a bin outlier on the same item later
                        // overwrites it with 2.
                        elt.xcept = 1;
                    }
                }

                if (!Double.isNaN(bid_lower_bound)) {
                    if (elt.bid < bid_lower_bound) {
                        cat_stats.bid_stats.nexception++;
                        elt.xcept = 1;
                    }
                }
            }

            if (!Double.isNaN(elt.bin)) {

                if (!Double.isNaN(bin_upper_bound)) {
                    if (elt.bin > bin_upper_bound) {
                        cat_stats.bin_stats.nexception++;
                        elt.xcept = 2;
                    }
                }

                if (!Double.isNaN(bin_lower_bound)) {
                    if (elt.bin < bin_lower_bound) {
                        cat_stats.bin_stats.nexception++;
                        elt.xcept = 2;
                    }
                }
            }

        }

    }

    /**
     * cat_no must be a key of the category list, or list is null and size() throws. Categories
     * with no bid or no bin price leave that part of CAT_STATS as it was created.
     */
    public void calc(String cat_no) {

        LinkedList<SEARCH_ITEM_ELT> list = sample.item_vector.ebay_category_list.get(cat_no);

        CAT_STATS cat_stats = new CAT_STATS();

        double sum_bid = 0.0;
        double sum_bin = 0.0;

        double ss_bid = 0.0;
        double ss_bin = 0.0;

        double max_bid = Double.MIN_VALUE;
        double max_bin = Double.MIN_VALUE;

        double min_bid = Double.MAX_VALUE;
        double min_bin = Double.MAX_VALUE;

        int sz = list.size();
        int nn_bid = 0;
        int nn_bin = 0;

        for (SEARCH_ITEM_ELT elt : list) {

            if (!Double.isNaN(elt.bid)) {
                nn_bid++;

                sum_bid += elt.bid;

                ss_bid += elt.bid * elt.bid;

                if (elt.bid < min_bid) {
                    min_bid = elt.bid;
                }
                if (elt.bid > max_bid) {
                    max_bid = elt.bid;
                }


            }

            if (!Double.isNaN(elt.bin)) {
                nn_bin++;

                sum_bin += elt.bin;

                ss_bin += elt.bin * elt.bin;

                if (elt.bin < min_bin) {
                    min_bin = elt.bin;
                }
                if (elt.bin > max_bin) {
                    max_bin = elt.bin;
                }


            }
        }

        if (nn_bid > 0) {

            cat_stats.bid_stats.mean = sum_bid / nn_bid;

            double mean_square = cat_stats.bid_stats.mean * cat_stats.bid_stats.mean;

            // Population standard deviation as sqrt(sum of squares / n - mean²). Example: bids 2
            // and 4 give mean 3 and sum of squares 20, so (20 - 2·9)/2 = 1 and the stdev is 1.
            cat_stats.bid_stats.stdev = Math.sqrt((ss_bid - nn_bid * mean_square) / nn_bid);

            cat_stats.bid_stats.min = min_bid;
            cat_stats.bid_stats.max = max_bid;

            double[] bid_array = new double[nn_bid];

            int i = 0;
            for (SEARCH_ITEM_ELT elt : list) {

                if (!Double.isNaN(elt.bid)) {

                    bid_array[i++] = elt.bid;

                }
            }

            Arrays.sort(bid_array);

            // The median index is length/2, so an even count takes the upper middle value: sorted
            // bids 1, 3, 5, 7 give index 2 and a median of 5. With a single element the index
            // stays 0.
            int mx = 0;
            if (bid_array.length > 1) {
                mx = bid_array.length / 2;
            }

            cat_stats.bid_stats.med = bid_array[mx];
            cat_stats.bid_stats.size = nn_bid;
        }

        if (nn_bin > 0) {
            cat_stats.bin_stats.mean = sum_bin / nn_bin;

            double mean_square = cat_stats.bin_stats.mean * cat_stats.bin_stats.mean;

            cat_stats.bin_stats.stdev = Math.sqrt((ss_bin - nn_bin * mean_square) / nn_bin);

            cat_stats.bin_stats.min = min_bin;
            cat_stats.bin_stats.max = max_bin;

            double[] bin_array = new double[nn_bin];

            int i = 0;
            for (SEARCH_ITEM_ELT elt : list) {

                if (!Double.isNaN(elt.bin)) {

                    bin_array[i++] = elt.bin;

                }
            }

            Arrays.sort(bin_array);
            int mx = 0;
            if (bin_array.length > 1) {
                mx = bin_array.length / 2;
            }

            cat_stats.bin_stats.med = bin_array[mx];
            cat_stats.bin_stats.size = nn_bin;
        }

        // Called only after both stats blocks, because the outlier bounds depend on the mean and
        // stdev just set.
        count_outliers(list, cat_stats);

        cat_stats.cat_no = cat_no;
        // sample_size counts every listed item, including those with a NaN bid or bin, so it can
        // exceed the bid_stats or bin_stats size.
        cat_stats.cat_desc = sample.item_vector.cat_desc_list.get(cat_no);
        cat_stats.sample_size = list.size();
        sum_sample_sz += cat_stats.sample_size;
        stats_by_cat.put(cat_no, cat_stats);

    }

    public void calc() {
        for (String cat_no : sample.item_vector.ebay_category_list.keySet()) {
            calc(cat_no);
        }

    }

}

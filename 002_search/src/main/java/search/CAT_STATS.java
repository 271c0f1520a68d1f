/*
 * Per-category statistics record that groups bid and bin summaries, an optional frequency graph,
 * zero-bid and two-or-more-bid counts, and the number of items; its fields start empty or zero.
 */
package search;

import java.io.Serializable;

public class CAT_STATS implements Serializable {

    public String cat_no = null;                       // category no
    public String cat_desc = null;                     // category desc/name
    public DESCRIPTIVE_STATS bid_stats = new DESCRIPTIVE_STATS();
    public DESCRIPTIVE_STATS bin_stats = new DESCRIPTIVE_STATS();
    public FREQ_GRAPH freq_graph = null;               // frequency graph
    public int zero_bid_count = 0;
    public int bid_count_two_or_more = 0;              // count(bid) >=2
    public int sample_size = 0;                        // # items

    public CAT_STATS() {
        // NOTHING to construct
    }

}

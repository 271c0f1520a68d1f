/*
 * Command-line entry point that loads a saved search sample, builds its SEARCH_STATS and prints a
 * bid-count frequency table. main picks one query name, turns it into a file name and hands the
 * file to analyze, which gets its stats from getSearchSampleStats.
 */
package search;

import java.io.File;
import java.util.TreeMap;

import search.util.Routine;

public class Stats {

    /**
     * Returns null when the file does not exist. Otherwise it casts what Routine.makeObject
     * returns for the file to SEARCH_SAMPLE_SET and computes its statistics.
     */
    public static SEARCH_STATS getSearchSampleStats(File sample_file) {

        SEARCH_STATS stats = null;
        if (sample_file.exists()) {

            SEARCH_SAMPLE_SET sample = (SEARCH_SAMPLE_SET) Routine.makeObject(sample_file);

            stats = new SEARCH_STATS(sample);
        }
        return stats;

    }

    /**
     * Prints the item count, then one line per bid count in ascending order with its frequency
     * and bid range. A missing sample file is reported instead.
     */
    public static void analyze(File sample_file) {

        SEARCH_STATS stats = getSearchSampleStats(sample_file);
        if (stats == null) {
            System.out.println("# NO SAMPLE FILE: " + sample_file);
            return;
        }

        System.out.println("# SEARCH ITEM: " + stats.sample.item_vector.item_elt_vector.size());


        // Keyed by bid count in a TreeMap, so the printout comes out in ascending bid-count order.
        // Each entry tracks how many items share that count and their lowest and highest bid.
        TreeMap<Integer, BID_FREQ_PRICE_RANGE> bid_freq_range_list =
                new TreeMap();

        for (SEARCH_ITEM_ELT search_elt : stats.sample.item_vector.item_elt_vector.values()) {

            BID_FREQ_PRICE_RANGE freq_range = null;

            Integer nbid = search_elt.nbid;
            if (bid_freq_range_list.containsKey(nbid)) {
                freq_range = bid_freq_range_list.get(nbid);
                freq_range.frequency++;


                if (search_elt.bid < freq_range.minbid) {
                    freq_range.minbid = search_elt.bid;
                }

                if (search_elt.bid > freq_range.maxbid) {
                    freq_range.maxbid = search_elt.bid;
                }

            } else {
                // The first item with a given bid count sets both minbid and maxbid to its own
                // bid.
                freq_range = new BID_FREQ_PRICE_RANGE();

                freq_range.nbid = nbid;
                freq_range.frequency = 1;
                freq_range.minbid = search_elt.bid;
                freq_range.maxbid = search_elt.bid;
                bid_freq_range_list.put(nbid, freq_range);

            }
        }

        for (BID_FREQ_PRICE_RANGE freq_range : bid_freq_range_list.values()) {

            System.out.println(freq_range.nbid + "\t" + freq_range.frequency + "\t" + freq_range.minbid + "\t" + freq_range.maxbid);
            
        }
        
        

    }

    public static void main(String[] args) {


        String[] query = {"Calculators", "Dolls", "books", "Omega Seamaster Watches",
            "Nikon Cameras", "Lego Toys", "Collectibles", "Sporting Goods",
            "Postal Stamps", "Antiques", "Rollex Watches", "Violins", "Michael Jackson"};

        // Spaces become underscores to form the file name, so query[3] gives
        // Omega_Seamaster_Watches_sample.bin.
        String qname = query[3].replaceAll(" ", "_");


        File tempdir = new File("./temp/stats/");
        if (!tempdir.exists()) {
            // Only the directory is created; if the sample file is absent, analyze prints the
            // missing-file notice.
            tempdir.mkdirs();
        }
        File sample_file = new File(tempdir, qname + "_sample.bin");

        analyze(sample_file);

    }
}

/*
 * Holds one calculation's summary for serialization. The doubles start as NaN and the counts start
 * at 0, so a double that was never computed stays distinct from a real zero.
 */
package bayes.struct;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public class RESULT_STRUCT implements Serializable {

    /**
     * The key under which MEMORY_STRUCT.addResults stores this result.
     */
    public Integer handle = null;
    public Date timestamp = null;
    public String handlename = null;
    public String query = null;
    public int sample_size = 0;
    public int major_categories = 0;
    public double supply_demand = Double.NaN;
    public double corr = Double.NaN;
    public int nbid = 0;
    public double lowest_bid = Double.NaN;
    public double highest_bid = Double.NaN;
    public double avg_bid = Double.NaN;
    public double median_bid = Double.NaN;
    public int nxcept_bid = 0;
    public int nbin = 0;
    public double lowest_bin = Double.NaN;
    public double highest_bin = Double.NaN;
    public double avg_bin = Double.NaN;
    public double median_bin = Double.NaN;
    public int nxcept_bin = 0;
    public File histo_file = null;
}

/*
 * Holds named queries along with settings for fetching and filtering. Each addQuery creates a
 * QUERY_STRUCT, stores it and makes it current_query_struct.
 */
package search.struct;

import java.io.Serializable;
import java.util.Date;
import java.util.TreeMap;

public class QUERY_SET implements Serializable {

    public TreeMap<String, QUERY_STRUCT> query_list = null; // keyed by upper-cased query name
    public String id = null;
    public String version = null;
    public String format = null;
    public String name = null;
    public String desc = null;
    public int bid_cut = 5;
    public int max_item_fetched = 600;
    public boolean filter_outliers = false;
    public int tableMaxRows = 32;
    public Date lastupdate = null;
    public QUERY_STRUCT current_query_struct = null;
    public QUERY_STRUCT cut_query_struct = null;
    public QUERY_STRUCT copy_query_struct = null;

    public QUERY_SET() {
        query_list = new TreeMap<String, QUERY_STRUCT>();
    }

    /**
     * Names that differ only in case map to one key, so adding "Dolls" after "DOLLS" replaces the
     * earlier struct.
     */
    public void addQuery(String qname, String query) {
        current_query_struct = new QUERY_STRUCT(qname, query);
        query_list.put(qname.toUpperCase(), current_query_struct);
    }

    /**
     * Same as above, but also sets the selected flag.
     */
    public void addQuery(String qname, String query, boolean selected) {
        current_query_struct = new QUERY_STRUCT(qname, query, selected);
        query_list.put(qname.toUpperCase(), current_query_struct);
    }
}

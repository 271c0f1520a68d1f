/*
 * Holds eBay items and search-response metadata strings. add stores each item in a TreeMap keyed
 * by itemID, so a repeated ID replaces the earlier item.
 */
package search.struct;

import java.io.Serializable;
import java.util.TreeMap;

public class EBAY_ITEM_VECTOR implements Serializable {

    public String TotalItems;
    public String ItemSearchURL;
    public String timestamp;
    public String ack;
    public String build;
    public String version;
    public TreeMap<String, EBAY_ITEM> series = new TreeMap();

    public EBAY_ITEM_VECTOR() {
    }

    public void add(EBAY_ITEM item) {
        series.put(item.itemID, item);
    }
}

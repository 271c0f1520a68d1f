/*
 * A named collection of eBay items, kept in item_vector.series under keys made of item ID plus
 * title. A current_ebay_item cursor is moved by putItem and removeItem.
 */
package search.struct;

import java.io.Serializable;
import java.util.Iterator;

public class BIDDING_SET implements Serializable {

    public String srcUrl = null;
    public String format = null;
    public String version = null;
    public String id = null;
    public String name = null;
    public String desc = null;

    public boolean dirty = false;

    public EBAY_ITEM first_ebay_item = null;
    public EBAY_ITEM current_ebay_item = null;

    public EBAY_ITEM_VECTOR item_vector = new EBAY_ITEM_VECTOR();

    public BIDDING_SET() {
    }

    public BIDDING_SET(String name) {
        this.name = name;
    }

    public boolean emptySeries() {
        return item_vector.series == null || item_vector.series.size() == 0;
    }

    public Iterator<EBAY_ITEM> getEbayItemList() {
        return item_vector.series.values().iterator();
    }

    /**
     * Example: item ID 123 with title Lamp gives the key "123 Lamp", so two items that differ only
     * in title get separate entries.
     */
    public String makeKey(EBAY_ITEM ebay_item) {
        return ebay_item.itemID + " " + ebay_item.title;
    }

    /**
     * Walks the keys in TreeMap order and returns the item just before the first key equal to
     * delkey, ignoring case. It returns null if delkey is the first key, and the last item if no
     * key matches.
     */
    public EBAY_ITEM getPrevious(String delkey) {
        EBAY_ITEM prev_item = null;
        for (String key : this.item_vector.series.keySet()) {
            if (0 == key.compareToIgnoreCase(delkey)) {
                break;
            }
            prev_item = item_vector.series.get(key);
        }
        return prev_item;
    }

    /**
     * The previous item is found before removal, while delkey is still present. If there is none,
     * the cursor falls back to the first remaining item, or to null when the series is empty.
     */
    public void removeItem(String delkey) {
        EBAY_ITEM prev_item = getPrevious(delkey);
        item_vector.series.remove(delkey);
        if (prev_item != null) {
            current_ebay_item = prev_item;
        } else {
            if (item_vector.series.size() == 0) {
                current_ebay_item = null;
            } else {
                String first_key = item_vector.series.keySet().iterator().next();
                current_ebay_item = item_vector.series.get(first_key);
            }
        }
    }

    public void putItem(EBAY_ITEM ebay_item) {
        if (ebay_item == null) {
            return;
        }


        item_vector.series.put(makeKey(ebay_item), ebay_item);
        current_ebay_item = ebay_item;
    }

    /**
     * Stores the current item again under a key computed now, so an item whose title changed gets
     * a new entry and its old entry stays.
     */
    public void putItem() {
        if (current_ebay_item != null) {
            item_vector.series.put(makeKey(current_ebay_item), current_ebay_item);
        }
    }
}

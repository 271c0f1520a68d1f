/*
 * Collects the items of one search in four forms: items keyed by item number, item lists keyed by
 * category number, category descriptions, and an array snapshot built on demand. Items enter
 * through addElt, and redimension copies the map into work_vector. Both constructors start every
 * map empty.
 */
package search;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import search.struct.BIDDING_SET;

public class SEARCH_ITEM_VECTOR implements Serializable {
    
    public URL url = null;
    public String query;
    public TreeMap<String, SEARCH_ITEM_ELT> item_elt_vector = null;
    public BIDDING_SET ebay_item_set = null;
    public TreeMap<String, LinkedList<SEARCH_ITEM_ELT>> ebay_category_list = null;
    public TreeMap<String, String> cat_desc_list = null;
    public SEARCH_ITEM_ELT[] work_vector = null;

    public int count = 0;
    
    public SEARCH_ITEM_VECTOR(URL url, String query) {
        this.url = url;
        this.query=query;
        item_elt_vector = new TreeMap<String, SEARCH_ITEM_ELT>();
        ebay_item_set = new BIDDING_SET();
        ebay_category_list = new TreeMap<String, LinkedList<SEARCH_ITEM_ELT>>();
        cat_desc_list = new TreeMap<String, String>();
    }
    
    /**
     * Like the URL constructor, except that url stays null if the string is malformed.
     */
    public SEARCH_ITEM_VECTOR(String urlstr, String query) {

        try {
            this.url = new URL(urlstr);
        } catch (MalformedURLException ex) {
            Logger.getLogger(SEARCH_ITEM_VECTOR.class.getName()).log(Level.SEVERE, null, ex);
        }
        this.query=query;
        item_elt_vector = new TreeMap<String, SEARCH_ITEM_ELT>();
        ebay_item_set = new BIDDING_SET();
        ebay_category_list = new TreeMap<String, LinkedList<SEARCH_ITEM_ELT>>();
        cat_desc_list = new TreeMap<String, String>();
    }
    
    public void addElt(SEARCH_ITEM_ELT elt) {
        // The map is a TreeMap keyed by itemNo, so a repeated item number replaces the earlier
        // element and a null itemNo throws.
        item_elt_vector.put(elt.itemNo, elt);
    }
    
    public void redimension() {
        
        // The snapshot is in ascending itemNo order and does not follow later addElt calls; call
        // this again after adding items.
        work_vector = new SEARCH_ITEM_ELT[item_elt_vector.size()];
        item_elt_vector.values().toArray(work_vector);
    }
    

    
}

/*
 * Serializable sample of search results for one query. The constructor derives xmlUrl from the
 * query through Routine.makeUrl_eBayFindItemsUrl, and item_list starts empty.
 */
package search.struct;

import java.io.Serializable;

import search.util.Routine;

public class SAMPLE_SET implements Serializable {

    public String query = null;
    public String srcUrl = null;
    public String xmlUrl = null;
    public PRICE_VECTOR price_vector = null;

    public EBAY_ITEM_VECTOR item_list = new EBAY_ITEM_VECTOR();

    public SAMPLE_SET(String srcUrl, String query) {
        this.srcUrl = srcUrl;
        this.query = query;
        this.xmlUrl = Routine.makeUrl_eBayFindItemsUrl(query);
    }
}

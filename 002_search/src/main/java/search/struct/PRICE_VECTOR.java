/*
 * Collects unique PRICE_ELT entries in a caller-supplied work array, then trims them into
 * price_vector. The order is: construct, which nulls the work array, then addElt for each element,
 * then redimension.
 */
package search.struct;

import java.io.Serializable;
import java.net.URL;
import java.util.TreeMap;

public class PRICE_VECTOR implements Serializable {

    public URL url = null;
    public String query;
    public PRICE_ELT[] price_vector = null;
    public TreeMap<String, EBAY_ITEM> item_map = null;
    public int count = 0;

    public PRICE_VECTOR(URL url, String query, PRICE_ELT[] work_vector) {
        this.url = url;
        this.query = query;
        for (int i = 0; i < work_vector.length; i++) {
            work_vector[i] = null;
        }
    }

    /**
     * Scans the first count slots in order and drops an element whose URL equals one already
     * stored. The work array must have room for every unique element.
     */
    public void addElt(PRICE_ELT price_elt, PRICE_ELT[] work_vector) {
        int k = 0;
        boolean found = false;
        while (k < count && !found) {
            if (price_elt.url.equals(work_vector[k].url)) {
                found = true;
            }
            k++;
        }
        if (!found) {
            work_vector[count++] = price_elt;
        }
    }

    public void redimension(PRICE_ELT[] work_vector) {
        price_vector = new PRICE_ELT[count];
        System.arraycopy(work_vector, 0, price_vector, 0, count);
    }
}

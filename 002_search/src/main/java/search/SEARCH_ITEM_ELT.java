/*
 * Holds one listing from a search result: its identifiers, description, bid count, current bid,
 * buy price and shipping, with graphx starting at -1.
 */
package search;

import java.io.Serializable;

public class SEARCH_ITEM_ELT implements Serializable{
    
    public String url = null;
    public String itemNo = null;
    public String catNo = null;
    public String item_desc = null;
    public int nbid = 0;
    public int timer = 0;
    public double bid = 0.0;
    public double bin = 0.0;
    public boolean freeship = false;
    public double ship = 0.0;
    public int xcept = 0;
    public int graphx = -1;
    
}

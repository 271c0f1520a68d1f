/*
 * Serializable record of one listing's price data. The full constructor sets everything except
 * itemNo and item_desc, which stay null.
 */
package search.struct;

import java.io.Serializable;
import java.net.URL;

public class PRICE_ELT implements Serializable {

    public URL url = null;
    public String itemNo = null;
    public String item_desc = null;
    public int nbid = 0;
    public int timer = 0;
    public double bid = 0.0;
    public double bin = 0.0;
    public double ship = 0.0;

    public PRICE_ELT() {
    }

    public PRICE_ELT(URL url, int nbid, int timer,
            double bid, double bin, double ship) {
        this.url = url;
        this.nbid = nbid;
        this.timer = timer;
        this.bid = bid;
        this.bin = bin;
        this.ship = ship;
    }
}

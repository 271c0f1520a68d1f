package search;

import java.io.Serializable;

/**
 * Frequency graph
 */
public class FREQ_GRAPH implements Serializable {
    /**
     * Both arrays start null.
     */
    public double[] xaxis = null ;
    public int[] freq = null ;

    public FREQ_GRAPH() {
       // Nothing to construct
    }

}

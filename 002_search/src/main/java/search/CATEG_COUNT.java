/*
 * Pairs a category number with an item count so that lists of them can be sorted by count.
 */
package search;

import java.io.Serializable;

public class CATEG_COUNT implements Serializable, Comparable<CATEG_COUNT> {
    
    public int count = 0 ;
    public String cat_no = null ;

    /**
     * The comparison is reversed, so sorting puts the largest count first; equal counts compare as
     * 0.
     */
    public int compareTo(CATEG_COUNT o) {
        if (count<o.count)
            return 1 ;
        else if (count>o.count)
            return -1 ;
        else return 0 ;
    }

}

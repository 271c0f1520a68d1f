/*
 * Serializable pair of URL strings for one query run: the search URL and the calculation URL.
 */
package search.struct;

import java.io.Serializable;

public class QUERY_RESULT implements Serializable {
    
    public String searchUrl = null;
    public String calcURL = null;
    
    public QUERY_RESULT() {
    }

    public QUERY_RESULT(String searchURL, String calcURL) {
        searchUrl = searchURL;
        this.calcURL = calcURL;
    }
}

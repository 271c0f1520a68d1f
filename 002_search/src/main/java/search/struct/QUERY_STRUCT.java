/*
 * Describes one saved query and keeps a history of its results in calcResults, newest first. The
 * list is created on the first add.
 */
package search.struct;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QUERY_STRUCT implements Serializable {

    public boolean selected = false;
    public String qname = null;
    public String query = null;
    public URL searchUrl = null;
    public File html_file = null;

    public QUERY_RESULT current_query_result = null;
    public LinkedList<QUERY_RESULT> calcResults = null;

    public QUERY_STRUCT(String qname, String query) {
        this.qname = qname;
        this.query = query;

    }

    public QUERY_STRUCT(String qname, String query, boolean selected) {
        this.qname = qname;
        this.query = query;
        this.selected = selected;
    }

    public void addResult(QUERY_RESULT queryResult) {
        if (calcResults == null) {
            calcResults = new LinkedList();
        }
        calcResults.addFirst(queryResult);
    }

    /**
     * Records the pair both as current_query_result and at the head of the history. Both URLs must
     * be non-null, since toString is called on them.
     */
    public void setCurrentResult(URL searchURL, URL calcURL) {
        if (calcResults == null) {
            calcResults = new LinkedList();
        }
        current_query_result = new QUERY_RESULT(searchURL.toString(), calcURL.toString());
        calcResults.addFirst(current_query_result);
    }

    /**
     * Adds the search URL and the file's URL to the history only; current_query_result and
     * html_file stay as they were. If the file URI cannot become a URL, the error is logged and
     * nothing is added.
     */
    public void setCurrentResult(URL searchURL, File html_file) {
        if (calcResults == null) {
            calcResults = new LinkedList();
        }
        try {
            calcResults.addFirst(
                new QUERY_RESULT(searchURL.toString(), html_file.toURI().toURL().toString()));
        } catch (MalformedURLException ex) {
            Logger.getLogger(QUERY_STRUCT.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}

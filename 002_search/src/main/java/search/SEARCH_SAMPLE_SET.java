/*
 * Represents one search: its URL, the readable query text and the items collected for it. The
 * URL-based constructors recover the query text from the URL. The string constructor works the
 * other way and builds the URL from the query with the Routine helper.
 */
package search;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import search.struct.QUERY_STRUCT;
import search.util.Routine;

public class SEARCH_SAMPLE_SET implements Serializable{
    
    public URL searchUrl = null;
    public URL nextPageUrl = null;
    public String searchQuery = null;
    String search_marker = "?satitle=";
    String pagin_marker = "&_ipg=";
    public QUERY_STRUCT query_struct = null;
    
    //All items that resulted from this query
    public SEARCH_ITEM_VECTOR item_vector = null;
    
    public SEARCH_SAMPLE_SET(URL searchUrl) {
        
        this.searchUrl = searchUrl;
        String url = searchUrl.toString();
        // Example: a URL ending in ?satitle=red+shoes&_ipg=50 yields red+shoes&_ipg=50, which
        // decodes to red shoes&_ipg=50 and is then cut to red shoes. Without the marker,
        // searchQuery stays null.
        int ix = url.indexOf(search_marker);
        if (ix > -1) {
            this.searchQuery = url.substring(ix+search_marker.length());
            try {
                this.searchQuery = URLDecoder.decode(searchQuery, "UTF8");
            } catch (UnsupportedEncodingException ex) {
                // If decoding fails, the raw, still-encoded text is kept and is still trimmed at
                // the paging marker.
                Logger.getLogger(SEARCH_SAMPLE_SET.class.getName()).log(Level.SEVERE, null, ex);
            }
            ix = searchQuery.indexOf(pagin_marker);
            if (ix > -1) this.searchQuery = this.searchQuery.substring(0, ix);
        }        
                
    }
       
    /**
     * Applies the same parsing as the URL constructor to query_struct.searchUrl, which must be
     * non-null.
     */
    public SEARCH_SAMPLE_SET(QUERY_STRUCT query_struct) {
        
        this.query_struct = query_struct;
        this.searchUrl = query_struct.searchUrl;
        
        String url = searchUrl.toString();
        int ix = url.indexOf(search_marker);
        if (ix > -1) {
            this.searchQuery = url.substring(ix+search_marker.length());
            try {
                this.searchQuery = URLDecoder.decode(searchQuery, "UTF8");
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(SEARCH_SAMPLE_SET.class.getName()).log(Level.SEVERE, null, ex);
            }
            ix = searchQuery.indexOf(pagin_marker);
            if (ix > -1) this.searchQuery = this.searchQuery.substring(0, ix);
        }
        
    }    
      
    public SEARCH_SAMPLE_SET(String searchQuery) {
        this.searchQuery = searchQuery;
        this.searchUrl = Routine.get_eBaySite_SearchURL(this.searchQuery);
    }
    
}

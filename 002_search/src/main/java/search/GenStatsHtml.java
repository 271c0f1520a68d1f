/*
 * Builds an HTML statistics report for one search sample and writes it to a file, all from the
 * constructor. genStatsPage runs the steps in a fixed order. rank sorts the categories, takes the
 * first as the top category and builds its bid frequency graph. genHtmlPage starts the page buffer
 * and the per-category table, and the later steps append the sample summary, bar chart, typical
 * and exceptional item tables and footer before storeHtPage writes the buffer. The steps share
 * state through fields (htpage, categ_count, the top_* fields, stdiv, nlisted), so each append
 * step relies on the ones before it, and genHtmlPage also increments pareto_cat_count inside the
 * passed-in stats object.
 */
package search;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GenStatsHtml {
   
    /**
     * Source data for the whole report; every section reads its sample, per-category stats and
     * regression result from it.
     */
    SEARCH_STATS stats = null;
    /**
     * Page under construction; null until genHtmlPage creates it, so every append method must run
     * after that call.
     */
    StringBuffer htpage = null;
    
    /**
     * Money format with grouping and two decimals, e.g. 1234.5 prints as $1,234.50.
     */
    DecimalFormat dollar_formatter = new DecimalFormat("$#,###,##0.00");
    /**
     * Percent format multiplies by 100 and drops decimals, e.g. 0.257 prints as 26%.
     */
    DecimalFormat percent_fmtr     = new DecimalFormat("##0%");
    /**
     * Two-decimal ratio format, e.g. 4 prints as 4.00.
     */
    DecimalFormat ratio_fmtr       = new DecimalFormat("##0.00");
        
    /**
     * Half-width, in standard deviations, of the band around the mean that
     * genOutliersFilteredStats keeps; the frequency axes use their own fixed span of three.
     */
    double  stdevMultiplier = 3.0;
   
    /**
     * Categories in the order produced by sorting CATEG_COUNT; stays null when stats has no
     * categories, which genHtmlPage reports as no data.
     */
    CATEG_COUNT[] categ_count = null;
    
    /**
     * Output file; when null, storeHtPage picks a default path and stores it here.
     */
    public File htm_file = null;

    int     truncate_count = 5;   //min number of bids in category to appear on stats summary 
    
    /**
     * Top category chosen by rank; these stay null when there are no categories, which turns off
     * the sample, typical and exception sections.
     */
    String      top_catno = null;
    String    top_catdesc = null;
    CAT_STATS top_cat_stats = null;
    
    /**
     * Axis steps per standard deviation for the last graph built (4, or 16 for wide spreads);
     * appendTypical reads it to index the top category's axis, so building another graph
     * afterwards changes which entries it uses.
     */
    int stdiv = 4;
    
    /**
     * Number of categories given a row in the distribution table, set by genHtmlPage and read by
     * appendSampleStats for its remark.
     */
    int nlisted = 0;
    
    boolean filter = false;
    
    /**
     * Does all the work at construction, including the file write; with htm_file left null the
     * page goes to the default path.
     */
    public GenStatsHtml(SEARCH_STATS stats, boolean filter, int truncate_count){
        this.stats = stats;
        this.filter = filter;
        this.truncate_count = truncate_count; 
        genStatsPage();
    }

    /**
     * Same as the other constructor but writes the page to the given file.
     */
    public GenStatsHtml(SEARCH_STATS stats, boolean filter, File htm_file, int truncate_count){
        this.stats = stats;
        this.filter = filter;
        this.htm_file = htm_file;
        this.truncate_count = truncate_count; 
        genStatsPage();
    }
    
    /**
     * The order matters: rank must precede genHtmlPage, which reads categ_count; genHtmlPage
     * creates htpage and sets nlisted before any append; appendEndWebPage closes the document
     * before storeHtPage writes it.
     */
    public void genStatsPage(){
        
        rank();
        
        genHtmlPage();
        
        appendSampleStats();
        
        // The chart needs a graph, which genFreqGraph does not build when the top category's stdev
        // is NaN or zero.
        if(top_cat_stats != null && top_cat_stats.freq_graph != null)
            appendFreqGraph(top_cat_stats.freq_graph);

        appendTypical();        
                
        appendExceptions();
        
        appendEndWebPage();
        
        storeHtPage();
    }
    
    // index of the first axis value above bid, or the axis length if there is none
    public int getInterval(FREQ_GRAPH freq_graph, double bid){
       // Defaulting to the length means bids at or above the last axis value, and NaN bids whose
       // comparisons are all false, land past the end, and callers drop them. E.g. axis {0, 5,
       // 10}: bid 7 gives 2, bid 5 gives 2, bid 12 gives 3.
       int ix = freq_graph.xaxis.length;
       for(int i = 0, m = freq_graph.xaxis.length; i < m; i++){
          if(bid < freq_graph.xaxis[i]){
             ix = i;
             break;
          }
       }
       return ix;
    }
    
    /**
     * Recomputes descriptive stats for a category after dropping bids outside mean ±
     * stdevMultiplier*stdev, then counts how many of the category's bids fall outside a band
     * rebuilt from the filtered stats; returns null when no bid survives the filter.
     */
    DESCRIPTIVE_STATS genOutliersFilteredStats(CAT_STATS cat_stats){
        DESCRIPTIVE_STATS filter_stats = new DESCRIPTIVE_STATS();
        
        LinkedList<SEARCH_ITEM_ELT> list = stats.sample.item_vector.ebay_category_list.get(cat_stats.cat_no);
        
        double upper_bound = cat_stats.bid_stats.mean + cat_stats.bid_stats.stdev*stdevMultiplier;
        // The lower bound is clamped at 0 and the test below is strict, so a bid of 0 is never
        // kept. E.g. mean 10, stdev 4 gives bounds 0 and 22, so bids of 0 and 25 are both dropped.
        double lower_bound = Math.max(0.0, cat_stats.bid_stats.mean - cat_stats.bid_stats.stdev*stdevMultiplier);
        
        int nn = 0;
        
        double sum = 0.0;
        double ss = 0.0;
        
        // Max starts at the smallest positive double, which works because every kept bid is above
        // 0.
        filter_stats.max = Double.MIN_VALUE;
        filter_stats.min = Double.MAX_VALUE;
        for (SEARCH_ITEM_ELT elt : list) {
            if(!Double.isNaN(elt.bid) && elt.bid > lower_bound && elt.bid < upper_bound ) {
                nn++;
                sum += elt.bid;
                ss  += (elt.bid * elt.bid);
                if(elt.bid > filter_stats.max)
                    filter_stats.max = elt.bid;
                if(elt.bid < filter_stats.min)
                    filter_stats.min = elt.bid;
            }
        }
        // Returning here, before the array is made, keeps the median lookup from indexing an empty
        // array.
        if(nn == 0) return null;
        
        filter_stats.filtered_list = new LinkedList<SEARCH_ITEM_ELT>();
        
        double bid_array[] = new double[nn];
        int i = 0;
        // A second pass with the same test fills the sort array and filtered_list, the list
        // genFilteredFreqGraph later bins.
        for (SEARCH_ITEM_ELT elt : list) {
            if (!Double.isNaN(elt.bid) && elt.bid > lower_bound && elt.bid < upper_bound) {
                bid_array[i++] = elt.bid;
                filter_stats.filtered_list.add(elt);
            }
        }
        Arrays.sort(bid_array);
        int mx = 0;
        // Median is the element at index n/2, the upper of the two middle values for even counts,
        // e.g. sorted {1, 2, 3, 4} gives 3; a single bid is its own median.
        if(bid_array.length > 1)mx = bid_array.length/2;
        filter_stats.med = bid_array[mx];
        filter_stats.size = nn;
        filter_stats.mean = sum/nn;
        // Population standard deviation from the running sums, sqrt((ss - n*mean^2)/n). E.g. bids
        // 2 and 4: ss 20, mean 3, (20 - 18)/2 = 1, so stdev 1.
        filter_stats.stdev = Math.sqrt((ss - nn * filter_stats.mean * filter_stats.mean) / nn);
    
        // Exceptions are judged against the band of the filtered stats and over the full list, so
        // bids dropped in the first pass can still count; a bid exactly on a bound is not an
        // exception.
        upper_bound = filter_stats.mean + filter_stats.stdev*stdevMultiplier;
        lower_bound = Math.max(0.0, filter_stats.mean - filter_stats.stdev*stdevMultiplier);

        for (SEARCH_ITEM_ELT elt : list) {
            if (!Double.isNaN(elt.bid) && (elt.bid < lower_bound || elt.bid > upper_bound) )
                filter_stats.nexception++;
        }
        return filter_stats;
    }    
    
    //interval sized by standard deviation of nonoutlier cat data - sum of freq elements can be less than cat size
    public FREQ_GRAPH genFilteredFreqGraph(DESCRIPTIVE_STATS desc_stats){
     
       // Returns null when the filtered stdev is NaN.
       if(Double.isNaN(desc_stats.stdev)) return null;
       
       FREQ_GRAPH freq_graph = new FREQ_GRAPH();
       
       // Writes the shared stdiv field, so this graph's step count becomes the one appendTypical
       // uses.
       stdiv = 4;
       double interval = desc_stats.stdev/stdiv;  
       
       // When a quarter stdev exceeds the mean, every axis point left of the mean would be
       // negative and clamp to 0, so steps shrink to stdev/16. E.g. mean 3, stdev 20: 5 > 3, so
       // the interval becomes 1.25 and the axis has 97 points.
       if(interval > desc_stats.mean){
           stdiv = 16;
           interval = desc_stats.stdev/stdiv; 
       }
       
       // The axis has stdiv*6+1 points from mean - 3 stdev to mean + 3 stdev in steps of interval,
       // with the mean at index stdiv*3; negative points clamp to 0, so several leading entries
       // can be 0 and their bins stay empty.
       freq_graph.xaxis = new double[stdiv*6 + 1];
       freq_graph.freq = new int[stdiv*6 + 1];

       for(int i = -stdiv*3; i < stdiv*3 + 1; i++){
          freq_graph.xaxis[i + stdiv*3] = Math.max(0.0, desc_stats.mean + i*interval);
       }
       
       // Only the filtered items are binned, so the counts can total less than the category size,
       // and bids at or above the last axis value are dropped.
       for(SEARCH_ITEM_ELT elt: desc_stats.filtered_list){
          int ix = getInterval(freq_graph, elt.bid);
          if(ix < freq_graph.freq.length) freq_graph.freq[ix]++;
       }    
       return freq_graph;
    }  
    
    /**
     * Builds the frequency graph for the given category into its CAT_STATS and records that
     * category as top_cat_stats.
     */
    public void genFreqGraph(String cat_no){
       CAT_STATS cat_stats  = stats.stats_by_cat.get(cat_no);
       top_cat_stats = cat_stats;
       
       // When the stdev is zero or NaN, the method leaves freq_graph untouched, so if it is still
       // null, appendFreqGraph and appendTypical skip their sections.
       if(Double.isNaN(cat_stats.bid_stats.stdev) || cat_stats.bid_stats.stdev == 0.0) return; //Can't calculate with one value;
       
       stdiv = 4;
       double interval = cat_stats.bid_stats.stdev/stdiv;  
       
       if(interval > cat_stats.bid_stats.mean){
           stdiv = 16;
           interval = cat_stats.bid_stats.stdev/stdiv; 
       }
       
       // Example: mean 20, stdev 8 gives interval 2 and 25 points from -4 (clamped to 0) up to 44,
       // so a bid of 0 lands in index 3 (axis value 2) and a bid of 44 or more is not counted.
       cat_stats.freq_graph = new FREQ_GRAPH();
       cat_stats.freq_graph.xaxis = new double[stdiv*6 + 1];
       cat_stats.freq_graph.freq = new int[stdiv*6 + 1];

       for(int i = -stdiv*3; i < stdiv*3 + 1; i++){
          cat_stats.freq_graph.xaxis[i + stdiv*3] = Math.max(0.0, cat_stats.bid_stats.mean + i*interval);
       }
       
       LinkedList<SEARCH_ITEM_ELT> list = stats.sample.item_vector.ebay_category_list.get(cat_no);
       
       // All items of the category are binned here, not only the ones inside an outlier band;
       // getInterval's overflow index keeps NaN and too-high bids out.
       for(SEARCH_ITEM_ELT elt: list){
          int ix = getInterval(cat_stats.freq_graph, elt.bid);
          if(ix < cat_stats.freq_graph.freq.length) cat_stats.freq_graph.freq[ix]++;
       }    
       
    }
    
    /**
     * Returns early when there are no categories, leaving categ_count and the top fields null;
     * later steps test those fields for null.
     */
    public void rank(){
        
        int dim = stats.stats_by_cat.keySet().size();
        if ( dim == 0) {
            //No stats by category means there is no data to report!!!
            
            return;
        }

        categ_count = new CATEG_COUNT[dim];
        
        int i = 0;
        for(String cat_no: stats.stats_by_cat.keySet()){
            CAT_STATS cat_stats = stats.stats_by_cat.get(cat_no);
            categ_count[i] = new CATEG_COUNT();
            categ_count[i].cat_no = cat_no;
            categ_count[i].count = cat_stats.bid_stats.size;
            i++;
        }
        
        // The sort uses CATEG_COUNT's own comparison, so CATEG_COUNT must be Comparable or
        // Arrays.sort throws ClassCastException.
        Arrays.sort(categ_count);
        
        // The first entry after sorting becomes the top category that every section below the
        // distribution table describes.
        top_catno   = categ_count[0].cat_no;
        top_cat_stats = stats.stats_by_cat.get(top_catno);
        top_catdesc = top_cat_stats.cat_desc;

        genFreqGraph(top_catno);
    }
    
    /**
     * Must be the last append, since it closes body and html before storeHtPage writes the buffer.
     */
    public void appendEndWebPage() {
               
        htpage.append("<div style='font-family:sans-serif; font-size:10px;'><br />");
        htpage.append("&copy;Copyright 2009 Example Works LLC DBA BidInsight");
        htpage.append("<br /></div>");
        htpage.append("</body></html>");
    }
    
    /**
     * Lists items of the top category whose xcept flag is 1; the flag is only read here.
     */
    public void appendExceptions(){
        
        if(top_catno == null || this.stats.sample.item_vector.ebay_category_list == null) return;
      
        LinkedList<SEARCH_ITEM_ELT> list = stats.sample.item_vector.ebay_category_list.get(top_catno);
        
        int nn = 0;
        
        for(SEARCH_ITEM_ELT elt : list){
            if(elt.xcept == 1) nn++;
        }
        
        // With no flagged items the whole section, heading included, is left out.
        if(nn == 0) return;
        
        htpage.append("<br /><div class='nhi'>" + "Exceptional Bid Priced Items for <span style='color:#333399;'>" + escapeHtml(top_catdesc) + ": " + escapeHtml(stats.sample.searchQuery) + "</span></div>");
            
        htpage.append("<div align='center'><table width='80%' style='border: 1px solid #949494; font-family:sans-serif; font-size:12px;'>");

        nn = 0;
        for(SEARCH_ITEM_ELT elt : list){
            if(nn > 5) break;  //at most six exceptional items
           
            if(elt.xcept != 1) continue;
            nn++;
            
        
            // Every value taken from item data is escaped; escaping single quotes keeps the url
            // inside the single-quoted href attribute.
            String href = "<a href='" + escapeHtml(elt.url) + "' target='_blank' title='click to open eBay web page'>" + escapeHtml(elt.item_desc) + "</a>";
            
            htpage.append("<tr>");
            htpage.append("<td width='10%' class='tcatno'>");
            htpage.append(escapeHtml(elt.itemNo));
            htpage.append("</td>");
            htpage.append("<td class='tal'>");
            htpage.append(href);
            htpage.append("</td>");
            htpage.append("</tr>");
            
        }
        htpage.append("</table></div>");
    }

    /**
     * Shows up to six top-category items whose bid lies in a window around the mean on the top
     * category's axis.
     */
    public void appendTypical(){
        
        if(top_cat_stats == null || top_cat_stats.freq_graph == null) return;
        
        htpage.append("<br /><div class='nhi'>" + "Typical Bid Priced Items for <span style='color:#333399;'>" + escapeHtml(top_catdesc) + ": " + escapeHtml(stats.sample.searchQuery) + "</span>" + "</div>");
            
        htpage.append("<div align='center'><table width='80%' style='border: 1px solid #949494; font-family:sans-serif; font-size:12px;'>");
        
        LinkedList<SEARCH_ITEM_ELT> list = stats.sample.item_vector.ebay_category_list.get(top_catno);
            
        int nn = 0;
        for(SEARCH_ITEM_ELT elt : list){
            if(nn > 5) break;  //at most six typical items
            
            // With stdiv 4 the bounds are the midpoint of axis entries 11 and 12 and the midpoint
            // of 12 and 17, i.e. mean - interval/2 to mean + 2.5*interval before clamping; e.g.
            // mean 20, interval 2 keeps 19 < bid < 25. NaN bids fail both tests and are skipped.
            if( elt.bid > (top_cat_stats.freq_graph.xaxis[stdiv*3-1] + top_cat_stats.freq_graph.xaxis[stdiv*3])/2.0 &&
                elt.bid < (top_cat_stats.freq_graph.xaxis[stdiv*3] + top_cat_stats.freq_graph.xaxis[stdiv*4+1])/2.0){
                nn++;
            } else{
                continue;
            }
            
            
        
            String href = "<a href='" + escapeHtml(elt.url) + "' target='_blank' title='click to open eBay web page'>" + escapeHtml(elt.item_desc) + "</a>";
            
            htpage.append("<tr>");
            htpage.append("<td width='10%' class='tcatno'>");
            htpage.append(escapeHtml(elt.itemNo));
            htpage.append("</td>");
            htpage.append("<td class='tal'>");
            htpage.append(href);
            htpage.append("</td>");
            htpage.append("</tr>");
            
        }
        // The for loop under this if runs only when the first pass emitted no row; its window
        // comes from axis entries 12 to 14 at fixed positions, not from stdiv.
        if(nn == 0)
            for(SEARCH_ITEM_ELT elt : list){
                if(nn > 5) break;  //at most six typical items
           
                if( elt.bid > (top_cat_stats.freq_graph.xaxis[12] + top_cat_stats.freq_graph.xaxis[13])/2.0 && elt.bid < (top_cat_stats.freq_graph.xaxis[13] + top_cat_stats.freq_graph.xaxis[14])/2.0){
                    nn++;
                } else{
                    continue;
                }
        
                String href = "<a href='" + escapeHtml(elt.url) + "' target='_blank' title='click to open eBay web page'>" + escapeHtml(elt.item_desc) + "</a>";
            
                htpage.append("<tr>");
                htpage.append("<td width='10%' class='tcatno'>");
                htpage.append(escapeHtml(elt.itemNo));
                htpage.append("</td>");
                htpage.append("<td class='tal'>");
                htpage.append(href);
                htpage.append("</td>");
                htpage.append("</tr>");
            
            }
        // The table is closed even when both passes match nothing, leaving the heading over an
        // empty table.
        htpage.append("</table></div>");        
    }

    
    /**
     * Appends to the page and echoes the same text to standard output.
     */
    public void htpage_appendx(String text){
        htpage.append(text);
        System.out.println(text);
    }

    /**
     * Escapes the five HTML-special characters; String.valueOf turns null into the text null. E.g.
     * a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
     */
    private static String escapeHtml(Object value){
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for(char c : s.toCharArray()){
            switch(c){
                case '&':  sb.append("&amp;");  break;
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&#39;");  break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Draws the graph as an HTML bar chart: each shown bin is a column holding a fixed-height
     * inner table, with an empty spacer above a shaded bar, and a second row labels each column
     * with its axis value.
     */
    public void appendFreqGraph(FREQ_GRAPH freq_graph){
       htpage.append("<br /><div class='nhi'>" + "Bid Price Frequency for <span style='color:#333399;'>" + escapeHtml(top_catdesc) + ": " + escapeHtml(stats.sample.searchQuery) + "</span>" + "</div>");
       htpage.append("<div align='center'><table width='80%' style='border: 1px solid #949494; font-family:sans-serif; font-size:12px;'>");

       
       // startx is the first non-empty bin and endx the last, so empty bins at either end are
       // trimmed.
       int startx = freq_graph.xaxis.length;
       for(int i = 0, m = freq_graph.xaxis.length; i < m; i++){
          if(freq_graph.freq[i] > 0){
              startx = i;
              break;
          }
       }
 
       int endx;
       for(endx = freq_graph.xaxis.length - 1; endx > startx && freq_graph.freq[endx] <= 0; endx--);
       
       // maxf is the tallest count from startx on, which is also the tallest in the shown range
       // because bins past endx are empty.
       int maxf = Integer.MIN_VALUE;
       for(int i = startx, m = freq_graph.xaxis.length; i < m; i++){
          if(freq_graph.freq[i] > maxf) maxf = freq_graph.freq[i];
       }
 
       // Integer percent width per column, e.g. 7 columns give 14%.
       int colwidth = 100/(endx - startx + 1);
       
       boolean showAllCols = false;
       
       // A width of 100 means only one bin is non-empty; then every bin from it to the end of the
       // axis is shown, empty ones included, so the chart gets more than one column.
       if(colwidth == 100){
          endx = freq_graph.xaxis.length - 1;
          showAllCols = true; 
          colwidth = 100/(endx - startx + 1);
       }
       
       // Columns are 200 px tall, or 2*maxf when maxf exceeds 200, and unit_height is whole pixels
       // per count: maxf 8 gives 25 px; maxf 300 gives 600 px and 2 px.
       int colheight = 200;
       if(maxf > colheight) colheight = 2*maxf;
       int unit_height = colheight/maxf;
       

       htpage.append("<tr>");
       for(int i = startx; i <= endx; i++){
           if(showAllCols || freq_graph.freq[i] > 0){
              htpage.append("<td style='height:" + colheight + "px; " + "width:" + colwidth + "%;'>");
              htpage.append("<table width='100%' height='100%'>");
              
              // Spacer plus bar always sums to maxf*unit_height, so all bars share one baseline.
              int top_height = (maxf - freq_graph.freq[i])*unit_height;
              int bot_height = freq_graph.freq[i]*unit_height;

              if(top_height > 0){
                htpage.append("<tr valign='bottom'>");
                    // An empty bin, drawn only when all columns are shown, puts its 0 label in the
                    // spacer and uses a bottom border in place of a bar.
                    if(bot_height == 0){
                        htpage.append("<td style='height:" + top_height + "px; font-family:sans-serif; font-size:12px; text-align:center; border-bottom:1px solid;'>");
                        htpage.append(freq_graph.freq[i]);
                        htpage.append("</td>");
                    } else{
                        htpage.append("<td style='height:" + top_height + "px; border:1px hidden;'>&nbsp;</td>");
                    }                    
                htpage.append("</tr>");
              }
               
              if(bot_height > 0){
                htpage.append("<tr valign='bottom'>");
                htpage.append("<td style='background-color:#3399CC; font-family:sans-serif; font-size:12px; text-align:center; height:" + bot_height + "px; " + "border:1px solid #000000;'>");
                htpage.append(freq_graph.freq[i]);
                htpage.append("</td>");
                htpage.append("</tr>");
              }
              
              htpage.append("</table>");
              htpage.append("</td>");
           }
       }
       htpage.append("</tr>");

       
       htpage.append("<tr>");
       for(int i = startx; i <= endx; i++){
           if(showAllCols || freq_graph.freq[i] > 0){
              // The label is xaxis[i], the upper edge of the bin: getInterval puts a bid b in bin
              // i when xaxis[i-1] <= b < xaxis[i].
              htpage.append("<td style='font-family:sans-serif; font-size:10px; text-align:center; width:" + colwidth + "%;'>" + dollar_formatter.format(freq_graph.xaxis[i]) + "</td>");
           }
       }
       htpage.append("</tr>");
       
       htpage.append("</table>");
       htpage.append("<table width='80%'>");
       htpage.append(" <tr><td style='font-family:sans-serif; font-size:12px; text-align:left;'>" + "freqency counts refer to counts of bid prices falling between the price under the previous column and the price under the current column starting with $0.00 not shown here" + "</td></tr>");       
       htpage.append("</table>");
       htpage.append("</div>");
   } 


    /**
     * Appends a two-column summary table: sample-wide counts first, then the top category's counts
     * and ratios. Rows alternate between classes itl1 and itl2 by the parity of line, odd rows
     * using itl1.
     */
    public void appendSampleStats(){
        if(top_cat_stats == null || top_cat_stats.bid_stats == null) return;
        
        htpage.append("<br /><div class='nhi'>" + "Sample" + "</div>");
 
        htpage.append("<div align='center'><table width='80%' cellspacing='0' cellpadding='0' style='border: 1px solid #949494; font-family:sans-serif; font-size:12px;'>");
        
        int line = 0;
        line++;
        htpage.append("<tr>");
        
        if(line%2 == 1)
            htpage.append("<td class='itl1' width='40%' style='background-color:;'>");
        else
            htpage.append("<td class='itl2' width='40%'>");
        
        htpage.append("item count (All Returned Categories)");
        htpage.append("</td>");
        
        if(line%2 == 1)
            htpage.append("<td class='itl1'>");
        else
            htpage.append("<td class='itl2' >");
        htpage.append(stats.sample.item_vector.item_elt_vector.size());
        htpage.append("</td>");

        htpage.append("</tr>");
        
        line++;
        htpage.append("<tr>");
        if(line%2 == 1)
            htpage.append("<td class='itl1' width='40%' style='background-color:;'>");
        else
            htpage.append("<td class='itl2' width='40%'>");
        htpage.append("number of returned categories");
        htpage.append("</td>");
        if(line%2 == 1)
            htpage.append("<td class='itl1'>");
        else
            htpage.append("<td class='itl2' >");
        
        htpage.append(stats.sample.item_vector.ebay_category_list.size());
        htpage.append("</td>");
        htpage.append("</tr>");
        
        line++;
        htpage.append("<tr>");
        if(line%2 == 1)
            htpage.append("<td class='itl1' width='40%' style='background-color:;'>");
        else
            htpage.append("<td class='itl2' width='40%'>");
        String remark = "- listed above";
        // nlisted comes from genHtmlPage, so this remark depends on that call having run; it notes
        // when the pareto count exceeds the number of rows the table showed.
        if(stats.pareto_cat_count > nlisted)
            remark = "- not all listed above";
        htpage.append("major category count (first " + stats.pareto_cat_count + remark + ")");
        
        htpage.append("</td>");
        if(line%2 == 1)
            htpage.append("<td class='itl1'>");
        else
            htpage.append("<td class='itl2' >");
        htpage.append(stats.pareto_cat_count);
        htpage.append("</td>");
        htpage.append("</tr>");
        
        line++;
        htpage.append("<tr>");
        if(line%2 == 1)
            htpage.append("<td class='itl1' width='40%' style='background-color:;'>");
        else
            htpage.append("<td class='itl2' width='40%'>");
        htpage.append("- " + escapeHtml(top_catdesc));
        htpage.append("</td>");
        if(line%2 == 1)
            htpage.append("<td class='itl1'>");
        else
            htpage.append("<td class='itl2' >");
        htpage.append("&nbsp;");
        htpage.append("</td>");
        htpage.append("</tr>");

        line++;
        htpage.append("<tr>");
        if(line%2 == 1)
            htpage.append("<td class='itl1' width='40%' style='background-color:;'>");
        else
            htpage.append("<td class='itl2' width='40%'>");
        htpage.append("&nbsp;&nbsp;&nbsp;item count");
        htpage.append("</td>");
        if(line%2 == 1)
            htpage.append("<td class='itl1'>");
        else
            htpage.append("<td class='itl2' >");
        htpage.append(top_cat_stats.bid_stats.size);
        htpage.append("</td>");
        htpage.append("</tr>");       

        line++;
        htpage.append("<tr>");
        if(line%2 == 1)
            htpage.append("<td class='itl1' width='40%' style='background-color:;'>");
        else
            htpage.append("<td class='itl2' width='40%'>");
        htpage.append("&nbsp;&nbsp;&nbsp;<b>Supply/Demand Ratio</b> (Listed Items/Bidded Items)");
        htpage.append("</td>");
        if(line%2 == 1)
            htpage.append("<td class='itl1'>");
        else
            htpage.append("<td class='itl2' >");
        // Ratio of all items to items with at least one bid; e.g. 20 items with 15 at zero bids
        // gives 20/5 = 4.00, and with no bidded items the row shows NO DEMAND instead of dividing
        // by zero.
        int nbided = top_cat_stats.bid_stats.size - top_cat_stats.zero_bid_count;
        if(nbided == 0)
            htpage.append("<b>NO DEMAND</b>");
        else
            htpage.append("<b>" + ratio_fmtr.format((double)top_cat_stats.bid_stats.size/(top_cat_stats.bid_stats.size - top_cat_stats.zero_bid_count)) + "</b>");
        htpage.append("</td>");
        htpage.append("</tr>");       
  
        line++;
        htpage.append("<tr>");
        if(line%2 == 1)
            htpage.append("<td class='itl1' width='40%' style='background-color:;'>");
        else
            htpage.append("<td class='itl2' width='40%'>");
        htpage.append("&nbsp;&nbsp;&nbsp;<b>Correlation</b> (Bidders v/s Bidded Price)");
        htpage.append("</td>");
        if(line%2 == 1)
            htpage.append("<td class='itl1'>");
        else
            htpage.append("<td class='itl2' >");
        // A NaN correlation prints as ~; otherwise, e.g., 0.734 prints as 73%.
        if(Double.isNaN(stats.lin_reg.corr)) 
            htpage.append("<b>~</b>");
        else
            htpage.append("<b>" + percent_fmtr.format(stats.lin_reg.corr) + "</b>");
        htpage.append("</td>");
        htpage.append("</tr>");       

       
        line++;
        htpage.append("<tr>");
        if(line%2 == 1)
            htpage.append("<td class='itl1' width='40%' style='background-color:;'>");
        else
            htpage.append("<td class='itl2' width='40%'>");
        htpage.append("&nbsp;&nbsp;&nbsp;zero bid item count");
        htpage.append("</td>");
        if(line%2 == 1)
            htpage.append("<td class='itl1'>");
        else
            htpage.append("<td class='itl2'>");
        htpage.append(top_cat_stats.zero_bid_count);
        htpage.append("</td>");
        htpage.append("</tr>");
        
        // The percentage rows are skipped for an empty category so that nothing is divided by
        // zero.
        if(top_cat_stats.bid_stats.size > 0){
            line++;
            htpage.append("<tr>");
            if(line%2 == 1)
                htpage.append("<td class='itl1' width='40%' style='background-color:;'>");
            else
                htpage.append("<td class='itl2' width='40%'>");
            htpage.append("&nbsp;&nbsp;&nbsp;zero bid item percentage");
            htpage.append("</td>");
            if(line%2 == 1)
                htpage.append("<td class='itl1'>");
            else
                htpage.append("<td class='itl2'>");
            htpage.append(percent_fmtr.format((double)top_cat_stats.zero_bid_count/top_cat_stats.bid_stats.size));
            htpage.append("</td>");
            htpage.append("</tr>");
        }  
        
        line++;
        htpage.append("<tr>");
        if(line%2 == 1)
            htpage.append("<td class='itl1' width='40%' style='background-color:;'>");
        else
            htpage.append("<td class='itl2' width='40%'>");
        htpage.append("&nbsp;&nbsp;&nbsp;2 or more bids item count ");
        htpage.append("</td>");
        if(line%2 == 1)
            htpage.append("<td class='itl1'>");
        else
            htpage.append("<td class='itl2'>");
        htpage.append(top_cat_stats.bid_count_two_or_more);
        htpage.append("</td>");
        htpage.append("</tr>");
        
        if(top_cat_stats.bid_stats.size > 0){
            line++;
            htpage.append("<tr>");
            if(line%2 == 1)
                htpage.append("<td class='itl1' width='40%' style='background-color:;'>");
            else
                htpage.append("<td class='itl2' width='40%'>");
            htpage.append("&nbsp;&nbsp;&nbsp;2 or more bids item percentage");
            htpage.append("</td>");
            if(line%2 == 1)
                htpage.append("<td class='itl1'>");
            else
                htpage.append("<td class='itl2'>");
            htpage.append(percent_fmtr.format((double)top_cat_stats.bid_count_two_or_more/top_cat_stats.bid_stats.size));
            htpage.append("</td>");
            htpage.append("</tr>");
        }  
        
        
       htpage.append("</table></div>"); 
    }    
        
    /**
     * Starts a fresh page buffer, so anything appended before is discarded, then writes the
     * header, the timestamp and the category distribution table.
     */
    public void genHtmlPage() { 
          
         // The timestamp uses the default locale and time zone.
         SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM d, yyyy hh:mm a z");
         String currentTimeStamp = formatter.format(new Date());
                  
         htpage = new StringBuffer();
        
         htpage.append("<html>");

           htpage.append("<style type=\"text/css\">");
           htpage.append(".titlex {background-color:#ECF5FF; color:#009999; font: 20px sans-serif, arial, verdana;}");
           htpage.append(".subtitle {background-color:#ECF5FF; color:#707070; font: 16px sans-serif, arial, verdana;}");
           htpage.append(".tar {width:60; text-align:right;} .tal {text-align:left; vertical-align:top; color:#333399;} .tno {text-align:right; vertical-align:top; color:#009900;} .tcatno {text-align:left; vertical-align:top; color:#990033;} .thno {width:2%; text-align:right; background-color:#FFCC00;} .thcatno {width:5%; text-align:left; background-color:#ECF5FF;} .thcatdesc {text-align:left; background-color:#ECF5FF;} .thcount {width:4%; text-align:center; background-color:#FFFF99;} .thmin {width:6%; text-align:center; background-color:#F2E6FF;} .thmax {width:6%; text-align:center; background-color:#CCEEFF;} .thmean {width:6%; text-align:center; background-color:#FAE9CB;} .thmed {width:6%; text-align:center; background-color:#CAFFCA;} .thstdev {width:2%; text-align:right; background-color:#F0F0F0;} .thsep {width:6%; text-align:right; background-color:#ECF5FF;} ");
           htpage.append(".nhi { color: #0066e0 ; font: 16px sans-serif, arial, verdana; font-weight: normal; text-align:center;}");
           htpage.append(".time { color: #0066e0 ; font: 12px sans-serif, arial, verdana; font-weight: normal; text-align:right;}");
           htpage.append(".itl1 { font-family:sans-serif; font-size:12px; background-color:#F4F4FF; }");
           htpage.append(".itl2 { font-family:sans-serif; font-size:12px; background-color:#FFFFFF; }");
           htpage.append("</style>");
           htpage.append("<body><table width='100%' cellpadding='0' cellspacing='0' style='font-family:sans-serif; font-size:12px;'>");

           htpage.append("<tr><td class='titlex'>");
           
           htpage.append("<i>BidInsight&trade;</i> <span class='subtitle'>search query: <b>" + escapeHtml(stats.sample.searchQuery) + "</b></span>");
           htpage.append("</td></tr></table>");
          
           htpage.append("<div class='time'>" + currentTimeStamp + "</div>");

           htpage.append("<br /><div class='nhi'>eBay Category Distribution</div>");
           htpage.append("<div align='center'><table width='80%' style='border: 1px solid #949494; font-family:sans-serif; font-size:12px;'>");
           htpage.append("<tr>");
           // The first header row leaves the number, category number and description columns blank
           // and spans six columns each over the BID and BIN groups, with one spacer cell between
           // them.
           htpage.append("<td></td><td></td><td></td>");
           htpage.append("<td  colspan='6' align='center'>");
           htpage.append("BID (in US $)");
           htpage.append("</td>");
           htpage.append("<td></td>");
           htpage.append("<td  colspan='6' align='center'>");
           htpage.append("BIN (in US $)");
           htpage.append("</td>");
           htpage.append("</tr>");
           
           htpage.append("<tr>");           
           htpage.append("<td class='thno'>");
           htpage.append("#");
           htpage.append("</td>");
           htpage.append("<td class='thcatno'>");
           htpage.append("cat #");
           htpage.append("</td>");
           htpage.append("<td class='thcatdesc'>");
           htpage.append("category");
           htpage.append("</td>");
           htpage.append("<td class='thcount'>");
           htpage.append("bids");
           htpage.append("</td>");
           htpage.append("<td class='thmin'>");
           htpage.append("lowest");
           htpage.append("</td>");
           htpage.append("<td class='thmax'>");
           htpage.append("highest");
           htpage.append("</td>");
           htpage.append("<td class='thmean'>");
           htpage.append("average");
           htpage.append("</td>");
           htpage.append("<td class='thmed'>");
           htpage.append("median");
           htpage.append("</td>");
           htpage.append("<td class='thstdev'>");
           htpage.append("xcepts<sup>*</sup>");
           htpage.append("</td>");
           htpage.append("<td class='thsep'></td>");
           htpage.append("<td class='thcount'>");
           htpage.append("bids");
           htpage.append("</td>");
           htpage.append("<td class='thmin'>");
           htpage.append("lowest");
           htpage.append("</td>");
           htpage.append("<td class='thmax'>");
           htpage.append("highest");
           htpage.append("</td>");
           htpage.append("<td class='thmean'>");
           htpage.append("average");
           htpage.append("</td>");
           htpage.append("<td class='thmed'>");
           htpage.append("median");
           htpage.append("</td>");           
           htpage.append("<td class='thstdev'>");
           htpage.append("xcepts<sup>*</sup>");
           htpage.append("</td>");
           htpage.append("</tr>");

          // acc_sz is the running sum of sample sizes in sorted order and drives the pareto count;
          // n is the rank number shown in each row.
          int acc_sz = 0;
          int n = 0;
          nlisted = 0;
          
          // With no categories the table is closed early and the method returns without the
          // footnote.
          if(categ_count == null){
              htpage.append("<tr><td></td><td></td><td><font color='#BB1018'><b>NO DATA AVAILABLE FOR THIS QUERY</b></font></td></tr></table></div>");
              return;
          }
          
          for(int i = 0; i < categ_count.length; i++){
             CAT_STATS cat_stats = stats.stats_by_cat.get(categ_count[i].cat_no);
             acc_sz += cat_stats.sample_size;
             // Counts categories while the running share stays under 80%, and at least one. E.g.
             // sizes 50, 30, 20 of 100 give shares 0.5, 0.8, 1.0 and a count of 1; a first
             // category at 0.9 also gives 1. The count is added to stats.pareto_cat_count, which
             // is not reset here.
             if(((double)acc_sz)/stats.sum_sample_sz < .80)
                 stats.pareto_cat_count++; //category whose accumulated sample size is less than 80% of sum of category sample sizes
             else if(stats.pareto_cat_count == 0){ // the first category satisfying 80% rule
                 stats.pareto_cat_count++;  
             }
             
             // Every category counts toward the pareto total, but only those with at least
             // truncate_count bids get a row; n keeps the position in the sorted list, so the
             // shown numbers can skip.
             if (cat_stats.bid_stats.size >= truncate_count){
                 
                 nlisted++;
          
                 htpage.append("<tr>");
           
                 n = i+1;
                 htpage.append("<td class='tno'>");
                 htpage.append(n);
                 htpage.append("</td>");
           
                 htpage.append("<td class='tcatno'>");
                 htpage.append(escapeHtml(cat_stats.cat_no));
                 htpage.append("</td>");
           
                 htpage.append("<td class='tal'>");
                 htpage.append(escapeHtml(cat_stats.cat_desc));
                 htpage.append("</td>");
           
                 htpage.append("<td class='tar'>");
                 htpage.append(cat_stats.bid_stats.size);
                 htpage.append("</td>");
                 // Categories with no bids show ~ in the five value columns.
                 if(cat_stats.bid_stats.size > 0){
                     htpage.append("<td class='tar'>");
                     htpage.append(dollar_formatter.format(cat_stats.bid_stats.min));
                     htpage.append("</td>");
                     htpage.append("<td class='tar'>");
                     htpage.append(dollar_formatter.format(cat_stats.bid_stats.max));
                     htpage.append("</td>");
                     htpage.append("<td class='tar'>");
                     htpage.append(dollar_formatter.format(cat_stats.bid_stats.mean));
                     htpage.append("</td>");
                     htpage.append("<td class='tar'>");
                     htpage.append(dollar_formatter.format(cat_stats.bid_stats.med));
                     htpage.append("</td>");
                     htpage.append("<td class='tar'>");
                     htpage.append(cat_stats.bid_stats.nexception);
                     htpage.append("</td>");
                 } else{
                     htpage.append("<td class='tar'>");
                     htpage.append("~");
                     htpage.append("</td>");
                     htpage.append("<td class='tar'>");
                     htpage.append("~");
                     htpage.append("</td>");
                     htpage.append("<td class='tar'>");
                     htpage.append("~");
                     htpage.append("</td>");
                     htpage.append("<td class='tar'>");
                     htpage.append("~");
                     htpage.append("</td>");
                     htpage.append("<td class='tar'>");
                     htpage.append("~");
                     htpage.append("</td>");                 
                 }
           
                 // Spacer cell matching the empty header cell between the two groups.
                 htpage.append("<td width='20'></td>");
                 
                 htpage.append("<td class='tar'>");
                 htpage.append(cat_stats.bin_stats.size);
                 htpage.append("</td>");
                 if(cat_stats.bin_stats.size > 0){
                     htpage.append("<td class='tar'>");
                     htpage.append(dollar_formatter.format(cat_stats.bin_stats.min));
                     htpage.append("</td>");
                     htpage.append("<td class='tar'>");
                     htpage.append(dollar_formatter.format(cat_stats.bin_stats.max));
                     htpage.append("</td>");
                     htpage.append("<td class='tar'>");
                     htpage.append(dollar_formatter.format(cat_stats.bin_stats.mean));
                     htpage.append("</td>");
                     htpage.append("<td class='tar'>");
                     htpage.append(dollar_formatter.format(cat_stats.bin_stats.med));
                     htpage.append("</td>");                         
                     htpage.append("<td class='tar'>");
                     htpage.append(cat_stats.bin_stats.nexception);
                     htpage.append("</td>");
                 } else{ 
                     htpage.append("<td class='tar'>");
                     htpage.append("~");
                     htpage.append("</td>");
                     htpage.append("<td class='tar'>");
                     htpage.append("~");
                     htpage.append("</td>");
                     htpage.append("<td class='tar'>");
                     htpage.append("~");
                     htpage.append("</td>");    
                     htpage.append("<td class='tar'>");
                     htpage.append("~");
                     htpage.append("</td>");
                     htpage.append("<td class='tar'>");
                     htpage.append("~");
                     htpage.append("</td>");  
             
                 }
           
                 htpage.append("</tr>");
             }
          }
           
          htpage.append("</table>");
          htpage.append("<table width='80%'>");
          htpage.append(" <tr><td style='font-family:sans-serif; font-size:12px; text-align:left;'><sup>*</sup> xcepts: is a count of outlier items with bid price beyond expected price - refer below to Exceptional Bid Priced Items" + "</td></tr>");
          htpage.append("</table></div>");

       }
    
    /**
     * Without a target file, writes to temp/stats/html/mbx_view.html under the working directory,
     * creating the folders as needed.
     */
    public void storeHtPage(){
    
        if(htm_file == null){
            File tempdir = new File("./temp/stats/html");
            if(!tempdir.exists())tempdir.mkdirs();
  
            htm_file = new File(tempdir, "mbx_view.html");
        }
  
       try{
          // FileWriter replaces any existing file; an IOException is logged at SEVERE and not
          // rethrown, so the caller sees no error.
          PrintWriter writer = new PrintWriter(new FileWriter(htm_file), true);
          writer.print(htpage);
          writer.close();
       } catch (IOException ex) {
           Logger.getLogger(GenStatsHtml.class.getName()).log(Level.SEVERE, null, ex);
       }
    }
}

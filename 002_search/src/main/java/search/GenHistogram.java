/*
 * Ranks the categories in the shared SEARCH_STATS, bins the bids of the category that sorts first
 * into a frequency graph, and renders that graph as an HTML bar chart. rank picks the category and
 * calls genFreqGraph, which stores the graph on that category's CAT_STATS. genStatsPage then hands
 * the graph to appendFreqGraph. The graph methods share the mutable stdiv and top_cat_stats
 * fields, so both reflect whichever method ran last. genOutliersFilteredStats and
 * genFilteredFreqGraph form a second path: the first keeps only bids inside a band of
 * stdevMultiplier standard deviations around the mean, and the second bins only those bids.
 */
package search;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds an HTML histogram of bid prices for the category that sorts first among the CATEG_COUNT
 * entries. All the work runs from the constructor, and the page lands in freq_graph. freq_graph
 * stays null when there are no categories or that category's stdev is NaN or 0. Nothing is written to
 * disk until storeHtPage is called.
 */
public class GenHistogram {
    
    SEARCH_STATS stats = null;
    DecimalFormat dollar_formatter = new DecimalFormat("$#,###,##0.00");
    DecimalFormat percent_fmtr = new DecimalFormat("##0%");
    DecimalFormat ratio_fmtr = new DecimalFormat("##0.00");
    /**
     * Width of the accepted band around the mean, in standard deviations, used by both bound
     * computations in genOutliersFilteredStats.
     */
    double stdevMultiplier = 3.0;
    CATEG_COUNT categ_count[] = null;
    public File htm_file = null;
    String top_catno = null;
    String top_catdesc = null;
    CAT_STATS top_cat_stats = null;
    /**
     * Ticks per standard deviation; each graph method rewrites it to 4 or 16, so it reflects the
     * last graph built.
     */
    int stdiv = 4;
    int nlisted = 0;
    boolean filter = false;
    
    public StringBuffer freq_graph = null;
    
    public GenHistogram(SEARCH_STATS stats, File htm_file, boolean filter) {
        
        this.stats = stats;
        this.htm_file = htm_file;
        this.filter = filter;
        genStatsPage();
        
    }

    public void genStatsPage() {
        
        // rank sets top_cat_stats and, through genFreqGraph, the graph read below; with no
        // categories both stay null and no page is made.
        rank();
        
        //Build the histogram page for the category with the most items
        if (top_cat_stats != null) {
            // genFreqGraph returns before creating a graph when the category's stdev is NaN or 0.
            if (top_cat_stats.freq_graph != null) {
                freq_graph = appendFreqGraph(top_cat_stats.freq_graph);
            }
        }
        
    }    

    /**
     * Returns the index of the first tick greater than bid, which is the bucket whose upper tick
     * first exceeds it. With ticks [0, 5, 10], a bid of 7 gives 2 and a bid of 10 gives 3, equal
     * to the length, which callers drop. A NaN bid fails every comparison and also yields the
     * length.
     */
    public int getInterval(FREQ_GRAPH freq_graph, double bid ) {
        
        int ix = 0;
        int m = freq_graph.xaxis.length;
        
        for (; ix < m; ix++) {
            if (bid < freq_graph.xaxis[ix]) break;
        }
        return ix;
    } 

/**
 * Computes statistics over the bids of the category that lie within
 * stdevMultiplier standard deviations of the mean.
 */

    DESCRIPTIVE_STATS genOutliersFilteredStats(CAT_STATS cat_stats) {
        
        DESCRIPTIVE_STATS filter_stats = new DESCRIPTIVE_STATS();
        LinkedList<SEARCH_ITEM_ELT> list = stats.sample.item_vector.ebay_category_list.get(cat_stats.cat_no);
        
        // Example: mean 10 and stdev 5 give an upper bound of 25 and a lower bound of max(0, -5) =
        // 0.
        double upper_bound = cat_stats.bid_stats.mean + cat_stats.bid_stats.stdev * stdevMultiplier;

        //Bid price cannot be less than 0.0, so the lower bound value cannot be
        //less than 0.0.
        
        double lower_bound = Math.max(0.0, (cat_stats.bid_stats.mean - cat_stats.bid_stats.stdev * stdevMultiplier));
        
        int nn=0;
        double sum=0.0;
        double ss=0.0;
        
        filter_stats.max = Double.MIN_VALUE;
        filter_stats.min = Double.MAX_VALUE;
        for (SEARCH_ITEM_ELT elt:list) {
            //Bid price must be a number
            if (Double.isNaN(elt.bid)) continue;
            // The strict comparisons exclude bids equal to either bound, so with a lower bound of
            // 0 a bid of exactly 0.00 is left out.
            if (elt.bid > lower_bound && elt.bid < upper_bound) {
                nn++;
                sum += elt.bid;
                ss += elt.bid * elt.bid;
                if (elt.bid > filter_stats.max) filter_stats.max = elt.bid;
                if (elt.bid < filter_stats.min) filter_stats.min = elt.bid;
            }
        } 
       
        // No bid falls inside the band, so callers get null instead of stats divided by zero.
        if (nn == 0) return null;
        
        filter_stats.filtered_list = new LinkedList<SEARCH_ITEM_ELT>();
        double[] bid_array = new double[nn];
        
        int i=0;
        // The second pass applies the same test to the same list, so it fills exactly the nn slots
        // counted above.
        for (SEARCH_ITEM_ELT elt:list) {
            //Bid price must be a number
            if (Double.isNaN(elt.bid)) continue;
            if (elt.bid > lower_bound && elt.bid < upper_bound) {
                bid_array[i++] = elt.bid;
                filter_stats.filtered_list.add(elt);
            }
        } 
        
        Arrays.sort(bid_array); 

        //The median is either the center of a list of an odd number of items,
        //or it can be thought of as the first after the center in a list of
        //an even number of items.
        int mx = 0;
        // For four bids mx is 2, the upper of the two middle values; for five bids it is 2, the
        // true center.
        if (bid_array.length > 1) mx = bid_array.length/2;
        
        filter_stats.med = bid_array[mx];
        
        filter_stats.size = nn;
        filter_stats.mean = sum/nn;
        // Population standard deviation from the running sums, sqrt(mean of squares minus squared
        // mean); bids 2 and 4 give mean 3 and sqrt((20 - 18)/2) = 1.
        filter_stats.stdev = Math.sqrt((ss - nn*filter_stats.mean*filter_stats.mean) / nn);        
       
        //Count the items outside the bounds recomputed from the filtered stats
        upper_bound = filter_stats.mean + filter_stats.stdev * stdevMultiplier;
        lower_bound = Math.max(0.0, (filter_stats.mean - filter_stats.stdev * stdevMultiplier));
        // This pass runs over the full list, so bids dropped in the first pass that also lie
        // outside the new band are counted; a bid exactly on a bound is not.
        for (SEARCH_ITEM_ELT elt:list) {
            if (Double.isNaN(elt.bid)) continue;
                if (elt.bid < lower_bound || elt.bid > upper_bound) filter_stats.nexception++;
        }
       
        return filter_stats;
    }

    public FREQ_GRAPH genFilteredFreqGraph(DESCRIPTIVE_STATS desc_stats) {
        
        // desc_stats.filtered_list must be non-null; genOutliersFilteredStats fills it.
        if (Double.isNaN(desc_stats.stdev)) return null;
        FREQ_GRAPH freq_graph = new FREQ_GRAPH();
        //Use finer intervals if the standard deviation is large relative to the mean
        stdiv = 4;
        double interval = desc_stats.stdev/stdiv;
        // Example: mean 10 and stdev 8 keep stdiv 4 with interval 2; mean 1 and stdev 8 give
        // interval 2 > 1, so stdiv becomes 16 and the interval 0.5.
        if (interval > desc_stats.mean) {
            stdiv = 16;
            interval = desc_stats.stdev/stdiv;
        }
        
        // Ticks run from mean - 3 stdev to mean + 3 stdev at stdiv ticks per stdev, hence
        // stdiv*6+1 slots (25 for stdiv 4). Low ticks clamped to 0 repeat 0.0, and a bid of 0 or
        // more passes all of them, so those buckets stay empty.
        freq_graph.xaxis = new double[stdiv*6+1];
        freq_graph.freq = new int[stdiv*6+1];
        
        for (int i=-stdiv*3; i < stdiv*3 + 1; i++) {
            //The minimum bid allowed is $0.00
            freq_graph.xaxis[i+stdiv*3] = Math.max(0.0, (desc_stats.mean + i*interval));
        }
        
        // freq[ix] counts bids at or above xaxis[ix-1] and below xaxis[ix]; bids at or above the
        // last tick are dropped by the length check.
        for (SEARCH_ITEM_ELT elt:desc_stats.filtered_list) {
            int ix = getInterval(freq_graph, elt.bid);
            //X axis only has so many ticks
            if (ix < freq_graph.freq.length) {
                freq_graph.freq[ix]++; 
            }
        }
        
        return freq_graph;
    }    
    
    /**
     * Builds the same tick layout as genFilteredFreqGraph from the category's untrimmed stats, and
     * stores the result on the shared CAT_STATS instead of returning it.
     */
    public void genFreqGraph(String cat_no) {
        
        CAT_STATS cat_stats = stats.stats_by_cat.get(cat_no);
        // Set before the early return, so genStatsPage still sees the category when no graph is
        // made.
        top_cat_stats = cat_stats;
        
        // A zero stdev would make the interval 0 and every tick equal to the mean; a NaN stdev
        // would make every tick NaN.
        if (Double.isNaN(cat_stats.bid_stats.stdev) || cat_stats.bid_stats.stdev == 0.0) return;
        
        //Use finer intervals if the standard deviation is large relative to the mean
        stdiv = 4;
        double interval = cat_stats.bid_stats.stdev/stdiv;
        if (interval > cat_stats.bid_stats.mean) {
            stdiv = 16;
            interval = cat_stats.bid_stats.stdev/stdiv;
        }
        
        cat_stats.freq_graph = new FREQ_GRAPH();
        cat_stats.freq_graph.xaxis = new double[stdiv*6+1];
        cat_stats.freq_graph.freq = new int[stdiv*6+1];
        
        for (int i=-stdiv*3; i < stdiv*3 + 1; i++) {
            //The minimum bid allowed is $0.00
            cat_stats.freq_graph.xaxis[i+stdiv*3] = Math.max(0.0, (cat_stats.bid_stats.mean + i*interval));
        }

        LinkedList<SEARCH_ITEM_ELT> list = stats.sample.item_vector.ebay_category_list.get(cat_no);
        // NaN bids are not skipped here; getInterval returns the array length for them, so the
        // check below drops them.
        for (SEARCH_ITEM_ELT elt:list) {
            int ix = getInterval(cat_stats.freq_graph, elt.bid);
            //X axis only has so many ticks
            if (ix < cat_stats.freq_graph.freq.length) {
                cat_stats.freq_graph.freq[ix]++; 
            }
        }
    }
    
    /**
     * Fills categ_count with each category's bid count, sorts it by the natural ordering of
     * CATEG_COUNT, and takes the first entry as the top category. When the stats map is empty it
     * returns with every top_* field still null.
     */
    public void rank() {
        
        int dim = stats.stats_by_cat.keySet().size();
        if (dim == 0) return;
        categ_count = new CATEG_COUNT[dim];

        int i = 0;
        for (String cat_no:stats.stats_by_cat.keySet()) {
            CAT_STATS cat_stats = stats.stats_by_cat.get(cat_no);
            categ_count[i] = new CATEG_COUNT();
            categ_count[i].cat_no = cat_no;
            categ_count[i].count = cat_stats.bid_stats.size;
            i++;
        }       

        Arrays.sort(categ_count);
        top_catno = categ_count[0].cat_no;        
        top_cat_stats = stats.stats_by_cat.get(top_catno);
        top_catdesc = top_cat_stats.cat_desc;
        
        genFreqGraph(top_catno);
        
    }
    
    /**
     * Adds a small footer and closes the body and html elements opened in appendFreqGraph, so it
     * must be appended last.
     */
    public void appendEndWebPage(StringBuffer htpage) {
        
        htpage.append("<div style='font-family:sans-serif; font-size:10px;'><br />");
        htpage.append("&copy;Copyright 2009 Example Holdings Inc");
        htpage.append("<br /></div>");
        
        htpage.append("</body></html>");
    }
    
    /**
     * Emits a style block and a title, then one table row of bars and one row of tick labels. Only
     * buckets from the first to the last non-empty one are drawn, and empty buckets inside that
     * span are hidden unless showAllCols is set.
     */
    public StringBuffer appendFreqGraph(FREQ_GRAPH freq_graph) {
        
        StringBuffer histopage = new StringBuffer();
        
        histopage.append("<html>");
        histopage.append("<style type=\"text/css\">");
        histopage.append(".titlex {background-color:#ECF5FF; color:#009999; font: 20px sans-serif, arial, verdana;}");
        histopage.append(".subtitle {background-color:#ECF5FF; color:#707070; font: 16px sans-serif, arial, verdana;}");
        histopage.append(".tar {width:60; text-align:right;} .tal {text-align:left; vertical-align:top; color:#333399;} .tno {text-align:right; vertical-align:top; color:#009900;} .tcatno {text-align:left; vertical-align:top; color:#990033;}");
        //Stats titles...
        histopage.append(".thno {width:2%; text-align:right; background-color:#FFCC00;} .thcatno {width:5%; text-align:left; background-color:#ECF5FF;} .thcatdesc {text-align:left; background-color:#ECF5FF;} .thcount {width:4%; text-align:center; background-color:#FFFF99;} .thmin {width:6%; text-align:center; background-color:#F2E6FF;} .thmax {width:6%; text-align:center; background-color:#CCEEFF;} .thmean {width:6%; text-align:center; background-color:#FAE9CB;} .thmed {width:6%; text-align:center; background-color:#CAFFCA;} .thstdev {width:2%; text-align:right; background-color:#F0F0F0;} .thsep {width:6%; text-align:right; background-color:#ECF5FF;}");
        histopage.append(".nhi { color: #0066e0 ; font: 16px sans-serif, arial, verdana; font-weight: normal; text-align:center;}");
        histopage.append(".time { color: #0066e0 ; font: 12px sans-serif, arial, verdana; font-weight: normal; text-align:right;}");
        histopage.append(".itl1 { font-family:sans-serif; font-size:12px; background-color:#F4F4FF; }");
        histopage.append(".itl2 { font-family:sans-serif; font-size:12px; background-color:#FFFFFF; }");
        histopage.append("</style>");
        
        histopage.append("<body>");
        histopage.append("<br /><div class='nhi'>Bid Price Frequency for <span style='color:#333399;'>" + escapeHtml(top_catdesc) + ": " + escapeHtml(stats.sample.searchQuery) + "</span></div>");
        histopage.append("<div align='center'><table width='80%' style='border: 1px solid #949494; font-family:sans-serif; font-size:12px;'>");
        
        // startx is the first non-empty bucket and endx the last; with buckets [0, 3, 0, 5, 0],
        // startx is 1 and endx is 3.
        int startx = 0;
        int m = freq_graph.xaxis.length;
        for (; startx < m; startx++) {
            if (freq_graph.freq[startx] > 0) break;
        }
         
        int endx = m-1;
        for (; endx > startx; endx--) {
            if (freq_graph.freq[endx] > 0) break;
        }
 
       // This scan runs to the end of the array, not just to endx, so maxf is the tallest bucket
       // from startx onward.
       int maxf = Integer.MIN_VALUE;
        for (int i=startx; i < m; i++) {
            if (freq_graph.freq[i] > maxf) maxf = freq_graph.freq[i];
        }
        
        //Column width is in percentage units
        int colwidth = 100/(endx-startx+1);
        
        //A single column would fill the table, so show all columns from startx on
        boolean showAllCols = false;
        // With one non-empty bucket the span is 1 and colwidth 100. The span is then widened to
        // the array end and empty buckets are shown too; startx 20 of 25 gives 5 columns of 20%.
        if (colwidth == 100) { 
            endx = m-1;
            showAllCols = true;
            colwidth = 100/(endx-startx+1);
        }
                    
        //Expand the scale along the Y-axis if the largest count exceeds the default height
        int colheight = 200;
        // Bars scale so the tallest nearly fills colheight: maxf 30 gives unit_height 200/30 = 6
        // and a 180px bar, while maxf 250 raises colheight to 500 with unit_height 2.
        if (maxf > colheight) {
            colheight = 2*maxf;
        }
        int unit_height = colheight/maxf;
        
        histopage.append("<tr>");
        for (int i=startx; i <= endx; i++) {
            if (showAllCols || freq_graph.freq[i] > 0) {
                histopage.append("<td style='"+"height:" +colheight+"px; "+ "width:" +colwidth +"%;'>");
                histopage.append("<table width='100%' height='100%'>");
                // Each column stacks a spacer of the missing height over a blue bar of the count's
                // height; both use the same unit, so all bars share one baseline.
                int top_height = (maxf - freq_graph.freq[i])*unit_height;
                int bot_height = freq_graph.freq[i]*unit_height;
                if (top_height > 0) {
                    histopage.append("<tr valign='bottom'>");
                    // An empty bucket has no bar, so its 0 is drawn in the spacer above a bottom
                    // border that marks the baseline.
                    if (bot_height == 0) {
                        histopage.append("<td style='height:" +top_height+ "px; "+ "font-family:sans-serif; font-size:12px; text-align:center; "+"border-bottom:1px solid;'>");
                        histopage.append(freq_graph.freq[i]);
                        histopage.append("</td>");
                    }
                    else {
                      histopage.append("<td style='height:" + top_height + "px; border:1px hidden;'>&nbsp;</td>");
                    }
                    histopage.append("</tr>");
                }
                if (bot_height > 0) {
                    histopage.append("<tr valign='bottom'>");
                    histopage.append("<td style='background-color:#3399CC; font-family:sans-serif; font-size:12px; text-align:center; height:" +bot_height+ "px; "+"border:1px solid #000000;'>");
                    histopage.append(freq_graph.freq[i]);
                    histopage.append("</td>");
                    histopage.append("</tr>");
                }
                histopage.append("</table>");
                histopage.append("</td>");
            }
        }
        histopage.append("</tr>");

        histopage.append("<tr>");
        for (int i=startx; i <= endx; i++) {
            if (showAllCols || freq_graph.freq[i] > 0) {
                // Each label is the bucket's upper tick, as getInterval defines buckets, formatted
                // as dollars.
                histopage.append("<td style='font-family:sans-serif; font-size:10px; text-align:center; width:" +colwidth +"%;'>" +dollar_formatter.format(freq_graph.xaxis[i])+ "</td>");
            }
        }
        histopage.append("</tr>");
        histopage.append("</table><table width='80%'> <tr><td style='font-family:sans-serif; font-size:12px; text-align:left;'>freqency counts refer to counts of bid prices falling between the price under the previous column and the price under the current column starting with $0.00 not shown here</td></tr></table></div>");
        
        appendEndWebPage(histopage);
        
        return histopage;
    }
        
    /**
     * Escapes the five HTML-special characters; a null argument becomes the text null through
     * String.valueOf.
     */
    private static String escapeHtml(String text) {
        String s = String.valueOf(text);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Writes the page and replaces any existing file. When no file was given it defaults to
     * mbx_view.html under ./temp/stats/html, creating the directories, and keeps that choice in
     * htm_file.
     */
    public void storeHtPage(StringBuffer htpage) {
        
        if (htm_file == null) {
            File tempdir = new File("./temp/stats/html");
            if (!tempdir.exists()) tempdir.mkdirs();
            htm_file = new File(tempdir, "mbx_view.html");
        }
        try {
            PrintWriter writer = new PrintWriter(new FileWriter(htm_file), true);
            writer.print(htpage);
            writer.close();
        } catch (IOException ex) {
            // Failures are logged at SEVERE and not rethrown, so callers cannot tell whether the
            // page was written.
            Logger.getLogger(GenHistogram.class.getName()).log(Level.SEVERE, null, ex);
        }        
    }

    
}

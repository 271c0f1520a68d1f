/*
 * Downloads one page of auction search results on its own thread and turns it into item records
 * and page links. The constructor picks the page URL from the sample, registers the thread's name
 * in a shared list and starts the thread, whose run only reads the whole page into htpage. After
 * the thread has finished, the caller runs one of the two page parsers, which append an item
 * element per listing to sample.item_vector, and may then call nextPageScraper to gather links to
 * further result pages into nextPageList. The parsers and the link scraper read htpage, and the
 * link scraper also uses protocolPrefix, which a network fetch resets, so the fetch must complete
 * before any of them is called.
 */
package search;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import search.util.Routine;
import search.util.Threading;

/**
 * Only the download runs on the new thread; parsing runs on whichever thread calls the parser
 * methods afterwards, so htpage must be fully set before they are called.
 */
public class EbayWebpageScraper extends Thread
  {
    /**
     * The URL this instance fetches: the sample's next-page URL when one is set, otherwise its
     * search URL.
     */
    URL server = null;
    HttpURLConnection connection = null;
    public InputStream inputStream = null;
    /**
     * The whole page as one string; lines are joined with no separator, so every index used by the
     * parsers refers to this joined text.
     */
    String htpage = null;
    /**
     * Shared with the caller and other scrapers; the constructor adds this thread's name so the
     * caller can wait on the whole list.
     */
    LinkedList<String> threadNameList = null;
    int pageNum;
    SEARCH_SAMPLE_SET sample = null;
    /**
     * Highest page number that nextPageScraper probes when it adds pages beyond the last link
     * found in the page.
     */
    int max_page_links = 12;
    /**
     * When true, getHtmlPage reads a saved page from tempDir instead of opening a connection, and
     * returnUrl stays null.
     */
    boolean testMode = false;
    /**
     * Enables printing of each intermediate field during parsing; the constructor never sets it,
     * so it stays false unless changed directly.
     */
    boolean trace = false;
    /**
     * Full next-page URLs in order of first appearance, with no duplicates, followed by any probed
     * extra pages.
     */
    LinkedList<String> nextPageList = null;
    /**
     * Prepended to the relative hrefs found by nextPageScraper; after a network fetch
     * extractUrlProtocolPrefix replaces this default, possibly with null.
     */
    String protocolPrefix = "http://collectibles.shop.ebay.com";
    /**
     * The URL reported by the connection once its input stream is open; set only in network mode
     * and used for the prefix and error output.
     */
    URL returnUrl = null;
    /**
     * Directory for the page dump written by dumpPage and for the saved page read in test mode.
     */
    File tempDir = new File("C:/var/bidmax/temp");
    String fname = "search_htpage.html";
    String test_fname = "test_htpage.html";
    File htpage_file = null;
    /**
     * Levels 1 and 2 print the fetched URL in the constructor and the item count after the fetch;
     * other values print neither.
     */
    int verbose_level = 0;
    Object parent = null;

    /**
     * Sets all fields before calling start(), so run sees a complete object; the thread is
     * therefore already running when the constructor returns.
     */
    public EbayWebpageScraper(Object parent, String threadName, 
           LinkedList<String> threadNameList, int pageNum, int max_page_links, 
           SEARCH_SAMPLE_SET sample, int verbose_level)
      {
	super();  
	this.parent = parent;
	this.threadNameList = threadNameList;
	this.pageNum = pageNum;
	this.max_page_links = max_page_links; 	
	this.sample = sample;
	server = sample.searchUrl;
	// A next-page URL overrides the search URL, so the same sample can be used to fetch later
	// result pages.
	if (sample.nextPageUrl != null) server = sample.nextPageUrl;
	
	this.verbose_level = verbose_level;
	if (verbose_level == 1 || verbose_level == 2)
	   System.out.println("[EBAY: SEARCH WEBPAGE: SCRAPER] " + server);
	
    	// The name is the thread name with "_pgn=" and the page number appended, for example
    	// "EbayScraper_pgn=1"; it is added to the list before start(), so the list already holds
    	// it when the thread begins.
    	setName(threadName + "_pgn=" + pageNum);
        threadNameList.add(threadName + "_pgn=" + pageNum);
        
        // The vector is created only if the sample has none, so scrapers for later pages of the
        // same sample add to one shared vector.
        if (sample.item_vector == null)
	   sample.item_vector = new SEARCH_ITEM_VECTOR(server, null);
	
	// start() runs run on a new thread; calling run directly instead would fetch on the caller's
	// thread.
	start();
      }

    /**
     * Returns the index of the next occurrence of tag in htpage at or after i, or -1; any tag text
     * works, not only anchors.
     */
    public int moveToAnchorTag(int i, String tag)
      {
        return htpage.indexOf(tag, i);
      }

    /**
     * Returns the text between the first '>' and the next '<'. For "<a href=\"x\">Old
     * calculator</a>" it gives "Old calculator". It returns null when that text is empty or when
     * no '<' follows; with no '>' at all the search starts at index 0.
     */
    public String getInnerElt(String tagelt)
      {
	String elt = null;
        int li = tagelt.indexOf(">") + 1;
        int ri = tagelt.indexOf("<", li);
        if (li < ri)
           elt = tagelt.substring(li, ri);
        return elt;
      }
    
    /**
     * Skips past beginTag and the '>' that closes it, then takes the text up to endTag. For
     * "<div>12 bids</div>" with "<div" and "</div>" it gives "12 bids". When beginTag is absent or
     * the enclosed text is empty, the input is returned unchanged rather than null.
     */
    public String getInnerElt(String tagelt, String beginTag, String endTag)
      {
	String elt = tagelt;
        int li = tagelt.indexOf(beginTag);
        if (li > -1)
          {
            li += beginTag.length();
            li = tagelt.indexOf(">", li) + 1;
	    int ri = tagelt.indexOf(endTag, li); 
	    if (li < ri)
	       elt = tagelt.substring(li, ri);
          }
        return elt;
      }
    
    /**
     * replaceAll treats the second argument as a regular expression; with "," the text "1,234.50"
     * becomes "1234.50".
     */
    public String suppressComma(String field, String comma)
      {  return field.replaceAll(comma, ""); }

    /**
     * Parses the page layout in which each listing begins with a named anchor holding the item
     * number. For each listing it reads, strictly in page order, the title link, the bid count
     * cell, the price cell, the free shipping cell and the time remaining cell, each searched
     * forward from where the previous one ended. A listing whose anchor closes is always added,
     * with defaults for fields not found: nbid 0, bid and bin NaN, freeship false and timer 0. Any
     * exception ends parsing of the rest of the page.
     */
    public void htmlPageScaper_1()
      { 
	String errfield = null;  
	try
          {
	    String item_marker = "<a name=\"item";
            String href_marker = "<a href=\"";
            String anchorBeginTag = "<a";
            String anchorEndTag = "</a>";
            String title_premarker = "<td class=\"details\">";
            String title_marker = "<td class=\"details ttl";
            String title_marker2 = "<div class=\"ttl\">";
            String nbid_marker = "<td class=\"bids";
            String price_marker1 = "<td class=\"prices g-b\">";
            String price_marker1b = "<td class=\"prices conprices g-b\">";
            String price_marker2 = "<td class=\"prices\">";
            String priceDivBeginTag = "<div class=\"g-b";
            String freeShipTag = "<td class=\"fshp";
            String remainTimeTag = "<td class=\"time  time rt\">";
            String tdEndTag = "</td>";
            String divBeginTag = "<div>";
            String divEndTag = "</div>";
            int mlen = item_marker.length();
            int alen = anchorEndTag.length();
            int i = 0;
            int ix = 0;
            int m = 0;
            int ni = 0;
            // m marks where the next listing search starts; it is set just past the listing's
            // anchor, not past the fields read afterwards.
            while (i != -1)
              {
                i = htpage.indexOf(item_marker, m);
                if (i > -1)
                  {
                    m = htpage.indexOf(anchorEndTag, i + mlen); 
                    String itemNo = null;
                    String url = null;
                    String title = null; 
                    int nbid = 0; 
                    double bid = Double.NaN;
                    double bin = Double.NaN;
                    boolean freeship = false; 
                    int timer = 0;
                    if (m > -1)
                      {
                        String itemElt = htpage.substring(i, m + alen);
                        // The anchor text after the marker, cut at its last quote, is the item
                        // number: for an anchor whose name is "item" followed by 123456, the text
                        // 123456"></a> becomes 123456.
                        itemNo = itemElt.substring(mlen);
                        
                        int p = itemNo.lastIndexOf("\"");
                        if (p > -1) 
			   itemNo = itemNo.substring(0, p);
			
                        ni++;
                        if (trace)
                           System.out.println("\n[" + ni + "] " + itemElt 
                                + " ---> " + itemNo + " @" + i);
                        
                        // The title normally comes from the first "details ttl" cell; if a plain
                        // "details" cell comes before it and a "ttl" div also comes before that
                        // cell, the div is used instead.
                        ix = htpage.indexOf(title_marker, m + alen);
                        
                        int ixpre = htpage.indexOf(title_premarker, m + alen);
                        if (ixpre > -1 && ixpre < ix)
                          {
                            int ix2 = htpage.indexOf(title_marker2, m + alen); 
                            if (ix2 > -1 && ix2 < ix)
			       ix = ix2;
                          }
                        
                        if (ix > -1)
                          {
			    i = ix;
			    // The title cell holds a link: its URL runs from just after the href attribute
			    // opener up to the next quote followed by '>', and the title is the link's text.
			    int bti = moveToAnchorTag(i, anchorBeginTag);
                            int eti = moveToAnchorTag(i, anchorEndTag) 
                                       + anchorEndTag.length();
                            int ubp = bti + href_marker.length();
                            int uep = htpage.indexOf("\">", ubp);
                            url = htpage.substring(ubp, uep);
                            if (trace)
			       System.out.println(url);
			    title = getInnerElt(htpage.substring(bti,eti));
                            if (trace)
			       System.out.println(title);
			    
                            i = eti;
                            ix = htpage.indexOf(nbid_marker, i);
                            if (ix > -1)
                              {
				i = ix;
				// The bids cell ends at the next closing td; if a plain div opens before that end,
				// only the text up to the div's closing tag is read, otherwise the whole cell from
				// its marker.
				eti = htpage.indexOf(tdEndTag, i + nbid_marker.length()) 
                                               + tdEndTag.length();
				
                                bti = moveToAnchorTag(i, divBeginTag);
				if (bti > -1 && bti < eti)
                                   eti = moveToAnchorTag(i, divEndTag) 
                                         + divEndTag.length();
				else bti = i;
                                String bids = getInnerElt(htpage.substring(bti, eti));
				if (bids != null)
                                  {
                                    int tp = bids.toLowerCase().indexOf("bids");
                                    if (tp == -1)
                                       tp = bids.toLowerCase().indexOf("bid");
                                    // The count is the text before the word. Example: "12 bids"
                                    // gives 12. A cell without the word, such as a buy-it-now
                                    // label, marks a buy-it-now listing with -1.
                                    if (tp == -1)
                                       nbid = -1;
                                    else {
                                    // Integer.parseInt throws on text that is not a whole number,
                                    // which leaves this loop through the outer catch and stops
                                    // parsing the page.
                                    String bidtoken = bids.substring(0, tp).trim();
                                    nbid = Integer.parseInt(bidtoken);
                                    }
                                  }
                                if (trace)
				   System.out.println("# bid: " + bids);
				
                                // Of the three price cell markers, the one nearest after the bids
                                // cell decides the layout; a missing marker is replaced by the
                                // page length so it never wins over one that is found. Example:
                                // positions 900, not found and 850 give ih 850 and price_op 1.
                                i = eti;
                                int i1 = htpage.indexOf(price_marker1, i);
                                int i2 = htpage.indexOf(price_marker2, i);
                                if (i1 == -1) i1 = htpage.length();
                                if (i2 == -1) i2 = htpage.length();
                                int ih = Math.min(i1, i2);
                                int i1b = htpage.indexOf(price_marker1b, i);
                                if (i1b == -1) i1b = htpage.length();
                                if (i1b < ih) ih = i1b;
                                int price_op = 1;
                                // price_op 2 means the plain prices cell comes first, which
                                // carries a bid price and a second buy-it-now price; price_op 1
                                // means a single price.
                                if (i2 == ih) price_op = 2;
                                ix = ih;
                                if (ix > -1)
				  {
				    i = ix;
				    switch (price_op)
				      {
					 // The single price goes to bid for an auction listing and to bin when the
					 // bids cell marked a buy-it-now listing with -1. Example: "$1,250.00" becomes
					 // "1,250.00" and then 1250.0. A price that does not parse is printed and the
					 // field stays NaN.
					 case 1 :
					   p = htpage.indexOf(tdEndTag, i + nbid_marker.length()) 
                                               + tdEndTag.length();
					   String bidprice = getInnerElt(htpage.substring(i, p));
					   if (trace)
					      System.out.println("$ bid: " + bidprice);
					   i = p;
					   if (bidprice.startsWith("$")) 
					     bidprice = bidprice.substring(1);

					   try
					     {
					       if (nbid > -1)
					         bid = Double.parseDouble(suppressComma(bidprice, ","));
					       else
					          bin = Double.parseDouble(suppressComma(bidprice, ","));
					     }
					   catch (NumberFormatException nx)
					      {
						System.out.println("$$$$ " + bidprice);
					      }
					  break; 

					// The bid price is read from the "g-b" div when it opens before the cell's end
					// p, otherwise from the whole cell; a price that does not parse leaves bid at
					// NaN without a message.
					case 2 :
					   p = htpage.indexOf(tdEndTag, i + nbid_marker.length()) 
                                               + tdEndTag.length();
					   bti = moveToAnchorTag(i, priceDivBeginTag);
					   if (bti > -1 && bti < p)
                                              eti = moveToAnchorTag(i, divEndTag) 
                                                     + divEndTag.length();
					   else 
					     {
						bti = i;
						eti = p;
					     }
					   bidprice = getInnerElt(htpage.substring(bti, eti)).trim();
					   if (trace)
					      System.out.println("$ bid: " + bidprice);
					   if (bidprice.startsWith("$"))
					      bidprice = bidprice.substring(1);
					   try
					     {
					       bid = Double.parseDouble(suppressComma(bidprice, ","));
					     }
					   catch (NumberFormatException nx)
					      {
					      }
					   // Parsing continues after the first price, where the next div that opens
					   // before p holds the buy-it-now price; if none does, the text from here to
					   // the next closing td is read.
					   i = eti; 
                                           if (i > -1) 
					     {
					       eti = htpage.indexOf(tdEndTag, i + nbid_marker.length()) 
                                                      + tdEndTag.length();
					       bti = moveToAnchorTag(i, divBeginTag); 
					       if (bti > -1 && bti < p)
                                                  eti = moveToAnchorTag(i, divEndTag) 
                                                        + divEndTag.length();
					       else bti = i;
					       String binprice = getInnerElt(htpage.substring(bti, eti));
					       if (trace)
					          System.out.println("$ bin: " + binprice);
					       if (binprice.startsWith("$"))
						  binprice = binprice.substring(1);
					       try
						 {
						   bin = Double.parseDouble(suppressComma(binprice, ","));
						 }
					       catch (NumberFormatException nx)
						  {
						  }
					       i = eti;
					     }  
					   break;
				      } // end-switch
				  }
                                
				// Only the presence of this cell is used: once found, freeship is true and parsing
				// moves past the cell without reading its content.
				ix = htpage.indexOf(freeShipTag, i);
                                if (ix > -1)
				  {
                                    i = ix;
                                    p = htpage.indexOf(tdEndTag, i + nbid_marker.length()) 
                                         + tdEndTag.length();
                                    freeship = true; 
                                    if (trace)
				       System.out.println(i + " Free Shipping");
				    i = p;
				  }

				// The time text is split at 'd', 'h' and 'm', each part ending where the next ';'
				// after it begins the rest. Example: "2d;5h;30m" gives days "2", hours "5" and
				// minutes "30", so timer = (2 * 24 + 5) * 60 + 30 = 3210 minutes.
				ix = htpage.indexOf(remainTimeTag, i);
				if (ix > -1)
                                  { 
				    i = ix; 
                                    p = htpage.indexOf(tdEndTag, i + nbid_marker.length())
                                           + tdEndTag.length();  
				    String rt = null;
				    if (p > i)
				      {
					errfield = "xxxx i=" + i + " p=" + p;
					rt = getInnerElt(htpage.substring(i, p));
				      } 
				    if (trace)
				       System.out.println(i + " Remaining Time: " + rt);
				    // A unit that is absent is left null and counts as zero, so "45m" alone gives
				    // 45 minutes.
				    int sp = rt.indexOf("d");
				    String days = null;
				    if (sp > -1)
				      {
					days = rt.substring(0, sp);  
					int cp = rt.indexOf(";", sp);
					if (cp > -1) rt = rt.substring(cp + 1);
				      }
				    String hours = null;
				    sp = rt.indexOf("h");
				    if (sp > -1)
				      {
					hours = rt.substring(0, sp); 
					int cp = rt.indexOf(";", sp);
					if (cp > -1) rt = rt.substring(cp + 1);
				      }
				    String minutes = null;
				    sp = rt.indexOf("m");
				    if (sp > -1)
				       minutes = rt.substring(0, sp);
				    
				    int nd = 0; int nh = 0; int nm = 0;
				    if (days != null) nd = Integer.parseInt(days);
				    if (hours != null) nh = Integer.parseInt(hours); 
				    if (minutes != null) nm = Integer.parseInt(minutes);
				    timer = (nd * 24 + nh) * 60 + nm;
				    
				    if (trace)
				       System.out.println(nd + " days " + nh + " hours " + nm + " minutes");
				   
				    i = p;
				  }
				
			      } // end-if (ix > -1)
			  } // end-if (ix > -1)
                        
                        // The element is built and added whether or not the title and later fields
                        // were found.
                        SEARCH_ITEM_ELT price_elt = new SEARCH_ITEM_ELT();
                        price_elt.itemNo = itemNo;  
                        price_elt.item_desc = title;
                        price_elt.url = url;
                        price_elt.nbid = nbid; 
                        price_elt.bid = bid; 
                        price_elt.bin = bin; 
                        price_elt.freeship = freeship;
                        price_elt.timer = timer;
                        sample.item_vector.addElt(price_elt);
                      } // end-if (m > -1)
                    else i = -1; // no closing anchor follows, so no further item can be read
                  }  // end-if (i > -1)
              } // end-while   
          }
        
	catch (Exception ex)
          {
	    // errfield holds the positions recorded before the last time cell was read, or null if no
	    // time cell was reached.
	    System.err.println(errfield);  
            System.err.println(" $$$$ " + returnUrl);
            ex.printStackTrace();
          }
	
      }

    /**
     * Parses the page layout in which each listing is a link whose path contains the item number
     * between two markers. The title is the path text before the item number, and the other fields
     * are read in page order as in htmlPageScaper_1. Here a bid count that does not parse is
     * printed and left at 0 instead of ending the parse. Any other exception stops parsing the
     * rest of the page.
     */
    public void htmlPageScaper_2()
      { 
	String errfield = null;
	
        String item_marker = "<a href=\"http://cgi.ebay.com/";
	String item_begin_marker = "_W0QQitemZ";
	String item_end_marker = "QQ";
	String href_marker = "href=\"";
        String nbid_marker = "<td class=\"bids";
        String priceDivBeginTag = "<div class=\"g-b";
        String freeShipTag = "<td class=\"fshp";
        String remainTimeTag = "<td class=\"time  time rt\">";
        String tdEndTag = "</td>";
        String divBeginTag = "<div";
        String divEndTag = "</div>";
	
	String price_marker[] = {"<td class=\"prices g-b\">",
                                 "<td class=\"prices conprices g-b\">",
                                 "<td class=\"prices conprices\">",
                                 "<td class=\"prices\">"
                                };
	try
          {
	    int mlen = item_marker.length();
            int i = 0;
            int ix = 0;
            int m = 0;
	    int n = 0;
            int ni = 0;
            while (i != -1)
              {
                // m is left at the item-number marker, so the next listing search begins inside
                // the current link, after its marker.
                i = htpage.indexOf(item_marker, m);
                if (i > -1)
                  {
                    // The item number lies between item_begin_marker and the next item_end_marker
                    // after it.
                    m = htpage.indexOf(item_begin_marker, i + mlen); 
                    String itemNo = null;
                    String url = null;
                    String title = null; 
                    int nbid = 0; 
                    double bid = Double.NaN;
                    double bin = Double.NaN;
                    boolean freeship = false; 
                    int timer = 0;
                    if (m > -1)
                      {
			// Example: for a link path "Old-Calculator" followed by item_begin_marker, then "123",
			// then item_end_marker, itemNo is "123" and the title is "Old-Calculator".
			n = htpage.indexOf(item_end_marker, m + item_begin_marker.length());
			itemNo = htpage.substring(m + item_begin_marker.length(), n);
                        if (trace)
                           System.out.println("~~~~~~~~~~~ item # " + itemNo);
			ni++;
			title = htpage.substring(i + mlen, m);
                        
                        // Get URL
			ix = htpage.indexOf(href_marker, i);
			if (ix > -1)
                          {
			    int dblquote_pos = htpage.indexOf("\"", ix + href_marker.length());
			    url = htpage.substring(ix + href_marker.length(), dblquote_pos);
			    i = dblquote_pos + 1;
			    if (trace)
			       System.out.println(url);
			    if (trace)
			       System.out.println(title);

			    // Determine # of Bids
			    ix = htpage.indexOf(nbid_marker, i);
			    if (ix > -1)
			      {
				// The bids text lies between the cell's first '>' and its closing td; getInnerElt
				// then narrows it to the text inside a div when there is one, or keeps it
				// unchanged.
				i = ix + nbid_marker.length();
				int btx = htpage.indexOf(">", i); 
				int etx = htpage.indexOf(tdEndTag, i);
				String bids = htpage.substring(btx + 1, etx);
				bids = getInnerElt(bids, divBeginTag, divEndTag);
				if (bids != null)
				  {
				    int tp = bids.toLowerCase().indexOf("bids");
				    if (tp == -1)
				       tp = bids.toLowerCase().indexOf("bid");
                                    if (tp > -1)
                                      {
				        String bidtoken = bids.substring(0, tp).trim();
                                        // A failed parse leaves nbid at 0, so the listing is
                                        // treated as an auction with no bids.
                                        try
                                          {
				            nbid = Integer.parseInt(bidtoken);
                                          }
                                        catch (NumberFormatException nfx)
                                          {
                                            System.out.println("~~~~~~~~~~~> " + bids);
                                          }
                                      }
                                    // A cell without the word, such as a buy-it-now label, marks
                                    // a buy-it-now listing, whose single price goes to bin.
                                    else nbid = -1;
				  }
				if (trace)
				   System.out.println("# bid: " + bids);

				// Determine best bid price OR bin price.
				i = etx + tdEndTag.length();
                                if (trace)
                                   System.out.println("^^^^^^^^^^^^ " + i);
				// Picks the nearest of the four price markers; a missing one counts as the page
				// length. If none is found, minmx stays 0 because the first marker's page length
				// is still below Integer.MAX_VALUE. Example: positions 1200, not found, 1100 and
				// not found give minmx 2.
				int min_pmp = Integer.MAX_VALUE;
				int minmx = -1;
				for (int k = 0; k < price_marker.length; k++)
				  {
				    int pmp = htpage.indexOf(price_marker[k], i);
				    if (pmp == -1) pmp = htpage.length();
				    if (pmp < min_pmp)
				      {
					min_pmp = pmp;
					minmx = k;
				      }
				  }
				int marker_len = price_marker[minmx].length();
				int ih = min_pmp;
				int price_op = 1;
				// Markers 0 and 1 hold a single price (case 1); markers 2 and 3 hold a bid price
				// and a buy-it-now price (case 2).
				if (minmx > 1) price_op = 2;
				ix = ih;
                                int p;
                                if (trace)
                                   System.out.println("^^^^?????? " + ix + " == " + htpage.length());
				if (ix > -1)
				  {
				    i = ix;  
				    switch (price_op)
				      {
					case 1 :
					  // The cell end is found after the whole marker, using that marker's own
					  // length.
					  p = htpage.indexOf(tdEndTag, i + marker_len) + tdEndTag.length();
					  String bidprice = getInnerElt(htpage.substring(i, p));
					  if (trace)
					     System.out.println("-- 1 -- $ bid: " + bidprice);
					  i = p;
					  if (bidprice.startsWith("$"))
					     bidprice = bidprice.substring(1);

					  try
					    {
					      if (nbid > -1)
					         bid = Double.parseDouble(suppressComma(bidprice, ","));
					      else
					         bin = Double.parseDouble(suppressComma(bidprice, ","));
					    }
					  catch (NumberFormatException nx)
					     {
					       System.out.println("$$$$ " + bidprice);
					     }
					  break;

					case 2 :
					  // Same reading as case 2 of htmlPageScaper_1, except that the bid text is
					  // taken only when btx is before etx; otherwise bidprice stays null and
					  // positions are printed.
					  p = htpage.indexOf(tdEndTag, i + marker_len) + tdEndTag.length();
					  btx = moveToAnchorTag(i, priceDivBeginTag);
					  if (btx > -1 && btx < p)
					     etx = moveToAnchorTag(i, divEndTag) + divEndTag.length();
					  else
					    {
					      btx = i;
					      etx = p;
					    }
					  // bidprice is reset because it shares the variable declared in case 1.
					  bidprice = null;
					  if (btx > -1 && btx < etx) 
					    {
					      bidprice = getInnerElt(htpage.substring(btx, etx)).trim();
					    }
					  else
					     System.err.println("***** i=" + i + " ??? p=" + 
                                                   "******* btx=" + btx + " ??? etx=" + etx); 
                                          if (trace)
					     System.out.println("-- 2 -- " + htpage.substring(btx, etx) +
                                                   "***** i=" + i + " ??? p=" + 
                                                   "******* btx=" + btx + " ??? etx=" + etx);   
					  if (trace)
					     System.out.println("-- 2 -- $ bid: " + bidprice);
					  if (bidprice.startsWith("$"))
					     bidprice = bidprice.substring(1);
					  try
					    {
					      bid = Double.parseDouble(suppressComma(bidprice, ","));
					    }
					  catch (NumberFormatException nx)
					     {
					     }
					  i = etx;
					  // The next div that opens before p holds the buy-it-now price; a null text
					  // leaves bin at NaN instead of failing.
					  if (i > -1) 
					    {
					      btx = moveToAnchorTag(i, divBeginTag); 
					      if (btx > -1 && btx < p)
						 etx = moveToAnchorTag(i, divEndTag) + divEndTag.length();
					      else btx = i;
					      String binprice = getInnerElt(htpage.substring(btx, etx));
					      if (trace)
						 System.out.println("$ bin: " + binprice);
					      if (binprice != null)
						{
						  if (binprice.startsWith("$")) 
						     binprice = binprice.substring(1);
						  try
						    {
						      bin = Double.parseDouble(suppressComma(binprice, ","));
						    }
						  catch (NumberFormatException nx)
						     {
						     }
						}
					      // Parsing continues from the end of the price cell, so the free shipping
					      // and time searches start after it.
					      etx = p;
					      i = etx;
					    }  
					  break;
				      }
				  }

				// Is it Freeshipping.
				ix = htpage.indexOf(freeShipTag, i);
				// The cell counts only before the next item's link; its content is not read.
				int nx = htpage.indexOf(item_marker, i);
				if (ix > -1 && (nx == -1 || ix < nx))
				  {
				    i = ix;
				    p = htpage.indexOf(tdEndTag, i + freeShipTag.length()) 
					 + tdEndTag.length();
				    freeship = true;
				    if (trace)
				       System.out.println("$$$$ i=" + i 
                                     + "......" + htpage.substring(i, p));
				    if (trace)
				       System.out.println(i + " Free Shipping");
				    i = p;
				  }

				// Determine remaining time.
				ix = htpage.indexOf(remainTimeTag, i);
				if (ix > -1)
				  {
				    i = ix;
				    // The cell's end is searched from just past the whole time marker.
				    int p1 = htpage.indexOf(tdEndTag, i + remainTimeTag.length())
					      + tdEndTag.length();
				    String rt = null;
				    if (p1 > i)
				      {
					rt = getInnerElt(htpage.substring(i, p1));
				      }
				    if (trace)
				       System.out.println(i + " Remaining Time: " + rt);
				    int sp = rt.indexOf("d");
				    String days = null;
				    if (sp > -1)
				      {
					days = rt.substring(0, sp);  
					int cp = rt.indexOf(";", sp);
					if (cp > -1) rt = rt.substring(cp + 1);
				      }
				    String hours = null;
				    sp = rt.indexOf("h");
				    if (sp > -1)
				      {
					hours = rt.substring(0, sp); 
					int cp = rt.indexOf(";", sp);
					if (cp > -1) rt = rt.substring(cp + 1);
				      }
				    String minutes = null;
				    sp = rt.indexOf("m");
				    if (sp > -1)
				       minutes = rt.substring(0, sp);

				    int nd = 0; int nh = 0; int nm = 0;
				    if (days != null) nd = Integer.parseInt(days);
				    if (hours != null) nh = Integer.parseInt(hours); 
				    if (minutes != null) nm = Integer.parseInt(minutes);
				    timer = (nd * 24 + nh) * 60 + nm;

				    if (trace)
				       System.out.println(nd + " days " + nh + " hours " + nm + " minutes");

				    // Moves past the time cell; the listing's fields are complete here.
				    i = p1;
                                    if (trace)
				       System.out.println("**** i= " + i + " *** p=" + p1 + 
                                                          "$$$$ time rt:" + htpage.substring(i, p1));
				  }

			      } // end-if (ix > -1)
			  } // end-if (ix > -1) 
                        
                        SEARCH_ITEM_ELT price_elt = new SEARCH_ITEM_ELT();
                        price_elt.itemNo = itemNo;  
                        price_elt.item_desc = title;
                        price_elt.url = url;
                        price_elt.nbid = nbid; 
                        price_elt.bid = bid; 
                        price_elt.bin = bin; 
                        price_elt.freeship = freeship;
                        price_elt.timer = timer;
                        sample.item_vector.addElt(price_elt);
                      } // end-if (m > -1)
                    else i = -1; // no item number marker follows, so no further item can be read
		  } // end-if (i > -1)  
	      } // end-while   
          }  
	catch (Exception ex)
          {
	    System.err.println(errfield);  
            System.err.println(" $$$$ " + returnUrl);
            ex.printStackTrace();
          }
	
      }
    
    /**
     * Collects the target of every href whose value contains "_pgn=", made absolute with
     * protocolPrefix and with "&amp;" decoded. It then takes the page number at the end of the
     * last collected link and probes every page from the one after it up to max_page_links, adding
     * those that accept a connection. Links already in the list are not added again, so repeated
     * calls extend the same list.
     */
    public void nextPageScraper()
      {
	String nextPage_marker = "_pgn=";
	String href_marker = "href=\"";
	
	int ix = 0;
	if (nextPageList == null)
           nextPageList = new LinkedList<String>();
        while (ix > -1)
	  {
	    // Each occurrence of the marker is matched to the last href opener before it and to the
	    // first quote after it, which delimit that href's value.
	    ix = htpage.indexOf(nextPage_marker, ix);
            if (ix > -1)
	      {
		// A link with several "_pgn=" occurrences yields the same URL several times; the contains
		// check keeps only one copy.
		int hp = htpage.lastIndexOf(href_marker, ix);
		int eqp = htpage.indexOf("\"", ix) + 1; 
		if (trace)
		   System.out.println(">>> " + htpage.substring(hp, eqp));  
		String nextPageUrl = htpage.substring(hp + href_marker.length(), eqp - 1).trim();
		if (trace)
                    System.out.println(nextPageUrl);  
		
		// Decodes "&amp;" and turns "?_pgn" into "&_pgn", so every entry can be split at "&_pgn="
		// below.
		nextPageUrl = nextPageUrl.replaceAll("&amp;", "&");
		nextPageUrl = nextPageUrl.replaceAll("\\?_pgn","&_pgn");

		String nextPageFullUrl = protocolPrefix + nextPageUrl;
                if (!nextPageList.contains(nextPageFullUrl))
		   nextPageList.add(nextPageFullUrl);
	      
		// Stepping past the marker ensures the same occurrence is not found again and the loop
		// ends.
		ix = ix + nextPage_marker.length();
	      }
	  } // end-while
	
        if (nextPageList.size() == 0) return;
        
	// Generate extra links.
	String lastPageUrl = nextPageList.getLast();
	String pgn_marker = "&_pgn=";
        ix = lastPageUrl.indexOf(pgn_marker);
        if (ix > -1)
          {
            // Everything after "&_pgn=" is parsed as an integer, so the page number must be the
            // last thing in that URL. Example: a link ending in "&_pgn=4" with max_page_links 12
            // gives probes for pages 5 through 12.
            int pgn = Integer.parseInt(lastPageUrl.substring(ix 
                      + pgn_marker.length()).trim());
            String radicalPageUrl = lastPageUrl.substring(0, ix + pgn_marker.length());
            pgn += 1;
            // No probe is made when the last page number already reaches max_page_links.
            for (int i = pgn; i <= max_page_links; i++)
              {
		String extraPageUrl = radicalPageUrl + Integer.toString(i);
                // Only pages not yet listed that accept a connection are added, which costs one
                // network request per probe.
                if (!nextPageList.contains(extraPageUrl) && Routine.connectionEstablished(extraPageUrl))
		   nextPageList.add(extraPageUrl);
	      }
	  }
      }
    
    /**
     * Sets protocolPrefix to the scheme and host of returnUrl: the text from the last occurrence
     * of the protocol name before the host marker through the end of that marker, which drops the
     * path. If the marker is not found, or is at index 0, the prefix stays null.
     */
    public void extractUrlProtocolPrefix()
      {
	// Cleared first, so the default prefix is not kept when the marker is not found.
	protocolPrefix = null;
	String urlstr = returnUrl.toString();
	String protocol = returnUrl.getProtocol();
	
	String http_marker = "ebay.com";
	int htm = urlstr.indexOf(http_marker);
	if (htm > 0) 
	  {
	    int eti = htm + http_marker.length();
	    // Searching backward from the marker finds the scheme name that begins the URL, for
	    // example "http" or "https".
	    int bti = urlstr.lastIndexOf(protocol, htm);
	    protocolPrefix = urlstr.substring(bti, eti);
	  }
      }  // end-extractUrlProtocolPrefix

    /**
     * Counts the listing links used by htmlPageScaper_2 by stepping past each match, so matches
     * never overlap; used only for the verbose item count.
     */
    public int num_of_item()
      { 
	int n = 0; int i = 0;
	String item_marker = "<a href=\"http://cgi.ebay.com/";
	boolean stop = false;
	while (!stop)
	  {
	    int ix = htpage.indexOf(item_marker, i);
	    if (ix == -1)
	      {
		stop = true;
		continue;
	      }
	    // Searching resumes after the whole marker, so each link is counted once.
	    i = ix + item_marker.length();
	    n++;
	  }
	return n;
      } 

    /**
     * Writes err between two dashed lines, then the whole page, to a file in tempDir, creating the
     * directory first if needed and replacing any earlier dump; a write failure is logged.
     */
    public void dumpPage(String err)
      {
	if (!tempDir.exists())
           tempDir.mkdirs();
        htpage_file = new File(tempDir, fname);
        try
          {
            // The writer flushes on each println, and close flushes the final print of the page.
            PrintWriter writer = new PrintWriter(new FileWriter(htpage_file), true); 
            writer.println("--------------------------------");
            writer.println(err);  
            writer.println("--------------------------------");
            writer.print(htpage);
            writer.close();
          }
        catch (IOException ex)
          {
            Logger.getLogger(EbayWebpageScraper.class.getName()).log(Level.SEVERE, null, ex);
          }
      }
    
    /**
     * Reads the page into htpage, from the network with a 15 second connect timeout and a 30
     * second read timeout, or from the saved test file. A network fetch also records returnUrl and
     * resets protocolPrefix. All lines are joined without separators, so "a\nb" becomes "ab".
     */
    public void getHtmlPage()
      {
	try
          {  
            if (testMode == false)
              {
                // getInputStream sends the request; an IOException here, such as a timeout, is
                // logged and leaves htpage empty.
                connection = (HttpURLConnection)server.openConnection();
                connection.setConnectTimeout(15000);
	        connection.setReadTimeout(30000);
                inputStream = connection.getInputStream();

		// The URL is read after the stream is open, so it reflects the connection as it ended.
		returnUrl = connection.getURL();
		extractUrlProtocolPrefix();
		// Only the first page replaces the sample's search URL, so later uses of the sample start
		// from the URL the connection reported.
		if (pageNum == 1) sample.searchUrl = returnUrl;
              }
            else 
              {
		// Test mode reads a local file, so returnUrl stays null and protocolPrefix keeps its
		// default value.
		htpage_file = new File(tempDir, test_fname); 
                inputStream = new FileInputStream(htpage_file);
              }

            // InputStreamReader without a charset decodes with the platform's default charset.
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer buf = new StringBuffer();
            String line;
            // readLine drops each line terminator, so text split across lines is joined directly.
            while ((line = in.readLine()) != null)
              {
                buf.append(line);
              }
            in.close();
            htpage = buf.toString();
            
	    if (verbose_level == 1 || verbose_level == 2)
		  System.out.println("[# ITEMS IN PAGE] " + num_of_item());
	  }
        catch (IOException ex)
          {
            Logger.getLogger(EbayWebpageScraper.class.getName()).log(Level.SEVERE, null, ex);
            // A page that could not be read holds no items and no links.
            if (htpage == null) htpage = "";
          }
      }
    
    /**
     * The thread only fetches the page; parsing is left to the code that waits for this thread.
     */
    @Override
    public void run()
      {
        getHtmlPage(); 
      }
    
    /**
     * Demonstration run: fetches one search page for "calculators", waits for the fetch thread,
     * parses with htmlPageScaper_2, gathers next-page links and prints each item and link.
     */
    public static void main (String[] args) throws MalformedURLException
      {  
	String threadName = "EbayScraper";
	LinkedList<String> threadNameList = new LinkedList<String>();
	int pageNum = 1;
        // The second argument is passed to Routine.get_eBaySite_SearchURL as given.
        URL testUrl = Routine.get_eBaySite_SearchURL("calculators", 200);
	
	SEARCH_SAMPLE_SET sample = new SEARCH_SAMPLE_SET(testUrl);
	EbayWebpageScraper eBayHtParser = new EbayWebpageScraper(null, threadName, 
					                         threadNameList, pageNum, 12,
					                         sample, 2);
        while (!Threading.allThreadsDone(threadNameList));
	
	eBayHtParser.htmlPageScaper_2();
	eBayHtParser.nextPageScraper();
	
	int k = 0;
	// The items are printed from the vector's item_elt_vector values; an nbid of -1 is printed as
	// a buy-it-now listing.
	for (SEARCH_ITEM_ELT pe : sample.item_vector.item_elt_vector.values())
	  {
	    k++;
	    System.out.println("# " + k + " --------------------------------------");
	    System.out.println("\t" + pe.itemNo);
	    System.out.println("\t" + pe.url);
	    System.out.println("\t" + pe.item_desc);
	    if (pe.nbid > -1)
	       System.out.println("\t# bid:" + pe.nbid);
            else System.out.println("\tBIN");
	    System.out.println("\tbid $" + pe.bid);
	    System.out.println("\tbin $" + pe.bin);
	    if (pe.freeship)
	       System.out.println("\tFree Shipping");
	    System.out.println("\tTimer in minutes: " + pe.timer);
	  }
	
	System.out.println("---------- Next Page Links -----------------");
	for (int i = 0; i < eBayHtParser.nextPageList.size(); i++)
	    System.out.println(">>" + eBayHtParser.nextPageList.get(i));
      }
  }

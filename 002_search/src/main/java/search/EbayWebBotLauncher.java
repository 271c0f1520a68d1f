/*
 * Thread that runs one complete search pass and writes its results. run starts an EbayWebBot to
 * scrape result pages into the sample and waits for it. It then starts an EbayAcquireBot to fetch
 * detailed items and waits again. assign_catNo copies each fetched item's primary category onto
 * its SEARCH_ITEM_ELT, and mapByCategory then groups the elements by that category. When parent is
 * null, the sample and a SEARCH_STATS built from it are serialized to files and GenStatsHtml is
 * invoked. main picks a test mode that scrapes live, reloads saved samples or stats, or
 * regenerates HTML.
 */
package search;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

import search.struct.EBAY_ITEM;
import search.util.Routine;
import search.util.Threading;
import search.util.TimeMeasure;

public class EbayWebBotLauncher extends Thread {

    SEARCH_SAMPLE_SET sample = null;
    /**
     * Default folder and file names used when no html_file is given.
     */
    File temp_dir = new File("./temp/stats");
    File temp_stats_file = new File(temp_dir, "temp_stats.bin");
    File temp_sample_file = new File(temp_dir, "temp_sample.bin");
    /**
     * Passed unchanged to GenStatsHtml.
     */
    int htpage_cat_dist_cut = 0;
    int max_page_links = 12;
    File html_file = null;
    File searchStatsDir = null;
    Object parent = null;
    int verbose_level = 0;

    public EbayWebBotLauncher(Object parent, SEARCH_SAMPLE_SET sample,
            File html_file,
            File searchStatsDir,
            int max_page_links,
            int htpage_cat_dist_cut,
            int verbose_level) {
        this.parent = parent;
        this.sample = sample;
        this.html_file = html_file;
        this.searchStatsDir = searchStatsDir;
        this.max_page_links = max_page_links;
        this.htpage_cat_dist_cut = htpage_cat_dist_cut;
        setName("EbayWebBotLauncher");
        this.verbose_level = verbose_level ;
        start() ;
    }

    /**
     * Prints each element's fields to stdout, numbered from 1.
     */
    public void dump_sample(SEARCH_SAMPLE_SET search_sample ) {
       System.out.println("# PRICE ELT: " + search_sample.item_vector.item_elt_vector.size()) ;
       int n = 0 ;
       for (SEARCH_ITEM_ELT elt:sample.item_vector.item_elt_vector.values()) {
          ++n ;
          System.out.print(n+". "+"~~~~~~~~~~~~~~~~~~~~~~~~\n") ;
          System.out.print("itemNo="+elt.itemNo+"\n") ;
          System.out.print("catNo="+elt.catNo+"\n") ;          
          System.out.print("desc="+elt.item_desc+"\n") ;
          System.out.print("url="+elt.url+"\n") ;
          System.out.print("nbid="+elt.nbid+"\n") ;
          System.out.print("bid="+elt.bid+"\n") ;
          System.out.print("bin="+elt.bin+"\n") ;
          System.out.print("freeship="+elt.freeship+"\n") ;
          System.out.print("ship="+elt.ship+"\n") ;
          System.out.print("timer="+elt.timer+"\n") ;
       }
    }

    /**
     * Returns -1 when there is no item set. Otherwise it returns how many elements matched a
     * fetched item by item number; unmatched elements keep their current catNo.
     */
    public int assign_catNo(SEARCH_SAMPLE_SET search_sample ) {
       if (sample.item_vector.ebay_item_set==null)
          return -1 ;
       int n = 0 ;
       for (SEARCH_ITEM_ELT elt:sample.item_vector.item_elt_vector.values()) {
          String item_no = elt.itemNo ;
          EBAY_ITEM ebay_item = sample.item_vector.ebay_item_set.item_vector.series.get(item_no) ;
          if (ebay_item!=null) {
             elt.catNo = ebay_item.primaryCategoryID ;
             // The first category name seen for a category number is kept, and later names for the
             // same number are ignored.
             if (!sample.item_vector.cat_desc_list.containsKey(elt.catNo))
                sample.item_vector.cat_desc_list.put(elt.catNo,ebay_item.primaryCategoryName) ;
             ++n ;
          }
       }
       return n ;
    }

    /**
     * Appends each element to the list for its catNo and creates the list the first time a number
     * is seen. Elements with a null catNo are skipped. Nothing is deduplicated, so a second call
     * adds every element again.
     */
    public int mapByCategory(SEARCH_SAMPLE_SET search_sample ) {
       for (SEARCH_ITEM_ELT elt:sample.item_vector.item_elt_vector.values()) {
          String cat_no = elt.catNo ;
          if (cat_no==null)
              continue ;
          if (sample.item_vector.ebay_category_list.containsKey(cat_no)) {
             LinkedList<SEARCH_ITEM_ELT> list = sample.item_vector.ebay_category_list.get(cat_no) ;
             list.add(elt) ;
          }
          else {
             LinkedList<SEARCH_ITEM_ELT> list = new LinkedList<SEARCH_ITEM_ELT>() ;
             list.add(elt) ;
             sample.item_vector.ebay_category_list.put(cat_no, list) ;
          }
       }
       // For catNos A, A, B and null on an empty map, the result is 2: lists of two and one
       // element.
       return sample.item_vector.ebay_category_list.size() ;
    }

    public void run() {
        
        TimeMeasure timing = new TimeMeasure() ;
        
        String bot_threadName = "EbayWebBot";
        LinkedList<String> bot_threadNameList = new LinkedList<String>();
        // The constructor starts the bot and registers its name before returning, so the wait
        // below cannot miss it.
        new EbayWebBot(parent, bot_threadName, bot_threadNameList, sample, max_page_links,verbose_level);

        for (int i = 0; i < bot_threadNameList.size(); ++i)
           if (verbose_level == 1 || verbose_level ==2)
               System.out.println(bot_threadNameList.get(i));

        // wait until threads are done ...
        while (true)
            if (Threading.allThreadsDone(bot_threadNameList)) break;
        
        String acq_threadName = "acq_" ;
        LinkedList<String> acq_threadNameList = new LinkedList<String>();
        new EbayAcquireBot(parent, acq_threadName, acq_threadNameList, sample, verbose_level) ;
        while (true) if (Threading.allThreadsDone(acq_threadNameList)) break ;

        // Assign catNos
        int nassigned = assign_catNo(sample) ;
        // Must follow assign_catNo, because grouping reads the catNo values set there.
        int ncategory = mapByCategory(sample) ;
        if (verbose_level == 1 || verbose_level == 2) {
           System.out.println("[# CATEGORY ID ASSIGNED ITEM] " + nassigned) ;
           System.out.println("[# CATEGORY] "+ncategory) ;
           timing.report("EbayWebBotLauncher") ;
        }
             
        // STATS
        
        // ht_fname is the file name (only) minus its extension
        String ht_fname = null ;         
        
        File sample_file = temp_sample_file ;
        File stats_file = temp_stats_file ;
        
        // For html_file Lego_Toys.html, ht_fname is Lego_Toys, giving Lego_Toys_sample.bin and
        // Lego_Toys_stats.bin in searchStatsDir. A name without a dot is used whole.
        if (html_file != null) {
           ht_fname = html_file.getName();
           int ix = ht_fname.lastIndexOf(".");
           if (ix >= 0)
              ht_fname = ht_fname.substring(0, ix);
           sample_file = new File(searchStatsDir, ht_fname + "_sample.bin");
           stats_file = new File(searchStatsDir, ht_fname + "_stats.bin");
        }
        else // non GUI mode
           if (!temp_dir.exists())
              temp_dir.mkdirs();
        
        // Only with a null parent are results saved and the HTML generated; with a parent, run
        // ends after the categories are mapped.
        if (parent==null) {       
          Routine.keepObject(sample_file, sample);
          SEARCH_STATS stats = new SEARCH_STATS(sample);
          Routine.keepObject(stats_file, stats);
          new GenStatsHtml(stats, false, html_file, htpage_cat_dist_cut);
        }

    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws MalformedURLException {

        // Query indexes are what the modes below select with i.
        String[] query = new String[]{
            "Calculators", // 0
            "Dolls", // 1
            "Omega Seamaster Watches", // 2
            "Nikon Cameras", // 3
            "Lego Toys", // 4
            "Rolex Watches", // 5
            "Violins", // 6
            "Michael Jackson", // 7
            "Lenovo Notebooks", //8
            "Vaio Laptops", //9
            "Dell Laptops", //10
            "Apple Laptops", //11
        };

        // Modes: 1 runs one query live, 2 rebuilds HTML from temp_stats.bin, 3 rebuilds from one
        // saved sample, 4 runs every query live, and 5 rebuilds every query from saved samples.
        int test_mode = 4;
        File tempdir = new File("./temp/stats");
        if (!tempdir.exists()) {
            // mkdirs creates ./temp as well when it is missing.
            tempdir.mkdirs();
        }

        switch (test_mode) {
            case 1:
                int i = 5 ;
                URL testUrl = Routine.get_eBaySite_SearchURL(query [i], 200) ;
                System.out.println("$$$$ ~~~~~~>" + testUrl);
                SEARCH_SAMPLE_SET search_sample = new SEARCH_SAMPLE_SET(testUrl);
 
                String qname = query[i].replaceAll(" ", "_") ;
                File html_file = new File(tempdir, qname + ".html");

                // Mode 1 does not wait for the launcher, so main returns while the thread keeps
                // running.
                new EbayWebBotLauncher(
                        null, search_sample, html_file, tempdir, 16, 4,/*verbose_level*/2);

                break;

            case 2:
                File temp_stats_file = new File(tempdir, "temp_stats.bin");
                SEARCH_STATS stats = (SEARCH_STATS) Routine.makeObject(temp_stats_file);
                new GenStatsHtml(stats, false, 4);
                break;
                
            case 3:
                
               i = 4 ;
               qname = query[i].replaceAll(" ", "_") ;
               // This needs the _sample.bin that a mode 1 or 4 run wrote for the same query.
               File sample_file = new File(tempdir,qname + "_sample.bin");
               SEARCH_SAMPLE_SET sample = (SEARCH_SAMPLE_SET)Routine.makeObject(sample_file);
               stats = new SEARCH_STATS(sample) ;
               html_file = new File(tempdir, qname + ".html");
               new GenStatsHtml(stats, false, html_file, 5);
               break ;
               
            case 4:
                 for (i=0; i<query.length; ++i) {
                  testUrl = Routine.get_eBaySite_SearchURL(query [i], 100) ;
                  System.out.println("$$$$ ~~~~~~>" + testUrl);
                  search_sample = new SEARCH_SAMPLE_SET(testUrl);
                  qname = query[i].replaceAll(" ", "_") ;
                  html_file = new File(tempdir, qname + ".html");
                  new EbayWebBotLauncher(null, search_sample,
                           html_file, tempdir, 16, 5,
                           //verbose_level 2 for testing mode
                           /*verbose_level*/ 2);

                        // wait until the launcher thread is done
                        while (true) if(Threading.allTreadsDone("EbayWebBotLauncher")) break ;
                  }
                  break ;
                  
            case 5:
                  for (i=0; i<query.length; ++i) {
                        qname = query[i].replaceAll(" ", "_") ;
                        sample_file = new File(tempdir,qname + "_sample.bin");
                        // Mode 5 expects a saved sample file for every query in the list.
                        sample = (SEARCH_SAMPLE_SET)Routine.makeObject(sample_file);
                        stats = new SEARCH_STATS(sample) ;
                        html_file = new File(tempdir, qname + ".html");
                        new GenStatsHtml(stats, false, html_file,5);
                  }
                  break ;
        }

    }
}

/*
 * Runs an eBay search on its own thread: it starts a crawl bot, waits until the bot's named
 * threads finish, then starts an acquisition bot on the same sample and waits again. After that it
 * fills each item's category and groups the items by category. The one SEARCH_SAMPLE_SET is shared
 * by every step and changed in place. It then hands the sample to a BidMaxCalc parent or, when
 * there is no parent, serializes the sample and a SEARCH_STATS built from it. Progress goes to
 * stdout at verbose levels 1 and 2, and to the parent's run-time message at level 3.
 */
package bayes.search;

import bayes.config.Env;
import bayes.main.BidMaxCalc;

import java.io.File;
import java.util.LinkedList;

import search.EbayAcquireBot;
import search.EbayWebBot;
import search.SEARCH_ITEM_ELT;
import search.SEARCH_SAMPLE_SET;
import search.SEARCH_STATS;
import search.struct.EBAY_ITEM;
import search.util.Routine;
import search.util.Threading;
import search.util.TimeMeasure;

public class EbayWebBotLauncher extends Thread {

	SEARCH_SAMPLE_SET sample = null;
	/**
	 * These temp paths are the save targets only when no html_file is given; the directory is
	 * created on demand in run.
	 */
	File temp_dir = new File("./temp/stats");
    File temp_stats_file = new File(temp_dir, "temp_stats.bin");
    File temp_sample_file = new File(temp_dir, "temp_sample.bin");
    /**
     * The defaults here are always overwritten by the constructor.
     */
    int htpage_cat_dist_cut = 0;
    int max_page_links = 12;
    File html_file = null;
    /**
     * Checked with instanceof before every use, so any object or null is accepted; only a
     * BidMaxCalc receives messages and the result.
     */
    Object parent = null;
    int verbose_level = 0;

	public EbayWebBotLauncher(Object parent, SEARCH_SAMPLE_SET sample, File html_file, 
		                      int max_page_links, int htpage_cat_dist_cut, int verbose_level) {

    	this.parent = parent;
		this.sample = sample;
		this.html_file = html_file;
		this.max_page_links = max_page_links;
	    this.htpage_cat_dist_cut = htpage_cat_dist_cut;
		// The constructor starts the thread itself, so every field is assigned before start and
		// run sees the final values.
		setName("EbayWebBotLauncher");
		this.verbose_level = verbose_level;
		this.start();
	}

	//****************************************************************************************
	public void dump_sample(SEARCH_SAMPLE_SET search_sample) {

	    // Numbers each element from 1 and prints one block of fields per element.
	    int n = 0;
	    System.out.println("# PRICE ELT: " + search_sample.item_vector.item_elt_vector.size());
	    for(SEARCH_ITEM_ELT elt : sample.item_vector.item_elt_vector.values()) {
	        n++;
	        System.out.print(n + ". ~~~~~~~~~~~~~~~~~~~~~~~~\n");
	        System.out.print("itemNo=" + elt.itemNo + "\n");
	        System.out.print("catNo=" + elt.catNo + "\n");
	        System.out.print("desc=" + elt.item_desc + "\n");
	        System.out.print("url=" + elt.url + "\n");
		    System.out.print("nbid=" + elt.nbid + "\n");
	        System.out.print("bid=" + elt.bid + "\n");
	        System.out.print("bin=" + elt.bin + "\n");
	        System.out.print("freeship=" + elt.freeship + "\n");
   	        System.out.print("ship=" + elt.ship + "\n");
   	        System.out.print("timer=" + elt.timer + "\n");
	    }
	}

	//***********************************************************************************************
	public int assign_catNo(SEARCH_SAMPLE_SET  search_sample) {

		// Returns -1 when there is no eBay item set to look items up in; otherwise it returns how
		// many elements matched.
		if(sample.item_vector.ebay_item_set == null) return -1;
		
		String item_no;
		int n = 0;
		EBAY_ITEM ebay_item;
		for(SEARCH_ITEM_ELT elt : sample.item_vector.item_elt_vector.values()) {

			item_no = elt.itemNo;
			// An itemNo that is missing from the series leaves that element's catNo unchanged and
			// is not counted.
			ebay_item = sample.item_vector.ebay_item_set.item_vector.series.get(item_no);
			if(ebay_item != null) {

				elt.catNo = ebay_item.primaryCategoryID;
				// Only the first category name seen for a catNo is kept.
				if(!sample.item_vector.cat_desc_list.containsKey(elt.catNo)) {
					sample.item_vector.cat_desc_list.put(elt.catNo, ebay_item.primaryCategoryName);
				}
				n++;
			}			
		}
		return n;
	}
	
	//***********************************************************************************************
	public int mapByCategory(SEARCH_SAMPLE_SET  search_sample) {

	    for(SEARCH_ITEM_ELT elt : sample.item_vector.item_elt_vector.values()) {

	    	String cat_no = elt.catNo;
	    	// Elements with no category are left out of the grouping.
	    	if(cat_no == null) continue;
	    	
	    	if(sample.item_vector.ebay_category_list.containsKey(cat_no)) {
	    		LinkedList<SEARCH_ITEM_ELT> list = sample.item_vector.ebay_category_list.get(cat_no);
	    		list.add(elt);
	    	}
	    	else {
	    		LinkedList<SEARCH_ITEM_ELT> list = new LinkedList<SEARCH_ITEM_ELT>();
	    		list.add(elt);
	    		sample.item_vector.ebay_category_list.put(cat_no, list);
	    	}    		
	    }
	    // This is the number of distinct categories in the map, counting any that were already in
	    // it.
	    return sample.item_vector.ebay_category_list.size();
	}

	//****************************************************************************	
    @Override
    public void run() {
	    
    	TimeMeasure timing = new TimeMeasure();

   	//LAUNCH THREAD FOR SEARCHING EBAY --------------------
    	String bot_threadName = "EbayWebBot";
	    LinkedList<String> bot_threadNameList = new LinkedList<String>();
        if(verbose_level == 3 && parent instanceof BidMaxCalc) {
    		((BidMaxCalc)parent).setRunTimeMsg("[CRAWLING eBay Web]  ");
    	}
	    // The bot gets the name list, which the wait loop below polls until every named thread is
	    // done.
	    new EbayWebBot(parent, bot_threadName, bot_threadNameList, sample, max_page_links, verbose_level);
 	    for(int i=0; i<bot_threadNameList.size(); i++) {
	        if(verbose_level == 1 || verbose_level == 2) 
	        	System.out.println(bot_threadNameList.get(i));
        }
	    long pseudo_time = 0;
	    // Busy-waits without sleeping; pseudo_time only counts loop passes, so the level-3 message
	    // is refreshed every 20000 passes (20000, 40000, and so on), not on a timer.
	    while(!Threading.allThreadsDone(bot_threadNameList)) {
	    	pseudo_time++;
	    	if(verbose_level == 3 && parent instanceof BidMaxCalc && pseudo_time%20000 == 0) {
	    		((BidMaxCalc)parent).setRunTimeMsg();
	    	}
	    }

	    String acq_threadName = "acq_";
	    LinkedList<String> acq_threadNameList = new LinkedList<String>();
        if(verbose_level == 3 && parent instanceof BidMaxCalc) {
    		((BidMaxCalc)parent).setRunTimeMsg("[ACQUIRING eBay Data]  ");
    	}
	    // Acquisition starts only after the crawl threads are all done, and it works on the same
	    // sample.
	    new EbayAcquireBot(parent, acq_threadName, acq_threadNameList, sample, verbose_level);
	    pseudo_time = 0;
	    while(!Threading.allThreadsDone(acq_threadNameList)) {
	    	pseudo_time++;
	    	if(verbose_level == 3 && parent instanceof BidMaxCalc && pseudo_time%20000 == 0) {
	    		((BidMaxCalc)parent).setRunTimeMsg();
	    	}
	    }
	    
	    // Category assignment and mapping run at every verbose_level; the branches only report them.
	    int nassigned = assign_catNo(sample);
	    int ncategory = mapByCategory(sample);
	    if(verbose_level == 1 || verbose_level==2) {
    		System.out.println("[# CATEGORY ID ASSIGNED ITEM] " + nassigned);
    		System.out.println("[# CATEGORY] " + ncategory);
			timing.report("EbayWebBotLauncher");
		}
	    else if(verbose_level == 3 && parent instanceof BidMaxCalc) {
    		((BidMaxCalc)parent).setRunTimeMsg("[SAMPLE SIZE]  " + nassigned);
    		((BidMaxCalc)parent).setRunTimeMsg("[# CATEGORY]  " + ncategory);
    		((BidMaxCalc)parent).setRunTimeMsg("[SEARCH TIME]  " + timing.hr_report());
	    }
	    
	    String ht_fname = null;
	    File sample_file = temp_sample_file;
	    File stats_file = temp_stats_file;
	    
	    if(html_file != null) {
	    	
	    	ht_fname = html_file.getName();
	    	// Strips the last extension only, so "a.b.html" gives "a.b" and a name with no dot is
	    	// kept whole; "a.b" then yields a.b_sample.bin and a.b_stats.bin in the search stats
	    	// directory.
	    	int ix = ht_fname.lastIndexOf(".");
	    	if(ix >= 0) ht_fname = ht_fname.substring(0, ix);
            sample_file = new File(Env.fs.searchStatsDir, ht_fname + "_sample.bin");
            stats_file = new File(Env.fs.searchStatsDir, ht_fname + "_stats.bin");
	    }
	    else {
	    	// Only the temp directory is created here; the search stats directory is used as it
	    	// is.
	    	if(!temp_dir.exists()) {
	    		temp_dir.mkdirs();
	    	}
	    }

	    // A parent that is not a BidMaxCalc gets nothing and nothing is written to disk; the
	    // sample and stats files are written only when parent is null.
	    if(parent != null) {

	    	if(parent instanceof BidMaxCalc) {
	        	((BidMaxCalc)parent).signalEnd(sample);	
	    	}
        }
	    else {
    		Routine.keepObject(sample_file, sample);
            SEARCH_STATS stats = new SEARCH_STATS(sample);
            Routine.keepObject(stats_file, stats);	    	
	    }	    
	}
}

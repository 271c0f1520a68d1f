/*
 * Thread that scrapes search result pages into a shared sample, one page at a time. It first
 * builds an EbayWebpageScraper for page 1 with a fresh name list and busy-waits until Threading
 * reports that list done. It then calls htmlPageScaper_2 to collect the page's links and
 * nextPageScraper to collect links to further pages. For each further link it sets
 * sample.nextPageUrl, builds a new scraper with the next page number, waits the same way and calls
 * htmlPageScaper_2. Only the first page's scraper looks for more pages. main runs one bot on a
 * fixed search and prints how many item elements were gathered.
 */
package search;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import search.util.Threading;

public class EbayWebBot extends Thread {

    String threadName = null;
    LinkedList threadNameList = null;
    SEARCH_SAMPLE_SET sample = null;
    int max_page_links = 0;
    Object parent = null;
    int verbose_level = 0;

    public EbayWebBot(
            Object parent,
            String threadName,
            LinkedList<String> threadNameList,
            SEARCH_SAMPLE_SET sample,
            int max_page_links,
            int verbose_level) {
        this.threadName = threadName;
        this.parent = parent;
        this.verbose_level = verbose_level;
        // Verbose levels 1 and 2 both print progress; any other value stays silent.
        if (verbose_level == 1 || verbose_level ==2)
            System.out.println("[THREAD] " + threadName);
        setName(threadName);
        // The name is registered before start(), so a caller waiting on threadNameList already
        // sees it.
        threadNameList.add(threadName);
        this.threadNameList = threadNameList;
        this.sample = sample;
        this.max_page_links = max_page_links;
        start();
    }

    public void run() {

        // pageNum starts at 1 and is incremented before each further page, so nextPageList entry k
        // is scraped as page k+2; for example, k=0 is page 2.
        int pageNum = 1;

        LinkedList<String> threadNameList1 = new LinkedList<String>();
        EbayWebpageScraper eBayHtScraper1 = new EbayWebpageScraper(parent,
                threadName + "_scraper", threadNameList1, pageNum, max_page_links,
                sample, verbose_level);
        for (int i = 0; i < threadNameList1.size(); ++i) {
            if (this.verbose_level == 1 || verbose_level == 2)
               System.out.println(" ++ Thread: " + threadNameList1.get(i));
        }

        // Wait until thread done
        while (true) {
            // Spins without sleeping; the scraper's results are read only after its threads are
            // done.
            if (Threading.allThreadsDone(threadNameList1)) {
                break;
            }

        }

        // Grab the links of the current page
        eBayHtScraper1.htmlPageScaper_2();
        // Grab links to other pages
        eBayHtScraper1.nextPageScraper();

        // Scrape each of the following pages

        for (int k = 0; k < eBayHtScraper1.nextPageList.size(); ++k) {
            // The loop covers only the links found on the first page, and max_page_links is passed
            // on to each scraper unchanged.
            ++pageNum;

            try {
                // A malformed link is logged and skipped, but pageNum has already been
                // incremented, so a gap stays in the page numbering.
                sample.nextPageUrl = new URL(eBayHtScraper1.nextPageList.get(k));
                LinkedList<String> threadNameNextPageList = new LinkedList<String>();

                EbayWebpageScraper eBayHtNextPageScraper = new EbayWebpageScraper(parent,
                        threadName + "_scraper", threadNameNextPageList, pageNum,
                        max_page_links, sample, verbose_level);

                // Wait until thread done
                while (true) {
                    if (Threading.allThreadsDone(threadNameNextPageList)) {
                        break;
                    }

                }

                // Grab the links of the current page
                eBayHtNextPageScraper.htmlPageScaper_2();

            } catch (MalformedURLException ex) {
                Logger.getLogger(EbayWebBot.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws MalformedURLException {

        URL testURL = new URL(
                "http://shop.ebay.com/items/?_nkw=calculator&_sacat=0&_trksid=p3286.m270.l1313&_dmpt=Calculators&_odkw=hp+calculator+33c&_osacat=0");

        SEARCH_SAMPLE_SET sample = new SEARCH_SAMPLE_SET(testURL);
        String threadName = "EbayWebBot";
        LinkedList<String> threadNameList = new LinkedList<String>();
        // The constructor starts the thread itself.
        new EbayWebBot(null, threadName, threadNameList, sample, 10, /*verbose_level*/ 2) ;

        for (int i=0; i<threadNameList.size(); ++i)
           System.out.println(threadNameList.get(i)) ;

        // main waits for the bot's own name; because the bot waits for its scrapers before run
        // returns, the printed size covers the pages it scraped.
        while (true) {
            if (Threading.allThreadsDone(threadNameList)) {
                break;
            }

        } // wait until threads are done
        System.out.println("# PRICE ELT: " + sample.item_vector.item_elt_vector.size());

    }
}

/*
 * Runs whole EbayWebBotLauncher crawls and single EbayWebpageScraper passes against a WebStandIn
 * server, then checks the results against figures recomputed from that server's Catalogue. The
 * crawl tests read the serialized sample and stats files and the HTML report the launcher leaves
 * in a per-test temporary folder. The scraper tests hand it fixed pages to parse. The server is
 * shared by all tests: it is started once before the class and stopped after it. Each test's
 * timeout bounds its busy-wait on the crawl thread.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import search.util.Routine;
import search.util.Threading;
import standin.Catalogue;
import standin.WebStandIn;

/**
 * The crawl-to-report job and the scraper it rests on, through the web stand-in.
 */
public class EbayWebBotLauncherTest {

    static WebStandIn standIn;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startStandIn() throws IOException {
        // Port 0 is passed in and the real port is read back with getPort, so the proxy settings
        // below must come after construction.
        standIn = new WebStandIn(0, null);
        // http.proxyHost and http.proxyPort are the standard java.net properties for plain http
        // connections. Setting them sends every request for the ebay.com URLs the code builds to
        // the local server instead.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(standIn.getPort()));
    }

    @AfterClass
    public static void stopStandIn() {
        // The proxy properties stay set after this; only the server is stopped.
        standIn.stop();
    }

    @Test(timeout = 60000)
    public void crawlOfAQueryWritesSampleStatsAndReportOfTheMatchingItems() throws Exception {
        File dir = tmp.getRoot();
        File html = new File(dir, "Omega_Watch.html");
        // The 10 is the page size, which shows up as _ipg=10 in the page links checked at the end
        // of this class.
        SEARCH_SAMPLE_SET sample = new SEARCH_SAMPLE_SET(Routine.get_eBaySite_SearchURL("Omega Watch", 10));
        new EbayWebBotLauncher(null, sample, html, dir, 16, 5, 1);
        // The launcher's own constructor does not block here. The result files are read only once
        // no live thread is named EbayWebBotLauncher, which is checked every 20 ms.
        while (!Threading.allTreadsDone("EbayWebBotLauncher")) {
            Thread.sleep(20);
        }

        List<Catalogue.Item> rows = standIn.catalogue.match("Omega Watch");
        // Matching more than 10 items means the crawl had to follow at least one further page to
        // collect them all.
        assertTrue("the query must page at 10 items a page", rows.size() > 10);
        TreeSet<String> ids = new TreeSet<String>();
        // The TreeMap keeps categories in key order, and each list keeps the catalogue's row
        // order.
        Map<String, List<Catalogue.Item>> byCategory = new TreeMap<String, List<Catalogue.Item>>();
        for (Catalogue.Item row : rows) {
            ids.add(row.itemID);
            if (!byCategory.containsKey(row.categoryID)) {
                byCategory.put(row.categoryID, new ArrayList<Catalogue.Item>());
            }
            byCategory.get(row.categoryID).add(row);
        }
        List<Catalogue.Item> top = null;
        for (List<Catalogue.Item> category : byCategory.values()) {
            // The strict comparison keeps the first of equally sized categories, which is the
            // smallest categoryID in TreeMap order.
            if (top == null || category.size() > top.size()) {
                top = category;
            }
        }

        SEARCH_SAMPLE_SET saved = (SEARCH_SAMPLE_SET) Routine.makeObject(new File(dir, "Omega_Watch_sample.bin"));
        // Set.equals compares contents only, so the TreeSet matches whatever set type keySet
        // returns.
        assertEquals(ids, saved.item_vector.item_elt_vector.keySet());
        assertEquals(byCategory.keySet(), saved.item_vector.ebay_category_list.keySet());

        SEARCH_STATS stats = (SEARCH_STATS) Routine.makeObject(new File(dir, "Omega_Watch_stats.bin"));
        String topId = top.get(0).categoryID;
        // The first regression data point must come from the largest category. The regression fits
        // only that category.
        assertEquals(topId, stats.lin_reg.data_list.get(0).catNo);
        CAT_STATS figures = stats.stats_by_cat.get(topId);
        double[] bids = new double[top.size()];
        double sum = 0;
        int zeroBids = 0;
        for (int i = 0; i < bids.length; i++) {
            bids[i] = top.get(i).currentBid;
            sum += bids[i];
            // Zero-bid rows still add their currentBid to the sum and to the sorted bids.
            zeroBids += top.get(i).bidCount == 0 ? 1 : 0;
        }
        Arrays.sort(bids);
        assertEquals(top.get(0).categoryName, figures.cat_desc);
        assertEquals(top.size(), figures.bid_stats.size);
        assertEquals(bids[0], figures.bid_stats.min, 1e-9);
        assertEquals(bids[bids.length - 1], figures.bid_stats.max, 1e-9);
        assertEquals(sum / bids.length, figures.bid_stats.mean, 1e-9);
        // bids[length / 2] is the upper median. With 4 bids it is index 2, the larger of the two
        // middle values.
        assertEquals(bids[bids.length / 2], figures.bid_stats.med, 1e-9);
        assertEquals(zeroBids, figures.zero_bid_count);

        String page = new String(Files.readAllBytes(html.toPath()), "UTF-8");
        // The pattern renders 1234.5 as "$1,234.50". The report is expected to print min, max,
        // mean and median in that form.
        DecimalFormat dollars = new DecimalFormat("$#,###,##0.00");
        assertTrue(page.contains(top.get(0).categoryName));
        assertTrue(page.contains("<td class='tar'>" + top.size() + "</td>"));
        assertTrue(page.contains(dollars.format(bids[0])));
        assertTrue(page.contains(dollars.format(bids[bids.length - 1])));
        assertTrue(page.contains(dollars.format(sum / bids.length)));
        assertTrue(page.contains(dollars.format(bids[bids.length / 2])));
    }

    @Test(timeout = 60000)
    public void quietCrawlStillGroupsTheItemsByCategory() throws Exception {
        File dir = tmp.getRoot();
        // This crawl asks for 50 items a page and passes 0 as the last launcher argument. Only the
        // category grouping is checked here.
        SEARCH_SAMPLE_SET sample = new SEARCH_SAMPLE_SET(Routine.get_eBaySite_SearchURL("Vaio Laptop", 50));
        new EbayWebBotLauncher(null, sample, new File(dir, "Vaio_Laptop.html"), dir, 16, 5, 0);
        while (!Threading.allTreadsDone("EbayWebBotLauncher")) {
            Thread.sleep(20);
        }
        TreeSet<String> categories = new TreeSet<String>();
        for (Catalogue.Item row : standIn.catalogue.match("Vaio Laptop")) {
            categories.add(row.categoryID);
        }
        SEARCH_SAMPLE_SET saved = (SEARCH_SAMPLE_SET) Routine.makeObject(new File(dir, "Vaio_Laptop_sample.bin"));
        assertEquals(categories, saved.item_vector.ebay_category_list.keySet());
        SEARCH_STATS stats = (SEARCH_STATS) Routine.makeObject(new File(dir, "Vaio_Laptop_stats.bin"));
        assertEquals(categories, stats.stats_by_cat.keySet());
    }

    /** A scraper that has fetched a first page and is then given this page to read. */
    static EbayWebpageScraper scraperOf(String page) throws Exception {
        SEARCH_SAMPLE_SET sample = new SEARCH_SAMPLE_SET(Routine.get_eBaySite_SearchURL("Omega Watch", 10));
        EbayWebpageScraper scraper = new EbayWebpageScraper(null, "page_test", new java.util.LinkedList<String>(), 1, 12, sample, 0);
        // join returns once the scraper's thread has ended. htpage is replaced only after that, so
        // the parse calls in the tests read the given page.
        scraper.join();
        scraper.htpage = page;
        return scraper;
    }

    @Test(timeout = 20000)
    public void linkScanTakesABuyItNowLabelForABuyItNowListingAndEndsAtACutLastItem() throws Exception {
        // The listings are in the link form, where the item number follows QQitemZ in the href.
        // The third row has a different href form and no bid or price cells. Only 101 and 102 may
        // come out.
        EbayWebpageScraper scraper = scraperOf("<table>"
                + "<tr><td><a href=\"http://cgi.ebay.com/Watch-A_W0QQitemZ101QQcmdZViewItem\">Watch A</a></td>"
                + "<td class=\"bids\"><div>Buy It Now</div></td><td class=\"prices g-b\">$25.00</td></tr>"
                + "<tr><td><a href=\"http://cgi.ebay.com/Watch-B_W0QQitemZ102QQcmdZViewItem\">Watch B</a></td>"
                + "<td class=\"bids\"><div>3 bids</div></td><td class=\"prices g-b\">$40.00</td></tr>"
                + "<tr><td><a href=\"http://cgi.ebay.com/ws/eBayISAPI.dll?ViewItem&amp;item=103\">Watch C</a></td></tr>"
                + "</table>");
        scraper.htmlPageScaper_2();
        assertBuyItNowThenAuction(scraper.sample, "101", 25.0, "102", 3, 40.0);
    }

    @Test(timeout = 20000)
    public void anchorScanTakesABuyItNowLabelForABuyItNowListingAndEndsAtACutLastItem() throws Exception {
        // The listings are in the anchor form, where the number follows "item" in the name
        // attribute. The last anchor is never closed and its row has no cells, so only 201 and 202
        // may be taken.
        EbayWebpageScraper scraper = scraperOf("<table>"
                + "<tr><a name=\"item201\"></a><td class=\"details ttl\"><a href=\"http://cgi.ebay.com/d\">Watch D</a></td>"
                + "<td class=\"bids\">Buy It Now</td><td class=\"prices g-b\">$30.00</td></tr>"
                + "<tr><a name=\"item202\"></a><td class=\"details ttl\"><a href=\"http://cgi.ebay.com/e\">Watch E</a></td>"
                + "<td class=\"bids\">2 bids</td><td class=\"prices g-b\">$50.00</td></tr>"
                + "<tr><a name=\"item203\"><td>Watch F</td></tr>"
                + "</table>");
        scraper.htmlPageScaper_1();
        assertBuyItNowThenAuction(scraper.sample, "201", 30.0, "202", 2, 50.0);
    }

    static void assertBuyItNowThenAuction(SEARCH_SAMPLE_SET sample, String binItem, double bin,
            String auctionItem, int bids, double bid) {
        // The key set must be exactly the two items, so the cut row must add no entry.
        assertEquals(new TreeSet<String>(Arrays.asList(binItem, auctionItem)), sample.item_vector.item_elt_vector.keySet());
        SEARCH_ITEM_ELT listing = sample.item_vector.item_elt_vector.get(binItem);
        // A "Buy It Now" label in the bids cell gives nbid -1, NaN as the bid, and the price as
        // bin. The deltas of 0 require exact values.
        assertEquals(-1, listing.nbid);
        assertEquals(bin, listing.bin, 0);
        assertTrue(Double.isNaN(listing.bid));
        SEARCH_ITEM_ELT auction = sample.item_vector.item_elt_vector.get(auctionItem);
        assertEquals(bids, auction.nbid);
        assertEquals(bid, auction.bid, 0);
    }

    @Test(timeout = 60000)
    public void scraperReadsEachCellOfTheFirstPageAndLinksTheOtherPages() throws Exception {
        SEARCH_SAMPLE_SET sample = new SEARCH_SAMPLE_SET(Routine.get_eBaySite_SearchURL("Omega Watch", 10));
        EbayWebpageScraper scraper = new EbayWebpageScraper(null, "scraper_test", new java.util.LinkedList<String>(), 1, 12, sample, 0);
        scraper.join();
        // The real first page fetched by the thread is parsed, then nextPageScraper collects the
        // links to the other pages.
        scraper.htmlPageScaper_2();
        scraper.nextPageScraper();

        // At 10 items a page, the first page holds the first ten catalogue matches.
        List<Catalogue.Item> rows = standIn.catalogue.match("Omega Watch").subList(0, 10);
        assertEquals(10, sample.item_vector.item_elt_vector.size());
        boolean withBin = false, withoutBin = false, oneBid = false, free = false, notFree = false;
        for (Catalogue.Item row : rows) {
            SEARCH_ITEM_ELT elt = sample.item_vector.item_elt_vector.get(row.itemID);
            // Titles come back with every space turned into a hyphen.
            assertEquals(row.title.replace(' ', '-'), elt.item_desc);
            assertEquals(row.bidCount, elt.nbid);
            assertEquals(row.currentBid, elt.bid, 1e-9);
            assertEquals(row.bin, elt.bin, 1e-9);
            // The itemID is the assertion message, so a freeship failure names the listing.
            assertEquals(row.itemID, row.freeShipping, elt.freeship);
            assertEquals(row.minutesLeft, elt.timer);
            withBin |= !Double.isNaN(row.bin);
            withoutBin |= Double.isNaN(row.bin);
            oneBid |= row.bidCount == 1;
            free |= row.freeShipping;
            notFree |= !row.freeShipping;
        }
        // The first page must hold both kinds of each case. That is a listing with and one without
        // a buy-it-now price, a one-bid listing, and free and paid shipping. Each parse branch is
        // then exercised.
        assertTrue(withBin && withoutBin && oneBid && free && notFree);

        String base = "http://search.ebay.com/search/?satitle=Omega+Watch&_ipg=10&_pgn=";
        // Only pages 2 to 4 of the same query are listed, in page order. The page just read is not
        // among them.
        assertEquals(Arrays.asList(base + 2, base + 3, base + 4), scraper.nextPageList);
    }
}

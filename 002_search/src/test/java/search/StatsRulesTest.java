/*
 * Builds small samples by hand and checks the figures SEARCH_STATS derives, the LINEAR_REG_MODEL
 * fit, the GenHistogram bins and the HTML of GenStatsHtml. The helper sample numbers items in the
 * order given and both adds them with addElt and files them under their catNo. item, repeat and
 * join only compose the argument arrays. Each test feeds sample a list and reads the derived
 * figures back with worked numbers.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the reports rest on: SEARCH_STATS, LINEAR_REG_MODEL, GenHistogram and GenStatsHtml.
 */
public class StatsRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A sample of items {catNo, nbid, bid, bin}, categorised as the launcher does. */
    static SEARCH_SAMPLE_SET sample(Object[]... items) throws Exception {
        // satitle=rule+test makes the query text "rule test", which the histogram page later
        // prints after the category description.
        SEARCH_SAMPLE_SET sample = new SEARCH_SAMPLE_SET(new URL("http://search.ebay.com/search/?satitle=rule+test&_ipg=50"));
        sample.item_vector = new SEARCH_ITEM_VECTOR(sample.searchUrl, sample.searchQuery);
        int n = 0;
        for (Object[] item : items) {
            SEARCH_ITEM_ELT elt = new SEARCH_ITEM_ELT();
            // Keys are zero-padded indexes, so the 21st item given is "0020".
            elt.itemNo = String.format("%04d", n++);
            elt.catNo = (String) item[0];
            // The casts rely on item() having boxed an int and doubles. An array built with other
            // number types would fail here.
            elt.nbid = (Integer) item[1];
            elt.bid = (Double) item[2];
            elt.bin = (Double) item[3];
            sample.item_vector.addElt(elt);
            // The first item of a category creates its list and its description "Category
            // <catNo>"; later ones only append.
            if (!sample.item_vector.ebay_category_list.containsKey(elt.catNo)) {
                sample.item_vector.ebay_category_list.put(elt.catNo, new LinkedList<SEARCH_ITEM_ELT>());
                sample.item_vector.cat_desc_list.put(elt.catNo, "Category " + elt.catNo);
            }
            sample.item_vector.ebay_category_list.get(elt.catNo).add(elt);
        }
        return sample;
    }

    static Object[] item(String catNo, int nbid, double bid, double bin) {
        return new Object[] {catNo, nbid, bid, bin};
    }

    static Object[][] repeat(int times, Object[] item) {
        Object[][] items = new Object[times][];
        for (int i = 0; i < times; i++) {
            // Every slot holds the same array object. This works only because sample reads the
            // arrays and never changes them.
            items[i] = item;
        }
        return items;
    }

    static Object[][] join(Object[][]... parts) {
        LinkedList<Object[]> all = new LinkedList<Object[]>();
        for (Object[][] part : parts) {
            for (Object[] item : part) {
                all.add(item);
            }
        }
        return all.toArray(new Object[0][]);
    }

    @Test
    public void searchStatsSkipNaNPricesFlagOutliersAndTakeTheUpperMedian() throws Exception {
        // Category 1 has 22 items with 21 numeric bids: twenty of 10 and one of 1000. The mean is
        // 1200/21 and the median 10. zero_bid_count is 4, the three nbid-0 items plus the NaN one.
        // bid_count_two_or_more is 5+10+1 = 16. Bin prices are ten of 15 plus 1000, 11 in all. The
        // 1000 item is "0020" after 3+2+5+10 items. Category 2's bids 1,2,3,4 give the upper
        // median 3, and its bins are all NaN.
        SEARCH_SAMPLE_SET sample = sample(join(
                repeat(3, item("1", 0, 10.0, Double.NaN)),
                repeat(2, item("1", 1, 10.0, Double.NaN)),
                repeat(5, item("1", 2, 10.0, Double.NaN)),
                repeat(10, item("1", 3, 10.0, 15.0)),
                new Object[][] {item("1", 5, 1000.0, 1000.0), item("1", 0, Double.NaN, Double.NaN),
                    item("2", 1, 4.0, Double.NaN), item("2", 1, 1.0, Double.NaN),
                    item("2", 1, 3.0, Double.NaN), item("2", 1, 2.0, Double.NaN)}));
        SEARCH_STATS stats = new SEARCH_STATS(sample);

        CAT_STATS one = stats.stats_by_cat.get("1");
        assertEquals(21, one.bid_stats.size);
        assertEquals(22, one.sample_size);
        assertEquals(10.0, one.bid_stats.min, 0);
        assertEquals(1000.0, one.bid_stats.max, 0);
        assertEquals(1200.0 / 21, one.bid_stats.mean, 1e-9);
        assertEquals(10.0, one.bid_stats.med, 0);
        assertEquals(1, one.bid_stats.nexception);
        assertEquals(11, one.bin_stats.size);
        assertEquals(1, one.bin_stats.nexception);
        assertEquals(4, one.zero_bid_count);
        assertEquals(16, one.bid_count_two_or_more);
        SEARCH_ITEM_ELT outlier = sample.item_vector.item_elt_vector.get("0020");
        assertEquals("a buy-it-now flag overwrites a bid flag", 2, outlier.xcept);
        assertEquals(0, sample.item_vector.item_elt_vector.get("0000").xcept);

        CAT_STATS two = stats.stats_by_cat.get("2");
        assertEquals(3.0, two.bid_stats.med, 0);
        assertEquals(0, two.bid_stats.nexception);
        assertTrue(Double.isNaN(two.bin_stats.mean));
        assertEquals(26, stats.sum_sample_sz);

        LinkedList<SEARCH_ITEM_ELT> listOfTwo = sample.item_vector.ebay_category_list.get("2");
        sample.item_vector = new SEARCH_ITEM_VECTOR(sample.searchUrl.toString(), sample.searchQuery);
        sample.item_vector.ebay_category_list.put("2", listOfTwo);
        // Only category 2's list is put back, and it still yields 4 bids from a vector built from
        // the URL string.
        assertEquals("a vector built from a URL string holds category names too", 4,
                new SEARCH_STATS(sample).stats_by_cat.get("2").bid_stats.size);
    }

    @Test
    public void linearRegressionFitsTheTopCategoryOnly() throws Exception {
        // Category 7's bids are exactly twice nbid, at (1,2) (2,4) (3,6) (4,8). That gives slope
        // 2, intercept 0, correlation 1 and zero error over 4 points. Category 8's two items are
        // left out.
        SEARCH_STATS stats = new SEARCH_STATS(sample(
                item("7", 1, 2.0, Double.NaN), item("7", 2, 4.0, Double.NaN),
                item("7", 3, 6.0, Double.NaN), item("7", 4, 8.0, Double.NaN),
                item("8", 1, 100.0, Double.NaN), item("8", 2, 50.0, Double.NaN)));
        LINEAR_REG_MODEL model = stats.lin_reg;
        assertEquals(4, model.dim);
        assertEquals(2.0, model.b1, 1e-9);
        assertEquals(0.0, model.b0, 1e-9);
        assertEquals(1.0, model.corr, 1e-9);
        assertEquals(0.0, model.sse, 1e-9);

        // With no items there is no data list, and the slope is NaN rather than an exception.
        LINEAR_REG_MODEL empty = new SEARCH_STATS(sample()).lin_reg;
        assertNull(empty.data_list);
        assertTrue(Double.isNaN(empty.b1));
    }

    @Test
    public void histogramBinsBidsByTicksAroundTheMeanAndNarrowsForSkewedBids() throws Exception {
        SEARCH_STATS stats = new SEARCH_STATS(sample(
                item("1", 1, 10.0, Double.NaN), item("1", 1, 20.0, Double.NaN),
                item("1", 1, 30.0, Double.NaN), item("1", 1, 40.0, Double.NaN),
                item("2", 1, 5.0, Double.NaN)));
        File page = new File(tmp.getRoot(), "histo.html");
        GenHistogram histogram = new GenHistogram(stats, page, false);
        FREQ_GRAPH graph = stats.stats_by_cat.get("1").freq_graph;
        // The bids 10,20,30,40 have mean 25 and population variance (225+25+25+225)/4 = 125. Ticks
        // are a quarter of that deviation apart, with 12 each side of the mean at index 12. The
        // lowest, 25 - 12 * 2.795, would be negative.
        double interval = Math.sqrt(125.0) / 4;
        assertEquals(25, graph.xaxis.length);
        assertEquals(25.0, graph.xaxis[12], 1e-9);
        assertEquals(25.0 + interval, graph.xaxis[13], 1e-9);
        assertEquals("ticks below zero are clamped", 0.0, graph.xaxis[0], 0);
        int[] expected = new int[25];
        expected[7] = 1;   // 10 counts under the first tick above it, 25 - 5 * interval
        expected[11] = 1;  // 20 under 25 - interval
        expected[14] = 1;  // 30 under 25 + 2 * interval
        expected[18] = 1;  // 40 under 25 + 6 * interval
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(graph.freq));

        histogram.storeHtPage(histogram.freq_graph);
        String html = new String(Files.readAllBytes(page.toPath()), "UTF-8");
        assertTrue(html.contains("Category 1: rule test"));
        // Category 2 has one bid and hence no graph, so it is left off the page.
        assertFalse(html.contains("Category 2"));

        Object[][] skewed = join(repeat(30, item("3", 0, 0.0, Double.NaN)),
                new Object[][] {item("3", 9, 100.0, Double.NaN), item("3", 0, Double.NaN, Double.NaN)});
        SEARCH_STATS skewedStats = new SEARCH_STATS(sample(skewed));
        new GenHistogram(skewedStats, null, false);
        FREQ_GRAPH fine = skewedStats.stats_by_cat.get("3").freq_graph;
        assertEquals("16 ticks a standard deviation when a tick would pass the mean", 97, fine.xaxis.length);
        int counted = 0;
        for (int f : fine.freq) {
            counted += f;
        }
        assertEquals("neither the NaN bid nor the bid past the last tick counts", 30, counted);

        GenHistogram single = new GenHistogram(new SEARCH_STATS(sample(item("4", 1, 10.0, Double.NaN))), null, false);
        // A lone bid has no spread, so no frequency graph is built.
        assertNull("no spread, no graph", single.freq_graph);
    }

    @Test
    public void reportCountsParetoCategoriesAndCutsSmallOnes() throws Exception {
        SEARCH_STATS stats = new SEARCH_STATS(sample(join(
                repeat(4, item("1", 2, 10.0, Double.NaN)), repeat(3, item("2", 2, 10.0, Double.NaN)),
                repeat(2, item("3", 2, 10.0, Double.NaN)), repeat(1, item("4", 2, 10.0, Double.NaN)))));
        File page = new File(tmp.getRoot(), "report.html");
        new GenStatsHtml(stats, false, page, 3);
        assertEquals("4, 3 of 10 items stay under 80%", 2, stats.pareto_cat_count);
        String html = new String(Files.readAllBytes(page.toPath()), "UTF-8");
        assertTrue(html.contains("<td class='tcatno'>1</td>"));
        assertTrue(html.contains("<td class='tcatno'>2</td>"));
        assertFalse("fewer bids than the cut", html.contains("<td class='tcatno'>3</td>"));
        assertFalse(html.contains("<td class='tcatno'>4</td>"));

        SEARCH_STATS dominant = new SEARCH_STATS(sample(join(
                repeat(9, item("1", 2, 10.0, Double.NaN)), repeat(1, item("2", 2, 10.0, Double.NaN)))));
        new GenStatsHtml(dominant, false, page, 3);
        assertEquals("a first category past 80% still counts", 1, dominant.pareto_cat_count);

        // An empty sample still writes a page, carrying the no-data notice.
        new GenStatsHtml(new SEARCH_STATS(sample()), false, page, 3);
        assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("NO DATA AVAILABLE FOR THIS QUERY"));
    }

    @Test
    public void reportFiltersOutliersWithThePopulationStdevAndListsNoFarItemAsTypical() throws Exception {
        SEARCH_STATS stats = new SEARCH_STATS(sample(
                item("1", 1, 10.0, Double.NaN), item("1", 1, 20.0, Double.NaN),
                item("1", 1, 30.0, Double.NaN), item("1", 1, 40.0, Double.NaN)));
        GenStatsHtml report = new GenStatsHtml(stats, false, new File(tmp.getRoot(), "filter.html"), 3);
        DESCRIPTIVE_STATS filtered = report.genOutliersFilteredStats(stats.stats_by_cat.get("1"));
        assertEquals(4, filtered.size);
        assertEquals(25.0, filtered.mean, 1e-9);
        // sqrt(125) is the population deviation, dividing by 4. Dividing by 3 would give
        // sqrt(500/3). None of the four bids is filtered out.
        assertEquals(Math.sqrt(125.0), filtered.stdev, 1e-9);

        // Mean 20.56: no bid lies in the typical band around it, and 45 lies near twice the mean.
        SEARCH_STATS bimodal = new SEARCH_STATS(sample(join(repeat(4, item("1", 1, 5.0, Double.NaN)),
                repeat(4, item("1", 2, 30.0, Double.NaN)), new Object[][] {item("1", 3, 45.0, Double.NaN)})));
        File page = new File(tmp.getRoot(), "typical.html");
        new GenStatsHtml(bimodal, false, page, 3);
        String html = new String(Files.readAllBytes(page.toPath()), "UTF-8");
        assertTrue(html.contains("Typical Bid Priced Items"));
        // Item 0008 is the ninth item, the single bid of 45.
        assertFalse(html.contains("<td width='10%' class='tcatno'>0008</td>"));
    }
}

/*
 * Drives the main BidMaxCalc window, the licence checks and the update and help menus against the
 * WebStandIn server, working out expected search figures independently from the server's own
 * catalogue. The server starts once per class with a temporary updates folder; each test then gets
 * a fresh Env in its own temporary folder and a visible BidMaxCalc, also set as
 * Env.bidmaxCalcFrame, and every window is disposed afterwards. Tests whose path ends in
 * System.exit install TestEnv.ExitTrap first, remove it in a finally block and assert the exit
 * status.
 */
package bayes.main;

import static bayes.TestEnv.message;
import static bayes.TestEnv.onEdt;
import static bayes.TestEnv.press;
import static bayes.TestEnv.waitForDialog;
import static bayes.TestEnv.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeNotNull;

import bayes.TestEnv;
import bayes.config.Authorize;
import bayes.config.Env;
import bayes.config.MACad;
import bayes.license.USER_LICENSE;
import bayes.search.EbayWebBotLauncher;
import bayes.struct.MEMORY_STRUCT;
import bayes.struct.RESULT_STRUCT;

import common.Utility;

import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JTextPane;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import search.SEARCH_SAMPLE_SET;
import search.util.Routine;
import search.util.Threading;
import standin.Catalogue;
import standin.WebStandIn;

public class BidMaxCalcTest {

    static WebStandIn standIn;
    static File updates;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    BidMaxCalc frame;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // The folder of offered updates, shared by all tests; stopStandIn empties it before
        // deleting it, since File.delete does not remove a non-empty folder.
        updates = Files.createTempDirectory("updates").toFile();
        standIn = TestEnv.startStandIn(updates);
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
        for (File file : updates.listFiles()) {
            file.delete();
        }
        updates.delete();
    }

    @Before
    public void startBehindTheLicence() throws Exception {
        TestEnv.setUpEnv(tmp.getRoot());
        // Built and shown on the event thread and returned through onEdt, so frame and
        // Env.bidmaxCalcFrame hold the same window.
        frame = onEdt(new Callable<BidMaxCalc>() {
            public BidMaxCalc call() {
                BidMaxCalc calc = new BidMaxCalc();
                Env.bidmaxCalcFrame = calc;
                calc.setVisible(true);
                return calc;
            }
        });
    }

    @After
    public void closeWindows() throws Exception {
        TestEnv.disposeWindows();
    }

    @Test(timeout = 120000)
    public void searchAndCalcShowsRemembersAndDrawsTheTopCategory() throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                frame.queryTextField.setText("Omega Watch");
                frame.searchButton.doClick();
                return null;
            }
        });
        // Waits until a result is in Env.memory and the search button is enabled again; the checks
        // below rely on both.
        waitUntil("the search to end", new Callable<Boolean>() {
            public Boolean call() {
                return Env.memory.current_results != null && frame.searchButton.isEnabled();
            }
        });

        // The expected figures come from the catalogue rows WebStandIn holds for the query,
        // grouped by categoryID in a TreeMap so categories are visited in ID order.
        List<Catalogue.Item> rows = standIn.catalogue.match("Omega Watch");
        Map<String, List<Catalogue.Item>> byCategory = new TreeMap<String, List<Catalogue.Item>>();
        for (Catalogue.Item row : rows) {
            if (!byCategory.containsKey(row.categoryID)) {
                byCategory.put(row.categoryID, new ArrayList<Catalogue.Item>());
            }
            byCategory.get(row.categoryID).add(row);
        }
        List<Integer> sizes = new ArrayList<Integer>();
        List<Catalogue.Item> top = null;
        for (List<Catalogue.Item> category : byCategory.values()) {
            sizes.add(category.size());
            // Strict > keeps the first of equally large categories in ID order: sizes A 3, B 5, C
            // 5 make B the top.
            if (top == null || category.size() > top.size()) {
                top = category;
            }
        }
        // Expected major_categories: categories, largest first, are counted while the running
        // share of rows stays below 0.8, and the first is always counted. Sizes 4, 3, 3 of 10 rows
        // give shares 0.4 and 0.7, counted, then 1.0, not, so 2; sizes 6, 3, 1 give 1.
        Collections.sort(sizes, Collections.reverseOrder());
        int major = 0, accumulated = 0;
        for (int size : sizes) {
            accumulated += size;
            if ((double) accumulated / rows.size() < 0.8 || major == 0) {
                major++;
            }
        }
        // Prices come from the top category only; a NaN bin is left out of bins, and zeroBids
        // counts rows whose bidCount is 0.
        List<Double> bids = new ArrayList<Double>();
        List<Double> bins = new ArrayList<Double>();
        int zeroBids = 0;
        for (Catalogue.Item row : top) {
            bids.add(row.currentBid);
            if (!Double.isNaN(row.bin)) {
                bins.add(row.bin);
            }
            zeroBids += row.bidCount == 0 ? 1 : 0;
        }
        Collections.sort(bids);
        Collections.sort(bins);

        RESULT_STRUCT result = Env.memory.current_results;
        // The first result stored in a fresh memory gets handle 1, and its timestamp must be under
        // 120 seconds old.
        assertEquals(Integer.valueOf(1), result.handle);
        assertEquals("Omega Watch", result.query);
        assertTrue(result.handlename.contains(top.get(0).categoryName));
        assertTrue(new Date().getTime() - result.timestamp.getTime() < 120000);
        assertEquals(rows.size(), result.sample_size);
        assertEquals(major, result.major_categories);
        // Expected supply_demand is the top category's size over its rows with bids: 8 rows, 2 of
        // them at zero bids, give 8 / 6, about 1.333.
        assertEquals((double) top.size() / (top.size() - zeroBids), result.supply_demand, 1e-9);
        assertFalse(Double.isNaN(result.corr));
        assertEquals(top.size(), result.nbid);
        assertEquals(bids.get(0), result.lowest_bid, 1e-9);
        assertEquals(bids.get(bids.size() - 1), result.highest_bid, 1e-9);
        assertEquals(sum(bids) / bids.size(), result.avg_bid, 1e-9);
        // The median is the element at size / 2 of the sorted list, so an even count takes the
        // upper middle: bids 10, 20, 30, 40 give 30.
        assertEquals(bids.get(bids.size() / 2), result.median_bid, 1e-9);
        assertTrue(result.nxcept_bid > 0);
        assertEquals(bins.size(), result.nbin);
        assertEquals(bins.get(0), result.lowest_bin, 1e-9);
        assertEquals(bins.get(bins.size() - 1), result.highest_bin, 1e-9);
        assertEquals(sum(bins) / bins.size(), result.avg_bin, 1e-9);
        assertEquals(bins.get(bins.size() / 2), result.median_bin, 1e-9);

        // The histogram is kept in histoDir, byte for byte the same as the temp file, and the
        // memory read back from memory_file shows the result stored under handle 1.
        assertTrue(result.histo_file.getParentFile().equals(Env.fs.histoDir) && result.histo_file.isFile());
        assertArrayEquals(Files.readAllBytes(result.histo_file.toPath()), Files.readAllBytes(Env.fs.histo_temp_file.toPath()));
        MEMORY_STRUCT kept = (MEMORY_STRUCT) Routine.makeObject(Env.fs.memory_file);
        assertEquals(Integer.valueOf(1), kept.last_handle);
        assertEquals(result.avg_bid, kept.calc_results.get(1).avg_bid, 1e-9);

        String pane = onEdt(new Callable<String>() {
            public String call() throws Exception {
                return frame.resultsEditorPane.getDocument().getText(0, frame.resultsEditorPane.getDocument().getLength());
            }
        });
        // Each price must appear in this pattern in the results pane, so 1234.5 shows as
        // $1,234.50.
        DecimalFormat dollars = new DecimalFormat("$#,###,##0.00");
        for (double figure : new double[] {result.lowest_bid, result.highest_bid, result.avg_bid, result.median_bid}) {
            assertTrue(pane.contains(dollars.format(figure)));
        }
        assertTrue(pane.contains(top.get(0).categoryName));
        assertTrue(pane.contains(Env.dateformatter.format(result.timestamp)));
    }

    @Test(timeout = 60000)
    public void quietSearchWithoutTheWindowSavesTheSampleByCategory() throws Exception {
        // Runs a search with null as the launcher's first argument and no window involved, polling
        // until Threading.allTreadsDone reports the EbayWebBotLauncher threads done; the loop has
        // no deadline of its own, so the JUnit timeout bounds it.
        SEARCH_SAMPLE_SET sample = new SEARCH_SAMPLE_SET(Routine.get_eBaySite_SearchURL("Vaio Laptop", 50));
        new EbayWebBotLauncher(null, sample, new File("Vaio_Laptop.html"), 16, 5, 0);
        while (!Threading.allTreadsDone("EbayWebBotLauncher")) {
            Thread.sleep(20);
        }
        TreeSet<String> categories = new TreeSet<String>();
        for (Catalogue.Item row : standIn.catalogue.match("Vaio Laptop")) {
            categories.add(row.categoryID);
        }
        // The saved sample must list exactly the categoryIDs the catalogue holds for the query, no
        // more and no fewer.
        SEARCH_SAMPLE_SET saved = (SEARCH_SAMPLE_SET) Routine.makeObject(new File(Env.fs.searchStatsDir, "Vaio_Laptop_sample.bin"));
        assertEquals(categories, saved.item_vector.ebay_category_list.keySet());
    }

    static double sum(List<Double> values) {
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        return sum;
    }

    @Test(timeout = 60000)
    public void emptyQueryWarnsAndStartsNothing() throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                frame.queryTextField.setText("   ");
                return null;
            }
        });
        press(frame, "Search & Calc");
        JDialog warning = waitForDialog("WARNING!");
        // These checks run while the warning is still showing, so they show that no search thread
        // started and the button is enabled at that moment; after OK there is still no result.
        assertTrue(message(warning).contains("search query"));
        assertTrue(Threading.allTreadsDone("EbayWebBotLauncher"));
        assertTrue(frame.searchButton.isEnabled());
        press(warning, "OK");
        assertNull(Env.memory.current_results);
    }

    @Test(timeout = 60000)
    public void savedLicenceRefusedByTheServerEndsTheProgram() throws Exception {
        // Skipped where MACad finds no MAC address.
        assumeNotNull(MACad.getMacAddress());
        // A licence with a session request and an expiry 20 days ahead is saved to auth_file;
        // Authorize, built on the event thread with the frame, must answer with an ERROR dialog
        // mentioning REFUSED and then exit with 120.
        USER_LICENSE licence = new USER_LICENSE();
        licence.request = "LICENSE_SESSION";
        licence.user_id = "42";
        licence.license_activation_code = "0123456789ABCDEF";
        licence.expiry = Utility.incByDays(new Date(), 20);
        Routine.keepObject(true, Env.fs.auth_file, licence);

        TestEnv.ExitTrap trap = new TestEnv.ExitTrap();
        try {
            onEdt(new Callable<Authorize>() {
                public Authorize call() {
                    return new Authorize(frame);
                }
            });
            JDialog error = waitForDialog("ERROR!");
            assertTrue(message(error).contains("REFUSED"));
            press(error, "OK");
            assertEquals(120, trap.awaitExit());
        } finally {
            trap.remove();
        }
    }

    @Test(timeout = 60000)
    public void sessionSuccessKeepsTheLicenceUntilItExpires() throws Exception {
        // checkServiceDone is handed a pingback as if the server had answered SUCCESS_LICENSE; it
        // must count one session, take user_id from the pingback and write the licence to
        // auth_file.
        USER_LICENSE licence = new USER_LICENSE();
        licence.expiry = Utility.incByDays(new Date(), 10);
        licence.pingback.put("request", "LICENSE_SESSION");
        licence.pingback.put("authentication", "SUCCESS_LICENSE");
        licence.pingback.put("user_id", "77");
        frame.checkServiceDone(licence);
        assertEquals(1, licence.nsession);
        assertEquals("77", licence.user_id);
        USER_LICENSE kept = (USER_LICENSE) Routine.makeObject(Env.fs.auth_file);
        assertEquals(1, kept.nsession);
        assertTrue(kept.lastUpdate != null);

        // With the expiry moved to yesterday, the same call must show the expired error and exit
        // with 120 without counting another session, so nsession stays 1.
        licence.expiry = Utility.incByDays(new Date(), -1);
        TestEnv.ExitTrap trap = new TestEnv.ExitTrap();
        try {
            frame.checkServiceDone(licence);
            JDialog error = waitForDialog("ERROR!");
            assertTrue(message(error).contains("expired"));
            press(error, "OK");
            assertEquals(120, trap.awaitExit());
            assertEquals(1, licence.nsession);
        } finally {
            trap.remove();
        }
    }

    @Test(timeout = 60000)
    public void checkForUpdateDownloadsTheOfferedVersionOrSaysUpToDate() throws Exception {
        // 70000 bytes from a Random seeded with 7, so the offered jar has the same content on
        // every run; the download must match it byte for byte and fill the progress bar to its
        // length.
        byte[] jar = new byte[70000];
        new java.util.Random(7).nextBytes(jar);
        File offered = new File(updates, "RELEASE.2.0.0.7.jar");
        Files.write(offered.toPath(), jar);
        try {
            // The item is pressed inside the first menu's popup, which press can search as a
            // Container even while it is not showing.
            press(frame.getJMenuBar().getMenu(0).getPopupMenu(), "Check for Update");
            JDialog question = waitForDialog("Check for Update");
            assertTrue(message(question).contains("2.0.0"));
            press(question, "Yes");
            JDialog done = waitForDialog("INFO!");
            File downloaded = new File(Env.fs.curDir, "RELEASE.2.0.0.7.jar");
            assertTrue(message(done).contains(downloaded.getPath()));
            assertArrayEquals(jar, Files.readAllBytes(downloaded.toPath()));
            assertEquals(jar.length, frame.progressBar.getMaximum());
            assertEquals(jar.length, frame.progressBar.getValue());
            press(done, "OK");
        } finally {
            // Deleted even on failure, so the second check finds nothing newer to offer.
            offered.delete();
        }
        // The INFO dialog is closed through invokeLater, so this waits until no dialog shows;
        // otherwise the next waitForDialog could find the old INFO dialog.
        waitUntil("the message to close", new Callable<Boolean>() {
            public Boolean call() {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        return false;
                    }
                }
                return true;
            }
        });

        press(frame.getJMenuBar().getMenu(0).getPopupMenu(), "Check for Update");
        JDialog upToDate = waitForDialog("INFO!");
        assertTrue(message(upToDate).contains("is up to date"));
        press(upToDate, "OK");
    }

    @Test(timeout = 60000)
    public void helpShowsTheHelpFileAndAboutTheProgram() throws Exception {
        press(frame.getJMenuBar().getMenu(0).getPopupMenu(), "Help");
        // The title starts with a space and must be matched exactly.
        JDialog help = waitForDialog(" bidmaxCalc Help");
        JTextPane helpText = TestEnv.find(help, JTextPane.class);
        String text = helpText.getDocument().getText(0, helpText.getDocument().getLength());
        assertTrue(text.contains("How does it work?"));
        assertTrue(text.contains("supply/demand ratio"));

        press(frame.getJMenuBar().getMenu(0).getPopupMenu(), "About");
        JDialog about = waitForDialog("About bidmaxCalc");
        JEditorPane aboutText = TestEnv.find(about, JEditorPane.class);
        String shown = aboutText.getDocument().getText(0, aboutText.getDocument().getLength());
        for (String part : Arrays.asList(Env.bidmaxCalcVersion.toString(), Env.os.java_ver, Env.os.name,
                Env.fs.curDir.toString(), Env.fs.cacheDir.toString())) {
            assertTrue(part, shown.contains(part));
        }
        press(about, "OK");
    }

    @Test(timeout = 60000)
    public void startWithoutInternetEndsAndWithoutLicenceOpensRegistration() throws Exception {
        // Skipped when _BMXCALC.__L exists in the working folder.
        assumeFalse("a licence file in the working folder", new File("_BMXCALC.__L").exists());
        onEdt(new Callable<Void>() {
            public Void call() {
                // The frame made before this test is disposed; this test starts the program
                // through main instead.
                frame.dispose();
                return null;
            }
        });
        String port = System.getProperty("http.proxyPort");
        TestEnv.ExitTrap trap = new TestEnv.ExitTrap();
        try {
            // a proxy that hangs up on every request: no site answers
            final ServerSocket dead = new ServerSocket(0);
            // The loop ends when dead is closed and accept throws an IOException; as a daemon the
            // thread cannot keep the JVM alive.
            Thread hangUp = new Thread() {
                public void run() {
                    try {
                        while (true) {
                            dead.accept().close();
                        }
                    } catch (java.io.IOException ex) {
                        // closed
                    }
                }
            };
            hangUp.setDaemon(true);
            hangUp.start();
            System.setProperty("http.proxyPort", String.valueOf(dead.getLocalPort()));
            BidMaxCalc.main(new String[0]);
            JDialog error = waitForDialog("ERROR!");
            assertTrue(message(error).contains("no connection with the Internet"));
            press(error, "OK");
            assertEquals(200, trap.awaitExit());

            System.setProperty("http.proxyPort", port);
            dead.close();
            // Reset so awaitExit waits for the second run's exit instead of returning the 200
            // already recorded.
            trap.status = null;
            // Second start with the working proxy but no licence: Registration opens, and CLOSE
            // must exit with 110.
            BidMaxCalc.main(new String[0]);
            final JDialog registration = waitForDialog("Registration");
            press(registration, "CLOSE");
            assertEquals(110, trap.awaitExit());
            onEdt(new Callable<Void>() {
                public Void call() {
                    registration.dispose();
                    return null;
                }
            });
        } finally {
            System.setProperty("http.proxyPort", port);
            trap.remove();
        }
    }
}

package bayes.main;

import bayes.config.Config;
import bayes.config.Env;
import bayes.license.USER_LICENSE;
import bayes.license.UpdateSoftware;
import bayes.license.Verify;
import bayes.search.EbayWebBotLauncher;
import bayes.struct.RESULT_STRUCT;
import bayes.web_browser.CentralBrowser;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import search.CAT_STATS;
import search.GenHistogram;
import search.GenStatsHtml;
import search.SEARCH_SAMPLE_SET;
import search.SEARCH_STATS;
import search.util.Routine;

/**
 * The main window of bidmaxCalc and its start: a query is searched on eBay and the bid statistics
 * of its top category are shown, remembered and drawn as a histogram page.
 */
public class BidMaxCalc extends javax.swing.JFrame {

    // 50 items a page on 12 pages are QUERY_SET's 600 items; 5 bids is its cut
    public int items_per_page = 50;
    public int max_page_links = 12;
    public int bid_cut = 5;
    public String runTimeMsg = "";

    DecimalFormat dollar_formatter = new DecimalFormat("$#,###,##0.00");
    DecimalFormat percent_fmtr = new DecimalFormat("##0%");
    DecimalFormat ratio_fmtr = new DecimalFormat("##0.00");

    /** Creates new form BidMaxCalc */
    public BidMaxCalc() {
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        queryLabel = new javax.swing.JLabel();
        queryTextField = new javax.swing.JTextField();
        searchButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        resultsEditorPane = new javax.swing.JEditorPane();
        progressBar = new javax.swing.JProgressBar();
        statusLabel = new javax.swing.JLabel();
        menuBar = new javax.swing.JMenuBar();
        helpMenu = new javax.swing.JMenu();
        helpMenuItem = new javax.swing.JMenuItem();
        aboutMenuItem = new javax.swing.JMenuItem();
        updateMenuItem = new javax.swing.JMenuItem();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("bidmaxCalc " + Env.bidmaxCalcVersion);

        queryLabel.setText("Search query");

        queryTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                searchButtonActionPerformed(evt);
            }
        });

        searchButton.setBackground(new java.awt.Color(255, 255, 153));
        searchButton.setText("Search & Calc");
        searchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                searchButtonActionPerformed(evt);
            }
        });

        resultsEditorPane.setContentType("text/html");
        resultsEditorPane.setEditable(false);
        jScrollPane1.setViewportView(resultsEditorPane);

        statusLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
        statusLabel.setText(" ");

        helpMenu.setText("Help");

        helpMenuItem.setText("Help");
        helpMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                helpMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(helpMenuItem);

        aboutMenuItem.setText("About");
        aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(aboutMenuItem);

        updateMenuItem.setText("Check for Update");
        updateMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(updateMenuItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(queryLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(queryTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(searchButton))
                    .addComponent(progressBar, javax.swing.GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                    .addComponent(statusLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(queryLabel)
                    .addComponent(queryTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(searchButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusLabel)
                .addContainerGap())
        );

        pack();
    }

    private void searchButtonActionPerformed(java.awt.event.ActionEvent evt) {
        String query = queryTextField.getText().trim();
        if (!Routine.validString(query)) {
            Routine.warning_message(this, "Enter a search query, for example Vaio Laptop or Omega Watch!");
            return;
        }
        searchButton.setEnabled(false);
        resultsEditorPane.setText("");
        SEARCH_SAMPLE_SET sample = new SEARCH_SAMPLE_SET(Routine.get_eBaySite_SearchURL(query, items_per_page));
        new EbayWebBotLauncher(this, sample, null, max_page_links, bid_cut, 3);
    }

    private void helpMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        new HelpDlg(this, false);
    }

    private void aboutMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        new AboutDlg(this, true);
    }

    private void updateMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        new Verify("Verify", null, this);
    }

    // shows the message in the status line
    public void setRunTimeMsg(final String msg) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                runTimeMsg = msg;
                statusLabel.setText(runTimeMsg);
            }
        });
    }

    // marks that work goes on: a dot added to the status line
    public void setRunTimeMsg() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                runTimeMsg += ".";
                statusLabel.setText(runTimeMsg);
            }
        });
    }

    public void setProgressBarLimits(final int min, final int max) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressBar.setMinimum(min);
                progressBar.setMaximum(max);
                progressBar.setValue(min);
            }
        });
    }

    public void showProgressBar(final int n) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressBar.setValue(n);
            }
        });
    }

    /**
     * The end of a search: the statistics of the sample's top category are remembered in
     * Env.memory, shown in the results pane and drawn as a histogram page that opens in a browser.
     */
    public void signalEnd(SEARCH_SAMPLE_SET sample) {
        SEARCH_STATS stats = new SEARCH_STATS(sample);
        if (stats.lin_reg == null || stats.lin_reg.data_list == null) {
            final String query = sample.searchQuery;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    resultsEditorPane.setText("<html><body style='font-family:Verdana, Helvetica, Arial; font-size:11;'>"
                            + "No eBay items found for <b>" + escapeHtml(query) + "</b>.</body></html>");
                    searchButton.setEnabled(true);
                }
            });
            return;
        }
        // the top category, the one that GenHistogram and LINEAR_REG_MODEL rank first
        CAT_STATS top = stats.stats_by_cat.get(stats.lin_reg.data_list.getFirst().catNo);
        String qname = sample.searchQuery.replaceAll("[^A-Za-z0-9]+", "_");
        new GenStatsHtml(stats, false, new File(Env.fs.searchStatsDir, qname + ".html"), bid_cut);

        final RESULT_STRUCT result = new RESULT_STRUCT();
        result.timestamp = new Date();
        result.handlename = sample.searchQuery + " - " + top.cat_desc;
        result.query = sample.searchQuery;
        result.sample_size = sample.item_vector.item_elt_vector.size();
        result.major_categories = stats.pareto_cat_count;
        int nbided = top.bid_stats.size - top.zero_bid_count;
        if (nbided > 0) {
            result.supply_demand = (double) top.bid_stats.size / nbided;
        }
        result.corr = stats.lin_reg.corr;
        result.nbid = top.bid_stats.size;
        result.lowest_bid = top.bid_stats.min;
        result.highest_bid = top.bid_stats.max;
        result.avg_bid = top.bid_stats.mean;
        result.median_bid = top.bid_stats.med;
        result.nxcept_bid = top.bid_stats.nexception;
        result.nbin = top.bin_stats.size;
        result.lowest_bin = top.bin_stats.min;
        result.highest_bin = top.bin_stats.max;
        result.avg_bin = top.bin_stats.mean;
        result.median_bin = top.bin_stats.med;
        result.nxcept_bin = top.bin_stats.nexception;

        Env.memory.current_results = result;
        Env.memory.addResults();

        GenHistogram histogram = new GenHistogram(stats, new File(Env.fs.histoDir, "histo_" + result.handle + ".html"), false);
        if (histogram.freq_graph != null) {
            histogram.storeHtPage(histogram.freq_graph);
            result.histo_file = histogram.htm_file;
            Routine.copyFile(result.histo_file, Env.fs.histo_temp_file);
        }
        Routine.keepObject(Env.fs.memory_file, Env.memory);

        final String page = resultsPage(result, top);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                resultsEditorPane.setText(page);
                resultsEditorPane.setCaretPosition(0);
                searchButton.setEnabled(true);
                if (result.histo_file != null) {
                    try {
                        new CentralBrowser(result.histo_file.toURI().toURL(), 2);
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(BidMaxCalc.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
    }

    public String resultsPage(RESULT_STRUCT result, CAT_STATS top) {
        StringBuffer page = new StringBuffer();
        page.append("<html><body style='font-family:Verdana, Helvetica, Arial; font-size:11;'>");
        page.append("<b>" + escapeHtml(result.query) + "</b> &nbsp; <i>" + Env.dateformatter.format(result.timestamp) + "</i>");
        page.append("<table>");
        row(page, "result", "#" + result.handle);
        row(page, "item count (all returned categories)", Integer.toString(result.sample_size));
        row(page, "major category count", Integer.toString(result.major_categories));
        row(page, "top category", escapeHtml(top.cat_desc) + " (" + escapeHtml(top.cat_no) + ")");
        row(page, "supply/demand ratio (listed items/bidded items)",
                Double.isNaN(result.supply_demand) ? "NO DEMAND" : ratio_fmtr.format(result.supply_demand));
        row(page, "correlation (bidders v/s bidded price)",
                Double.isNaN(result.corr) ? "~" : percent_fmtr.format(result.corr));
        page.append("<tr><td colspan='2'><b>BID (in US $)</b></td></tr>");
        figures(page, result.nbid, result.lowest_bid, result.highest_bid, result.avg_bid, result.median_bid, result.nxcept_bid);
        page.append("<tr><td colspan='2'><b>BIN (in US $)</b></td></tr>");
        figures(page, result.nbin, result.lowest_bin, result.highest_bin, result.avg_bin, result.median_bin, result.nxcept_bin);
        row(page, "histogram", result.histo_file == null ? "~" : escapeHtml(result.histo_file.getPath()));
        page.append("</table></body></html>");
        return page.toString();
    }

    void figures(StringBuffer page, int n, double lowest, double highest, double average, double median, int nxcept) {
        row(page, "count", Integer.toString(n));
        row(page, "lowest", dollars(lowest));
        row(page, "highest", dollars(highest));
        row(page, "average", dollars(average));
        row(page, "median", dollars(median));
        row(page, "xcepts", Integer.toString(nxcept));
    }

    void row(StringBuffer page, String name, String value) {
        page.append("<tr><td>" + name + "</td><td align='right'>" + value + "</td></tr>");
    }

    String dollars(double value) {
        return Double.isNaN(value) ? "~" : dollar_formatter.format(value);
    }

    static String escapeHtml(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The answer to the session checks that Authorize starts: only an authentication holding
     * SUCCESS, on a licence whose expiry has not passed, lets the program go on.
     */
    public void checkServiceDone(USER_LICENSE license) {
        String authen = license.pingback.getProperty("authentication");
        boolean success = authen != null && authen.indexOf("SUCCESS") > -1;
        boolean expired = license.expiry == null || !license.expiry.after(new Date());
        if (success && !expired) {
            license.nsession++;
            license.lastUpdate = new Date();
            String user_id = license.pingback.getProperty("user_id");
            if (Routine.validString(user_id)) {
                license.user_id = user_id;
            }
            Env.license = license;
            Routine.keepObject(true, Env.fs.auth_file, license);
            return;
        }
        final String msg = success
                ? "Your bidmaxCalc licence has expired. The program will terminate."
                : "The bidmaxCalc licence server refused this session (" + authen + "). The program will terminate.";
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Routine.error_message(BidMaxCalc.this, msg);
                System.exit(120);
            }
        });
    }

    /**
     * The vendor's answer to Check for Update: without an update line the program is up to date;
     * with one, the new version is downloaded into the program's folder when the user wants it.
     */
    public void checkForProgramUpdateDone(final Properties pingback) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String update = pingback.getProperty("update");
                if (!Routine.validString(update)) {
                    Routine.info_message(BidMaxCalc.this, "bidmaxCalc " + Env.bidmaxCalcVersion + " is up to date.");
                    return;
                }
                USER_LICENSE license = new USER_LICENSE();
                license.pingback = pingback;
                license.setNewVersionUpdate();
                if (Routine.yes_no_question_message(BidMaxCalc.this, "Check for Update",
                        "bidmaxCalc " + license.swversion + " is available. Do you want to download it") != 0) {
                    return;
                }
                try {
                    license.updateURL = new URL(update.substring(update.indexOf('?') + 1));
                } catch (MalformedURLException ex) {
                    Logger.getLogger(BidMaxCalc.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
                license.updateOutDir = Env.fs.curDir;
                license.updateOutFile = new File(license.updateOutDir, Routine.getFileName(license.updateURL));
                setRunTimeMsg("[DOWNLOADING UPDATE] " + license.updateURL);
                new UpdateSoftware("UpdateSoftware", license, BidMaxCalc.this);
            }
        });
    }

    public void updateDownloadDone(final USER_LICENSE license) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setRunTimeMsg("[UPDATE DOWNLOADED] " + license.updateOutFile);
                Routine.info_message(BidMaxCalc.this, "bidmaxCalc " + license.swversion
                        + " was downloaded to " + license.updateOutFile);
            }
        });
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                BidMaxCalc frame = new BidMaxCalc();
                frame.setLocation(Env.initialX, Env.initialY);
                Env.config = new Config(frame);
                frame.setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify
    javax.swing.JMenuItem aboutMenuItem;
    private javax.swing.JMenu helpMenu;
    javax.swing.JMenuItem helpMenuItem;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JMenuBar menuBar;
    javax.swing.JProgressBar progressBar;
    private javax.swing.JLabel queryLabel;
    javax.swing.JTextField queryTextField;
    javax.swing.JEditorPane resultsEditorPane;
    javax.swing.JButton searchButton;
    javax.swing.JLabel statusLabel;
    javax.swing.JMenuItem updateMenuItem;
    // End of variables declaration
}

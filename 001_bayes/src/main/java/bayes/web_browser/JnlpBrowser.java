package bayes.web_browser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * The embedded browser panel: back, forward, refresh and stop buttons, an address field with a Go
 * button and an HTML pane that shows the page. thisUrl is the page shown or being loaded; the
 * history serves back and forward. Each page loads in its own thread, which stop abandons.
 */
public class JnlpBrowser extends JPanel {

    public URL thisUrl = null;
    LinkedList<URL> history = new LinkedList<URL>();
    int historyIndex = -1;
    Thread loader = null;

    JToolBar jToolBar = new JToolBar();
    JButton jBackButton = new JButton();
    JButton jForwardButton = new JButton();
    JButton jRefreshButton = new JButton();
    JButton jStopButton = new JButton();
    JTextField jAddressTextField = new JTextField();
    JButton jGoButton = new JButton();
    JScrollPane jScrollPane = new JScrollPane();
    JEditorPane jEditorPane = new JEditorPane();
    JLabel jStatusLabel = new JLabel();

    public JnlpBrowser(URL url) {
        try {
            jbInit();
        } catch (Exception ex) {
            Logger.getLogger(JnlpBrowser.class.getName()).log(Level.SEVERE, null, ex);
        }
        showPage(url, true);
    }

    private void jbInit() throws Exception {
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(800, 600));
        jBackButton.setText("Back");
        jBackButton.addActionListener(new Browser_jBackButton_actionAdapter(this));
        jForwardButton.setText("Forward");
        jForwardButton.addActionListener(new Browser_jForwardButton_actionAdapter(this));
        jRefreshButton.setText("Refresh");
        jRefreshButton.addActionListener(new Browser_jRefreshButton_actionAdapter(this));
        jStopButton.setText("Stop");
        jStopButton.addActionListener(new Browser_jStopButton_actionAdapter(this));
        jAddressTextField.addActionListener(new Browser_jAddressTextField_actionAdapter(this));
        jGoButton.setText("Go");
        jGoButton.addActionListener(new Browser_jGoButton_actionAdapter(this));
        jToolBar.setFloatable(false);
        jToolBar.add(jBackButton);
        jToolBar.add(jForwardButton);
        jToolBar.add(jRefreshButton);
        jToolBar.add(jStopButton);
        jToolBar.add(jAddressTextField);
        jToolBar.add(jGoButton);
        jEditorPane.setEditable(false);
        jEditorPane.setContentType("text/html");
        jScrollPane.getViewport().add(jEditorPane);
        add(jToolBar, BorderLayout.NORTH);
        add(jScrollPane, BorderLayout.CENTER);
        add(jStatusLabel, BorderLayout.SOUTH);
    }

    /**
     * Shows the page; a page reached by address or link goes into the history, after which any
     * forward pages are dropped.
     */
    public void showPage(URL url, boolean addToHistory) {
        if (url == null) {
            return;
        }
        if (addToHistory) {
            while (history.size() > historyIndex + 1) {
                history.removeLast();
            }
            history.add(url);
            historyIndex = history.size() - 1;
        }
        thisUrl = url;
        jAddressTextField.setText(url.toString());
        jBackButton.setEnabled(historyIndex > 0);
        jForwardButton.setEnabled(historyIndex < history.size() - 1);
        load(url);
    }

    void load(final URL url) {
        jStopButton.setEnabled(true);
        jStatusLabel.setText("Loading " + url + " ...");
        loader = new Thread("JnlpBrowser") {
            @Override
            public void run() {
                String page;
                try {
                    InputStream in = url.openStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1 && !isInterrupted()) {
                        bytes.write(buf, 0, n);
                    }
                    in.close();
                    page = bytes.toString("UTF-8");
                } catch (IOException ex) {
                    Logger.getLogger(JnlpBrowser.class.getName()).log(Level.SEVERE, null, ex);
                    page = "<html><body><p>Unable to open " + url + ": " + ex.getMessage() + "</p></body></html>";
                }
                final Thread self = this;
                final String text = page;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (loader == self) {
                            display(url, text);
                        }
                    }
                });
            }
        };
        loader.start();
    }

    void display(URL url, String text) {
        HTMLEditorKit kit = (HTMLEditorKit) jEditorPane.getEditorKit();
        HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
        doc.setBase(url);
        doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        try {
            kit.read(new StringReader(text), doc, 0);
        } catch (IOException ex) {
            Logger.getLogger(JnlpBrowser.class.getName()).log(Level.SEVERE, null, ex);
        } catch (BadLocationException ex) {
            Logger.getLogger(JnlpBrowser.class.getName()).log(Level.SEVERE, null, ex);
        }
        jEditorPane.setDocument(doc);
        jEditorPane.setCaretPosition(0);
        loader = null;
        jStopButton.setEnabled(false);
        jStatusLabel.setText("Done");
    }

    void jBackButton_actionPerformed(ActionEvent e) {
        if (historyIndex > 0) {
            historyIndex--;
            showPage(history.get(historyIndex), false);
        }
    }

    void jForwardButton_actionPerformed(ActionEvent e) {
        if (historyIndex < history.size() - 1) {
            historyIndex++;
            showPage(history.get(historyIndex), false);
        }
    }

    void jRefreshButton_actionPerformed(ActionEvent e) {
        showPage(thisUrl, false);
    }

    void jStopButton_actionPerformed(ActionEvent e) {
        if (loader != null) {
            loader.interrupt();
            loader = null;
        }
        jStopButton.setEnabled(false);
        jStatusLabel.setText("Stopped");
    }

    void jGoButton_actionPerformed(ActionEvent e) {
        String address = jAddressTextField.getText().trim();
        if (address.length() == 0) {
            return;
        }
        URL url;
        try {
            url = new URL(address);
        } catch (MalformedURLException ex) {
            // an address without its protocol, such as www.vendor.example
            try {
                url = new URL("http://" + address);
            } catch (MalformedURLException ex2) {
                Logger.getLogger(JnlpBrowser.class.getName()).log(Level.SEVERE, null, ex2);
                jStatusLabel.setText("Not an address: " + address);
                return;
            }
        }
        showPage(url, true);
    }

    void jAddressTextField_actionPerformed(ActionEvent e) {
        jGoButton_actionPerformed(e);
    }
}

/*
 * Forwards action events from the refresh button to jRefreshButton_actionPerformed on the
 * JnlpBrowser it was built with.
 */
package bayes.web_browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Browser_jRefreshButton_actionAdapter implements ActionListener {
    JnlpBrowser adaptee;

    Browser_jRefreshButton_actionAdapter(JnlpBrowser adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jRefreshButton_actionPerformed(e);
    }
}

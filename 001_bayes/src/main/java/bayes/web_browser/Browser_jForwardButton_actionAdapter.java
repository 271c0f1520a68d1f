/*
 * Forwards action events from the forward button to jForwardButton_actionPerformed on the
 * JnlpBrowser it was built with.
 */
package bayes.web_browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Browser_jForwardButton_actionAdapter implements ActionListener {
    JnlpBrowser adaptee;

    Browser_jForwardButton_actionAdapter(JnlpBrowser adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jForwardButton_actionPerformed(e);
    }
}

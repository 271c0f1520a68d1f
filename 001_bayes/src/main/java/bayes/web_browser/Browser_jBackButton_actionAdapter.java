/*
 * Forwards action events from the back button to jBackButton_actionPerformed on the JnlpBrowser it
 * was built with.
 */
package bayes.web_browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Browser_jBackButton_actionAdapter implements ActionListener {
    JnlpBrowser adaptee;

    Browser_jBackButton_actionAdapter(JnlpBrowser adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jBackButton_actionPerformed(e);
    }
}

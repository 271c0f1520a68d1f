/*
 * Forwards action events from the go button to jGoButton_actionPerformed on the JnlpBrowser it was
 * built with.
 */
package bayes.web_browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Browser_jGoButton_actionAdapter implements ActionListener {
    JnlpBrowser adaptee;

    Browser_jGoButton_actionAdapter(JnlpBrowser adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jGoButton_actionPerformed(e);
    }
}

/*
 * Forwards action events from the address text field to the JnlpBrowser handler for that field, on
 * the browser given at construction.
 */
package bayes.web_browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Browser_jAddressTextField_actionAdapter implements ActionListener {
    JnlpBrowser adaptee;

    Browser_jAddressTextField_actionAdapter(JnlpBrowser adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jAddressTextField_actionPerformed(e);
    }
}

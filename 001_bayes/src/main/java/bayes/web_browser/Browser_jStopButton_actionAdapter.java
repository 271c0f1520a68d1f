/*
 * Forwards action events from the stop button to jStopButton_actionPerformed on the JnlpBrowser it
 * was built with.
 */
package bayes.web_browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Browser_jStopButton_actionAdapter implements ActionListener {
    JnlpBrowser adaptee;

    Browser_jStopButton_actionAdapter(JnlpBrowser adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jStopButton_actionPerformed(e);
    }
}

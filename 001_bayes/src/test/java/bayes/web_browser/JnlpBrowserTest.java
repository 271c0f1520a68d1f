/*
 * Exercises JnlpBrowser's back and forward history over small HTML pages written to a temporary
 * folder and opened as file URLs, and checks that JnlpBrowserLauncher shows a page in an
 * undecorated IFrame whose title bar can close it. Document text is read on the event thread
 * through onEdt, and each page load is waited for by polling the shown text.
 */
package bayes.web_browser;

import static bayes.TestEnv.onEdt;
import static bayes.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bayes.TestEnv;
import bayes.config.Env;
import bayes.main.BidMaxCalc;

import com.ibm.iwt.IFrame;
import com.ibm.iwt.window.IWindowTitleBar;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JnlpBrowserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Wraps text in a paragraph of a minimal HTML page and returns the file's URL; the name must
     * be new in the folder, since TemporaryFolder.newFile fails on an existing file.
     */
    URL page(String name, String text) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), ("<html><body><p>" + text + "</p></body></html>").getBytes("UTF-8"));
        return file.toURI().toURL();
    }

    /**
     * Polls for up to 60 seconds, reading the editor's whole document on the event thread each
     * time, until it contains text.
     */
    static void waitForText(final JnlpBrowser browser, final String text) throws Exception {
        waitUntil(text, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return onEdt(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        return browser.jEditorPane.getDocument()
                                .getText(0, browser.jEditorPane.getDocument().getLength()).contains(text);
                    }
                });
            }
        });
    }

    /**
     * Unlike TestEnv.press, the click goes through invokeAndWait, so it has run by the time click
     * returns.
     */
    static void click(final AbstractButton button) throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                button.doClick();
                return null;
            }
        });
    }

    @Test(timeout = 60000)
    public void goBackAndForwardShowThePagesThatThisUrlFollows() throws Exception {
        final URL first = page("first.html", "first page");
        final URL second = page("second.html", "second page");
        final JnlpBrowser browser = onEdt(new Callable<JnlpBrowser>() {
            public JnlpBrowser call() {
                return new JnlpBrowser(first);
            }
        });
        waitForText(browser, "first page");
        assertFalse(browser.jBackButton.isEnabled());

        onEdt(new Callable<Void>() {
            public Void call() {
                browser.jAddressTextField.setText(second.toString());
                browser.jGoButton.doClick();
                return null;
            }
        });
        waitForText(browser, "second page");
        assertEquals(second, browser.thisUrl);

        click(browser.jBackButton);
        waitForText(browser, "first page");
        assertEquals(first, browser.thisUrl);
        // After going back Forward is enabled, and after going forward again it is disabled, with
        // the second page last in the history.
        assertTrue(browser.jForwardButton.isEnabled());

        click(browser.jForwardButton);
        waitForText(browser, "second page");
        assertEquals(second, browser.thisUrl);
        assertFalse(browser.jForwardButton.isEnabled());
    }

    @Test(timeout = 60000)
    public void launcherShowsThePageInAFrameThatItsTitleBarCloses() throws Exception {
        // Env is set up in a separate folder so its files stay apart from the pages.
        TestEnv.setUpEnv(tmp.newFolder());
        final URL url = page("histo.html", "histogram page");
        // An assertion failing inside this Callable is an Error, so it reaches the test wrapped by
        // invokeAndWait rather than as an AssertionError.
        final JnlpBrowserLauncher launcher = onEdt(new Callable<JnlpBrowserLauncher>() {
            public JnlpBrowserLauncher call() {
                Env.bidmaxCalcFrame = new BidMaxCalc();
                JnlpBrowserLauncher launcher = new JnlpBrowserLauncher();
                assertTrue(launcher.JnlpBrowserCall(url, 2));
                return launcher;
            }
        });
        waitForText(launcher.browser, "histogram page");
        // The browser's window ancestor is the launcher's frame.
        final IFrame frame = (IFrame) SwingUtilities.getWindowAncestor(launcher.browser);
        assertTrue(frame.isShowing() && frame.isUndecorated());
        assertEquals("MyBidMax Internaut (bxiv1.0)", frame.getTitle());

        List<AbstractButton> buttons = new ArrayList<AbstractButton>();
        // Collects every button in the IWindowTitleBar in component order; three are expected, and
        // clicking the third must dispose the frame, seen as isDisplayable turning false.
        collect((Container) TestEnv.find(frame.getContentPane(), IWindowTitleBar.class), buttons);
        assertEquals(3, buttons.size());
        click(buttons.get(2));
        assertFalse(onEdt(new Callable<Boolean>() {
            public Boolean call() {
                return frame.isDisplayable();
            }
        }));
        // This class has no @After step, so the BidMaxCalc made for the launcher is disposed here.
        onEdt(new Callable<Void>() {
            public Void call() {
                Env.bidmaxCalcFrame.dispose();
                return null;
            }
        });
    }

    /**
     * Depth-first like TestEnv.find, but a button's own children are not searched, although
     * AbstractButton is itself a Container.
     */
    static void collect(Container container, List<AbstractButton> buttons) {
        for (Component child : container.getComponents()) {
            if (child instanceof AbstractButton) {
                buttons.add((AbstractButton) child);
            } else if (child instanceof Container) {
                collect((Container) child, buttons);
            }
        }
    }
}

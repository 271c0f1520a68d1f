/*
 * Builds the common ground of the GUI tests: a WebStandIn server set as the JVM's HTTP proxy, a
 * fresh Env whose folders all sit in one directory, and helpers that run code on the Swing event
 * thread, poll for a condition, find dialogs and components, and click buttons. Tests call
 * setUpEnv before making any window, drive windows with press and read them through onEdt.
 * ExitTrap records the status passed to System.exit instead of letting it end the JVM.
 */
package bayes;

import bayes.config.Env;
import bayes.config.FileSystem;
import bayes.config.OS;
import bayes.struct.MEMORY_STRUCT;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.security.Permission;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import search.util.Routine;
import standin.WebStandIn;

/**
 * What the bidmaxCalc tests share: the web stand-in as proxy, Env set up as Config does in a
 * temporary folder, finding and answering dialogs, and trapping System.exit.
 */
public class TestEnv {

    public static WebStandIn startStandIn(File updates) throws IOException {
        WebStandIn standIn = new WebStandIn(0, updates);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(standIn.getPort()));
        return standIn;
    }

    /** Env as Config sets it up (OS, FileSystem, screen, memory), with its folders in dir. */
    public static void setUpEnv(File dir) {
        // Env's fields are static and shared by every test in the JVM, so each one is replaced
        // here and nothing from an earlier test carries over.
        Env.os = new OS();
        Env.fs = new FileSystem();
        Env.fs.curDir = dir;
        // Layout: cacheDir is dir/bxcalcache with stats, histo and etc inside it; the memory file
        // and its backup go in etc, while the histogram temp file and the auth file lie directly
        // in dir.
        Env.fs.cacheDir = new File(dir, "bxcalcache");
        Env.fs.searchStatsDir = new File(Env.fs.cacheDir, "stats");
        Env.fs.histoDir = new File(Env.fs.cacheDir, "histo");
        Env.fs.etcDir = new File(Env.fs.cacheDir, "etc");
        Env.fs.memory_file = new File(Env.fs.etcDir, Env.fs.memory_fname);
        Env.fs.memory_bak_file = new File(Env.fs.etcDir, Env.fs.memory_bak_fname);
        Env.fs.histo_temp_file = new File(dir, Env.fs.histo_temp_fname);
        Env.fs.auth_file = new File(dir, Env.fs.authenticate_fname);
        // mkdirs also makes the missing bxcalcache parent, so these three calls create the whole
        // tree.
        for (File folder : new File[] {Env.fs.searchStatsDir, Env.fs.histoDir, Env.fs.etcDir}) {
            folder.mkdirs();
        }
        Env.screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        Env.license = null;
        Env.memory = new MEMORY_STRUCT();
        // The empty memory is also stored in memory_file, which BidMaxCalcTest later reads back
        // with Routine.makeObject.
        Routine.keepObject(Env.fs.memory_file, Env.memory);
    }

    public static void disposeWindows() throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                for (Window window : Window.getWindows()) {
                    window.dispose();
                }
                return null;
            }
        });
    }

    /**
     * Runs work with invokeAndWait and returns its value on the calling thread; any Exception
     * thrown by work is caught on the event thread and rethrown here, while an Error escapes run
     * and arrives wrapped in InvocationTargetException. It must not be called from the event
     * thread, where invokeAndWait itself throws.
     */
    public static <T> T onEdt(final Callable<T> work) throws Exception {
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result[0] = work.call();
                } catch (Exception ex) {
                    failure[0] = ex;
                }
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /**
     * Polls condition on the calling thread every 20 ms for up to 60 seconds, then fails with an
     * AssertionError naming what; an exception from condition ends the wait at once.
     */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The showing dialog whose title is the given one. */
    public static JDialog waitForDialog(final String title) throws Exception {
        // Returns the first match in Window.getWindows order; the title must match exactly, spaces
        // included.
        final JDialog[] found = new JDialog[1];
        waitUntil("dialog " + title, new Callable<Boolean>() {
            public Boolean call() {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                        found[0] = (JDialog) window;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** The message of a showing JOptionPane dialog of that title. */
    public static String message(JDialog dialog) {
        // A dialog without a JOptionPane makes find return null, and this line then throws
        // NullPointerException.
        return String.valueOf(find(dialog, JOptionPane.class).getMessage());
    }

    /**
     * Depth-first in component order, returning the first descendant of the given type; the
     * container itself is not tested, and null means no match.
     */
    public static <T extends Component> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the button of that text inside the container, on the event thread. */
    public static void press(final Container container, final String text) throws Exception {
        // The button is found on the test thread and clicked through invokeLater, so press returns
        // at once even when the click opens a modal dialog that holds the event thread; successive
        // presses run in the order they were made.
        final AbstractButton button = findButton(container, text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /**
     * Same depth-first walk as find, matching the text exactly; menu items count too, since
     * JMenuItem is an AbstractButton.
     */
    static AbstractButton findButton(Container container, String text) {
        for (Component child : container.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton found = findButton((Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** While installed, System.exit records its status and throws instead of ending the JVM. */
    public static class ExitTrap extends SecurityManager {
        /**
         * Volatile because the thread calling System.exit writes it while awaitExit reads it on
         * the test thread; a test may reset it to null to wait for a later exit.
         */
        public volatile Integer status = null;

        /**
         * Installs itself when made; remove must run afterwards, usually in a finally block, or
         * every later exit stays trapped.
         */
        public ExitTrap() {
            System.setSecurityManager(this);
        }

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // JFrame.setDefaultCloseOperation(EXIT_ON_CLOSE) asks too; only Runtime.exit is trapped
            for (StackTraceElement caller : new Throwable().getStackTrace()) {
                // The SecurityException unwinds the exiting thread instead of ending the JVM,
                // after the status is recorded.
                if (caller.getClassName().equals("java.lang.Runtime") && caller.getMethodName().equals("exit")) {
                    this.status = status;
                    throw new SecurityException("System.exit(" + status + ") trapped");
                }
            }
        }

        public int awaitExit() throws Exception {
            waitUntil("System.exit", new Callable<Boolean>() {
                public Boolean call() {
                    return status != null;
                }
            });
            return status;
        }

        public void remove() {
            System.setSecurityManager(null);
        }
    }
}

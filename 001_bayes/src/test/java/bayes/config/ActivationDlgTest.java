/*
 * Drives the Registration dialog, ActivationDlg, along its two paths against the WebStandIn
 * server: ticking the trial30 box and registering, and activating with a key through the user
 * agreement. Each test gets a fresh Env in its own temporary folder and a newly opened dialog, and
 * every window is disposed afterwards. The dialog's private fields are reached by reflection, and
 * each test ends by reading what the dialog left in Env.license.
 */
package bayes.config;

import static bayes.TestEnv.message;
import static bayes.TestEnv.onEdt;
import static bayes.TestEnv.press;
import static bayes.TestEnv.waitForDialog;
import static bayes.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bayes.TestEnv;
import bayes.license.UserAgreement;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.WebStandIn;

public class ActivationDlgTest {

    static WebStandIn standIn;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    JDialog registration;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Started once for the class with no updates folder; its proxy settings stay in force for
        // every test.
        standIn = TestEnv.startStandIn(null);
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    @Before
    public void openRegistration() throws Exception {
        TestEnv.setUpEnv(tmp.getRoot());
        // Built through invokeLater, so the test thread does not wait for the constructor to
        // return; the dialog is then found by its title.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new ActivationDlg(new JFrame(), true, 20);
            }
        });
        registration = waitForDialog("Registration");
    }

    @After
    public void closeWindows() throws Exception {
        TestEnv.disposeWindows();
    }

    /**
     * The name must match a field declared in ActivationDlg itself, or getDeclaredField throws
     * NoSuchFieldException.
     */
    Object field(String name) throws Exception {
        Field field = ActivationDlg.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(registration);
    }

    @Test(timeout = 60000)
    public void trialRegistrationSendsT30AndShowsTheRefusal() throws Exception {
        final JTextField email = (JTextField) field("emailTextField");
        final JCheckBox trial = (JCheckBox) field("trial30CheckBox");
        // The email text and the checkbox click are made on the event thread before Register is
        // pressed.
        onEdt(new Callable<Void>() {
            public Void call() {
                email.setText("user@mail.example");
                trial.doClick();
                return null;
            }
        });
        press(registration, "Register");
        final JEditorPane instructions = (JEditorPane) field("instructionsEditorPane");
        // The refusal text in the instructions pane is the end state of this path; no System.exit
        // follows, and no auth file may have been written.
        waitUntil("the refusal", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return instructions.getDocument().getText(0, instructions.getDocument().getLength())
                        .contains("Unable to send you an email with your activation key - Retry!");
            }
        });
        assertEquals("T30", Env.license.request);
        assertEquals("user@mail.example", Env.license.email);
        assertFalse(Env.fs.auth_file.exists());
    }

    @Test(timeout = 60000)
    public void activationShowsTheUserAgreementSendsLicenseAndEndsOnTheRefusal() throws Exception {
        final JTextField email = (JTextField) field("emailTextField");
        final JTextField key = (JTextField) field("activationKeyFormattedTextField");
        onEdt(new Callable<Void>() {
            public Void call() {
                email.setText("user@mail.example");
                key.setText("1234-ABCD-5678-EF90");
                return null;
            }
        });
        // Installed before ACTIVATE because this path ends in System.exit; the finally block makes
        // sure the trap does not outlive this test.
        TestEnv.ExitTrap trap = new TestEnv.ExitTrap();
        try {
            press(registration, "ACTIVATE");
            final UserAgreement[] agreement = new UserAgreement[1];
            // The agreement window is found by its type, UserAgreement, rather than by a title.
            waitUntil("the user agreement", new Callable<Boolean>() {
                public Boolean call() {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof UserAgreement && window.isShowing()) {
                            agreement[0] = (UserAgreement) window;
                            return true;
                        }
                    }
                    return false;
                }
            });
            // Both presses are queued through invokeLater and run in order, so the accept box is
            // ticked before OK is clicked.
            press(agreement[0], "I accept the terms and conditions of this agreement");
            press(agreement[0], "OK");
            JDialog warning = waitForDialog("WARNING!");
            assertEquals("Registered but there is no proof of purchase. The program will terminate.", message(warning));
            press(warning, "OK");
            // awaitExit returns only once System.exit has been trapped, so the licence checks
            // below see the state at exit.
            assertEquals(110, trap.awaitExit());
            assertEquals("LICENSE", Env.license.request);
            assertEquals(1, Env.license.user_agree_state);
            assertTrue(Env.license.pingback.getProperty("authentication").contains("NOT_PURCHASED"));
        } finally {
            trap.remove();
        }
    }
}

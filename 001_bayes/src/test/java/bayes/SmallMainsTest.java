package bayes;

import static bayes.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bayes.config.Authorize;
import bayes.config.MACad;
import bayes.license.UserAgreement;

import common.Utility;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.WebStandIn;

/**
 * The small mains: Authorize.main, Utility.main and the UserAgreement preview.
 */
public class SmallMainsTest {

    static WebStandIn standIn;
    PrintStream out;
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = TestEnv.startStandIn(null);
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    @Before
    public void capture() {
        out = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restore() {
        System.setOut(out);
    }

    String printed() {
        return printed.toString().replace("\r", "");
    }

    @Test
    public void authorizeMainPrintsThisMachinesMacAddress() {
        Authorize.main(new String[0]);
        String mac = MACad.getMacAddress();
        assertEquals(mac + "\n", printed());
        assertTrue(mac == null || mac.matches("[0-9A-F]{2}(-[0-9A-F]{2})+"));
    }

    @Test
    public void utilityMainPrintsTodayInThirtyDaysAndTheConnectivity() {
        Utility.main(new String[0]);
        String[] lines = printed().split("\n");
        assertTrue(lines[0].startsWith("NOW: "));
        assertTrue(lines[1].startsWith("NOW + 30 days: "));
        assertEquals("Connected to Internet", lines[2]);
    }

    @Test(timeout = 60000)
    public void userAgreementPreviewPrintsTheAcceptance() throws Exception {
        UserAgreement.main(new String[0]);
        waitUntil("ACCEPTED!", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (Window window : Window.getWindows()) {
                    if (window instanceof UserAgreement && window.isShowing()) {
                        TestEnv.press((UserAgreement) window, "I accept the terms and conditions of this agreement");
                        TestEnv.press((UserAgreement) window, "OK");
                        Thread.sleep(200);
                    }
                }
                return printed().contains("ACCEPTED!");
            }
        });
        assertEquals("ACCEPTED!\n", printed());
    }
}

/*
 * Checks Routine's main printout, subtree copying, month-day-year date checks and keyword encoding
 * in the eBay find-items URL. Each test is independent; the copy test works only inside a
 * temporary folder.
 */
package search.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RoutineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainPrintsTheValidityOfFourEmailAddresses() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main prints to System.out, so it is captured and restored in finally; the \r strip makes
        // line ends compare the same on any platform.
        System.setOut(new PrintStream(printed, true));
        try {
            Routine.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("email valid: true\nemail valid: true\nemail valid: true\nemail valid: false\n",
                printed.toString().replace("\r", ""));
    }

    @Test
    public void copySubtreeReportsACopyOfFilesAndFoldersAsDone() throws Exception {
        File source = tmp.newFolder("source");
        Files.write(new File(source, "a.txt").toPath(), "a".getBytes("UTF-8"));
        // A source holding only a file already copies as done. The second copy then covers a
        // nested folder.
        assertTrue(Routine.copySubtree(false, source, new File(tmp.getRoot(), "flat")));
        File folder = new File(source, "folder");
        folder.mkdir();
        Files.write(new File(folder, "b.txt").toPath(), "b".getBytes("UTF-8"));
        File target = new File(tmp.getRoot(), "target");
        assertTrue(Routine.copySubtree(false, source, target));
        // The nested file must arrive under the same relative path with its content.
        assertEquals("b", new String(Files.readAllBytes(new File(target, "folder/b.txt").toPath()), "UTF-8"));
    }

    @Test
    public void validDateTakesMonthDayYearAndNoImpossibleDate() {
        // Dates are MMDDYYYY: 12312009 is valid, month 13 is rejected, and so is 30 February.
        assertTrue(Routine.validDate("12312009"));
        assertFalse(Routine.validDate("13012009"));
        assertFalse(Routine.validDate("02302009"));
    }

    @Test
    public void findItemsUrlEncodesTheQueryWords() {
        // Spaces become +, & becomes %26 and # becomes %23. The double space yields a single +. A
        // blank query leaves QueryKeywords empty.
        assertTrue(Routine.makeUrl_eBayFindItemsUrl("Tom & Jerry  #1").contains("&QueryKeywords=Tom+%26+Jerry+%231&MaxEntries="));
        assertTrue(Routine.makeUrl_eBayFindItemsUrl(" ").contains("&QueryKeywords=&MaxEntries="));
    }
}

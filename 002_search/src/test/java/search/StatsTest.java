/*
 * Saves a hand-built sample with Routine.keepObject and checks the table Stats.analyze prints for
 * it, as well as the line printed for a missing file.
 */
package search;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import search.util.Routine;

public class StatsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bidCountTableOfASavedSample() throws Exception {
        File file = tmp.newFile("Query_sample.bin");
        Routine.keepObject(file, StatsRulesTest.sample(
                StatsRulesTest.item("1", 0, 7.0, Double.NaN), StatsRulesTest.item("1", 2, 30.0, 45.0),
                StatsRulesTest.item("2", 0, 5.0, Double.NaN), StatsRulesTest.item("1", 2, 10.0, Double.NaN),
                StatsRulesTest.item("2", 3, 8.0, Double.NaN)));

        String text = analyzed(file);
        String table = text.substring(text.indexOf("# SEARCH ITEM: 5\n") + "# SEARCH ITEM: 5\n".length());
        // Rows are ordered by bid count and give bid count, items, lowest and highest bid. nbid 0
        // has bids 7 and 5; nbid 2 has 30 and 10; nbid 3 has the lone 8. The 45 buy-it-now price
        // plays no part.
        assertEquals("0\t2\t5.0\t7.0\n2\t2\t10.0\t30.0\n3\t1\t8.0\t8.0\n", table);

        File missing = new File(tmp.getRoot(), "Missing_sample.bin");
        assertEquals("# NO SAMPLE FILE: " + missing + "\n", analyzed(missing));
    }

    /** What Stats.analyze prints for the file. */
    static String analyzed(File file) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer, and finally puts it back even if analyze throws.
        System.setOut(new PrintStream(printed, true));
        try {
            Stats.analyze(file);
        } finally {
            System.setOut(out);
        }
        // Carriage returns are stripped so the comparison holds whatever line separator println
        // uses.
        return printed.toString().replace("\r", "");
    }
}

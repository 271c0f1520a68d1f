package search.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class RoutineTest {

    @Test
    public void mainPrintsTheValidityOfFourEmailAddresses() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Routine.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("email valid: true\nemail valid: true\nemail valid: true\nemail valid: false\n",
                printed.toString().replace("\r", ""));
    }
}

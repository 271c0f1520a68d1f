/*
 * Checks MD5sum.getMD5sum on a file holding the five bytes bid1 and a newline; the expected digest
 * starts with 0, so a hex rendering that dropped leading zeros would fail.
 */
package bayes.license;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MD5sumTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void checksumKeepsItsLeadingZero() throws Exception {
        File file = tmp.newFile("bid1.txt");
        Files.write(file.toPath(), "bid1\n".getBytes("US-ASCII"));
        assertEquals("0b1c97ebb77c16421c559e22fe660220", MD5sum.getMD5sum(file.getPath()));
    }
}

/*
 * Computes the MD5 digest of a file, read in 8 KB chunks. Returns the digest as 32 lowercase hex
 * digits and also prints it to standard output.
 */
package bayes.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5sum {
    
    public static String getMD5sum(String fname) throws
                    NoSuchAlgorithmException, FileNotFoundException{
    
            MessageDigest digest = MessageDigest.getInstance("MD5");
            File f = new File(fname);
             // The stream is opened outside the try, so a missing file reaches the caller as
             // FileNotFoundException. Read errors after this point become RuntimeException.
             InputStream is = new FileInputStream(f);
                byte[] buffer = new byte[8192];
                int read = 0;
        try {
            
            // FileInputStream returns at least one byte or -1 for a non-empty buffer, so the loop
            // ends only at end of file.
            while( (read = is.read(buffer)) > 0)
                    digest.update(buffer, 0, read);
            
            byte[] md5sum = digest.digest();
            BigInteger bigInt = new BigInteger(1, md5sum);
            
            // Signum 1 makes the digest a positive number. "%032x" left-pads with zeros, so a
            // digest starting with a zero byte still prints 32 digits.
            String output = String.format("%032x", bigInt);
            System.out.println("MD5: "+ output);
            return output;
            
        }    
        catch(IOException e) {
                throw new RuntimeException("Unable to process file for MD5", e);
        }    
        finally {
                // A close failure also becomes RuntimeException. Because it is thrown from
                // finally, it replaces any exception already in flight.
                try {
                        is.close();
                }
                catch(IOException e) {
                    throw new RuntimeException("Unable to close input stream for MD5 calculation", e);
                }    
    }
    
    }
}

/*
 * A thread that downloads the file at license.updateURL into license.updateOutFile; both
 * constructors start it immediately. When the parent is a BidMaxCalc frame, the thread sets the
 * progress bar range from the content length and reports bytes written after each chunk. It then
 * calls updateDownloadDone with the license. Both fields must be set before construction, because
 * run reads them right after start.
 */
package bayes.license;

import bayes.main.BidMaxCalc;

import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.security.Security;
import java.util.logging.Level;
import java.util.logging.Logger;

import search.util.Threading;

public class UpdateSoftware extends Thread{
    
    // License
    public USER_LICENSE license=null;
    public Object parent=null;

    // mode
    public static final int DOWNLOADING=0;
    public static final int PAUSED=1;
    public static final int COMPLETE=2;
    public static final int CANCELLED=3;

    // error mode
    public static final int ERROR=4;
    
    //constructor
    public UpdateSoftware(String threadName, USER_LICENSE license){
        this.setName(threadName);
        this.license=license;
        // Runs before start so the protocol handler property and the SSL provider are in place
        // before run opens the connection.
        setSecurity();
        this.start();
    }
    
    //constructor
    public UpdateSoftware(String threadName,
             USER_LICENSE license, Object parent){
        this.setName(threadName);
        this.license=license;
        this.parent=parent;
        setSecurity();
        this.start();
    }

    /**
     * Changes a JVM-wide property and the global provider list. addProvider does nothing if a
     * provider with the same name is already installed, so repeated constructions do not stack
     * providers.
     */
    public void setSecurity(){
        System.setProperty("java.protocol.handler.pkgs",
             "com.sun.net.ssl.internal.www.protocol");

         Security.addProvider(new Provider());
    }
    

    @Override
    public void run(){
        try {
               URLConnection connection = license.updateURL.openConnection();
               connection.setDoInput(true);
               connection.connect();
               int contentLength = connection.getContentLength();
               // A missing length (-1) or an empty body ends the thread here. The output file is
               // never opened and the parent is never notified.
               if (contentLength <1){
                   System.err.println("$$$$ Content Length INVALID");
                   return;
               }
               int download_size=contentLength;

               InputStream is = connection.getInputStream();   
               System.out.println("+++++++++++> "+connection.getURL().toString());
               System.out.println("+++++++++++> "+download_size+" --> "+license.updateOutFile);
               // files
               File outFile=license.updateOutFile;
               // My open output file
               OutputStream os = new BufferedOutputStream(
                                    new FileOutputStream(outFile));
               // Wraps the file stream in two buffering layers. Closing dos flushes and closes the
               // whole chain down to the file.
               DataOutputStream dos=new DataOutputStream(
                    new BufferedOutputStream(os));

               if( parent instanceof BidMaxCalc){
                   ((BidMaxCalc)parent).setProgressBarLimits(0, download_size);
               }    
                    DataInputStream dis=new DataInputStream(
                                   new BufferedInputStream(is));                  
                   int size=1024;
                   byte[] buf=new byte[size];
                   int byteRead=0;
                   int byteWritten=0;
                   // Reads up to 1024 bytes per pass. For a 2500-byte body the reads might be
                   // 1024, 1024 and 452, with progress reported at 1024, 2048 and 2500.
                   while ((byteRead=dis.read(buf))!=-1) {
                           dos.write(buf, 0, byteRead);
                           byteWritten+=byteRead;
                           if( parent instanceof BidMaxCalc){
                               ((BidMaxCalc)parent).showProgressBar(byteWritten);
                           }
                   }
                   dis.close();
                   dos.close();   
               // Reached only when the loop finishes without an IOException. An IOException is
               // logged below, and the parent then never hears that the download ended.
               if( parent instanceof BidMaxCalc){
                               ((BidMaxCalc)parent).updateDownloadDone(license);
               }                   


       } catch (IOException ex) {
               Logger.getLogger(UpdateSoftware.class.getName()).log(Level.SEVERE, null, ex);
       }
   }  
    
    
    /**
     * Test entry point: creates a fresh license with a placeholder activation code and starts the
     * thread. It busy-waits until Threading reports threads named "verify" done, then prints
     * pingback.
     */
    public static void main(String argv[]) {
        
        // Create a test license
        USER_LICENSE license=new USER_LICENSE();
        license.license_activation_code="ACTIVATION_CODE_PLACEHOLDER";
        
       String threadName="verify";

       // start the update thread
       new UpdateSoftware(threadName, license);

       // wait for the thread to finish
       while (!Threading.allTreadsDone(threadName)) {
       }
       
       //Dump the pingback
       license.pingback.list(System.out);
       
    }//main
    
}

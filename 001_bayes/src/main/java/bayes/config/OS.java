/*
 * Reads OS, JVM and user details from system properties once, in the constructor. From them it
 * derives feature flags: whether the architecture string contains "32", whether the Java version
 * is at least 1.6, and whether the AWT Desktop can open a browser. dump prints every result to
 * standard output at the end of construction.
 */
package bayes.config;

import java.awt.Desktop;
import java.io.File;
import java.util.Properties;

public class OS {        
    
    // OS properties
    public String jrver=null;
    public String arch=null;
    public String name=null;
    public String version=null;
    public String java_spec_ver=null;
    public String java_ver=null;
    public String java_home=null;
    public String time_zone=null;
    public String language=null;
    
    // Desktop API
    // determine if desktop API exists:
    //    Java 1.6 +
    
    public Object desktop=null;
    public boolean desktopSupported=false;
    public boolean desktopBrowserSupported=false;
    public boolean desktopBrowseAction=false;
    
    public boolean desktop_javasupported=false;
    public double javaver=Double.NaN;
    
    public boolean jdic_browser_ready=false;
    
    //User Info
    public String user_name=null;
    public File user_home_dir=null;
    
    public void dump(){
        System.out.println("..........................................");
        System.out.println("OS Name: " + this.name);
        System.out.println("OS Version: " + this.version);
        System.out.println("OS Architecture: " + this.arch);
        System.out.println("Java Version: " + this.java_ver);
        System.out.println("Java Home: " + this.java_home);
        System.out.println("User Time Zone: " + this.time_zone);
        System.out.println(">> This Java Version supports Desktop: " + this.desktop_javasupported);
        System.out.println(">> This OS is JDIC Browser Ready: " + this.jdic_browser_ready);        
        System.out.println("User Name: " + this.user_name);
        System.out.println("User Home: " + this.user_home_dir);
        System.out.println("..........................................");
        
    }
    
    //constructor
    public OS(){
        Properties sysprop = System.getProperties();
        this.name = sysprop.getProperty("os.name");
        this.version = sysprop.getProperty("os.version");  
        this.arch = sysprop.getProperty("os.arch");
        this.java_ver = sysprop.getProperty("java.version");
        this.java_home = sysprop.getProperty("java.home");  
        this.time_zone = sysprop.getProperty("user.timezone");        
        
        // check the arch
        int m32bit=this.arch.indexOf("32");
        
        this.jdic_browser_ready=m32bit>-1;
        
        // "17" or "21-ea" names no minor version; ".0." makes it "17.0", as "17.0.2" gives.
        String jnum = java_ver.replaceFirst("[^0-9.].*", "") + ".0.";
        // Appending ".0." guarantees at least two dots, so both index checks pass. Trace:
        // "1.6.0_20" is cut to "1.6.0" and becomes "1.6.0.0.", with dots at 1 and 3, so jver is
        // "1.6". "17" becomes "17.0.", with dots at 2 and 4, so jver is "17.0".
        int jvp1 = jnum.indexOf(".");
        if (jvp1 > -1) {
            int jvp2 = jnum.indexOf(".", jvp1 + 1);
            if (jvp2 > -1) {
                String jver = jnum.substring(0, jvp2);
                this.javaver = Double.parseDouble(jver);                

                // Check for Desktop
                desktop_javasupported = Double.compare(this.javaver, 1.6)>=0;

            }
        }
        // Desktop is queried only when the version check passed. It is stored as an Object, so
        // callers must cast it back to Desktop.
        if (desktop_javasupported) {
            desktopSupported = Desktop.isDesktopSupported();
           if (desktopSupported) {
            desktop = Desktop.getDesktop();
            desktopBrowseAction=((Desktop)desktop).isSupported(Desktop.Action.BROWSE);
           }
        }
        
        // Browsing counts as available only when Desktop exists and it reports the BROWSE action.
        this.desktopBrowserSupported=this.desktopSupported && this.desktopBrowseAction;
        
        
        //User    
        user_name=System.getProperty("user.name");
        user_home_dir=new File(System.getProperty("user.home"));
        
        // Runs on every construction, so each new OS object prints its block again.
        this.dump();
        
        
    }      
    
}

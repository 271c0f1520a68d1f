/*
 * Serializable record of one user's license: contact details, machine details taken at creation,
 * trial or licensed status with its dates and codes, and the endpoints for license checks and
 * updates. The constructor fills in the OS user, the OS name and the MAC address. It builds the
 * ping URL from protocol, host and listener path and takes the running version from Env.
 * setNewVersionUpdate later replaces swversion with the version found under "update" in pingback.
 */
package bayes.license;

import bayes.config.Env;
import bayes.config.MACad;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import search.struct.SOFTWARE_VERSION;

public class USER_LICENSE implements Serializable{
    
    // EMAIL, NAMES
    public String email=null;
    public String first_name=null;
    public String last_name=null;
    
    // USER NAME
    public String os_user_name=null;
    public String user_id=null;
    
    // OS name
    public String os_name=null;
    
    // MAC Address
    public String mac_address=null;
    
    // MAC Address
    public String mac_address_found=null;
    
    // for software downloader    
    public URL updateURL=null;
    public File updateOutDir=null;
    public File updateOutFile=null;
    
    // for communication with the website to check for updates
    public URL pingURL=null;
    public Properties pingback=null;
    
    // for versioning
    public SOFTWARE_VERSION swversion=null;
    public String update_src=null;
    public String compression=null;
    
    // URL setup
    public String[] protocol={
            "http://",
            "https://"
    };
    
    
    public String defaultHost="www.vendor.example";
    public String defaultListener="/calc/license/authenticate.php";
    public int selectProtocol=0;
    public String defaultUrl=null;
    
    // License info
    public static int TRIAL30=101;
    /**
     * TRIAL30 (101) and LICENSED (201) are the status codes, and a new license starts as TRIAL30.
     * Being static, these codes are not written out when the object is serialized.
     */
    public static int LICENSED=201;
    
    // License begin tracker 
    public Date begin_date=null;
    
    // Number of user sessions
    public int nsession=0;
    
    // Number of trial days
    public int trial_days=0;    
    
    // License types
    public int status=TRIAL30;
    public Date activated=null;
    public Date expiry=null;
    public Date lastUpdate=null;
    public String license_activation_code=null;
    public String trial_activation_code=null;
    public String license_activation_verified=null;
    public String trial_activation_verified=null;

    
    // Verification
    public String request=null;
    
    // User Agreement
    public int user_agree_state=-1;
    
    // constructor
    public USER_LICENSE(){
        this.begin_date=new Date();
        this.os_user_name=java.lang.System.getProperty("user.name");
        this.os_name=java.lang.System.getProperty("os.name");
        this.mac_address=MACad.getMacAddress();
        // Field initializers run before the constructor body, so protocol, defaultHost and
        // defaultListener are already set here. With the defaults this yields the http form of the
        // listener URL.
        this.defaultUrl=protocol[selectProtocol]+defaultHost+defaultListener;
        try {
            this.pingURL=new URL(defaultUrl);
        } catch (MalformedURLException ex) {
            Logger.getLogger(USER_LICENSE.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // Assigns the reference to Env.bidmaxCalcVersion, so Env must be loaded first and both
        // names point to the same object.
        this.swversion=Env.bidmaxCalcVersion;
        
        // for pingback
        this.pingback=new Properties();
    }
    
    public void setNewVersionUpdate(){
        // Uses whatever the last ping stored under "update", so pingback must already be filled
        // from the server before this is called.
        String update=pingback.getProperty("update");
        this.swversion=new SOFTWARE_VERSION(update);
    }
    
}

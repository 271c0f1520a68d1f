/*
 * Sends license and version details to a licensing server as a form-encoded POST on a background
 * thread, and hands the parsed reply to the object that started it. Each constructor stores the
 * license, works out the request word, registers an SSL provider and starts the thread. run() then
 * picks the exchange from the parent's type: activation for an ActivationDlg; for a BidMaxCalc, a
 * session check with a license or an update check without one. Reply lines of the form "key:
 * value" are stored and passed to the parent's callback on this worker thread.
 */
package bayes.license;

import bayes.config.ActivationDlg;
import bayes.config.Env;
import bayes.main.BidMaxCalc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import search.util.Routine;
import search.util.Threading;

public class Verify extends Thread {

    /**
     * Shared with the caller: the worker writes reply entries and dash-free key codes into this
     * object.
     */
    public USER_LICENSE license = null;
    /**
     * Only an ActivationDlg or BidMaxCalc parent selects work in run(); any other value, null
     * included, matches no branch.
     */
    public Object  parent = null;
    /**
     * Sent as the first form field of every request unless a key code is put in front of it.
     */
    public String request = null;

    /**
     * Requires a non-null license, since its request is read here; with no parent, run() matches
     * neither type and contacts no server.
     */
    public Verify(String threadName, USER_LICENSE license){
        setName(threadName);
	this.license = license;
	request = license.request;            
        setSecurity();
	// start() comes last so every field is set before the new thread reads it.
	start();
    }
    
    public Verify(String threadName, USER_LICENSE license, Object parent){
        setName(threadName);
	this.license = license;
	
	// A null license means an update check: the request becomes "UPDATE?" and run() sends only the
	// program's version.
	if( license != null )
	    request = license.request;
	else
	    request = "UPDATE?";
        
        this.parent = parent;
        setSecurity();	
	start();
    }    
    
    /**
     * Sets the protocol handler package system property and adds the com.sun.net.ssl provider
     * process-wide; it runs for every instance, before the thread starts.
     */
    public void setSecurity(){
            System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
            java.security.Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
    }

    /**
     * Posts one activation request, stores every reply line in license.pingback, then reports to
     * an ActivationDlg parent. Any IOException from connecting, writing or reading is logged, and
     * the dialog callback is then skipped.
     */
    public void actvation() {

	try {
	    HttpURLConnection con = (HttpURLConnection) license.pingURL.openConnection();
	    con.setDoOutput(true);
	    con.setDoInput(true);
	    con.setRequestMethod("POST");
	    OutputStreamWriter POST = new OutputStreamWriter(con.getOutputStream());

	    // A request of "UP", in any case, rewrites the license's version type to "UPDATE" before
	    // it is encoded, and the change stays on the license.
	    if( request.compareToIgnoreCase("UP") == 0 )
		 license.swversion.version_type = "UPDATE";
	    
	    // The body is URL-encoded name=value pairs joined by "&"; optional fields go in only when
	    // Routine.validString accepts them.
	    String search = URLEncoder.encode("request", "UTF8") + "=" + URLEncoder.encode(request, "UTF8");

	    if( Routine.validString(license.first_name) )
		search += "&" + URLEncoder.encode("first_name", "UTF8") + "=" + URLEncoder.encode(license.first_name, "UTF8");

	    if( Routine.validString(license.last_name) )
		search += "&" + URLEncoder.encode("last_name", "UTF8") + "=" + URLEncoder.encode(license.last_name, "UTF8");

	    search += "&" + URLEncoder.encode("swv_type", "UTF8") + "=" + URLEncoder.encode(license.swversion.version_type, "UTF8");
	    search += "&" + URLEncoder.encode("swv_major", "UTF8") + "=" + Integer.toString(license.swversion.version_major);
	    search += "&" + URLEncoder.encode("swv_minor", "UTF8") + "=" + Integer.toString(license.swversion.version_minor);
	    search += "&" + URLEncoder.encode("swv_revision", "UTF8") + "=" + Integer.toString(license.swversion.version_revision);
	    search += "&" + URLEncoder.encode("swv_built", "UTF8") + "=" + Integer.toString(license.swversion.version_built);
		  
	    if( Routine.validString(license.email) )
		search += "&" + URLEncoder.encode("email", "UTF8") + "=" + URLEncoder.encode(license.email, "UTF8");

	    if( Routine.validString(license.user_id) )
		search += "&" + URLEncoder.encode("user_id", "UTF8") + "=" + URLEncoder.encode(license.user_id, "UTF8");

	    if( Routine.validString(license.mac_address) )
		search += "&" + URLEncoder.encode("mac", "UTF8") + "=" + URLEncoder.encode(license.mac_address, "UTF8");
            
	    if( Routine.validString(license.license_activation_code) ){
                // Dashes are stripped on the license itself, so later requests send the bare code.
                // Key codes are prepended: "AB-12" gives "keycode=AB12&request=...", and when a
                // trial code is also set, its keycode pair ends up before that one.
                license.license_activation_code = license.license_activation_code.replaceAll("-", "");
		search = URLEncoder.encode("keycode", "UTF8") + "=" + URLEncoder.encode(license.license_activation_code, "UTF8") + "&" + search;
	    }

	    if( Routine.validString(license.trial_activation_code) ){
                license.trial_activation_code = license.trial_activation_code.replaceAll("-", "");
		search = URLEncoder.encode("keycode", "UTF8") + "=" + URLEncoder.encode(license.trial_activation_code, "UTF8") + "&" + search;
	    }
	
	    // The writer is closed before getInputStream(), which sends the request and waits for the
	    // server's response.
	    POST.write(search);
	    POST.flush();
	    POST.close();

	    BufferedReader GET = new BufferedReader(new InputStreamReader(con.getInputStream()));
	    String line;
	    
	    while ( (line = GET.readLine()) != null ){
		
		// Only the first colon splits: "time: 12:30" gives key "time" and value "12:30". The key
		// keeps any spaces, the value is trimmed, lines without a colon are dropped, and a
		// repeated key keeps its last value.
		int pos = line.indexOf(":");
		
		if( pos > -1 ){
		    String key = line.substring(0, pos);
		    String value = line.substring(pos+1).trim();
		    license.pingback.put(key, value);		    
		}
	    }

	    GET.close();

	    // pass back the validation details to the activation dialog
	    if( parent != null && parent instanceof ActivationDlg )
	       ((ActivationDlg) parent).verificationDone(license);	    

	} catch (IOException ex) {
	    Logger.getLogger(Verify.class.getName()).log(Level.SEVERE, null, ex);
	}

    }
    

    /**
     * Same exchange as actvation() but without the name fields or the "UP" rewrite; it reports to
     * a BidMaxCalc parent through checkServiceDone.
     */
    public void sessionization(){	

	try {

	    HttpURLConnection con = (HttpURLConnection) license.pingURL.openConnection();
	    con.setDoOutput(true);
	    con.setDoInput(true);
	    con.setRequestMethod("POST");
	    OutputStreamWriter POST = new OutputStreamWriter(con.getOutputStream());
	    String search = URLEncoder.encode("request", "UTF8") + "=" + URLEncoder.encode(request, "UTF8");
		  
	    search += "&" + URLEncoder.encode("swv_type", "UTF8") + "=" + URLEncoder.encode(license.swversion.version_type, "UTF8");
	    search += "&" + URLEncoder.encode("swv_major", "UTF8") + "=" + Integer.toString(license.swversion.version_major);
	    search += "&" + URLEncoder.encode("swv_minor", "UTF8") + "=" + Integer.toString(license.swversion.version_minor);
	    search += "&" + URLEncoder.encode("swv_revision", "UTF8") + "=" + Integer.toString(license.swversion.version_revision);
	    search += "&" + URLEncoder.encode("swv_built", "UTF8") + "=" + Integer.toString(license.swversion.version_built);
		  
	    if( Routine.validString(license.email) )
		search += "&" + URLEncoder.encode("email", "UTF8") + "=" + URLEncoder.encode(license.email, "UTF8");

	    if( Routine.validString(license.user_id) )
		search += "&" + URLEncoder.encode("user_id", "UTF8") + "=" + URLEncoder.encode(license.user_id, "UTF8");

	    if( Routine.validString(license.mac_address) )
		search += "&" + URLEncoder.encode("mac", "UTF8") + "=" + URLEncoder.encode(license.mac_address, "UTF8");

	    if( Routine.validString(license.license_activation_code) ){
                license.license_activation_code = license.license_activation_code.replaceAll("-", "");
		search = URLEncoder.encode("keycode", "UTF8") + "=" + URLEncoder.encode(license.license_activation_code, "UTF8") + "&" + search;
	    }

	    if( Routine.validString(license.trial_activation_code) ){
                license.trial_activation_code = license.trial_activation_code.replaceAll("-", "");
		search = URLEncoder.encode("keycode", "UTF8") + "=" + URLEncoder.encode(license.trial_activation_code, "UTF8") + "&" + search;
	    }	    
	
	    POST.write(search);
	    POST.flush();
	    POST.close();

	    BufferedReader GET = new BufferedReader(new InputStreamReader(con.getInputStream()));
	    String line;
	    
	    while ( (line = GET.readLine()) != null ){
		
		int pos = line.indexOf(":");
		
		if( pos > -1 ){
		    String key = line.substring(0, pos);
		    String value = line.substring(pos+1).trim();
		    license.pingback.put(key, value);	    
		}
	    }

	    GET.close();
	    
	    /* pass back the validation details to the mother dialog */
	    if( parent != null && parent instanceof BidMaxCalc ) 
	       ((BidMaxCalc) parent).checkServiceDone(license);
	    
	} catch (IOException ex) {
	    Logger.getLogger(Verify.class.getName()).log(Level.SEVERE, null, ex);
	}
    }    


    /**
     * Takes the default URL from a fresh USER_LICENSE, so an update check works without a license;
     * this.license is not consulted.
     */
    public URL getPingUrl(){
        
        USER_LICENSE lic = new USER_LICENSE();
        return lic.pingURL;
        
    }    
    
    /**
     * Sends only the request word and Env.bidmaxCalcVersion, and collects the reply into a local
     * Properties for checkForProgramUpdateDone; the license, null on this path, is never touched.
     */
    public void checkForUpdate(){

	
	try {

	    HttpURLConnection con = (HttpURLConnection) getPingUrl().openConnection();
	    con.setDoOutput(true);
	    con.setDoInput(true);
	    con.setRequestMethod("POST");
	    OutputStreamWriter POST = new OutputStreamWriter(con.getOutputStream());
	    String search = URLEncoder.encode("request", "UTF8") + "=" + URLEncoder.encode(request, "UTF8");
		  
	    search += "&" + URLEncoder.encode("swv_type", "UTF8") + "=" + URLEncoder.encode(Env.bidmaxCalcVersion.version_type, "UTF8");
	    search += "&" + URLEncoder.encode("swv_major", "UTF8") + "=" + Integer.toString(Env.bidmaxCalcVersion.version_major);
	    search += "&" + URLEncoder.encode("swv_minor", "UTF8") + "=" + Integer.toString(Env.bidmaxCalcVersion.version_minor);
	    search += "&" + URLEncoder.encode("swv_revision", "UTF8") + "=" + Integer.toString(Env.bidmaxCalcVersion.version_revision);
	    search += "&" + URLEncoder.encode("swv_built", "UTF8") + "=" + Integer.toString(Env.bidmaxCalcVersion.version_built);
	    	
	    POST.write(search);
	    POST.flush();
	    POST.close();

	    BufferedReader GET = new BufferedReader(new InputStreamReader(con.getInputStream()));
	    String line;

	    // A fresh map per call, so no earlier reply's keys carry over.
	    Properties pingback = new Properties();
	    
	    while ( (line = GET.readLine()) != null ){
		
		int pos = line.indexOf(":");
		
		if( pos > -1 ){
		    String key = line.substring(0, pos);
		    String value = line.substring(pos+1).trim();
		    pingback.put(key, value);	    
		}
	    }

	    GET.close();

	    /* pass back the validation details to the mother dialog */
	    if( parent != null && parent instanceof BidMaxCalc ) 
		((BidMaxCalc) parent).checkForProgramUpdateDone(pingback);
	    
	} catch (IOException ex) {
	    Logger.getLogger(Verify.class.getName()).log(Level.SEVERE, null, ex);
	}
    }
    

    @Override
    public void run(){
	// An ActivationDlg parent is tested first; for a BidMaxCalc parent, a non-null license chooses
	// the session check over the update check.
	if( parent instanceof ActivationDlg )
	   actvation();
	else if( parent instanceof BidMaxCalc ){
	    if( license != null ) 
		sessionization();
	    else
		checkForUpdate();
	}
    }
    
    /**
     * Manual harness: builds a license with a ping URL and key code, starts a Verify named
     * "verify" with a String as parent, busy-waits until Threading.allTreadsDone returns true,
     * then lists license.pingback.
     */
    public static void main(String[] args ){
	USER_LICENSE license = new USER_LICENSE();
	
	try {
	    // A malformed URL is only logged, and the license keeps whatever pingURL it already had.
	    license.pingURL = new URL("http://www.licensing.example/validation/verify.php");
	} catch (MalformedURLException ex) {
	    Logger.getLogger(Verify.class.getName()).log(Level.SEVERE, null, ex);
	}
	
	license.license_activation_code = "ACTIVATION_CODE_PLACEHOLDER";

	String threadName = "verify";
	
	new Verify(threadName, license, "TRIAL");
	
	while( ! Threading.allTreadsDone(threadName) );
	
	license.pingback.list(System.out);
		
    }
    
}//end class

/*
 * Decides at startup how the user's license should be handled, using the shared static
 * Env.license. The constructor exits the program if there is no Internet connection. It then loads
 * the saved license from Env.fs.auth_file and compares its registered MAC address with the
 * machine's. Based on the license's request field, it either opens an ActivationDlg with a state
 * code or passes the license to Verify.
 */
package bayes.config;

import bayes.license.USER_LICENSE;
import bayes.license.Verify;

import common.Utility;

import java.awt.Component;
import java.awt.Frame;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import search.util.Routine;

public class Authorize {
    Object parent = null;

    /**
     * Compares case-insensitively, so stored "AA-BB" matches "aa-bb"; a null stored address always
     * gives false.
     */
    public boolean macAddressFound(String mac_address) {
        boolean found = false;
        if (Env.license.mac_address != null
                && Env.license.mac_address.compareToIgnoreCase(mac_address) == 0) {
            found = true;
        }
        return found;
    }

    /**
     * The parent must be a Component for the error message and a Frame wherever an ActivationDlg
     * is opened.
     */
    public Authorize(Object parent) {
        this.parent = parent;
        // Codes 20, 30 and 40 go to ActivationDlg; 10, 50 and 60 are only kept in this local.
        int state = -1;

        if (!Utility.internetConnectivity()) {
            Routine.error_message((Component) parent, "There is no connection with the Internet." 
                    + " To work this program needs to be connected to the Internet. This program will terminate now.");
            System.exit(200);
        }

        if (!Env.fs.auth_file.exists()) {
            // license does not exist
            System.out.println("No license file!");
            state = 20; // purchase
            new ActivationDlg((Frame) parent, true, state);
        } else {
            try {
                // Env.license must be replaced here before macAddressFound reads it below.
                Env.license = (USER_LICENSE) Routine.makeObjectBack(true, Env.fs.auth_file);
                
                // When the user id is missing, request is overwritten before Verify runs, and the
                // branches below then read Env.license.request after that call.
                if (Env.license.user_id == null){
                    Env.license.request = "SERVICE_GET_USERID";
                    Env.license.pingback = new Properties();
                    new Verify("verify", Env.license, parent);
                }

                String mac_address = MACad.getMacAddress();
                if (!macAddressFound(mac_address)) {
                    // mac address not registered
                    Env.license.mac_address_found = mac_address; // save 2nd mac address
                    // This branch records the new address but opens no dialog.
                    state = 10;// relocate
                } else if (Env.license.request.compareToIgnoreCase("T30") == 0
                        && !Routine.validString(Env.license.trial_activation_code)) {
                    // request for 30 day trial pending
                    state = 30; // enter trial code and activate
                    new ActivationDlg((Frame) parent, true, state);
                } else if (Env.license.request.compareToIgnoreCase("LICENSE") == 0
                        && !Routine.validString(Env.license.license_activation_code)) {
                    state = 40;
                    new ActivationDlg((Frame) parent, true, state);
                } else {
                    // got some kind of activation code - need to verify
                    String request = Env.license.request;
                    // These two checks are independent; any other request value leads to no
                    // action.
                    if (request.compareToIgnoreCase("LICENSE_SESSION") == 0) {
                        state = 50;
                        new Verify("Authorize_LICENSE_SESSION", Env.license, parent);
                    }
                    if (request.compareToIgnoreCase("TRIAL_SESSION") == 0) {
                        state = 60;
                        new Verify("Authorize_TRIAL_SESSION", Env.license, parent);
                    }
                }
            } catch (IOException ex) {
                // On a read failure the file is recreated with an empty license, so the next run
                // finds a file again.
                Env.fs.auth_file.delete();
                Env.license = new USER_LICENSE();
                // create a new empty license
                Routine.keepObject(true, Env.fs.auth_file, Env.license);
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(Authorize.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public static void main(String[] args) {
        USER_LICENSE auth = new USER_LICENSE();
        System.out.println(auth.mac_address);
    }
}

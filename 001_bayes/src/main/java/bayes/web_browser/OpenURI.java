package bayes.web_browser;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens a page in the desktop's browser through java.awt.Desktop.
 */
public class OpenURI {

    public static void launch_desktop_browser(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (IOException ex) {
            Logger.getLogger(OpenURI.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(OpenURI.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}

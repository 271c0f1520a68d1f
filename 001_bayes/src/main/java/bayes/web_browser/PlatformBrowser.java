package bayes.web_browser;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts the system's browser on a page by operating system, for when the desktop API has no
 * browse action.
 */
public class PlatformBrowser {

    static final String[] unixBrowsers = {"xdg-open", "sensible-browser", "firefox"};

    public static void openURL(String url) {
        String os = System.getProperty("os.name").toLowerCase();
        try {
            if (os.startsWith("mac")) {
                new ProcessBuilder("open", url).start();
            } else if (os.startsWith("windows")) {
                new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", url).start();
            } else {
                String browser = findOnPath(unixBrowsers);
                if (browser == null) {
                    throw new IOException("No web browser found: " + String.join(", ", unixBrowsers));
                }
                new ProcessBuilder(browser, url).start();
            }
        } catch (IOException ex) {
            Logger.getLogger(PlatformBrowser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // the first of the commands found on the PATH, or null
    static String findOnPath(String[] commands) {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String command : commands) {
            for (String dir : path.split(File.pathSeparator)) {
                File file = new File(dir, command);
                if (file.isFile() && file.canExecute()) {
                    return file.getPath();
                }
            }
        }
        return null;
    }
}

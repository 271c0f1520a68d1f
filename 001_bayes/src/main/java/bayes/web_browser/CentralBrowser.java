/*
 * Opens a URL by the first route that the Env.os flags allow: an in-app JnlpBrowser frame, the
 * desktop browse action, or PlatformBrowser.
 */
package bayes.web_browser;

import bayes.config.Env;

import java.net.URL;

public class CentralBrowser {
	
	public CentralBrowser(URL initUrl, int bopt) {
		
		if(Env.os.jdic_browser_ready) {
			JnlpBrowserLauncher browserLauncher = new JnlpBrowserLauncher();
			browserLauncher.JnlpBrowserCall(initUrl, bopt);			
		}
		else if(Env.os.desktopBrowseAction) {
			OpenURI.launch_desktop_browser(initUrl.toString());
		}
		else {
			PlatformBrowser.openURL(initUrl.toString());
		}
	}
}

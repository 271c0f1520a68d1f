/*
 * Builds one IFrame per URL that holds a JnlpBrowser, under a custom title bar whose color bopt
 * selects. Each new frame is placed to the right of Env.bidmaxCalcFrame and offset further for
 * every launcher still open. Window focus changes report the browser's current URL to Env.
 */
package bayes.web_browser;

import bayes.config.Env;

import com.ibm.iwt.IFrame;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.net.URL;
import java.util.LinkedList;

import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Opens a URL in its own frame. Every launch appends itself to the shared static browserList, and
 * leaves it when its frame is closed.
 */
public class JnlpBrowserLauncher {
	
	public JnlpBrowser browser = null;
	/**
	 * Created lazily on the first launch and shared by all launchers; it holds only launchers
	 * whose frames have not yet been closed.
	 */
	public static LinkedList<JnlpBrowserLauncher> browserList = null;
	public URL url = null;
		
    public JnlpBrowserLauncher() {}

	//*********************************************************************
	public boolean JnlpBrowserCall(URL url, int bopt) {
		
		// Returns false when launcher throws; unlike the two-argument constructor, this passes no
		// exception to the caller.
		boolean callCleared = true;

		try {
			launcher(url, bopt);
		}
		catch (Exception ex) {
			callCleared = false;
		}
		return callCleared;
	}
			
	//*********************************************************************	
	/**
	* Constructor.
	*/
	public JnlpBrowserLauncher(URL url, int bopt) throws Exception {
		launcher(url, bopt);
	}

	//*********************************************************************
	public void launcher(URL url, int bopt) throws Exception {
		
		this.url = url;
					
		// Use the system look and feel
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception e) {
		}
					
		Dimension d;
			
		if(browserList == null) {
			browserList = new LinkedList<JnlpBrowserLauncher>();
		}
		// Added before the frame is placed, so the count includes this window. With a calc frame
		// at x=100, width 400 and height 600, a second open window lands at x=510 and y=72.
		browserList.addLast(this);
		
		// Create the frame
		IFrame frame = new IFrame();

		// DISPOSE_ON_CLOSE makes closing fire windowClosed, which the listener below uses to take
		// this launcher out of browserList.
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		// Set a custom window title bar
		frame.setTitle("MyBidMax Internaut (bxiv1.0)");
		frame.setTitleBar(new JnlpBrowserTitleBar(frame, bopt));
		frame.setLocation(
			Env.bidmaxCalcFrame.getX() + Env.bidmaxCalcFrame.getWidth() + (browserList.size()-1)*10, 
			Env.bidmaxCalcFrame.getHeight()/10 + (browserList.size()-1)*12);
		
		Container contentPane = frame.getIContentPane();
	    contentPane.setLayout(new GridLayout(1, 1));    
	    browser = new JnlpBrowser(url);
	    d = Toolkit.getDefaultToolkit().getScreenSize();
	    
		// bopt 1 gives 70% by 60% of the screen (1344x648 on 1920x1080), bopt 2 gives 40% by 80%,
		// and any other value leaves JnlpBrowser's own preferred size.
		switch(bopt) {
		case 1:
		    browser.setPreferredSize(new Dimension(d.width*7/10, d.height*6/10));
			break;
		case 2:
		    browser.setPreferredSize(new Dimension(d.width*4/10, d.height*8/10));
			break;
		default:
			break;	
		}

	    contentPane.add(browser);
			
	    frame.addWindowFocusListener(new WindowFocusListener() {
			   public void windowGainedFocus(WindowEvent evt) {
				   webpageGainedFocus(evt);    
			   }
			   public void windowLostFocus(WindowEvent evt) {
				   webpageLostFocus(evt);
			   }
	    });
	    frame.addWindowListener(new WindowAdapter() {
			   public void windowClosed(WindowEvent evt) {
				   browserList.remove(JnlpBrowserLauncher.this);
			   }
	    });
			
	    frame.pack();
	    frame.setVisible(true);	
	}

	//*********************************************   
	public void webpageGainedFocus(WindowEvent evt) {
		// Reports whatever page the browser is showing at the moment of the focus change, not the
		// launch URL.
		Env.setGainedFocusUrl(browser.thisUrl);
	}
		
	//*********************************************	
	public void webpageLostFocus(WindowEvent evt) {
		Env.setLostFocusUrl(browser.thisUrl);   
	}
}

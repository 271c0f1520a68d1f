/*
 * Draws the browser frame's custom title bar: a 32-pixel strip with a logo, minimize, maximize and
 * close buttons, and the frame's title in white. Its background is a gradient from a color chosen
 * by colorOpt to white. The title bar's close event disposes the frame it was given.
 */
package bayes.web_browser;

import com.ibm.iwt.IFrame;
import com.ibm.iwt.event.WindowChangeEvent;
import com.ibm.iwt.event.WindowChangeListener;
import com.ibm.iwt.util.PaintUtilities;
import com.ibm.iwt.window.IWindowTitleBar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The <code>IWindowTitleBar</code> subclass displayed at 
 * the top of the browser frame.
 * 
 */
class JnlpBrowserTitleBar extends IWindowTitleBar implements ChangeListener
{
    private Color color          = null;
    /**
     * Orange is the fallback, so every colorOpt other than 2 gets it, including 1.
     */
    private Color ebayColor   = new Color(255, 153, 51);
    private Color resultColor = new Color(50, 208, 50);
    
    public JnlpBrowserTitleBar(final IFrame frame, int colorOpt) 
    {
        // Only the height, 32 pixels, is fixed here.
        setPreferredSize(new Dimension(0, 32));
        removeWindowDecorations();
                
        // Add an image to the upper left hand corner of this custom
        // title bar.
        addLogo(new ImageIcon(JnlpBrowserTitleBar.class.getResource("images/bx_icon_world3.png")));

        // Add the window buttons
        addWindowButton(MINIMIZE, 4);
        addWindowButton(MAXIMIZE, 4);
        addWindowButton(CLOSE, 4);
     
        color = ebayColor;
        
        switch(colorOpt) {
        case 1: 
        	color = ebayColor;
        	break;
        case 2: 
        	color = resultColor;
        	break;
        default: break;	
        }

        // Only the close event is acted on. dispose lets a frame set up by JnlpBrowserLauncher
        // fire windowClosed and leave browserList.
        addWindowChangeListener(new WindowChangeListener()
        	    {
        	      public void windowClosed(WindowChangeEvent event)
        	      {
        	          frame.dispose();
        	      }

        	      public void windowMoved(WindowChangeEvent event)
        	      {
        	      }

        	      public void windowResized(WindowChangeEvent event)
        	      {
        	      }

        	      public void windowMinimized(WindowChangeEvent event)
        	      {
        	      }

        	      public void windowMaximized(WindowChangeEvent event)
        	      {
        	      }

        	      
        	    });

        
        // Set icon colors and rollover colors
        setWindowButtonColors(Color.RED, Color.WHITE);
        
        // Add a title, and change the font and font color
        addTitle(frame.getTitle(), 0, new Font("Verdana", Font.BOLD, 14), Color.WHITE);
        
    }
        
    @Override
    public void paintComponent(Graphics g) 
    {
        // The gradient is painted after super's painting, so it covers that background, while
        // Swing paints the logo, buttons and title afterwards as children.
        super.paintComponent(g); 
        
        // Paint the entire background gradient
        PaintUtilities.paintGradient(
            g, 0, 0, getWidth(), getHeight(), color, Color.WHITE, 0);
    }
    
    /**
     * Any ChangeEvent received only causes a repaint with the color already chosen.
     */
    public void stateChanged(ChangeEvent changeEvent)
    {
        repaint();    
    }
}

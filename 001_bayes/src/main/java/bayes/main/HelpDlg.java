/*
 * Shows the program's help page in a non-editable HTML pane placed beside its parent. The
 * constructor builds the layout, reads bidmaxCalcHelp.html from the working directory into the
 * pane, scrolls to the top and shows the dialog, so a modal dialog blocks the constructor until
 * closed. A file that cannot be opened is logged and leaves the pane empty.
 */
package bayes.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HelpDlg extends javax.swing.JDialog {

    private javax.swing.JTextPane helpTextPane;
    private javax.swing.JScrollPane jScrollPane1;

    /** Creates new form HelpDlg */
    public HelpDlg(java.awt.Frame parent, boolean modal) {
	super(parent, modal);
	initComponents();
	// The dialog's left edge meets the parent's right edge: a parent at (100, 50) sized 800x600
	// puts it at (900, 50+600/8) = (900, 125).
	setLocation(parent.getX()+parent.getWidth(), parent.getY()+parent.getHeight()/8);
	helpTextPane.setText(readHelpPage().toString());
	// Returns the caret to the start so the view opens at the top of the page.
	helpTextPane.setCaretPosition(0);
	setVisible(true);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

	jScrollPane1 = new javax.swing.JScrollPane();
	helpTextPane = new javax.swing.JTextPane();

	setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	setTitle(" bidmaxCalc Help");

	helpTextPane.setContentType("text/html");
	helpTextPane.setEditable(false);
	jScrollPane1.setViewportView(helpTextPane);

	javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
	getContentPane().setLayout(layout);
	// The scroll pane starts at 456 by 712 and stretches with the window along both axes.
	layout.setHorizontalGroup(
	    layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
	    .addGroup(layout.createSequentialGroup()
	    .addContainerGap()
	    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 456, Short.MAX_VALUE)
	    .addContainerGap())
	);
	layout.setVerticalGroup(
	    layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
	    .addGroup(layout.createSequentialGroup()
	    .addContainerGap()
	    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 712, Short.MAX_VALUE)
	    .addContainerGap())
	);

	pack();
    }
    
    /**
     * Returns a fixed one-paragraph help text as HTML, without reading the help file.
     */
    public StringBuffer getHtmlPage(){

	StringBuffer htpage = new StringBuffer();

	htpage.append("<html><head><title><body><font face='Arial, Helvetica, Verdana' size='3' color='#0000CC'><b>How does it work?</b><p>You enter a search query; for example you may enter <font color='#E85617'>Vaio Laptop</font> or <font color='#E85617'>Omega Watch</font>; then you click on the <font style='background-color:#FFFF99;'>Search & Calc</font> button.</p></font></body></html>");

	return htpage;
    }


    /**
     * The path is relative to the working directory. Reading goes on while the reader reports
     * ready, and each line is appended with no separator between lines. Text read before an
     * IOException is still returned.
     */
    public StringBuffer readHelpPage(){

	StringBuffer help_page = new StringBuffer();

	BufferedReader reader = null;

	try{

	    File help_file = new File("bidmaxCalcHelp.html");

	    reader = new BufferedReader(new FileReader(help_file));

	    while( reader.ready() )
		help_page.append(reader.readLine());

	} catch (IOException ex) {
	    Logger.getLogger(HelpDlg.class.getName()).log(Level.SEVERE, null, ex);
	} finally {
	    try {
		if( reader != null )
		    reader.close();
	    } catch (IOException ex) {
		Logger.getLogger(HelpDlg.class.getName()).log(Level.SEVERE, null, ex);
	    }
	}
	
	return help_page;
    }
    
    /**
    * @param args the command line arguments
    */

    public static void main(String args[]) {
	java.awt.EventQueue.invokeLater(new Runnable() {
	    public void run() {
		// Not modal: the constructor shows the dialog, and returns while it shows, so the exit
		// listener below is in place for its one showing.
		HelpDlg dialog = new HelpDlg(new javax.swing.JFrame(), false);
		dialog.addWindowListener(new java.awt.event.WindowAdapter() {
		    @Override
		    public void windowClosing(java.awt.event.WindowEvent e) {
			System.exit(0);
		    }
		});
		dialog.setVisible(true);
	    }
	});
    }

}

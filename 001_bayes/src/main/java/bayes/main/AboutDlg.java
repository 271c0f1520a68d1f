package bayes.main;

import bayes.config.Env;
import bayes.config.FileSystem;
import bayes.config.OS;

public class AboutDlg extends javax.swing.JDialog {

    private javax.swing.JEditorPane aboutEditorPane;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton okButton;

    /** Creates new form AboutDlg */
    public AboutDlg(java.awt.Frame parent, boolean modal) {
	super(parent, modal);
	initComponents();
	// The parent must be non-null, since its bounds place the dialog. With integer math, a parent
	// at (100, 50) sized 800x600 puts it at (100+2400/4, 50+600/4) = (700, 200).
	setLocation(parent.getX()+parent.getWidth()*3/4, parent.getY()+parent.getHeight()/4);
	// Env.os and Env.fs must already be set, or aboutMsg() fails when it reads their fields.
	aboutEditorPane.setText(aboutMsg().toString());
	setVisible(true);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

	jScrollPane1 = new javax.swing.JScrollPane();
	aboutEditorPane = new javax.swing.JEditorPane();
	okButton = new javax.swing.JButton();

	setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	setTitle("About bidmaxCalc");

	aboutEditorPane.setContentType("text/html");
	aboutEditorPane.setEditable(false);
	aboutEditorPane.setMargin(new java.awt.Insets(5, 5, 5, 5));
	jScrollPane1.setViewportView(aboutEditorPane);

	okButton.setText("OK");
	okButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		okButtonActionPerformed(evt);
	    }
	});

	javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
	getContentPane().setLayout(layout);
	// The scroll pane starts 380 wide and stretches; the 84-wide OK button keeps a fixed 156 gap
	// to its right.
	layout.setHorizontalGroup(
	    layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
	    .addGroup(layout.createSequentialGroup()
	    .addContainerGap()
	    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
	    .addGroup(layout.createSequentialGroup()
	    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
	    .addContainerGap())
	    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
	    .addComponent(okButton, javax.swing.GroupLayout.PREFERRED_SIZE, 84, javax.swing.GroupLayout.PREFERRED_SIZE)
	    .addGap(156, 156, 156)))
	));
	// Vertically, the scroll pane is fixed at 196 high, between gaps of 22 above and 18 below,
	// with the button underneath.
	layout.setVerticalGroup(
	    layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
	    .addGroup(layout.createSequentialGroup()
	    .addGap(22, 22, 22)
	    .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 196, javax.swing.GroupLayout.PREFERRED_SIZE)
	    .addGap(18, 18, 18)
	    .addComponent(okButton)
	    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
	);

	pack();
    }

    /**
     * Builds the page as one HTML string; Env.bidmaxCalcVersion goes in through its toString().
     */
    public StringBuffer aboutMsg(){
        StringBuffer page = new StringBuffer();

	page.append("<html><body style='font-family:Verdana, Helvetica, Arial; font-size:12;'>"); 
        page.append("<b>Product: </b>bidmaxCalc&trade; version " + Env.bidmaxCalcVersion);
	page.append("<br/><b>Java: </b> "+ Env.os.java_ver);
        page.append("<br/><b>Operating System: </b> "+ Env.os.name);
	page.append("<br/><b>Installation Dir: </b> "+ Env.fs.curDir);
	page.append("<br/><b>Cache Dir: </b> "+ Env.fs.cacheDir);	
        page.append("<br/><br/><hr width='70%'/>");

	page.append("<br/>&copy;Copyright 2009 Example Software LLC.");
	page.append("<br/>Sampletown - Example State"); 

	page.append("</body></html>");

        return page;
    }

    /**
     * OK ends the dialog the same way as the window's close button, by disposing it.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
	this.dispose();
    }

    /**
    * @param args the command line arguments
    **/

    public static void main(String args[]) {
	java.awt.EventQueue.invokeLater(new Runnable() {
	    public void run() {
		// The page reads the environment that Config sets up at the program's start.
		Env.os = new OS();
		Env.fs = new FileSystem();
		// Not modal: the constructor shows the dialog, and returns while it shows, so the exit
		// listener below is in place for its one showing.
		AboutDlg dialog = new AboutDlg(new javax.swing.JFrame(), false);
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

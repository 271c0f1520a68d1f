/*
 * Shows a modal, always-on-top dialog that displays a license agreement as HTML and records
 * whether the user accepted it. The constructor builds the components, centers the dialog, fills
 * both editor panes with text and then shows it. For a modal dialog that last call blocks, so the
 * caller reads the result after the constructor returns. Two outcomes are kept apart: returnStatus
 * says how the dialog was closed (OK versus Cancel or the close control), while the public state
 * field becomes RET_OK only when OK is pressed with the acceptance box ticked. Each of the
 * dialog's own close handlers ends in doClose, which stores the status and then hides and disposes
 * the dialog.
 */
package bayes.license;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Callers get the result only through the public constants and fields here, comparing state or
 * getReturnStatus() against RET_OK and RET_CANCEL once the dialog has closed.
 */
public class UserAgreement extends JDialog {

    /**
     * Status codes for both returnStatus and state. RET_CANCEL is the starting value of each, so a
     * dialog that has not been closed with OK reports cancel.
     */
    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;
    /**
     * Acceptance flag, kept separate from returnStatus. Only okButtonActionPerformed sets it, and
     * only when the agreement box is ticked, and nothing in this class sets it back. For example,
     * OK with the box unticked leaves state at RET_CANCEL while returnStatus becomes RET_OK.
     */
    public int state=RET_CANCEL;
    
    /** Creates new form UserAgreement */
    public UserAgreement(java.awt.Frame parent, boolean modal) {
        // The modal flag decides whether the setVisible(true) call at the end of this constructor
        // blocks until the dialog closes.
        super(parent, modal);
        // Must run first. It creates every component that setUserAgreementText writes to, and its
        // pack() gives the dialog the size that the centering below needs. Before pack, getWidth
        // and getHeight are 0, which would put the dialog's top-left corner at the screen center.
        initComponents();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the dialog using integer halves of the spare space. A 1920 by 1080 screen and a
        // 615 by 480 dialog give x = (1920-615)/2 = 652 and y = (1080-480)/2 = 300. A dialog
        // larger than the screen gets a negative coordinate.
        setLocation((screenSize.width-getWidth())/2,(screenSize.height-getHeight())/2);
        // The scroll panes' sizes are fixed numbers in the layout, so loading the text after pack
        // does not change the dialog's size.
        setUserAgreementText();
        
        // Shown last, once layout, position and text are ready. For a modal dialog this call
        // returns only after doClose hides it, so state and returnStatus are final when the
        // constructor returns. For a non-modal dialog it returns at once and both still read
        // RET_CANCEL.
        setVisible(true);
   
    }
     /**
     * @return the return status of this dialog - one of RET_OK or RET_CANCEL
     */
    public int getReturnStatus() {
        // Reports how the dialog closed. It is RET_OK for the OK button whether or not the box was
        // ticked, and RET_CANCEL for Cancel, for the close control, or before any close. Read
        // state to learn whether the terms were accepted.
        return returnStatus;
    }
    
    /**
     * Fills the two read-only HTML panes: a centered heading in the small upper pane and the full
     * agreement in the scrolling pane below. Requires initComponents to have run, since both panes
     * are null before it.
     */
    private void setUserAgreementText()
    {
        StringBuffer agreementTitle=new StringBuffer("<html><body><p align='center'><font size='5'>bidmaxCalc™ Software System User Agreement</font></p></body></html>");
        agreementTitleEditor.setText(agreementTitle.toString());
        
        // The body is one HTML document, built by appending literal fragments in display order.
        // Line breaks on screen come from the <br /> tags, not from the Java source lines.
        StringBuffer agreementText=new StringBuffer("<html><body>");
        agreementText.append("<br/>");
        agreementText.append("When you make your purchase of bidmaxCalc™ Software System you accept the following User Agreement. Please email us if you have any questions to <a href=\"mailto:info@vendor.example\">info@vendor.example</a><br><br> ");
        agreementText.append("User acknowledges that he/she has reviewed the User Agreement and the Privacy Policy governing this site, and that continued use constitutes acceptance of the terms and conditions stated therein.<br /><br />");
        agreementText.append("<br />");
        agreementText.append("bidmaxCalc™ USER AGREEMENT ");
        agreementText.append("<b><b>");
        agreementText.append("</b></b>");
        agreementText.append("PLEASE READ CAREFULLY: This User Agreement (\"Agreement\") is a binding legal contract between you (a) an individual user; or (b) any corporate entity (collectively \"you\") and Example Vendor, LLC. dba bidmaxCalc™ (collectively \"bidmaxCalc™\") located in Springfield, California, United States of America, owner of the bidmaxCalc™  software as well as any and all associated media, printed materials, electronic documentation or website content (collectively the \"Software\"). This Agreement covers the terms and conditions of your Software license. Please print a copy of this Agreement and/or save a copy electronically for your records.");

        agreementText.append("<b><b>");
        agreementText.append("</b></b>");
        agreementText.append("By clicking on the \"I ACCEPT \" button and/or by purchasing, downloading, copying, accessing, by opening the package that contains the Software, or otherwise using the Software, you certify that (a) you have obtained the age of majority in the state, territory, province, or country in which you reside; and (b) you will be bound by the terms of this Agreement; and (c) you are are authorized to enter into this Agreement on behalf of yourself or any corporate entity which you represent. If you do not wish to be bound by the terms of this Agreement please exit this screen, delete any and all of the bidmaxCalc™ files on your computer, and do not install, access, open, or use the Software. If you have already purchased the bidmaxCalc™ Software, please contact us at ExampleCo, P.O. Box 100, Springfield, CA for a refund. Your refund will be sent to you within thirty (30) days. ");

        agreementText.append(" bidmaxCalc™ SOFTWARE LICENSE");
        agreementText.append("<br />");
        // Section numbers are typed into these literals by hand, running from 1 to 17, and the
        // text of section 13 names sections 10 and 11 by number. Inserting or removing a section
        // therefore means renumbering the later literals and that reference.
        agreementText.append("<br />1. ");
        agreementText.append("Grant of License.");
        agreementText.append(" Upon your payment for the bidmaxCalc™ software and your acceptance of this Agreement, bidmaxCalc™ grants you a limited, personal, non-exclusive license to install and use the Software on the terms and conditions set forth herein. You may install and use the Software on three (3) computers for your internal purposes. If you would like to purchase additional licenses for additional computers please contact bidmaxCalc™ Customer Service. You may then use the Software on different computers based on the number of licenses purchased. Your license to use the Software extends perpetually after your initial purchase; however, there may be (a) such a time as the product is no longer supported by bidmaxCalc™; and/or (b) definition updates for the Software are no longer available; if either of these events occurs bidmaxCalc™ will strongly recommend that you upgrade your Software because the usefulness of the Software is entirely dependent upon the eBay market information currently in use. Free updates will be available for the Software until June 2010 after which time bidmaxCalc™ reserves the right to charge a nominal fee for updates. Updates are considered Software for purposes of this agreement however, future updates, upgrades, or releases may also be covered by additional or separate User Agreements that must be agreed to before installation.");

        agreementText.append("<br />");
        agreementText.append("<br />2. ");
        agreementText.append("Restrictions on Use of Software.");
        agreementText.append(" Your license does not allow you the right to (a) distribute, rent, sublicense, transfer, or lend the Software to any third party; or (b) to disassemble, decompile, modify, translate, disassemble, discover the source code of, create derivative works, or reverse engineer the Software; or (c) to copy the Software for any use. Any of these actions will result in revocation of your license and/or prosecution. You further agree that you will not authorize any other person to engage in any of these prohibited acts. bidmaxCalc™ retains all patents, copyrights, titles, trade secrets, interests, and any other intellectual property rights in the Software and all associated content.");

        agreementText.append("<br />");
        agreementText.append("<br />3. ");
        agreementText.append("Ownership.");
        agreementText.append(" This Agreement does not convey to you any rights of ownership of the Software, documentation, or any associated content. All rights, titles, and interest in the Software or associated materials, and in any ideas, technical knowledge, and programs which are developed by bidmaxCalc™ in the course of providing any technical services, including any enhancements or modifications made to the Software, shall at all times remain the property of ExampleCo™. ExampleCo™ reserves all rights not expressly granted to you in this Agreement. When purchasing this Software you acknowledge and agree that you are purchasing a license to use the Software. This Software is licensed to you, not sold to you. You further agree that you will not remove, modify, change, or alter any of ExampleCo™ copyright, trademark, or proprietary rights notices from any part of the Software, including but not limited to any such notices contained in the physical and/or electronic media or documentation, in the installation dialogue or 'about' boxes, in any of the runtime resources and/or in any web-presence or web-enabled notices, code, or other embodiments originally contained in, or otherwise created by the Software, or in any archival, or back-up copies, if applicable.");

        agreementText.append("<br />");
        agreementText.append("<br />4. ");
        agreementText.append("Transfer of Software.");
        agreementText.append(" You may not transfer any license rights or other interests in this Software, unless (a) you permanently and wholly transfer all your rights under this Agreement; (b) you retain no copies in any form (whole or partial); (c) you permanently and wholly transfer all of the Software (including license key, component parts, media, printed materials, upgrades, prior versions, and authenticity certificates); and (d) the transferee agrees to abide by all the terms of the current bidmaxCalc™ Agreement at the time of transfer.");

        agreementText.append("<br />");
        agreementText.append("<br />5. ");
        agreementText.append("Update Services.");
        agreementText.append(" If ordered by you and upon payment of the applicable fees, you are entitled to receive update services after your free update term expires in June 2010, including updates, corrections, and enhancements to the Software as such are made generally available (the \"Update services\") from bidmaxCalc™ in accordance with bidmaxCalc's current Update service terms for the applicable Update services purchased by you. Update services will not include any releases of the Software which bidmaxCalc™ determines to be a separate product and/or for which bidmaxCalc™ charges its customers extra or separately. ");

        agreementText.append("<br />");
        agreementText.append("<br />6. ");
        agreementText.append("Upgrades and Subscription.");
        agreementText.append(" If you purchase a license from bidmaxCalc™ for the Software which is identified as an \"upgrade version\" or \"subscription\", you must have a valid license for the version of the Software which the \"upgrade\" or \"subscription\" supplements. ");

        agreementText.append("<br />");
        agreementText.append("<br />7. ");
        agreementText.append("Termination");
        agreementText.append(". Your license may be terminated by bidmaxCalc™ if (a) you fail to remit payment for services provided and/or (b) you fail to comply with the terms of this Agreement within ten (10) days after receipt of written notice of such failure. In the event of termination you must cease using the Software, destroy all copies of the Software (including copies in storage media) and certify such destruction to bidmaxCalc™. This requirement applies to all copies in any form, partial or complete. Upon the effective date of any termination, you relinquish any and all rights granted under this Agreement.");

        agreementText.append("<br />");
        agreementText.append("<br />8. ");
        agreementText.append("Relationship of Parties.");
        agreementText.append(" You and bidmaxCalc™ are independent parties. Nothing in this Agreement shall be construed as making you an employee, agent, subsidiary, or legal representative of bidmaxCalc™.");

        agreementText.append("<br />");
        agreementText.append("<br />9. ");
        agreementText.append("No Third-Party Beneficiaries.");
        agreementText.append(" There are no third-party beneficiaries of this Agreement.");

        agreementText.append("<br />");
        agreementText.append("<br />10. ");
        agreementText.append("Limited Warranty and Disclaimer of Warranty.");
        agreementText.append(" bidmaxCalc™ warrants that: it has the right and authority to grant the rights described in this Agreement, and; THE SOFTWARE IS PROVIDED BY bidmaxCalc™ ON AN \"AS IS\" BASIS. bidmaxCalc™  MAKES NO REPRESENTATIONS OR WARRANTIES OF ANY KIND, EXPRESS OR IMPLIED, AS TO THE OPERATION OF THE SOFTWARE OR THE OPERATION OF THE bidmaxCalc™  WEBSITE OR TO THE INFORMATION, CONTENT, MATERIALS, OR PRODUCTS INCLUDED ON THIS WEBSITE. TO THE FULL EXTENT PERMISSIBLE BY APPLICABLE LAW, bidmaxCalc™ DISCLAIMS ALL WARRANTIES, EXPRESS OR IMPLIED, INCLUDING, BUT NOT LIMITED TO, IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE. bidmaxCalc™  WILL NOT BE LIABLE FOR ANY DAMAGES OF ANY KIND ARISING FROM THE USE OF THE bidmaxCalc™ SOFTWARE OR THE bidmaxCalc™ WEBSITE, INCLUDING, BUT NOT LIMITED TO DIRECT, INDIRECT, INCIDENTAL, PUNITIVE, AND CONSEQUENTIAL DAMAGES. THE WARRANTIES ABOVE ARE EXCLUSIVE AND IN LIEU OF ALL OTHER WARRANTIES, EXPRESS OR IMPLIED. Further, bidmaxCalc™ does not warrant that the Software will (a) achieve specific results; (b) operate without interruption; or (c) be error free.");

        agreementText.append("<br />");
        agreementText.append("<br />11. ");
        agreementText.append("Limitation of Remedy and Liability.");
        agreementText.append(" bidmaxCalc™ SHALL NOT BE LIABLE FOR INDIRECT, SPECIAL, INCIDENTAL, ACCIDENTAL, OR CONSEQUENTIAL DAMAGES, OR FOR DAMAGE TO SYSTEMS OR DATA, EVEN IF bidmaxCalc™ HAS BEEN ADVISED OF THE POSSIBILITY OF SUCH DAMAGES. bidmaxCalc's LIABILITY FOR DAMAGES HEREUNDER SHALL IN NO EVENT EXCEED THE AMOUNT OF LICENSE FEES THAT YOU HAVE PAID.");

        agreementText.append("<br />");
        agreementText.append("<br />12. ");
        agreementText.append("Governing Law.");
        agreementText.append(" This Agreement will be governed and controlled under the laws of the state of California, United States of America. The exclusive jurisdiction for any dispute will be the state and/or federal courts sitting in the state of California.");

        agreementText.append("<br />");
        agreementText.append("<br />13.");        
        agreementText.append("Consumer Rights and Protections.");
        agreementText.append(" Some jurisdictions do not allow certain limitations or exclusions of liability. Therefore the disclaimers and limitations or exclusions of liability contained in this Agreement (Sections 10 & 11) may not fully apply to you and/or you may have additional remedies or rights. Those possible remedies and/or rights will not be affected by this Agreement; however, all other provisions of this Agreement will remain fully in effect.");

        agreementText.append("<br />");
        agreementText.append("<br />14. ");
        agreementText.append("Software Export Regulations.");
        agreementText.append(" The current version of the bidmaxCalc™ Software is designed to be used in North American market and is subject to all applicable export controls currently in effect under the United States Export Administration Regulations. This Software may not be exported in any fashion to (a) any entities, residents, or citizens of any embargoed countries or any countries subject to trade sanctions; (b) or to any denied or prohibited persons. Information about these restrictions can be found at the following United States Government Website: http://www.treas.gov/ofac/. Under this Agreement you are responsible for any violation of the United States export control laws related to this Software. When you accept this Agreement you confirm that you are not a citizen or resident of any country currently embargoed and/or are otherwise prohibited from receiving the Software by the United States government. ");

        agreementText.append("<br />");
        agreementText.append("<br />15. ");
        agreementText.append("Payment of Fees.");
        agreementText.append(" All fees charged by bidmaxCalc™ are in United States Dollars. Fees and/or the structure of fees are subject to change from time to time without notice. No rebates or refunds will be offered for previously purchased products.");

        agreementText.append("<br />");
        agreementText.append("<br />16. ");
        agreementText.append("Taxes.");
        agreementText.append(" Fees do not include taxes. If bidmaxCalc™  is required to pay any sales, use, GST, VAT, or any other taxes in connection with your order, other than taxes based on bidmaxCalc™  income, such taxes will be billed to you and must be paid by you.");

        agreementText.append("<br />");
        agreementText.append("<br />17. ");
        agreementText.append("Entire Agreement.");
        agreementText.append(" This Agreement constitutes the complete and entire agreement and understanding of all terms, conditions, and representations between you and bidmaxCalc™ with respect to the Software and may only be modified in writing and expressly agreed to by both parties. No terms or conditions expressed by you or contained in your purchase order will apply unless expressly accepted and acknowledged by bidmaxCalc™ in writing. Failure to prosecute a party's rights will not constitute a waiver of any other breach. ");
        agreementText.append("<br />");
        agreementText.append("<br />If any provision of this Agreement is found to be invalid for any reason, the remainder of this Agreement will be enforced to the extent permissible and the remainder of this Agreement will remain in full effect. This Agreement has been written in the English language, and unless a translation is obtained from bidmaxCalc™ you waive any rights you may have under the law of your country or province to have this Agreement provided in any other language through any other source. In the case of any discrepancy or conflict between the translated version provided by us for your convenience and this original English version, the English version will take precedence. ");
        agreementText.append("<br />");
        agreementText.append("<br />If you have any questions about this Agreement, please contact bidmaxCalc™ Customer Service via email at help@vendor.example, or via regular mail to ExampleCo, P.O. Box 100, Springfield, CA 00000.");
        // Closes the body and html elements opened in the first append. The trailing breaks leave
        // space under the last paragraph when the pane is scrolled to the end.
        agreementText.append("<br><br><br></body></html>");

        // The pane was set to text/html in initComponents before this call, so setText renders the
        // markup instead of showing the tags as text.
        agreementEditorPane.setText(agreementText.toString());
        // Moves the caret to the start, so the scroll pane opens at the top of the agreement
        // rather than wherever setText left the caret.
        agreementEditorPane.setCaretPosition(0);
        
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Creates every component before configuring any of them, because the listeners and the
        // layout below refer to these fields.
        okButton = new JButton();
        cancelButton = new JButton();
        jScrollPane1 = new JScrollPane();
        agreementEditorPane = new JEditorPane();
        jScrollPane2 = new JScrollPane();
        agreementTitleEditor = new JEditorPane();
        agreeCheckBox = new JCheckBox();
        jLabel1 = new JLabel();

        // Keeps the agreement above other windows, including its parent, while it is shown.
        setAlwaysOnTop(true);
        // windowClosing fires when the user uses the window's close control and is treated as a
        // cancel. windowClosed fires after dispose and leads back into doClose with the stored
        // status.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // Font style 0 is Font.PLAIN.
        okButton.setFont(new java.awt.Font("Arial", 0, 11));
        okButton.setText("OK");
        // OK closes the dialog in every case. Whether it counts as acceptance depends on the check
        // box, which okButtonActionPerformed reads.
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setFont(new java.awt.Font("Arial", 0, 11));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        // Both panes are read-only HTML viewers. The content type has to be set before
        // setUserAgreementText calls setText, or the markup would not be rendered.
        agreementEditorPane.setContentType("text/html");
        agreementEditorPane.setEditable(false);
        jScrollPane1.setViewportView(agreementEditorPane);

        agreementTitleEditor.setContentType("text/html");
        agreementTitleEditor.setEditable(false);
        jScrollPane2.setViewportView(agreementTitleEditor);

        agreeCheckBox.setFont(new java.awt.Font("Arial", 0, 14));
        agreeCheckBox.setForeground(new java.awt.Color(204, 51, 0));
        agreeCheckBox.setText("I accept the terms and conditions of this agreement");

        jLabel1.setFont(new java.awt.Font("Arial", 0, 10));
        jLabel1.setForeground(new java.awt.Color(0, 102, 0));
        jLabel1.setText("IT IS YOUR OBLIGATION TO READ AND ACCEPT ALL SUCH TERMS AND CONDITIONS PRIOR TO USE OF BIDMAXCALC.");

        // GroupLayout places components only through the two groups below, and each component must
        // appear in both the horizontal and the vertical group.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the two scroll panes, the label and the bottom row share one column
        // between container gaps, and the panes prefer 591 pixels but can stretch without limit.
        // The bottom row puts the check box at the left, then a gap that prefers 104 and absorbs
        // extra width, then OK (67 wide) and Cancel at the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 591, Short.MAX_VALUE)
                    .addComponent(jScrollPane2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 591, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(agreeCheckBox)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 104, Short.MAX_VALUE)
                        .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton))
                    .addComponent(jLabel1))
                .addContainerGap())
        );

        // Makes OK and Cancel the same width, taken from the larger of the two.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, okButton});

        // Vertically, a stretchable gap at the top takes any extra height, so a taller dialog
        // moves the content down rather than growing the panes. Below it come the title pane fixed
        // at 77, a 29 gap, the agreement pane fixed at 291, the label, a 5 gap, and the button row
        // aligned on the text baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE)
                .addGap(29, 29, 29)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 291, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel1)
                .addGap(5, 5, 5)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton)
                    .addComponent(agreeCheckBox))
                .addContainerGap())
        );

        // Sizes the dialog to the preferred layout sizes. The constructor's centering depends on
        // this having run.
        pack();
    }

/**
 * Closes with RET_OK in every case, and only a ticked box also sets state. A caller that checks
 * getReturnStatus alone sees the same value for a plain OK as for an accepted agreement.
 */
private void okButtonActionPerformed(ActionEvent evt) {
    if (agreeCheckBox.isSelected())
    {
        state=RET_OK;
    }
    doClose(RET_OK);
}

private void cancelButtonActionPerformed(ActionEvent evt) {
    // Cancel records RET_CANCEL as the close status and never changes state.
    doClose(RET_CANCEL);
}

    /** Closes the dialog */
private void closeDialog(WindowEvent evt) {
    // Reached from windowClosing, that is, from the window's close control, and handled the same
    // way as Cancel.
    doClose(RET_CANCEL);
}

private void formWindowClosed(WindowEvent evt) {
    // Runs after dispose(), so doClose can be entered a second time for one close. That entry
    // keeps the status of the first, and state is not touched.
    doClose(returnStatus);
}
    
    private void doClose(int retStatus) {
        // The status must be stored before dispose, because the windowClosed handler that dispose
        // triggers reads returnStatus back.
        returnStatus = retStatus;
        // Hiding ends the modal wait inside setVisible(true), which lets the constructor return to
        // its caller.
        setVisible(false);
        // dispose() releases the window's native resources, which triggers the windowClosed
        // listener. That listener routes back into doClose with the same status.
        dispose();
    }
    
    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // Builds the dialog on the event dispatch thread, where Swing components are meant to be
        // created.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                    // The new JFrame is never shown and only serves as the owner. Because the
                    // dialog is modal, this line blocks until the user closes it.
                    UserAgreement dialog = new UserAgreement(new javax.swing.JFrame(), true);
                    // The constructor has shown the modal dialog and returned once it closed, so
                    // this listener would only end the process on a later showing.
                    dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                        @Override
                        public void windowClosing(java.awt.event.WindowEvent e) {
                            System.exit(0);
                        }
                    });
                    // The message depends on state, not on getReturnStatus(), so OK with the box
                    // unticked prints the not-accepted line.
                    if(dialog.state==RET_OK)
                    {
                        System.out.println("ACCEPTED!");
                    }
                    else
                        System.out.println("NOT ACCEPTED!");
            }
        });
    }
    
    /**
     * Components created in initComponents. They stay null until it runs.
     */
    private JCheckBox agreeCheckBox;
    private JEditorPane agreementEditorPane;
    private JEditorPane agreementTitleEditor;
    private JButton cancelButton;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JButton okButton;
    
    /**
     * Close status, written only by doClose. Its RET_CANCEL initializer runs before the
     * constructor body, so reading it before any close gives RET_CANCEL.
     */
    private int returnStatus = RET_CANCEL;
}

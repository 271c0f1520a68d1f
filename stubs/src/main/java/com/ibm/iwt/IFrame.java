package com.ibm.iwt;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JPanel;

import com.ibm.iwt.window.IWindowTitleBar;

/**
 * Stand-in for IFrame of the com.ibm.iwt custom window library, which no registry serves. Written
 * from its callers in bayes.web_browser: a frame whose own title bar, set by setTitleBar, sits on
 * top, with the content pane of getIContentPane under it. A title bar that removed the window
 * decorations leaves the frame without the system's decorations.
 */
public class IFrame extends JFrame {

    private final JPanel iContentPane = new JPanel();
    private IWindowTitleBar titleBar = null;

    public IFrame() {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(iContentPane, BorderLayout.CENTER);
    }

    public void setTitleBar(IWindowTitleBar titleBar) {
        if (this.titleBar != null) {
            getContentPane().remove(this.titleBar);
        }
        this.titleBar = titleBar;
        if (!isDisplayable()) {
            setUndecorated(titleBar.isWindowDecorationsRemoved());
        }
        getContentPane().add(titleBar, BorderLayout.NORTH);
    }

    public Container getIContentPane() {
        return iContentPane;
    }
}

package com.ibm.iwt.window;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.ibm.iwt.event.WindowChangeEvent;
import com.ibm.iwt.event.WindowChangeListener;

/**
 * Stand-in for IWindowTitleBar of the com.ibm.iwt custom window library, which no registry serves.
 * Written from its caller bayes.web_browser.JnlpBrowserTitleBar: a Swing title bar with a logo, a
 * title and window buttons. Button 0 minimizes the frame, 1 maximizes or restores it and 3 closes
 * it; dragging the bar moves the frame. Each change is told to the WindowChangeListeners.
 */
public class IWindowTitleBar extends JComponent {

    public static final int MINIMIZE = 0;
    public static final int MAXIMIZE = 1;
    public static final int CLOSE = 3;

    private final List<WindowChangeListener> listeners = new ArrayList<WindowChangeListener>();
    private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    private boolean decorationsRemoved = false;
    private Color iconColor = Color.BLACK;
    private Color rolloverColor = Color.GRAY;
    private Point dragStart = null;

    public IWindowTitleBar() {
        setLayout(new BorderLayout());
        buttonPanel.setOpaque(false);
        add(buttonPanel, BorderLayout.EAST);
        MouseAdapter drag = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                dragStart = e.getLocationOnScreen();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                Window window = SwingUtilities.getWindowAncestor(IWindowTitleBar.this);
                if (window == null || dragStart == null) {
                    return;
                }
                Point now = e.getLocationOnScreen();
                window.setLocation(window.getX() + now.x - dragStart.x, window.getY() + now.y - dragStart.y);
                dragStart = now;
                fire(MOVED);
            }
        };
        addMouseListener(drag);
        addMouseMotionListener(drag);
    }

    /**
     * The frame that holds this bar goes without the system's decorations.
     */
    public void removeWindowDecorations() {
        decorationsRemoved = true;
    }

    public boolean isWindowDecorationsRemoved() {
        return decorationsRemoved;
    }

    public void addLogo(ImageIcon logo) {
        JLabel label = new JLabel(logo);
        label.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        add(label, BorderLayout.WEST);
    }

    public void addTitle(String title, int alignment, Font font, Color color) {
        JLabel label = new JLabel(title, alignment);
        label.setFont(font);
        label.setForeground(color);
        add(label, BorderLayout.CENTER);
    }

    /**
     * Adds a button of the given type (MINIMIZE, MAXIMIZE or CLOSE) with a margin in pixels.
     */
    public void addWindowButton(final int type, int margin) {
        if (type != MINIMIZE && type != MAXIMIZE && type != CLOSE) {
            throw new IllegalArgumentException("window button type " + type);
        }
        final JButton button = new JButton();
        button.setIcon(new ButtonIcon(type, button));
        button.setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        button.setRolloverEnabled(true);
        button.addActionListener(e -> windowButtonPressed(type));
        buttonPanel.add(button);
    }

    public void setWindowButtonColors(Color iconColor, Color rolloverColor) {
        this.iconColor = iconColor;
        this.rolloverColor = rolloverColor;
        repaint();
    }

    public void addWindowChangeListener(WindowChangeListener listener) {
        listeners.add(listener);
    }

    void windowButtonPressed(int type) {
        Window window = SwingUtilities.getWindowAncestor(this);
        Frame frame = window instanceof Frame ? (Frame) window : null;
        switch (type) {
            case MINIMIZE:
                if (frame != null) {
                    frame.setExtendedState(frame.getExtendedState() | Frame.ICONIFIED);
                }
                fire(MINIMIZED);
                break;
            case MAXIMIZE:
                if (frame != null) {
                    if ((frame.getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) {
                        frame.setExtendedState(Frame.NORMAL);
                        fire(RESIZED);
                        break;
                    }
                    frame.setExtendedState(Frame.MAXIMIZED_BOTH);
                }
                fire(MAXIMIZED);
                break;
            case CLOSE:
                if (window != null) {
                    window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
                }
                fire(CLOSED);
                break;
        }
    }

    private static final int CLOSED = 0, MOVED = 1, RESIZED = 2, MINIMIZED = 3, MAXIMIZED = 4;

    private void fire(int change) {
        WindowChangeEvent event = new WindowChangeEvent(this);
        for (WindowChangeListener listener : new ArrayList<WindowChangeListener>(listeners)) {
            switch (change) {
                case CLOSED: listener.windowClosed(event); break;
                case MOVED: listener.windowMoved(event); break;
                case RESIZED: listener.windowResized(event); break;
                case MINIMIZED: listener.windowMinimized(event); break;
                default: listener.windowMaximized(event); break;
            }
        }
    }

    /**
     * Draws the button's sign in the icon colour, or in the rollover colour under the mouse.
     */
    private class ButtonIcon implements Icon {
        final int type;
        final JButton button;

        ButtonIcon(int type, JButton button) {
            this.type = type;
            this.button = button;
        }

        public int getIconWidth() {
            return 16;
        }

        public int getIconHeight() {
            return 16;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(button.getModel().isRollover() ? rolloverColor : iconColor);
            g2.setStroke(new BasicStroke(2));
            switch (type) {
                case MINIMIZE:
                    g2.drawLine(x + 3, y + 12, x + 12, y + 12);
                    break;
                case MAXIMIZE:
                    g2.drawRect(x + 3, y + 3, 10, 10);
                    break;
                default:
                    g2.drawLine(x + 3, y + 3, x + 12, y + 12);
                    g2.drawLine(x + 12, y + 3, x + 3, y + 12);
                    break;
            }
            g2.dispose();
        }
    }
}

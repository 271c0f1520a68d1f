package com.ibm.iwt.event;

import java.util.EventListener;

/**
 * Stand-in for WindowChangeListener of the com.ibm.iwt custom window library, which no registry
 * serves: told by a title bar when its window is closed, moved, resized, minimized or maximized.
 */
public interface WindowChangeListener extends EventListener {

    void windowClosed(WindowChangeEvent event);

    void windowMoved(WindowChangeEvent event);

    void windowResized(WindowChangeEvent event);

    void windowMinimized(WindowChangeEvent event);

    void windowMaximized(WindowChangeEvent event);
}

package com.ibm.iwt.event;

import java.util.EventObject;

/**
 * Stand-in for WindowChangeEvent of the com.ibm.iwt custom window library, which no registry
 * serves: the event that a title bar hands to its WindowChangeListeners; its source is the bar.
 */
public class WindowChangeEvent extends EventObject {

    public WindowChangeEvent(Object source) {
        super(source);
    }
}

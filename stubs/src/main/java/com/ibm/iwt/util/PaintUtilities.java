package com.ibm.iwt.util;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Stand-in for PaintUtilities of the com.ibm.iwt custom window library, which no registry serves.
 */
public class PaintUtilities {

    /**
     * Fills the rectangle with a gradient from the first colour to the second: top to bottom for
     * orientation 0, left to right otherwise.
     */
    public static void paintGradient(Graphics g, int x, int y, int width, int height,
            Color from, Color to, int orientation) {
        Graphics2D g2 = (Graphics2D) g.create();
        if (orientation == 0) {
            g2.setPaint(new GradientPaint(x, y, from, x, y + height, to));
        } else {
            g2.setPaint(new GradientPaint(x, y, from, x + width, y, to));
        }
        g2.fillRect(x, y, width, height);
        g2.dispose();
    }
}

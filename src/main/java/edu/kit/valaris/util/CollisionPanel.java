/*
 * Collects AWT areas and draws them, scaled and shifted, as a visual view of collision shapes.
 * Callers add plain surfaces, each with a seeded random color, or collision surfaces in red.
 * paint() asks Swing for a repaint, and flush() empties the collection between rounds. getInstance
 * hands out one shared instance, so areas from every caller build up in it until flush runs.
 */
package edu.kit.valaris.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

import javax.swing.JPanel;

public final class CollisionPanel extends JPanel
{
    
    private static final int SEED_RANDOM = 42;
    private static final int WINDOW_WIDTH = 1280;
    private static final int WINDOW_HEIGHT = 720;
    private static final int COLOR_BASE = 100;
    private static final int COLOR_RANDOM = 155;
    
    private static final float SCALE = 8;
    private static final int X_OFFSET = 50;
    private static final int Y_OFFSET = 300;
    
    private LinkedList<Area> areas;
    /**
     * Keyed by the Area object, so a later put for the same area, as addCollisionSurface does,
     * replaces its color.
     */
    private HashMap<Area, Color> color;
    private Random random;
    
    /**
     * While this is true, flush keeps the collected areas and only reseeds the color generator.
     */
    private volatile boolean paint = false;
    private static CollisionPanel cp;
    
    private CollisionPanel()
    {
        super();
        areas = new LinkedList<>();
        color = new HashMap<>();
        random = new Random(SEED_RANDOM);
    }
    
    public static CollisionPanel getInstance()
    {
        if (cp == null)
        {
            cp = new CollisionPanel();
        }
        return cp;
    }
    
    public void flush()
    {
        if (!paint)
        {
            areas.clear();
            color.clear();
        }
        // Reseeding with the fixed seed restarts the color sequence, so the n-th surface added
        // after each flush gets the same color every time.
        random = new Random(SEED_RANDOM);
    }
    
    public void addSurface(Area area)
    {
        areas.add(area);
        color.put(area, getColor());
    }
    
    public void addCollisionSurface(Area area)
    {
        areas.add(area);
        color.put(area, Color.RED);
    }
    
    public void paint()
    {
        paint = true;
        repaint();
        paint = false;
    }
    
    @Override
    protected void paintComponent(Graphics g)
    {
        try
        {
            super.paintComponent(g);
            Graphics2D g2d = (Graphics2D) g.create();
            // The translate comes before the scale, so a shape point (1, 2) lands at (50 + 8, 300
            // + 16) = (58, 316) on the panel.
            g2d.translate(X_OFFSET, Y_OFFSET);
            g2d.scale(SCALE, SCALE);
            for (Area a : areas)
            {
                g2d.setColor(color.get(a));
                g2d.fill(a);
                g2d.setColor(Color.white);
            }
            g2d.dispose();
        }
        catch (Exception e)
        {
            
        }
    }
    
    @Override
    public Dimension getPreferredSize()
    {
        return new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT);
    }
    
    /**
     * Each channel is 100 plus 0..154, so every component falls in 100..254 and no surface gets a
     * very dark color.
     */
    private Color getColor()
    {
        return new Color(COLOR_BASE + random.nextInt(COLOR_RANDOM),
            COLOR_BASE + random.nextInt(COLOR_RANDOM),
            COLOR_BASE + random.nextInt(COLOR_RANDOM));
    }
    
}

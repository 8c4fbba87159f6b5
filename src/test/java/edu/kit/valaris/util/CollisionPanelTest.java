package edu.kit.valaris.util;

import static edu.kit.valaris.TestContext.at;
import static edu.kit.valaris.TestContext.place;
import static edu.kit.valaris.TestContext.race;
import static edu.kit.valaris.TestContext.vehicles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import edu.kit.valaris.datastructure.TKMapBody;
import edu.kit.valaris.system.CollisionSystem;
import edu.kit.valaris.tick.PropertyException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 17: the collision panel collects the areas a collision check tests and paints them.
 */
class CollisionPanelTest {

    private static int paintedAt(int x, int y) {
        CollisionPanel panel = CollisionPanel.getInstance();
        panel.setSize(panel.getPreferredSize());
        BufferedImage image = new BufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        panel.paint(g);
        g.dispose();
        return image.getRGB(x, y);
    }

    @Test
    void eachCheckPaintsItsAreasWithTheOverlapInRed() throws PropertyException {
        TKMapBody map = race(List.of(at(1, 10, 0), at(1, 8.5f, 0)), List.of());
        CollisionSystem collisions = new CollisionSystem(map);
        collisions.update();
        // The carts overlap from x 9.1 to 9.4 around y 0; the panel scales by 8 from (50, 300).
        assertEquals(Color.RED.getRGB(), paintedAt(50 + (int) (9.25f * 8), 300));
        assertNotEquals(Color.RED.getRGB(), paintedAt(50 + 8 * 8, 300));

        // The next check shows only its own areas.
        place(map, vehicles().get(1), at(1, 4, 0));
        collisions.update();
        assertNotEquals(Color.RED.getRGB(), paintedAt(50 + (int) (9.25f * 8), 300));
    }
}

/*
 * Builds a four-segment road with two checkpoints, draws it into a GraphicsObject with
 * VectorGraphicsDrawer and writes it through the VectorGraphicsExporter singleton into a temporary
 * folder. The SVG text is checked by counting colour strings and reading its viewBox. PDF and EPS
 * are checked only by their leading text. A .png name must throw IllegalArgumentException and
 * leave no file.
 */
package edu.kit.valaris.debugutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.kit.valaris.datastructure.RoadModelSegment;
import edu.kit.valaris.datastructure.SimpleRoadModel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 15: a road drawn into a GraphicsObject and exported as SVG, PDF and EPS.
 */
class VectorExportTest {

    /**
     * JUnit gives each test a fresh temporary directory, so files from different tests never meet.
     */
    @TempDir
    Path dir;

    private GraphicsObject drawRoad() {
        SimpleRoadModel road = new SimpleRoadModel();
        road.addCheckpointSegment(new RoadModelSegment(0, 0, 10, 11));
        road.addRoadSegment(new RoadModelSegment(1, 0.4f, 10, 11));
        road.addCheckpointSegment(new RoadModelSegment(2, 0, 10, 11));
        road.addRoadSegment(new RoadModelSegment(3, 0, 10, 11));
        // Called once all segments are in, before the drawer reads the road.
        road.finish();
        GraphicsObject go = new GraphicsObject();
        new VectorGraphicsDrawer().addRoad(go, road);
        return go;
    }

    /**
     * The exporter picks the format from the file ending. Reading as ISO-8859-1 maps every byte to
     * one char, so binary PDF content can't fail to decode.
     */
    private String export(GraphicsObject go, String name) throws IOException {
        Path file = dir.resolve(name);
        VectorGraphicsExporter.getInstance().exportVectorGraphics(go, file.toString());
        return Files.readString(file, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    @Test
    void roadIsExportedInEachFormat() throws IOException {
        GraphicsObject go = drawRoad();
        String svg = export(go, "road.svg");
        assertTrue(svg.contains("<svg"));
        // Each segment has its direction arrow, and both checkpoints (the start line too) are
        // filled and stroked in cyan.
        assertEquals(4 * 3, svg.split("stroke:rgb\\(0,255,0\\)", -1).length - 1);
        // Both counts split with limit -1, which keeps trailing empty pieces, so pieces minus one
        // equals matches even at the end of the text: 4 × 3 = 12 green strokes, 2 × 2 = 4 cyan
        // uses.
        assertEquals(2 * 2, svg.split("rgb\\(0,255,255\\)", -1).length - 1);
        // The page holds the whole road: 11 wide around x = 0 and running along y to about 39.
        String[] box = svg.replaceAll("(?s).*viewBox=\"([^\"]*)\".*", "$1").split(" ");
        // box holds the four viewBox numbers (min-x, min-y, width, height), pulled out by the
        // regex above, whose (?s) lets .* span line breaks.
        float x = Float.parseFloat(box[0]);
        float y = Float.parseFloat(box[1]);
        // The box must pass ±5.5, half the width of 11, on both sides; the box text is the failure
        // message.
        assertTrue(x < -5.5f && x + Float.parseFloat(box[2]) > 5.5f, String.join(" ", box));
        assertTrue(y < 0 && y + Float.parseFloat(box[3]) > 39, String.join(" ", box));
        // The same GraphicsObject exports again, and the upper-case .PDF ending still selects PDF.
        assertTrue(export(go, "road.PDF").startsWith("%PDF"));
        assertTrue(export(go, "road.eps").startsWith("%!PS"));
    }

    @Test
    void otherEndingsAreRefused() {
        Path png = dir.resolve("road.png");
        assertThrows(IllegalArgumentException.class,
                () -> VectorGraphicsExporter.getInstance().exportVectorGraphics(drawRoad(), png.toString()));
        // The refused export must not leave a file behind.
        assertFalse(Files.exists(png));
    }
}

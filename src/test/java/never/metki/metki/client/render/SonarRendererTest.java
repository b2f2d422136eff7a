/*
 * Draws each sonar style from 0 to 10 onto a recording graphics object. Each recorded line is
 * parsed as a fill, and every style must draw something that stays inside a box around the centre.
 */
package never.metki.metki.client.render;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.junit.jupiter.api.Test;

class SonarRendererTest {
    /**
     * Matches a recorded fill of the form "fill x1,y1..x2,y2 #" plus eight hex digits; groups 1 to
     * 4 hold the corners.
     */
    private static final Pattern FILL = Pattern.compile("fill (-?\\d+),(-?\\d+)\\.\\.(-?\\d+),(-?\\d+) #[0-9A-F]{8}");

    @Test
    void everyStyleDrawsAroundTheCentreWithinItsRadius() {
        for (int style = 0; style <= 10; style++) {
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(400, 200);
            SonarRenderer.drawSonar(graphics, 100, 80, 30, 2, 0x80FF0000, 0.4, style);
            assertFalse(graphics.drawn.isEmpty(), "style " + style);
            for (String line : graphics.drawn) {
                Matcher m = FILL.matcher(line);
                assertTrue(m.matches(), line);
                // The allowed box is the radius 30 plus 6. With the centre at (100, 80), x must
                // lie within 64..136 and y within 44..116.
                assertTrue(Integer.parseInt(m.group(1)) >= 100 - 36 && Integer.parseInt(m.group(3)) <= 100 + 36, "style " + style + ": " + line);
                assertTrue(Integer.parseInt(m.group(2)) >= 80 - 36 && Integer.parseInt(m.group(4)) <= 80 + 36, "style " + style + ": " + line);
            }
        }
        // A radius of zero and a fully transparent border colour must both draw nothing.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(400, 200);
        SonarRenderer.drawSonar(graphics, 100, 80, 0, 2, 0x80FF0000, 0.4, 0);
        SonarRenderer.drawCircleBorder(graphics, 100, 80, 5, 1, 0x00FF0000);
        assertTrue(graphics.drawn.isEmpty());
    }
}

package cx.util.pez;

import static org.junit.Assert.*;

import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.junit.Test;

/**
 * Tests LMUtils geometry on an 800 by 600 field with y growing north. It covers angles, moving a
 * point, bullet travel time, the corner test and the escape area with its angle limits.
 */
public class LMUtilsTest {

	private Rectangle2D field = new Rectangle2D.Double(0, 0, 800, 600);

	@Test
	public void anglesAreDegreesClockwiseFromNorth() {
		Point2D from = new Point2D.Double(100, 100);
		// Straight up gives 0 and due east gives 90, so angles are degrees clockwise from north.
		assertEquals(0, LMUtils.pointsToAngle(from, new Point2D.Double(100, 200)), 1e-9);
		assertEquals(90, LMUtils.pointsToAngle(from, new Point2D.Double(200, 100)), 1e-9);
		Point2D to = new Point2D.Double();
		// An angle of -90 moves the point west, 50 from (100, 100), which gives (50, 100).
		LMUtils.toLocation(-90, 50, from, to);
		assertEquals(50, to.getX(), 1e-9);
		assertEquals(100, to.getY(), 1e-9);
		// Power 1.0 flies at 20 - 3 * 1 = 17 a tick, and 400 / 17 is about 23.5, rounded up to 24.
		assertEquals(24, LMUtils.travelTime(400, LMUtils.bulletVelocity(1.0)));
		// (50, 550) is near two walls and counts as cornered, while (50, 300) is near only one.
		assertTrue(LMUtils.isCornered(new Point2D.Double(50, 550), field));
		assertFalse(LMUtils.isCornered(new Point2D.Double(50, 300), field));
	}

	@Test
	public void escapeAreaLiesInTheFieldAndWithinReach() {
		Point2D source = new Point2D.Double(400, 100);
		Point2D robot = new Point2D.Double(400, 500);
		Area area = LMUtils.escapeArea(source, robot, 80, 70, field, 3.0);
		// 37 ticks for a 3.0 bullet over 400, 8 a tick.
		Rectangle2D bounds = area.getBounds2D();
		assertTrue(field.contains(bounds));
		// At 11 a tick for power 3.0, the 37 ticks at 8 a tick give 296 of reach on either side of
		// x = 400.
		assertEquals(400 - 296, bounds.getMinX(), 1);
		assertEquals(400 + 296, bounds.getMaxX(), 1);
		// 500 + 296 passes the top wall, so the area is cut at 600.
		assertEquals(600, bounds.getMaxY(), 1e-9);
		assertFalse(area.contains(400, 520)); // straight away from the source
		double[] minMax = LMUtils.escapeMinMaxAngles(source, robot, area);
		assertTrue(minMax[0] < -30 && minMax[1] > 30);
		// With the source straight south, the two limit angles are mirror images.
		assertEquals(-minMax[0], minMax[1], 1e-6);

		// By the north wall, with the source to the west, only the way south is open.
		robot = new Point2D.Double(400, 580);
		source = new Point2D.Double(100, 580);
		minMax = LMUtils.escapeMinMaxAngles(source, robot, LMUtils.escapeArea(source, robot, 80, 70, field, 3.0));
		// The lower limit must be at or below 0 and under half the upper one, so the escape is
		// mostly to one side.
		assertTrue(minMax[0] <= 0 && -minMax[0] < minMax[1] / 2);
	}
}

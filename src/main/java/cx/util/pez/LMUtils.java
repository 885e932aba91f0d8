package cx.util.pez;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import robocode.Rules;

/**
 * Helpers for the movement. Angles are degrees, clockwise from north (sin gives x, cos gives y).
 */
public class LMUtils {

	/**
	 * A robot this close to two walls at once is cornered.
	 */
	private static final double CORNER_DISTANCE = 100;

	public static double bulletVelocity(double power) {
		return Rules.getBulletSpeed(power);
	}

	/**
	 * Whole ticks a bullet of this velocity needs for the distance.
	 */
	public static long travelTime(double distance, double velocity) {
		// Example: 100 units at speed 11 gives 9.09, which rounds up to 10 ticks.
		return (long) Math.ceil(distance / velocity);
	}

	public static double pointsToAngle(Point2D from, Point2D to) {
		// atan2(dx, dy) gives the compass angle, so due east is 90.
		return Math.toDegrees(Math.atan2(to.getX() - from.getX(), to.getY() - from.getY()));
	}

	public static void toLocation(double angle, double distance, Point2D from, Point2D result) {
		result.setLocation(from.getX() + Math.sin(Math.toRadians(angle)) * distance,
				from.getY() + Math.cos(Math.toRadians(angle)) * distance);
	}

	public static boolean isCornered(Point2D location, Rectangle2D field) {
		// Cornered only when under 100 units from a wall on both axes.
		return Math.min(location.getX() - field.getMinX(), field.getMaxX() - location.getX()) < CORNER_DISTANCE
				&& Math.min(location.getY() - field.getMinY(), field.getMaxY() - location.getY()) < CORNER_DISTANCE;
	}

	/**
	 * Where the robot can get at full speed before a bullet of this power from source reaches it:
	 * two sectors around the directions square to the line of fire, each reaching forwardAngle
	 * towards source and backwardAngle away from it, within the field.
	 */
	public static Area escapeArea(Point2D source, Point2D robot, double forwardAngle,
			double backwardAngle, Rectangle2D field, double bulletPower) {
		// Example: 400 away at power 3, the bullet moves 11 a tick and needs 37 ticks, so the
		// robot can get 8 * 37 = 296 units.
		double reach = Rules.MAX_VELOCITY * travelTime(source.distance(robot), bulletVelocity(bulletPower));
		double lineOfFire = pointsToAngle(source, robot);
		Area area = new Area();
		for (int side = -1; side <= 1; side += 2) {
			Path2D.Double sector = new Path2D.Double();
			sector.moveTo(robot.getX(), robot.getY());
			// Here a = 0 points straight away from source and 180 straight at it, so each sector
			// spans 90 - backwardAngle to 90 + forwardAngle.
			double from = 90 - backwardAngle;
			double to = 90 + forwardAngle;
			// Steps of 10 degrees, with the last step clamped so the arc ends exactly at to.
			for (double a = from;; a = Math.min(a + 10, to)) {
				Point2D.Double p = new Point2D.Double();
				toLocation(lineOfFire + side * a, reach, robot, p);
				sector.lineTo(p.x, p.y);
				if (a >= to)
					break;
			}
			sector.closePath();
			area.add(new Area(sector));
		}
		// Whatever lies outside the field is cut off, and the result may be empty.
		area.intersect(new Area(field));
		return area;
	}

	/**
	 * The least and greatest angle at which the area lies, seen from source and relative to the
	 * bearing from source to robot.
	 */
	public static double[] escapeMinMaxAngles(Point2D source, Point2D robot, Area area) {
		double lineOfFire = pointsToAngle(source, robot);
		// Starting at 0 keeps the line of fire itself always inside the range.
		double[] minMax = { 0, 0 };
		double[] coords = new double[6];
		for (PathIterator i = area.getPathIterator(null, 1); !i.isDone(); i.next()) {
			if (i.currentSegment(coords) == PathIterator.SEG_CLOSE)
				continue;
			double angle = pointsToAngle(source, new Point2D.Double(coords[0], coords[1])) - lineOfFire;
			// Folds into -180..180, so 350 becomes -10.
			angle = Math.toDegrees(Math.atan2(Math.sin(Math.toRadians(angle)), Math.cos(Math.toRadians(angle))));
			minMax[0] = Math.min(minMax[0], angle);
			minMax[1] = Math.max(minMax[1], angle);
		}
		return minMax;
	}
}

package cx.lolita.move;

import cx.lolita.Equipment;
import cx.lolita.InfoBoard;
import cx.util.pez.LMUtils;

import java.awt.geom.Point2D;

/**
 * Drives to suggested destinations. A suggestion replaces the one being driven to only when that
 * is finished or weighs no more than the new one.
 */
public class Driver extends Equipment implements LolitaMoveConstants {

	private Point2D destination;
	private int weight;

	public Driver(InfoBoard board) {
		super(board);
	}

	/**
	 * Suggests the point at distance along an absolute heading, in degrees, from this robot.
	 */
	public void suggest(double angle, double distance, int weight) {
		Point2D.Double location = new Point2D.Double();
		LMUtils.toLocation(angle, distance, new Point2D.Double(robot.getX(), robot.getY()), location);
		suggest(location, weight);
	}

	public void suggest(Point2D destination, int weight) {
		// An equal or heavier weight replaces the destination, and once it is reached any weight
		// is taken.
		if (!isFinished() && weight < this.weight)
			return;
		// Destinations stay inside the field by the wall margin.
		double x = Math.max(LM_WALL_MARGIN, Math.min(operator.battleFieldWidth - LM_WALL_MARGIN, destination.getX()));
		double y = Math.max(LM_WALL_MARGIN, Math.min(operator.battleFieldHeight - LM_WALL_MARGIN, destination.getY()));
		this.destination = new Point2D.Double(x, y);
		this.weight = weight;
		// The operator is told at once and drives to the clamped point, not to the suggested one.
		operator.moveTo(x, y);
	}

	public boolean isFinished() {
		return destination == null;
	}

	/**
	 * Finished, or what is driven to now weighs less than weight.
	 */
	public boolean isFinished(int weight) {
		return isFinished() || this.weight < weight;
	}

	public void reset() {
		destination = null;
		weight = 0;
	}

	/**
	 * The operator drives to the destination each turn; this notes when it has arrived.
	 */
	public void work() {
		// Only arrival clears the destination; until then, lighter suggestions are refused.
		if (destination != null && operator.isMoveToCompleted())
			reset();
	}
}

/*
 * Moves the robot away from the combined push of all living enemies. work asks for a new
 * destination when the current move is nearly finished. newTurn sums repulsion vectors, samples
 * random points around that direction until one passes the target and wall checks, and hands it to
 * operator.moveTo.
 */
package cx.lolita.move;

import cx.lolita.Enemy;
import cx.lolita.InfoBoard;
import cx.util.iiley.Util;

import java.awt.geom.Point2D;

public class MeleeMove extends Move {
	private double nextTurn;
	protected boolean debug = true;

	public MeleeMove(InfoBoard board) {
		super(board);
	}

	/**
	 * Randomizing the threshold below 12 varies when the next leg starts, and the first ten ticks
	 * are skipped.
	 */
	public void work() {
		if (Math.abs(robot.getDistanceRemaining()) < 12 * Math.random()
				&& robot.getTime() > 9) {
			newTurn();
		}
			
	}

	private void newTurn() {
		double forceY = 0;
		double forceX = 0;
		Point2D.Double myP = new Point2D.Double(robot.getX(), robot.getY());
		Point2D.Double nextP = (Point2D.Double) myP.clone();
		double moveAngle;
		Enemy[] es = board.getAliveEnemys();
		for (int i = 0; i < es.length; i++) {
			Enemy enemy = es[i];
			// Adding PI points each vector away from the enemy, and 1/distance makes nearer
			// enemies push harder.
			double enemyBearing = enemy.getDirRadians() + Math.PI;
			double enemyForce = 1 / enemy.getDistance();
			forceX += Math.sin(enemyBearing) * enemyForce;
			forceY += Math.cos(enemyBearing) * enemyForce;
		}

		double forceBearing = Math.atan2(forceX, forceY);
		double disAngle = Math.PI / 4;
		double moveDistance;
		// Example: a target distance of 400 gives moveDistance 160 and PI/12, which is clamped up
		// to PI/6.
		double minDisAngle = Math.max(Math.PI / 6, Math.min(Math.PI / 3,
				(2 * Math.PI / 12)
						* (80 / (moveDistance = board.getTargetDistance() * .4))));
		// pick random points around the force bearing, widening the spread,
		// until one is off the target's line and away from the walls
		for (int i = 0;;) {
			nextP = Util.nextPoint(myP,
					moveAngle = forceBearing + Math.random() * disAngle * 2
							- disAngle, 60
							+ (moveDistance) * Math.random());
			// Each rejected try widens the spread by 5 degrees and relaxes the minimum by half a
			// degree, so the test gets easier on every pass.
			disAngle += 5 * Math.PI / 180;
			if (i < 300
					&& (Math.abs(Util.standardAngle(moveAngle
							- board.getTargetAngle() - Math.PI)) < (minDisAngle -= 0.5 * Math.PI / 180) || operator
							.distanceToWall(nextP.x, nextP.y) < 23))
				continue;
			break;
		}
		operator.moveTo(nextP.x, nextP.y);
	}
	
	public void print(String m){
		if(debug)
		robot.out.println(robot.getTime()+"  :"+m);
	}
}

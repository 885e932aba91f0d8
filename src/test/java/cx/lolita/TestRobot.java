package cx.lolita;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;

/**
 * A robot outside any battle, standing where the test puts it, for the board and the equipment.
 */
public class TestRobot extends AdvancedRobot {

	/**
	 * By default the robot stands at the centre of the 800 × 600 field.
	 */
	public double x = 400, y = 300, energy = 100;
	public long time;
	public int others = 1;

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getEnergy() {
		return energy;
	}

	public long getTime() {
		return time;
	}

	public int getOthers() {
		return others;
	}

	/**
	 * With heading 0, a relative bearing equals the absolute one.
	 */
	public double getHeadingRadians() {
		return 0;
	}

	public double getBattleFieldWidth() {
		return 800;
	}

	public double getBattleFieldHeight() {
		return 600;
	}

	/**
	 * A scan at this tick of a robot at this absolute bearing (radians) and distance.
	 */
	public static ScannedRobotEvent scan(String name, double energy, double bearing, double distance,
			double heading, double velocity, long time) {
		ScannedRobotEvent e = new ScannedRobotEvent(name, energy, bearing, distance, heading, velocity);
		// Outside a battle nothing stamps the event, so the tick is set here.
		e.setTime(time);
		return e;
	}
}

package cx;

import robocode.AdvancedRobot;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;

/**
 * Base of the operators that drive a robot: it holds the robot and a name, and offers the event
 * hooks that subclasses extend.
 */
public class Operator {

	/**
	 * Protected so that subclasses can drive the robot directly.
	 */
	protected AdvancedRobot robot;

	/**
	 * Stays null until setName is called.
	 */
	private String name;

	public Operator(AdvancedRobot robot) {
		this.robot = robot;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The hooks are empty here, so a subclass overrides only the events it needs.
	 */
	public void onScannedRobot(ScannedRobotEvent e) {
	}

	public void onBulletMissed(BulletMissedEvent e) {
	}

	public void onBulletHit(BulletHitEvent e) {
	}

	public void onHitByBullet(HitByBulletEvent e) {
	}

	/**
	 * Called after a bullet of this power has been fired.
	 */
	public void onFire(double power) {
	}
}

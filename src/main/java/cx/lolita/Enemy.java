package cx.lolita;

import cx.util.iiley.BotInfo;

import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;

/**
 * One enemy robot with its latest scan. Enemies sort by their bearing around the circle.
 */
public class Enemy extends BotInfo implements Comparable {

	private String name;

	/**
	 * Energy the enemy spent on a shot, seen at the latest fresh scan and not yet read.
	 */
	private double firedPower;

	public Enemy(String name) {
		this.name = name;
	}

	/**
	 * A scan at a later tick than the last one compares the energy: what the enemy lost beyond the
	 * hits already booked is taken as fired. The first scan of a new round, whose tick is earlier,
	 * reports no shot.
	 */
	public void update(ScannedRobotEvent e, double robotHeadingRadians, double robotX, double robotY) {
		// Read before super.update replaces it, so the new tick can be compared with the last one.
		long lastTime = time;
		super.update(e, robotHeadingRadians, robotX, robotY);
		// An equal tick, meaning a second scan in the same turn, leaves the reported shot as it
		// was.
		if (time > lastTime)
			firedPower = -energyChange;
		else if (time < lastTime)
			firedPower = 0;
	}

	/**
	 * Our bullet hit it: its energy after the hit is known, so the loss is not taken for a shot.
	 */
	public void onBulletHit(BulletHitEvent e) {
		// The next scan measures its energy change from this value, so the damage is not read as a
		// shot.
		energy = e.getEnergy();
	}

	/**
	 * Its bullet hit us: it gained the hit bonus.
	 */
	public void onHitByBullet(HitByBulletEvent e) {
		energy += Rules.getBulletHitBonus(e.getPower());
	}

	/**
	 * Gives the power of the shot seen at the latest scan once; later calls give 0 until a new
	 * scan shows another one.
	 */
	public double firedPower() {
		double power = firedPower;
		// Cleared on read, so each shot is reacted to once.
		firedPower = 0;
		return power;
	}

	public String getName() {
		return name;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getDistance() {
		return distance;
	}

	/**
	 * Absolute bearing from this robot, radians.
	 */
	public double getDirRadians() {
		return dirRadians;
	}

	/**
	 * Absolute bearing from this robot, degrees.
	 */
	public double getDir() {
		return Math.toDegrees(dirRadians);
	}

	public double getEnergy() {
		return energy;
	}

	public long getTime() {
		return time;
	}

	public int compareTo(Object o) {
		// Ascending by absolute bearing: north first, then east, then west.
		return Double.compare(dirRadians, ((Enemy) o).dirRadians);
	}
}

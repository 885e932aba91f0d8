package cx.lolita;

import cx.lolita.move.LolitaMove;
import cx.util.iiley.HitRatio;
import cx.util.iiley.MultiWave;
import cx.util.iiley.RatioBullet;
import cx.util.iiley.ShootInfo;
import cx.util.iiley.Util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.HitByBulletEvent;
import robocode.RobotDeathEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;

/**
 * The robot's blackboard: what it knows of the enemies, the target, and the waves it aims from.
 * Enemies and finished waves outlive the round.
 */
public class InfoBoard {

	/**
	 * An enemy this close is a danger whatever else is on the field.
	 */
	private static final double DANGER_DISTANCE = 150;

	/**
	 * How many of the most alike finished waves analyseTarget weighs.
	 */
	private static final int ANALYSED_WAVES = 20;

	private AdvancedOperator operator;
	private AdvancedRobot robot;
	private LolitaMove movement;

	/** Every enemy ever seen, by name. */
	private Hashtable enemys = new Hashtable();
	/** The enemies seen this round and not dead, by name. */
	private Hashtable alive = new Hashtable();
	private Enemy target;

	/**
	 * Hit ratios by target name. init leaves them, so they carry across rounds.
	 */
	private Hashtable hitRatios = new Hashtable();
	/**
	 * Our bullets in flight with the name of their target; a bullet leaves the list when it hits
	 * or misses.
	 */
	private Vector ratioBullets = new Vector();

	/** The target's waves still travelling, and the newest of them. */
	private Vector waves = new Vector();
	private MultiWave currentWave;
	/** Finished waves by enemy name. */
	private Hashtable finishedWaves = new Hashtable();

	private ShootInfo shootInfo;
	/**
	 * Tick of the last analysis. getShootInfo analyses again when it differs from now.
	 */
	private long shootInfoTime = -1;

	/**
	 * Binds the board to this round's operator; enemies seen before count as unseen until scanned
	 * again.
	 */
	public void init(AdvancedOperator operator) {
		this.operator = operator;
		this.robot = operator.getRobot();
		// Only per-round state is reset. enemys, hitRatios and finishedWaves are kept, so what was
		// learned carries into the next round.
		movement = null;
		alive.clear();
		target = null;
		ratioBullets.clear();
		waves.clear();
		currentWave = null;
		shootInfo = null;
	}

	public AdvancedOperator getOperator() {
		return operator;
	}

	public void setMovement(LolitaMove movement) {
		this.movement = movement;
	}

	/**
	 * Once a turn: bearings and distances from where this robot is now, a new wave when the target
	 * was seen this turn, and the travelling waves tested.
	 */
	public void update() {
		long now = robot.getTime();
		double mx = robot.getX();
		double my = robot.getY();
		// Positions stay as they were at the last scan. Bearing and distance are taken again from
		// where this robot stands now, even for enemies not scanned this turn.
		for (Enumeration e = alive.elements(); e.hasMoreElements();) {
			Enemy enemy = (Enemy) e.nextElement();
			enemy.distance = Util.distance(mx, my, enemy.x, enemy.y);
			// atan2(dx, dy) gives the angle clockwise from north.
			enemy.dirRadians = Util.standardBotAngle(Math.atan2(enemy.x - mx, enemy.y - my));
		}
		if (target == null)
			return;
		// A wave is started only on turns the target was scanned, so its bearing and distance are
		// fresh.
		if (target.getTime() == now) {
			// The side the target moves to, as an angle off the line of fire; 0 while it stands.
			double moveDir = target.headingRadians + (target.velocity < 0 ? Math.PI : 0);
			double lpda = target.velocity == 0 ? 0 : Util.clockwiseAngle(moveDir, target.dirRadians);
			// The last argument is the target's distance from the field centre over 90; 180 units
			// off centre gives 2.
			currentWave = new MultiWave(mx, my, false, now, target.dirRadians, target.distance, lpda,
					Util.distance(target.x, target.y, operator.centerX, operator.centerY) / 90);
			waves.add(currentWave);
		}
		Iterator i = waves.iterator();
		while (i.hasNext()) {
			MultiWave wave = (MultiWave) i.next();
			// A wave that test reports done leaves the travelling list.
			if (wave.test(target.x, target.y, now)) {
				i.remove();
				// Only hit waves with a result for every power are kept, because analyseTarget
				// reads each power from 0.1 to 3.0.
				if (wave.state == MultiWave.Hit && isWhole(wave))
					finished(target).add(wave);
			}
		}
	}

	private boolean isWhole(MultiWave wave) {
		// Powers 0.1 to 3.0 in steps of 0.1, the same range that analyseTarget tries.
		for (int i = 1; i <= 30; i++)
			if (!wave.isHit(i / 10.0))
				return false;
		return true;
	}

	/**
	 * Made on first use, so callers never get null.
	 */
	private Vector finished(Enemy enemy) {
		Vector list = (Vector) finishedWaves.get(enemy.getName());
		if (list == null)
			finishedWaves.put(enemy.getName(), list = new Vector());
		return list;
	}

	// ---------------------------- events ----------------------------

	public void onScannedRobot(ScannedRobotEvent e) {
		Enemy enemy = (Enemy) enemys.get(e.getName());
		if (enemy == null)
			enemys.put(e.getName(), enemy = new Enemy(e.getName()));
		enemy.update(e, robot);
		// Put back on every scan, so an enemy dropped by init rejoins the living once seen again.
		alive.put(e.getName(), enemy);
		// The first enemy scanned becomes the target until chooseTarget picks another.
		if (target == null)
			setTarget(enemy);
	}

	public void onRobotDeath(RobotDeathEvent e) {
		alive.remove(e.getName());
		// If no enemy is left alive, chooseTarget keeps the dead one as the target.
		if (target != null && target.getName().equals(e.getName()))
			chooseTarget();
	}

	public void onBulletHit(BulletHitEvent e) {
		Enemy enemy = (Enemy) enemys.get(e.getName());
		if (enemy != null)
			enemy.onBulletHit(e);
		RatioBullet bullet = ratioBullet(e.getBullet());
		// The ratio goes to the enemy the bullet was fired at, which may not be the one it hit.
		// Bullets not registered through onFire count nowhere.
		if (bullet != null)
			hitRatio(bullet.getTargetName()).onHit(bullet);
	}

	public void onBulletMissed(BulletMissedEvent e) {
		RatioBullet bullet = ratioBullet(e.getBullet());
		if (bullet != null)
			hitRatio(bullet.getTargetName()).onMiss(bullet);
	}

	public void onHitByBullet(HitByBulletEvent e) {
		Enemy enemy = (Enemy) enemys.get(e.getName());
		// A shooter never scanned is ignored.
		if (enemy == null)
			return;
		enemy.onHitByBullet(e);
		if (movement != null)
			movement.registerEHit(enemy);
	}

	/**
	 * A bullet was fired at the target of this name.
	 */
	public void onFire(String targetName, Bullet bullet) {
		ratioBullets.add(new RatioBullet(targetName, bullet));
		// Marks the newest wave as one we fired along.
		if (currentWave != null)
			currentWave.setFired(true);
		Enemy enemy = (Enemy) enemys.get(targetName);
		if (movement != null && enemy != null)
			movement.registerRFired(enemy, bullet);
	}

	/**
	 * Takes the fired bullet out of the list.
	 */
	private RatioBullet ratioBullet(Bullet b) {
		for (int i = 0; i < ratioBullets.size(); i++) {
			RatioBullet bullet = (RatioBullet) ratioBullets.get(i);
			// Removing it on a match means each bullet is counted once, as a hit or as a miss.
			if (bullet.equals(b))
				return (RatioBullet) ratioBullets.remove(i);
		}
		return null;
	}

	private HitRatio hitRatio(String name) {
		HitRatio ratio = (HitRatio) hitRatios.get(name);
		if (ratio == null)
			hitRatios.put(name, ratio = new HitRatio(name));
		return ratio;
	}

	/**
	 * Writes what the movement learned of the target.
	 */
	public void saveStatistics() {
		if (movement != null)
			movement.saveStatistics(target);
	}

	// ---------------------------- enemies ----------------------------

	/**
	 * A copy of the living enemies seen this round, for the radar to work on.
	 */
	public Hashtable getEnemys() {
		return new Hashtable(alive);
	}

	public Enemy[] getAliveEnemys() {
		return (Enemy[]) alive.values().toArray(new Enemy[alive.size()]);
	}

	public boolean isKnowAllEnemys() {
		return alive.size() >= robot.getOthers();
	}

	// ---------------------------- target ----------------------------

	/**
	 * Targets the living enemy best to shoot: the nearest, with the distance shortened by how
	 * often our bullets hit it. With no living enemy the target stays.
	 */
	public void chooseTarget() {
		Enemy best = null;
		double bestValue = 0;
		for (Enumeration e = alive.elements(); e.hasMoreElements();) {
			Enemy enemy = (Enemy) e.nextElement();
			double ratio = hitRatio(enemy.getName()).getRatio();
			// An enemy not shot at yet counts as hit half the time.
			double value = (Double.isNaN(ratio) ? 0.5 : ratio) / enemy.getDistance();
			// Checking best == null takes the first enemy even when its value is 0.
			if (best == null || value > bestValue) {
				best = enemy;
				bestValue = value;
			}
		}
		if (best != null)
			setTarget(best);
	}

	/**
	 * Targets the nearest living enemy when it is close enough to be a danger.
	 */
	public void dangerouseTarget() {
		Enemy nearest = null;
		for (Enumeration e = alive.elements(); e.hasMoreElements();) {
			Enemy enemy = (Enemy) e.nextElement();
			if (nearest == null || enemy.getDistance() < nearest.getDistance())
				nearest = enemy;
		}
		// An enemy at 149 units is targeted; at 150 the target stays.
		if (nearest != null && nearest.getDistance() < DANGER_DISTANCE)
			setTarget(nearest);
	}

	private void setTarget(Enemy enemy) {
		// Retargeting the same enemy keeps its waves and its prepared shot.
		if (enemy != target) {
			// The travelling waves were the old target's.
			waves.clear();
			currentWave = null;
			shootInfo = null;
		}
		target = enemy;
	}

	public Enemy getTarget() {
		return target;
	}

	public String getTargetName() {
		return target == null ? null : target.getName();
	}

	public double getTargetX() {
		return target == null ? 0 : target.getX();
	}

	public double getTargetY() {
		return target == null ? 0 : target.getY();
	}

	public double getTargetDistance() {
		return target == null ? 0 : target.getDistance();
	}

	/**
	 * Absolute bearing of the target from this robot, radians.
	 */
	public double getTargetAngle() {
		return target == null ? 0 : target.getDirRadians();
	}

	public double getTargetEnergy() {
		return target == null ? 0 : target.getEnergy();
	}

	// ---------------------------- aiming ----------------------------

	/**
	 * The angles of the finished wave most like the present one, mirrored when the mirrored case
	 * is more alike; null while there is none.
	 */
	public MultiWave getShootWave() {
		MultiWave[] alike = alikeWaves(1);
		return alike.length == 0 ? null : alike[0];
	}

	/**
	 * The finished waves of the target most like the present one, most alike first, each as
	 * resultWave of the matching side.
	 */
	private MultiWave[] alikeWaves(int count) {
		if (target == null || currentWave == null)
			return new MultiWave[0];
		Vector list = finished(target);
		// There are never more slots than finished waves, so every slot gets filled.
		count = Math.min(count, list.size());
		MultiWave[] best = new MultiWave[count];
		double[] bestValues = new double[count];
		double[] bestDirs = new double[count];
		int found = 0;
		for (int i = 0; i < list.size(); i++) {
			MultiWave wave = (MultiWave) list.get(i);
			double value = MultiWave.getComVal(currentWave, wave);
			double mirrored = MultiWave.getComValD(currentWave, wave);
			// A lower value means more alike. -1 marks a match on the mirrored side, which
			// resultWave turns accordingly.
			double dir = mirrored < value ? -1 : 1;
			value = Math.min(value, mirrored);
			// Insertion into the sorted list of the best so far.
			int j = found < count ? found++ : count;
			while (j > 0 && bestValues[j - 1] > value) {
				// At j == count the worst entry drops off instead of being shifted out of the
				// array.
				if (j < count) {
					best[j] = best[j - 1];
					bestValues[j] = bestValues[j - 1];
					bestDirs[j] = bestDirs[j - 1];
				}
				j--;
			}
			if (j < count) {
				best[j] = wave;
				bestValues[j] = value;
				bestDirs[j] = dir;
			}
		}
		for (int i = 0; i < count; i++)
			best[i] = best[i].resultWave(bestDirs[i]);
		return best;
	}

	/**
	 * Prepares the shot: for each power, the angle at which most of the alike waves would have
	 * hit, valued by the energy the shot is expected to win; the best power is kept with its
	 * absolute gun angle. With no wave yet, the gun aims straight at the target.
	 */
	public void analyseTarget() {
		shootInfoTime = robot.getTime();
		MultiWave[] alike = alikeWaves(ANALYSED_WAVES);
		double targetAngle = getTargetAngle();
		// The default shot goes straight at the target with energy / 10 as power, capped at 1;
		// energy 4 gives 0.4.
		shootInfo = new ShootInfo(targetAngle, Math.min(robot.getEnergy() / 10, 1.0), 0);
		// With no target the distance is 0, and the default shot stands.
		if (alike.length == 0 || getTargetDistance() == 0)
			return;
		// Half the width of a robot, as an angle at the target's distance.
		double tolerance = Math.atan(18 / getTargetDistance());
		// Starts at the lowest value, so the first power tried is always taken, even at a loss.
		shootInfo.value = -Double.MAX_VALUE;
		for (int p = 1; p <= 30; p++) {
			double power = p / 10.0;
			// The last of the energy is never spent: at energy 1.5 the powers stop at 1.4.
			if (power >= robot.getEnergy())
				break;
			for (int i = 0; i < alike.length; i++) {
				// Each alike wave's angle is a candidate. It always counts itself, so chance is at
				// least 1 / alike.length.
				double angle = alike[i].getWillHitDiffAngle(power);
				int hits = 0;
				for (int j = 0; j < alike.length; j++)
					if (Math.abs(alike[j].getWillHitDiffAngle(power) - angle) < tolerance)
						hits++;
				double chance = hits / (double) alike.length;
				// The shot costs the power; a hit deals the damage and wins back the hit bonus.
				double value = chance * (Rules.getBulletDamage(power) + Rules.getBulletHitBonus(power)) - power;
				if (value > shootInfo.value) {
					// Wave angles are relative to the bearing, so the target's bearing is added
					// back.
					shootInfo.angle = targetAngle + angle;
					shootInfo.power = power;
					shootInfo.value = value;
				}
			}
		}
	}

	/**
	 * The shot analyseTarget prepared this turn, prepared now if it was not.
	 */
	public ShootInfo getShootInfo() {
		// Several readers in one tick then share one analysis.
		if (shootInfo == null || shootInfoTime != robot.getTime())
			analyseTarget();
		return shootInfo;
	}
}

/*
 * Drives the movement against the board's current target and tunes it separately for each enemy.
 * Each turn work stores the time, then newTurn loads that target's tuning factors, asks the driver
 * for an oscillation leg when the last one is done and, when the target has just fired a usable
 * power, picks a dodge point inside an escape area. Each dodge and each of our own shots adds a
 * custom event that later scores the outcome into TuningFactors. eBulletList holds expected enemy
 * impacts so registerEHit can remove those that hit. Factors live in static maps and are stored
 * per enemy name in a zipped data file.
 */
package cx.lolita.move;

import cx.lolita.Enemy;
import cx.lolita.InfoBoard;
import cx.util.iiley.TuningFactor;
import cx.util.pez.LMUtils;

import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import robocode.Bullet;
import robocode.Condition;
import robocode.RobocodeFileOutputStream;

public class LolitaMove extends Move implements LolitaMoveConstants {

	private Driver driver;
	private LinkedList eBulletList;
	private double eFiredPower;
	private double nextTurn;

	private int oscillationDirection = 1;

	private TuningFactor distanceFactor;
	private double distanceStepWidth = 250;

	private TuningFactor dodgeResetFactor;
	private double sectorDodgeWidth = 8; // 8 degree
	private double dodgeSector = LM_SECTOR_DODGE_MIN;

	private Rectangle2D fieldRectangle;

	/**
	 * Static, so factors loaded for an enemy stay for every instance; lookups are keyed by the
	 * Enemy object.
	 */
	private static Set targets = new HashSet();
	private static Map factorsByTarget = new HashMap();

	private String statisticsFilePostfix = "-LM";
	/**
	 * Set from robot.getTime() at the start of work and read as the current tick by registerEHit
	 * and both conditions.
	 */
	private long time;

	protected boolean debug = true;

	/**
	 * Waits until 40 ticks after the predicted impact of a dodged enemy bullet, then rewards the
	 * dodge reset value and the distance that were in use if that bullet missed.
	 */
	static class EnemyBulletHasMissedCondition extends Condition {
		private Enemy target;
		private long impactTime;
		private double dodgeResetRatio;
		private TuningFactor eventDodgeResetFactor;
		private TuningFactor eventDistanceFactor;
		private boolean success;
		private final LolitaMove outer;

		/**
		 * 在eBulletList中加入需要判断命中和自动删除子弹
		 * 由引用这个类的代码，判断是否为开火事件(或附加条件)
		 */
		public EnemyBulletHasMissedCondition(LolitaMove move, Enemy target,
				double resetRatio) {
			this.outer = move;
			this.target = target;
			this.impactTime = this.outer.time
					+ LMUtils.travelTime(target.getDistance(),
							LMUtils.bulletVelocity(this.outer.eFiredPower));
			this.dodgeResetRatio = resetRatio;
			// The shooter's factors, kept because initTarget can switch to another target before
			// the miss is scored.
			this.eventDodgeResetFactor = this.outer.dodgeResetFactor;
			this.eventDistanceFactor = this.outer.distanceFactor;

			// This entry stays in eBulletList unless registerEHit removes it on a hit, and test
			// treats its presence as a miss.
			this.outer.registerEFired(target, this.impactTime);
		}

		public boolean test() {
			// Waiting 40 ticks past the prediction leaves time for a hit to be registered before
			// scoring.
			if (this.outer.time > this.impactTime + 40) {
				// Removed before scoring so the outcome is counted once.
				this.outer.robot.removeCustomEvent(this);

				this.success = this.outer.eBulletHasMissed(this.target,
						this.impactTime);
				// On a miss, the reset ratio used for this dodge gets one result and one tuning
				// step, and the distance factor gets a tuning step.
				if (this.success) {
					this.eventDodgeResetFactor
							.incrementResults(this.dodgeResetRatio);
					this.eventDodgeResetFactor
							.incTuning(this.dodgeResetRatio);
					this.eventDistanceFactor.incTuning();
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Watches one of our own bullets; if it hits, then with probability
	 * LM_BEST_DISTANCE_HIT_TUNING_WEIGHT it credits the distance that was current when it was
	 * fired.
	 */
	static class BulletHasHitOrMissedCondition extends Condition {
		private Enemy target;
		private Bullet bullet;
		private long impactTime;
		private TuningFactor eventDistanceFactor;
		private double bestDistance;
		private final LolitaMove outer;

		public BulletHasHitOrMissedCondition(LolitaMove move, Enemy target,
				Bullet bullet) {
			this.outer = move;
			this.target = target;
			this.bullet = bullet;
			this.impactTime = this.outer.time
					+ LMUtils.travelTime(target.getDistance(),
							bullet.getVelocity());
			this.eventDistanceFactor = this.outer.distanceFactor;
			this.bestDistance = this.eventDistanceFactor.getValue();
		}

		public boolean test() {
			// Keeps waiting only while the bullet has no victim and the predicted impact tick has
			// not passed; after that, hit or miss, it ends.
			if (this.bullet.getVictim() == null
					&& this.outer.time <= this.impactTime) {
				return false;
			} else {
				if (this.bullet.getVictim() != null
						&& Math.random() < LM_BEST_DISTANCE_HIT_TUNING_WEIGHT) {
					this.eventDistanceFactor.incTuning(this.bestDistance);
				}

				this.outer.robot.removeCustomEvent(this);

				return true;
			}
		}
	}

	/**
	 * An expected enemy impact: the shooter and the tick it should land.
	 */
	class EBullet {

		private Enemy target;
		private long timeOfImpact;

		public EBullet(Enemy target, long timeOfImpact) {
			this.target = target;
			this.timeOfImpact = timeOfImpact;
		}

		/**
		 * Equal when the Enemy reference is the same and impact ticks differ by at most 5: 100 and
		 * 104 match, 100 and 106 do not; LinkedList.indexOf relies on this.
		 */
		public boolean equals(Object object) {
			final int precision = 5;

			long diff;

			if (!(object instanceof EBullet)) {
				return false;
			}

			// Prüfen, ob dieselbe Kombination aus Target und
			// EinschlagsZeit vorliegt
			// Zeitunterschiede unterhalb der precision werden ignoriert!
			if (((EBullet) object).getTarget() != this.target) {
				return false;
			}

			diff = Math.abs(((EBullet) object).getImpactTime()
					- this.getImpactTime());

			if (diff <= precision) {
				return true;
			} else {
				return false;
			}
		}

		Enemy getTarget() {
			return this.target;
		}

		long getImpactTime() {
			return this.timeOfImpact;
		}
	}

	/**
	 * Registers itself as the board's movement; the rectangle covering the whole battlefield is
	 * passed to the escape-area and corner checks.
	 */
	public LolitaMove(InfoBoard board) {
		super(board);

		board.setMovement(this);
		this.driver = new Driver(board);
		this.eBulletList = new LinkedList();

		this.fieldRectangle = new Rectangle2D.Double(0, 0,
				operator.battleFieldWidth, operator.battleFieldHeight);
	}

	public void work() {
		// The time must be stored first because newTurn and the conditions it creates read it.
		this.time = robot.getTime();

		this.newTurn();
		this.driver.work();
	}

	public void saveStatistics(Enemy target) {
		if (target != null) {
			this.writeObject((Serializable) factorsByTarget.get(target),
					this.fileName(target.getName()));
		}
	}

	public void registerRFired(Enemy target, Bullet bullet) {
		// Loading the target first lets the new condition capture that target's distanceFactor.
		this.initTarget(target);
		this.robot.addCustomEvent(new BulletHasHitOrMissedCondition(this,
				target, bullet));
	}

	public void registerEHit(Enemy target) {
		int index;
		EBullet eBullet, testBullet;

		// Uses the current tick as the impact time, so only an entry predicted within 5 ticks of
		// now is removed, and at most one per hit.
		testBullet = new EBullet(target, time);

		// Passendes EBullet zum Treffer ermitteln
		index = this.eBulletList.indexOf(testBullet);
		if (index != -1) {
			eBullet = (EBullet) this.eBulletList.get(index);
			this.eBulletList.remove(eBullet);
		}
	}

	private void newTurn() {
		Enemy target = board.getTarget();

		if (target == null) {
			return;
		}

		this.initTarget(target);

		this.oscillate(target, 2);

		eFiredPower = target.firedPower();

		// A power outside 0.1 to 3.0 is not a valid shot, so nothing is dodged this turn.
		if (eFiredPower < 0.1 || eFiredPower > 3.0) {
			return;
		}

		// Very weak shots are ignored unless own energy is below 4.4.
		if (eFiredPower < 0.2 && this.robot.getEnergy() >= 4.4) {
			return;
		}

		// Dodging passes weight 10 to the driver, against 2 for oscillation.
		this.dodge(target, 10);
	}

	private void oscillate(Enemy target, int weight) {
		double angle;
		double distance;

		// A new leg starts only after the driver finishes. It runs at 90 degrees to
		// target.getDir(), to either side in turn, with the distance whose oscillationFactor
		// results are lowest.
		if (this.driver.isFinished()) {
			TuningFactor oscillationFactor = (TuningFactor) ((Map) factorsByTarget
					.get(target)).get("oscillationFactor");

			angle = this.oscillationDirection * 90;
			oscillationFactor.selectLowestResults();
			distance = oscillationFactor.getValue();

			this.driver.suggest(this.targetRelativeAngle(target, angle),
					distance, weight);
			this.oscillationDirection = -this.oscillationDirection;
		}
	}

	private void dodge(Enemy target, int weight) {
		Point2D targetLocation = new Point2D.Double(target.getX(),
				target.getY());
		Point2D robotLocation = new Point2D.Double(robot.getX(), robot.getY());
		Area escapeArea;
		double[] minMaxAngles;
		double relativeAngle, angle;
		double wantedDistance, wantedDistanceExtra;
		Point2D dLocation;

		// Calculate the dodge reset ratio as tuning optimization over the whole
		// battle
		double lowestUseCount = this.dodgeResetFactor.getLowestUseCount();
		double oldDodgeResetValue = this.dodgeResetFactor.getValue();
		// Exploits with chance lowestUseCount/1000: with 250 uses on the least-used value, one
		// call in four picks the best results ratio, and from 1000 on every call does; otherwise
		// 12% pick at random and the rest keep the current value.
		if (lowestUseCount != 0 && !(Math.random() > lowestUseCount / 1000)) {
			// Alle TuningFaktoren gleichmäßig verwendet? Dann HighestRatio
			// benutzen
			this.dodgeResetFactor.selectHighestResultsRatio(0);
		} else if (Math.random() < 0.12) {
			// Noch nicht alle Tuning Faktoren gleichmäßig verwendet, daher
			// zufällig auswählen
			this.dodgeResetFactor.selectRandom();
		} else {
			// Oder doch den bisherigen Default benutzen????
			this.dodgeResetFactor.select(oldDodgeResetValue);
		}
		this.dodgeResetFactor.incUses();

		double dodgeResetRatio = this.dodgeResetFactor.getValue();

		// A new dodge starts when the driver is done at this weight or, at random, with chance
		// equal to the selected ratio; a ratio of 0 replaces only a finished move.
		if (this.driver.isFinished(weight) || Math.random() < dodgeResetRatio) {
			this.driver.reset();

			escapeArea = LMUtils.escapeArea(targetLocation, robotLocation,
					80.0, 70, this.fieldRectangle, this.eFiredPower);

			minMaxAngles = LMUtils.escapeMinMaxAngles(targetLocation,
					robotLocation, escapeArea);

			// Uniform random angle between the two bounds of the escape area.
			relativeAngle = minMaxAngles[0]
					+ (minMaxAngles[1] - minMaxAngles[0]) * Math.random();

			this.print("relativeAngle: " + relativeAngle);

			// Cornered or too far away, the robot closes in; nearer than the best distance, it
			// backs off.
			if (LMUtils.isCornered(robotLocation, this.fieldRectangle)) {
				wantedDistanceExtra = -0.3;
			} else if (target.getDistance() < this.bestDistance(target)) {
				wantedDistanceExtra = 0.2;
			} else {
				wantedDistanceExtra = -0.2;
			}

			// The change grows with the turn: at 400 away with extra 0.2 and angle 20, wanted is
			// 400 + 400*0.2*20/40 = 440.
			wantedDistance = target.getDistance()
					+ target.getDistance() * wantedDistanceExtra
					* Math.abs(relativeAngle) / 40;

			// The new point lies wantedDistance from the target, rotated by relativeAngle from the
			// target-to-robot line.
			angle = LMUtils.pointsToAngle(targetLocation, robotLocation)
					+ relativeAngle;

			dLocation = new Point2D.Double();
			LMUtils.toLocation(angle, wantedDistance, targetLocation, dLocation);
			this.driver.suggest(dLocation, weight);
		}

		// A miss check is added on every dodge call, even without a driver reset, carrying the
		// ratio just selected.
		robot.addCustomEvent(new EnemyBulletHasMissedCondition(this, target,
				dodgeResetRatio));
	}

	private double targetRelativeAngle(Enemy target, double angle) {
		return target.getDir() + angle;
	}

	private double bestDistance(Enemy target) {
		double rEnergy, eEnergy;
		double bestDistance, oldBestDistance, lowestUseCount;

		rEnergy = robot.getEnergy();
		eEnergy = target.getEnergy();

		// Fallunterscheidung nach Lage
		if (rEnergy - eEnergy > 65) {
			bestDistance = LM_DISTANCE_MAX / 3;
		} else if (rEnergy / eEnergy > 7.5) {
			bestDistance = LM_DISTANCE_MAX / 3;
		} else {
			oldBestDistance = this.distanceFactor.getValue();

			// Best distance over whole battle
			lowestUseCount = this.distanceFactor.getLowestUseCount();
			// Same explore-or-exploit choice as in dodge, but certainty comes at 1800 uses and the
			// random pick at 17%.
			if (lowestUseCount != 0 && !(Math.random() > lowestUseCount / 1800)) {
				// Alle TuningFaktoren gleichmäßig verwendet? Dann HighestRatio
				// benutzen
				this.distanceFactor.selectHighestRatio();
			} else if (Math.random() < 0.17) {
				// Noch nicht alle Tuning Faktoren gleichmäßig verwendet, daher
				// zufällig auswählen
				this.distanceFactor.selectRandom();
			} else {
				// Oder doch den bisherigen Default benutzen????
				this.distanceFactor.select(oldBestDistance);
			}

			this.distanceFactor.incUses();
			bestDistance = this.distanceFactor.getValue();
		}

		return bestDistance;
	}

	/**
	 * Loads a new target's factors once, then points both fields at that target's factors,
	 * replacing those of any earlier target.
	 */
	private void initTarget(Enemy target) {
		// Target in der targets-Collection vermerken, falls noch nicht vorhanden
		// und entsprechende Statistics laden
		if (!targets.contains(target)) {
			targets.add(target);
			factorsByTarget.put(target,
					this.getTargetTuningFactors(target.getName()));
		}

		this.distanceFactor = (TuningFactor) ((Map) factorsByTarget.get(target))
				.get("distanceFactor");

		this.dodgeResetFactor = ((TuningFactor) ((Map) factorsByTarget
				.get(target)).get("dodgeResetFactor"));
	}

	private Map getTargetTuningFactors(String targetName) {
		Map factors;
		Iterator iterator;

		// Any failure while reading, such as a missing file or unreadable content, falls back to
		// fresh defaults.
		try {
			factors = (HashMap) this.readCompressedObject(this
					.fileName(targetName));
		} catch (Exception e) {
			factors = new HashMap();

			factors.put("dodgeResetFactor", new TuningFactor(0.0, 1.0, 0.25));

			factors
					.put("oscillationFactor", new TuningFactor(5.0, 255.0,
							25.0));

			factors.put("distanceFactor", new TuningFactor(
					LM_DISTANCE_MIN, LM_DISTANCE_MAX,
					this.distanceStepWidth));
		}

		// init runs on every factor, whether loaded or new.
		for (iterator = factors.values().iterator(); iterator.hasNext();) {
			((TuningFactor) iterator.next()).init();
		}

		return factors;
	}

	private void registerEFired(Enemy target, long timeOfImpact) {
		this.eBulletList.add(new EBullet(target, timeOfImpact));
	}

	private boolean eBulletHasMissed(Enemy target, long impactTime) {
		if (this.eBulletList.indexOf(new EBullet(target, impactTime)) != -1) {
			return true;
		} else {
			return false;
		}
	}

	private String fileName(String name) {
		int index;

		// Cuts a " (n)" suffix so all copies of one robot share a file: "Foo (2)" becomes
		// "Foo-LM".
		index = name.indexOf(" (");
		if (index != -1) {
			return name.substring(0, index) + this.statisticsFilePostfix;
		} else {
			return name + this.statisticsFilePostfix;
		}
	}

	private Object readCompressedObject(String filename) throws IOException {
		try (ZipInputStream zipin = new ZipInputStream(new FileInputStream(this.robot.getDataFile(filename + ".zip")))) {
			// Only the first zip entry is read, matching the single entry writeObject writes.
			zipin.getNextEntry();
			ObjectInputStream in = new ObjectInputStream(zipin);
			Object obj = in.readObject();
			in.close();

			return obj;
		} catch (ClassNotFoundException e) {
			System.out.println("Class not found! :-(");
			e.printStackTrace();
			// Rethrown as IOException so the caller's catch falls back to defaults.
			throw new IOException(e);
		}
	}

	private void writeObject(Serializable obj, String filename) {
		try (ZipOutputStream zipout = new ZipOutputStream(
				new RobocodeFileOutputStream(this.robot.getDataFile(filename + ".zip")))) {
			zipout.putNextEntry(new ZipEntry(filename));
			ObjectOutputStream out = new ObjectOutputStream(zipout);
			out.writeObject(obj);
			out.flush();
			zipout.closeEntry();
			out.close();
		} catch (IOException e) {
			// Write errors are only printed, so the statistics from this save are lost.
			System.out.println("Error writing Object:" + e);
		}
	}
	
	public void print(String m) {
		if (debug) {
			robot.out.println(robot.getTime() + "  :" + m);
		}
	}
}

/*
 * Keeps every living enemy in radar view. The radar spins a full circle until the board knows all
 * enemies, then aims each sweep across the arc holding them and lists those inside in
 * trackingEnemys. Scan and death events strike names off, and when the turn ends check either
 * starts the next sweep or falls back to search.
 */
package cx.lolita.radar;

import cx.lolita.Enemy;
import cx.lolita.Equipment;
import cx.lolita.InfoBoard;
import cx.util.iiley.Util;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;

public class Radar extends Equipment {

	/**
	 * Enemies, keyed by name, that the current sweep still has to see.
	 */
	private Hashtable trackingEnemys;
	private Enemy SearchingEnemy;
	private Enemy lastSearchedEnemy;
	private long startTime;
	private int knownEnemyAmount;
	private double turningDir = 1;
	private boolean isTracking = false;
	private boolean trackCompleted = false;
	/**
	 * Static, so the missed-sweep count is shared by all Radar instances and not reset by the
	 * constructor.
	 */
	private static long loseTimes = 0;

	protected boolean debug = false;

	public Radar(InfoBoard board) {
		super(board);
		trackingEnemys = board.getEnemys();
		knownEnemyAmount = 0;
		print("lose time="+loseTimes);
	}

	/**
	 * if all enemy is known,then track all enemys else search to find them
	 * 
	 */
	public void work() {
		if (!board.isKnowAllEnemys())
			init();
		else
			track();
	}

	public void init() {
		isTracking = false;
		robot.setTurnRadarRightRadians(Math.PI * 2 * turningDir);
	}

	public void track() {
		if (isTracking) {
			check();
			if (trackCompleted)
				newTrackTurn();
		} else
			search();
	}

	public void check() {
		// Runs only once the sweep's turn is finished; a listed enemy was missed unless it is 1050
		// or more away, in which case it is dropped.
		if (robot.getRadarTurnRemaining() == 0) {
			trackCompleted = true;
			Enumeration ele = trackingEnemys.elements();
			while (ele.hasMoreElements()) {
				Enemy tempE = (Enemy) ele.nextElement();
				if (tempE.getDistance() < 1050) {
					trackCompleted = false;
				} else {
					trackingEnemys.remove(tempE.getName());
					print("---------------he gone to far");
				}
			}
			// If trackCompleted stays true here, track calls newTrackTurn right after.
			if (!trackCompleted) {
				loseTimes++;
				print("Has "+trackingEnemys.size()+" enemys not be founded!!");
				print("lose time="+loseTimes);
				search();
			}
		}
	}

	public void search() {
		isTracking = false;
		if (trackingEnemys.size() == 0) {
			print("search completed");
			newTrackTurn();
		} else
			robot.setTurnRadarRightRadians(Math.PI / 4 * turningDir);
	}

	public void tracked(String name) {
		lastSearchedEnemy = (Enemy) trackingEnemys.remove(name);
		print(name+"  be  traced!");
	}

	public void newTrackTurn() {
		trackCompleted = false;
		isTracking = true;
		Enemy[] enemys = board.getAliveEnemys();
		trackingEnemys.clear();
		if (enemys.length != 0) {
			print("There is enemy to track num="+enemys.length);
		} else {
			print("There is no enemys to track!!");
			return;
		}

		double MaxIntervalAngle = 0;
		double midAngle = 0;
		// After sorting, each neighbouring pair, with the last wrapping to the first, is compared
		// to find the widest gap between enemies; midAngle is the direction opposite that gap's
		// middle.
		Arrays.sort(enemys);
		Enemy matched1 = enemys[0];
		Enemy matched2 = matched1;
		for (int i = 0; i < enemys.length; i++) {
			int j = i + 1;
			if (j >= enemys.length)
				j = 0;
			Enemy e1 = enemys[i];
			Enemy e2 = enemys[j];
			double comVal = Util.rightAngle(e2.getDirRadians(), e1
					.getDirRadians());
			if (comVal > MaxIntervalAngle) {
				matched1 = e1;
				matched2 = e2;
				MaxIntervalAngle = comVal;
				midAngle = Util.standardBotAngle(e1.getDirRadians() + comVal
						/ 2 + Math.PI);
			}
		}

		// A lone enemy leaves no gap, so the full circle is used and the sweep centres on it.
		if (enemys.length == 1) {
			MaxIntervalAngle = Math.PI * 2;
			midAngle = matched1.getDirRadians();
		}

		double radarHeadingRadians = robot.getRadarHeadingRadians();
		double minTravalAngle = (Math.PI * 2 - MaxIntervalAngle);
		double turnValueToMid = Util.standardAngle(midAngle
				- radarHeadingRadians);

		// Counts PI/4 steps: a 90 degree turn to mid plus half of a 180 degree arc gives 4.
		double needAboutTime = Math
				.ceil((Math.abs(turnValueToMid) + minTravalAngle / 2.0)
						/ (Math.PI / 4));
		double lostedTime = robot.getTime() - Math.min(matched1.getTime(), matched2.getTime());
		lostedTime = Math.min(9, Math.max(1, lostedTime));
		// Example: 4 steps plus 2 lost ticks, with the nearer edge enemy at 300, gives 6*16/300 =
		// 0.32 radians of extra turn.
		double addedAngle = (needAboutTime + lostedTime)
				* 16
				/ Math.min(matched1.getDistance(), matched2.getDistance());

		double needTurnAngle = Util.increase(turnValueToMid, minTravalAngle / 2.0 + addedAngle);
		robot.setTurnRadarRightRadians(needTurnAngle);
		for (int i = 0; i < enemys.length; i++) {
			Enemy enemy = enemys[i];
			// A negative product means the sign flips between the start and end headings, so the
			// enemy lies inside the swept arc and must be seen again.
			if (Util.clockwiseAngle(enemy.getDirRadians(),
					radarHeadingRadians)
					* Util.clockwiseAngle(enemy.getDirRadians(),
							radarHeadingRadians + needTurnAngle) < 0) {
				trackingEnemys.put(enemy.getName(), enemy);
				print("add enemy:"+enemy.getName());
			}
		}
		// Stored so later search and init turns keep the same direction.
		turningDir = (needTurnAngle > 0 ? 1 : -1);
		
		print("midAngle="+Math.toDegrees(midAngle));
		print("left enemy is "+matched1.getName()+" right enemy is "+matched2.getName());
		print("Start new Track,turn angle="+Math.toDegrees(needTurnAngle)+" Added angle="+Math.toDegrees(addedAngle));
		print("MaxIntervalAngle="+Math.toDegrees(MaxIntervalAngle));

	}

	public void onScannedRobot(ScannedRobotEvent e) {
		if (knownEnemyAmount < robot.getOthers())
			knownEnemyAmount++;
		tracked(e.getName());
	}

	public void onRobotDeath(RobotDeathEvent e) {
		tracked(e.getName());
		print(e.getName()+" dead!");
	}

	public void print(String m) {
		if(debug)
		robot.out.println(robot.getTime()+"  :"+m);
	}
}

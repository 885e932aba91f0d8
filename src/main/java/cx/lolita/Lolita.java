package cx.lolita;

import cx.lolita.gun.Gun;
import cx.lolita.gun.PowerGun;
import cx.lolita.move.LolitaMove;
import cx.lolita.move.MeleeMove;
import cx.lolita.move.Move;
import cx.lolita.radar.Radar;

import robocode.AdvancedRobot;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.WinEvent;

/**
 * The robot: an operator that works the radar, the gun and the move each turn, with the events
 * handed on to the operator and the radar.
 */
public class Lolita extends AdvancedRobot {

	private AdvancedOperator operator;
	private Radar radar;
	private Gun gun;
	private Move move;

	public void run() {
		// Gun and radar turn on their own; the radar plans its sweeps on that.
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);

		// play reads the equipment fields only when called, so they must be set before
		// operator.work starts.
		operator = new AdvancedOperator(this) {
			public void play() {
				radar.work();
				gun.work();
				move.work();
			}
		};
		// Equipment reads the operator from the board, so the operator has to exist before the
		// equipment is built.
		InfoBoard board = operator.getInfoBoard();
		radar = new Radar(board);
		gun = newGun(board);
		if (operator.isMeleeBattle())
			move = new MeleeMove(board);
		else
			move = new LolitaMove(board);
		operator.work();
	}

	/**
	 * The gun the robot fights with.
	 */
	protected Gun newGun(InfoBoard board) {
		return new PowerGun(board);
	}

	public void onScannedRobot(ScannedRobotEvent e) {
		// The operator sees each event before the radar does.
		operator.onScannedRobot(e);
		radar.onScannedRobot(e);
	}

	public void onRobotDeath(RobotDeathEvent e) {
		operator.onRobotDeath(e);
		radar.onRobotDeath(e);
	}

	public void onBulletHit(BulletHitEvent e) {
		operator.onBulletHit(e);
	}

	public void onBulletMissed(BulletMissedEvent e) {
		operator.onBulletMissed(e);
	}

	public void onHitByBullet(HitByBulletEvent e) {
		operator.onHitByBullet(e);
	}

	/**
	 * A dead robot hears no more of the round, so what it learned is written now.
	 */
	public void onDeath(DeathEvent e) {
		saveStatistics();
	}

	/**
	 * A win ends the round as well, so statistics are written here too.
	 */
	public void onWin(WinEvent e) {
		saveStatistics();
	}

	private void saveStatistics() {
		operator.getInfoBoard().saveStatistics();
		gun.save();
	}
}

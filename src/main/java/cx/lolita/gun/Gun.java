package cx.lolita.gun;

import cx.lolita.Equipment;
import cx.lolita.InfoBoard;
import cx.util.iiley.ShootInfo;
import cx.util.iiley.Util;

import robocode.Bullet;

/**
 * Decides each shot's power, aims at the angle from board.getShootInfo(), and fires once the gun
 * has finished turning. It also runs target analysis while the gun cools.
 */
public class Gun extends Equipment {
	
	// 子弹均为1.0的力度
	private double power = 1.0; // 记录将要打出的子弹的威力
	private double nextPower = 1.0; // 供换弹用

	protected boolean isAiming = false;
	protected long fireTime = 0; // 记录上一发子弹的发射时间
	
	protected boolean debug = false;
	
	public Gun(InfoBoard board) {
		super(board);
	}
	
	/**
	 * Firing comes first, so a shot uses the aim set on an earlier tick before aim() or
	 * aimToTarget() sets a new angle.
	 */
	public void work() {
		if (this.isAimCompleted()) {
			this.fireBullet();
		}
		
		// 准备分析target
		if (this.getGunHeat() > 4 && this.getGunHeat() < 10) {
			board.chooseTarget();
			board.dangerouseTarget();
		}
		
		if (this.isReadyToAim()) {
			this.aim();
		} else {
			this.aimToTarget();
			
			if (this.getGunHeat() > 10 && this.getGunHeat() < 13) {
				board.analyseTarget();
			}
			
			// A gun that is only tracking the target must not count as a finished aim.
			isAiming = false;
		}
	}
	
	public void setPower(double power) {
		this.nextPower = power;
		this.power = power;
	}
	
	public double getPower() {
		return power;
	}
	
	/**
	 * Only the power for the shot after the next successful one changes; the pending power stays.
	 */
	public void setNextPower(double power) {
		this.nextPower = power;
	}

	public Bullet fireBullet() {
		Bullet bullet = null;
		// A power of 0 or less never fires, and the pending power is kept for later calls.
		if (power > 0) {
			bullet = robot.setFireBullet(power);
		}
		
		if (bullet != null) {
			fireTime = robot.getTime();
			operator.onFire(bullet);
			isAiming = false;
			// After a shot, the power queued by setNextPower becomes the pending power.
			power = nextPower;
			
			board.onFire(board.getTargetName(), bullet);
		}
		
		return bullet;
	}

	
	public void aim() {
		ShootInfo shootInfo = board.getShootInfo();
		
		setPower(shootInfo.power);
		robot.setTurnGunLeftRadians(Util.standardAngle(
					robot.getGunHeadingRadians() - shootInfo.angle));
		
		isAiming = true;
	} 

	public void aimToTarget() {
		robot.setTurnGunLeftRadians(Util.standardAngle(
				robot.getGunHeadingRadians() - board.getTargetAngle()));
	}
	
	public boolean isAimCompleted() {
		// A zero turn remaining counts only while an aim is in progress.
		if (isAiming && robot.getGunTurnRemaining() == 0) {
			return true;
		}
		return false;
	}
		
	public boolean isReadyToAim() {			
		if (getGunHeat() < 4) {	// XXX getEnergy()?
			return true;
		}
		return false;
	}
		
	/**
	 * Gives the ticks left until the gun can fire. For example, heat 1.2 at cooling rate 0.1 gives
	 * 12.
	 */
	public double getGunHeat() {
		return robot.getGunHeat() / robot.getGunCoolingRate(); 
	}
		
	/**
	 * Writes what the gun has learned; the plain gun keeps nothing.
	 */
	public void save() {
	}

	/**
	 * Print debug message with the current time as prefix.
	 * 
	 * Only works if the debug flag is set to true.
	 * Prints through the robot's output stream; if no debug flag is set,
	 * the output will be ignored.
	 */
	public void print(String m) {
		if (debug) {
			robot.out.println(robot.getTime() + "  :" + m);
		}
	}

}

/*
 * Chooses bullet power by learning from virtual bullets. When a real shot leaves, one virtual
 * bullet per power level from 0.1 to 3.0 starts along the angle the aiming wave gives for that
 * power. Each turn testVBs moves them and scores each one that reaches the target into the static
 * powerRatio table for its distance band. aim then takes the best-scoring level for the current
 * distance and caps it by the target's and its own energy. work runs testVBs first, then firing,
 * then aiming or tracking.
 */
package cx.lolita.gun;

import cx.lolita.InfoBoard;
import cx.util.iiley.MultiWave;
import cx.util.iiley.Util;

import java.util.ArrayList;
import java.util.Iterator;

public class PowerGun extends Gun {

    
	/**
	 * 力度档位数，力度从0.1到3.0，每档增加0.1<br>
	 */
	private static final int MaxIndex = 30;
	/**
	 * 距离分成5段<br>
	 * 0 - 150<br>
	 * 150 - 300<br>
	 * 300 - 450<br>
	 * 450 - 600<br>
	 * >600<br>
	 */
	private static final int RangeDiv = 5;
	
	/**
	 * 记录相应力度的虚拟子弹命中收益<br>
	 * 第一维为距离段<br>
	 * 第二维为力度的档，共30档，值越大，力度越大<br>
	 * 虚拟子弹命中时按伤害累加<br>
	 */
	private static double[][] powerRatio;
	/** 
	 * 各档对应的子弹力度
	 */
	private double powers[];
	
	/**
	 * Counts calls to isReadyToAim while waiting to fire at low energy; powerFire sets it back to
	 * 0 after each shot.
	 */
	private double gunCoolTime; // 累计炮的准备时间, 
	private double gunCoolWaitTime = 35; // 允许闲时
	private double targetBearingAtAim;
    private double targetDistanceAtAim;
	private MultiWave shootWave;
	
	private ArrayList VBs = new ArrayList(300);

	
	public PowerGun(InfoBoard board) {
		super(board);
		powers = new double[MaxIndex];
		for (int i=0; i<MaxIndex; i++)
			powers[i] = (i+1)/10.0;
		// powerRatio is static, so it is built only once and later instances keep what earlier
		// ones learned.
		if (powerRatio == null) {
			powerRatio = new double[RangeDiv][MaxIndex];
			for(int j=0; j<RangeDiv; j++)
				for (int i=0; i<MaxIndex; i++)
					powerRatio[j][i] = 0.0;
		}
		VBs.clear();
	}
	
	public void work() {
		testVBs();

		if (isAimCompleted()) {
			this.powerFire();
		}
		
		if (isReadyToAim()) {
			this.aim();
		} else {
			aimToTarget();
		}
	}
	
	// 射击并更新虚拟子弹
	public void powerFire() {
		// Without a wave from aim, no real bullet is fired and no virtual bullets start.
		if (shootWave == null)
			return;
		if (fireBullet() != null) {
			double mx = robot.getX();
			double my = robot.getY();
			long time = robot.getTime();
			
			int rangeI = getRangeIndex(targetDistanceAtAim);
			// Every level shares the firing position and the bearing saved at aim and differs only
			// by the wave's offset for its own power, so each VB follows where that power would
			// have been aimed.
			for (int i=0; i<powers.length; i++) {
				VBs.add(new VB(mx, my, targetBearingAtAim + shootWave.getWillHitDiffAngle(powers[i]), 
					powers[i], rangeI, time));
			}
			// Clearing the wave stops a second shot from the same aim.
			shootWave = null;
			gunCoolTime = 0.0;
		}
	}
	
	// 最佳方向和力度计算
	public void aim() {
		shootWave = board.getShootWave();
		setPower(bestPower(board.getTargetDistance()));
		if (shootWave != null) {
			targetBearingAtAim = board.getTargetAngle();
			targetDistanceAtAim = board.getTargetDistance();
			// Turns the gun to the saved bearing plus the wave's offset for the chosen power.
			robot.setTurnGunLeftRadians(Util.standardAngle(
						robot.getGunHeadingRadians() - 
						targetBearingAtAim - shootWave.getWillHitDiffAngle(getPower())));
		} else {
			aimToTarget();
		}
		
		isAiming = true;
	}
	
	@Override
	public boolean isReadyToAim() {	
		if (getGunHeat() < 4) {	// XXX getEnergy()?
			if (isUseWaitFire()) {
				// Post-increment means the first waiting call sees 0, so with a wait of 35 the
				// 37th waiting call is the first to return true.
				if (gunCoolTime++ > gunCoolWaitTime)
					return true;
				return false;
			}
			return true;
		}
		return false;
	}

	private boolean isUseWaitFire() {
		// Waiting applies only when own energy is under 4.1 and less than 0.2 above a fifth of the
		// target's energy.
		if (robot.getEnergy() < 4.1&& 
			robot.getEnergy() - board.getTargetEnergy() / 5.0 < 0.2) {
			return true;
		}
		return false;		
	}
	
	
	/**
	 * 根据力度，得到powerRatio的第二个索引，其意义，powerRatio含义说明
	 * 超出0.1 - 3.0的力度按边界档处理
	 */
	public static int getIndex (double p) {
		// Example: 1.0 gives 9, 0.04 gives -1 and is raised to 0, 3.5 gives 34 and is cut to 29.
		int index = (int)Math.round(p * 10.0) - 1;
		if (index < 0)
			index = 0;
		if (index >= MaxIndex)
			index = MaxIndex - 1;
		return index;
	}

	/**
	 * 根据距离，得到powerRatio的第一个索引
	 */
	public static int getRangeIndex(double dist) {
		// Bands are 600/4 = 150 wide: 320 gives 2, and exactly 600 gives 4, the same band as
		// anything farther.
		int index = 0;
		double maxRange = 600.0;
		if (dist > maxRange)
			index = RangeDiv-1;
		else
			index = (int)Math.floor(dist / (maxRange/(RangeDiv-1)));
		return index;
	}

	/**
	 * 根据各档虚拟子弹的命中收益选择最佳力度，并按双方能量修正
	 */
	public double bestPower(double dist) {
		int bestIndex = 0;
		int rangeI = getRangeIndex(dist);
		
		for(int i=1; i<MaxIndex; i++) {
			// With >= a higher level wins ties, so an all-zero row picks the strongest level, 3.0.
			if (powerRatio[rangeI][i] >= powerRatio[rangeI][bestIndex])
				bestIndex = i;
		}
		// killPower is the power whose damage equals the target's energy: 10 energy gives 2.0
		// (damage 8 + 2), and 4 or less gives energy/4, so 2 energy gives 0.5.
		double killPower = 1 + (board.getTargetEnergy() - 4.0) / 6.0;
		if (board.getTargetEnergy() <= 4.0)
			killPower = board.getTargetEnergy() / 4.0;
		double bp = Math.min(powers[bestIndex], killPower + .0000001);	
		// When a shot would leave under 2 energy and the target holds more than ten times own
		// energy, shoot a tenth of own energy, at least 0.1.
		if ((robot.getEnergy() - bp < 2.0) 
			&& (board.getTargetEnergy() / 5.0 - robot.getEnergy() > robot.getEnergy())) {
			bp = Math.max(robot.getEnergy() / 10.0, 0.1);
		}
		// A shot that own energy cannot cover becomes 0, which fireBullet skips; the wait in
		// isReadyToAim is also set to 0 from then on.
		if ((robot.getEnergy() - bp <= 0.0)) {
		  bp = 0.0; 
		  gunCoolWaitTime = 0.0;
		}
		
		if (bp > 0 && operator.isMeleeBattle() && (board.getTargetDistance() > 200)) {
			// Power is scaled by a random factor, with a floor of 0.1; an unaffordable shot stays 0.
			bp = Math.max(Math.random() * bp, 0.1);
		}

		return bp;
	}
	
	/**
	 * Writes the virtual bullets' table to the robot's data folder.
	 */
	public void save() {
		operator.save(powerRatio, powers, "PowerGun");
	}

	private void testVBs() {
		long now = robot.getTime();
		// The target position is read once per call, so every VB is tested against the same point.
		double targetX = board.getTargetX();
		double targetY = board.getTargetY();

		Iterator tvb = VBs.iterator();
		while (tvb.hasNext()) {
			VB vBullet = (VB) tvb.next();
			vBullet.update(now);

			// Hit is tested before lost, so a VB within 20 of the target is never scored as a
			// miss.
			if (vBullet.isHit(targetX, targetY)) {
				rate(vBullet, 1.0);
				tvb.remove();
			} else if (vBullet.isLost(targetX, targetY)) {
				rate(vBullet, 0.0);
				tvb.remove();
			}
		}

	}
	
	private void rate(VB vb, double rateValue) {
		int index = getIndex(vb.power);
		
		// Same damage rule as real bullets: power 2 gives 8 + 2 = 10.
		double damage = vb.power * 4.0;
		if (vb.power > 1.0)
			damage += (vb.power - 1.0) * 2.0;
		
		// This reduces to old + rateValue*damage/100: a hit at power 2 adds 0.1 and a miss adds
		// nothing, so each cell sums hits weighted by damage.
		powerRatio[vb.rangeIndex][index] = (powerRatio[vb.rangeIndex][index] * 100.0
				+ rateValue * damage) / 100;
	}

	// Virtual Bullet
	class VB {
		double x,y;
		double startX, startY;
		double moveAngle; // 此角度表示绝对方位，使用两次sin，cos即可
		double power; // 子弹威力
		long startTime;
		double velocity; // 虚子弹飞行速度
		
		int rangeIndex;
		
		VB(double startX, double startY, double moveAngle, double power, int rangeIndex,
				long startTime) {
			this.startX = startX;
			this.startY = startY;
			this.moveAngle = moveAngle;
			this.power = power;
			this.startTime = startTime;
			// Power 3.0 gives speed 11 and power 0.1 gives 19.7.
			this.velocity = 20 - 3 * power;
			this.rangeIndex = rangeIndex;
		}
		
		void update(long time) {
			// The position is recomputed from startTime, so turns with no update do not shift it.
			double traveled = (time - startTime) * velocity;
			x = startX + Math.sin(moveAngle) * traveled;
			y = startY + Math.cos(moveAngle) * traveled;
		}
		
		// 简单判断，走远了,lost，或者命中
		boolean isLost(double ex, double ey) {
			// Lost once the VB is more than 20 farther from its start than the target is.
			if (Util.distance(x, y, startX, startY) - Util.distance(ex, ey, startX, startY) > 20)
				return true;
			return false;
		}
		
		boolean isHit(double ex, double ey) {
			if (Util.distance(x, y, ex, ey) < 20)
				return true;
			return false;
		}
	}
	
}

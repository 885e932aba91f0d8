/*
 * Wraps an AdvancedRobot with battlefield geometry, a per-turn loop, and a deferred point-to-point
 * movement helper for subclasses that fill in play(). work() repeats the same order each turn:
 * refresh the shared static InfoBoard, continue any pending moveTo target, run play(), then commit
 * with execute(). Event callbacks forward to the Operator superclass and to that board. The class
 * also splits the field into 4 or 16 numbered rooms, measures distances to walls, and can dump
 * power-ratio tables to data files.
 */
package cx.lolita;

import cx.Operator;
import cx.util.iiley.Util;

import java.io.PrintStream;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.HitByBulletEvent;
import robocode.RobocodeFileOutputStream;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;

public class AdvancedOperator extends Operator {

	// ---------------------------- basical info ------------------------
	/**
	 * 战场宽度
	 */
	public double battleFieldWidth;

	/**
	 * 战场高度
	 */
	public double battleFieldHeight;

	/**
	 * 战场中线X值，即战场宽度的一半
	 */
	public double centerX;

	/**
	 * 战场中线Y值，即战场高度的一半
	 */
	public double centerY;

	/**
	 * 是否混战，如果总敌方数大于1，则是混战
	 */
	private boolean isMelee;

	// ------------------- move to ------------------

	private boolean moveToCompleted = true;

	private double nextX, nextY;

	// ---------------------------- helper info -------------------------

	/**
	 * <pre>
	 * 战场四分房间规则
	 *    y
	 *    |            右上，房号02
	 *    |   左上，房号01
	 *    |
	 *    ———————————————x
	 *    左下，房号00
	 *         右下，房号03
	 * 
	 * </pre>
	 */
	public double[] room4X, room4Y;

	//--------------------------- debug setting ---------------------
	
	public boolean debug = false;
	public boolean fileDebug = true;

	// ---------------------------- constructor --------
	public AdvancedOperator(AdvancedRobot robot) {
		super(robot);

		battleFieldWidth = robot.getBattleFieldWidth();
		battleFieldHeight = robot.getBattleFieldHeight();
		centerX = battleFieldWidth / 2;
		centerY = battleFieldHeight / 2;

		if (robot.getOthers() > 1) {
			isMelee = true;
		} else {
			isMelee = false;
		}

		// 定义默认的四分区域
		room4X = new double[4];
		room4Y = new double[4];

		room4X[0] = 0;
		room4X[1] = 0;
		room4X[2] = battleFieldWidth;
		room4X[3] = battleFieldWidth;

		room4Y[0] = 0;
		room4Y[1] = battleFieldHeight;
		room4Y[2] = battleFieldHeight;
		room4Y[3] = 0;

		setName("AdvancedOperator");
		
		infoBoard.init(this);
	}

	/**
	 * <pre> 设定名称的constructor
	 */
	public AdvancedOperator(AdvancedRobot robot, String name) {
		this(robot);
		setName(name);
	}
	// ----------------------方法区--------------------------

	public AdvancedRobot getRobot() {
		return robot;
	}
	
	/**
	 * 获得本机器人的信息存储黑板
	 * @return 本机器人的信息存储黑板
	 */
	public InfoBoard getInfoBoard(){
		return infoBoard;
	}

	/************************
	 * ******执行方法区******** 只要实现了以下主要方法就可以使用了
	 */

	public void work() {
		// The board is updated before play() so play() sees this turn's data. The set* calls from
		// doMoveTo and play() take effect only at execute().
		while (true) {
			infoBoard.update();
			if (!moveToCompleted)
				doMoveTo();
			play();
			robot.execute();
		}
	}

	/**
	 * 需要实现的方法，用于机器人的主要操作
	 */
	public void play() {
	}

	/************************
	 * ******事件触发区********
	 */

	/**
	 * 按照某一频率触发事件
	 * @return 触发事件时间频率
	 */
	public double getCount(){
		return 0d;
	}
	
	public void onScannedRobot(ScannedRobotEvent e) {
		super.onScannedRobot(e);
		infoBoard.onScannedRobot(e);
	}

	public void onRobotDeath(RobotDeathEvent e) {
		infoBoard.onRobotDeath(e);
	}

	public void onBulletMissed(BulletMissedEvent e) {
		super.onBulletMissed(e);
		getInfoBoard().onBulletMissed(e);
	}

	public void onBulletHit(BulletHitEvent e) {
		super.onBulletHit(e);
		getInfoBoard().onBulletHit(e);
	}

	public void onHitByBullet(HitByBulletEvent e) {
		super.onHitByBullet(e);
		getInfoBoard().onHitByBullet(e);
	}

	public void onFire(Bullet bullet){
		super.onFire(bullet.getPower());
	}
	/************************
	 * ******移动方法区********
	 */

	/**
	 * 移动到指定地点
	 * @param nx
	 * @param ny
	 */
	public void moveTo(double nx, double ny) {
		// This only records the target; the actual driving happens in doMoveTo on each loop turn
		// until the robot is within 1 unit.
		nextX = nx;
		nextY = ny;
		moveToCompleted = false;
	}
	
	/**
	 * 判定移动是否已经完成
	 * @return 移动是否已经完成
	 */
	public boolean isMoveToCompleted(){
		return moveToCompleted;
	}

	/**
	 * 标准移动方法，直接移动到目的地，非经典移动到目的地，而是能很快到达。
	 */
	private void doMoveTo() {
		// atan2(dx, dy) gives the bearing with 0 toward +y, clockwise, matching the robot heading.
		// Any turn over 90° is served by reversing instead. For a target straight behind, the
		// angle is π, so the robot drives backward and adds π, which normalises to a zero turn.
		double moveDirection = 1;
		double mx = robot.getX();
		double my = robot.getY();
		double moveDistance = Util.distance(mx, my, nextX, nextY);
		if (moveDistance < 1) {
			moveToCompleted = true;
			return;
		}

		double moveAngle = Util.standardAngle(Math.atan2(nextX - mx, nextY - my) - robot.getHeadingRadians());
		if (Math.abs(moveAngle) > Math.PI / 2) {
			moveDirection = -1;
			moveAngle += Math.PI;
		}

		robot.setAhead(moveDirection * moveDistance);

		robot.setTurnRightRadians(Util.standardAngle(moveAngle));

		// getTurnRemaining is in degrees. With more than 45° left to turn, speed is set to 0, so
		// the robot turns almost in place before moving.
		robot.setMaxVelocity(Math.abs(robot.getTurnRemaining()) > 45D ? 0 : Util.maxVelocity);

	}

	/************************
	 * ******公共方法区********
	 * ******与多方都相关的方法********
	 */

	/**
	 * 按照4分房间规则判定房号
	 * @param bx 任意X值
	 * @param by 任意Y值
	 * @return 此情况下在4分房间间分别的房间号
	 */
	public int room4Of(double bx, double by) {
		// Points exactly on a centre line fall into the right or upper room, because the tests are
		// strict.
		if (bx < centerX) {
			if (by < centerY)
				return 0;
			return 1;
		} else {
			if (by < centerY)
				return 3;
			return 2;
		}
	}
	
	/**
	 * 混战之下按照一定规则判断房号
	 * @param bx 任意X值
	 * @param by 任意Y值
	 * @return 此情况下在混战时分别的房间号
	 */
	public int meleeRoomIndex(double bx, double by){
		// 16房间
		int xi = (int)Math.floor(bx/battleFieldWidth*4);
		int yi = (int)Math.floor(by/battleFieldHeight*4);
		return yi*4+xi;
	}

	/**
	 * 按照16房间规则判定房间号
	 * @param bx 任意X值
	 * @param by 任意Y值
	 * @return 此情况下在16房间规则下分别的房间号
	 */
	public int room16Of(double bx, double by) {
		// Numbers differ from meleeRoomIndex. Quadrant q of room4Of owns 4q to 4q+3, each walked
		// in a loop: bottom-left cell, cell above, cell above-right, then right. For example, x =
		// 0.8·width and y = 0.1·height land in the right outer column, bottom row, giving 15.
		if (bx < centerX) {
			if (bx < centerX / 2) {
				if (by < centerY) {
					if (by < centerY / 2)
						return 0;
					else
						return 1;
				}else{
					if(by < centerY*3/2) return 4;
					else return 5;
				}
			}else{
				if(by < centerY){
					if(by < centerY /2 ) return 3;
					else return 2;
				}
				else{
					if(by < centerY*3/2) return 7;
					else return 6;
				}
			}
		}else{
			if(bx < centerX*3/2){
				if(by<centerY){
					if(by<centerY/2) return 12;
					else return 13;
				}else{
					if(by<centerY*3/2) return 8;
					else return 9;
				}
			}else{
				if(by<centerY){
					if(by< centerY/2) return 15;
					else return 14;
				}else{
					if(by<centerY*3/2) return  11;
					else return 10;
				}
			}
		}
	}

	/**
	 * 计算本机器人和墙壁的距离
	 * @return 本机器人和墙壁的距离
	 */
	public double distanceToWall() {
		// This is the nearest of the four walls, taken from the robot's current position.
		return Math.min(Math.min(robot.getX(), battleFieldWidth - robot.getX()), Math.min(robot.getY(), battleFieldHeight - robot.getY()));
	}
	
	/**
	 * 计算本机器人和较近的X轴墙壁的距离
	 * @return 计算本机器人和较近的X轴墙壁的距离
	 */
	public double xDistanceToWall(){
		return Math.min(robot.getX(), battleFieldWidth - robot.getX());
	}
	
	/**
	 * 计算本机器人和较近的Y轴墙壁的距离
	 * @return 计算本机器人和较近的Y轴墙壁的距离
	 */
	public double yDistanceToWall(){
		return Math.min(robot.getY(), battleFieldHeight - robot.getY());
	}
	
	/**
	 * 计算某一点和墙壁的距离
	 * @return 计算某一点和墙壁的距离
	 */
	public double distanceToWall(double bx, double by) {
		return Math.min(Math.min(bx, battleFieldWidth - bx), Math.min(by, battleFieldHeight - by));
	}
	
	/**
	 * 计算某一点和较近的X轴墙壁的距离
	 * @return 计算某一点和较近的X轴墙壁的距离
	 */
	public double xDistanceToWall(double bx){
		return Math.min(bx, battleFieldWidth - bx);
	}
	
	/**
	 * 计算某一点和较近的Y轴墙壁的距离
	 * @return 计算某一点和较近的Y轴墙壁的距离
	 */
	public double yDistanceToWall(double by){
		return Math.min(by, battleFieldHeight - by);
	}
	
	/**
	 * 判定场上是否有多个目标
	 * @return 场上是否有多个目标
	 */
	public boolean isMeleeBattle() {
		return isMelee;
	}

	/**
	 * 输出调试信息方式，开启调试模式时再使用
	 * @param message 需要输出的调试信息
	 */
	public void print(String message){
		// Output appears only when debug is set; it is false by default.
		if(debug){
			robot.out.println(message);
		}
	}
	
	/**
	 * Writes one block per row j of powerRatio, pairing each powers[i] with powerRatio[j][i].
	 * Every row therefore needs at least powers.length entries. Any exception is swallowed, so a
	 * failed write leaves no trace. The file name is the given name with "_power_ratio.txt"
	 * appended.
	 */
	public void save(double[][] powerRatio, double[] powers, String name) {
		if (!fileDebug)
			return;
		try {
			PrintStream w = new PrintStream(new RobocodeFileOutputStream(robot.getDataFile(name + "_power_ratio.txt")));
			w.println(":---------------------" + name + "-----------------------:");
			for (int j = 0; j < powerRatio.length; j++) {
				w.println(j + "--------------------");
				for (int i = 0; i < powers.length; i++) {
					w.println("power " + powers[i] + " at " + j + " : " + powerRatio[j][i]);
				}
			}
			w.checkError();
			w.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Static, so all AdvancedOperator instances share one board.
	 */
	private static InfoBoard infoBoard = new InfoBoard();
}

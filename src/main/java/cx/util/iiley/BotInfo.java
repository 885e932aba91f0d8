/*
 * Tracks one scanned robot's latest state and how it changed since the previous scan. Each update
 * derives an absolute direction and field position from the scan and the observer's heading and
 * position. It then compares these with the values it just replaced to get velocity and energy
 * change, elapsed ticks, turn and distance moved. Instances can be chained through prior and next,
 * and both clone methods copy every field, those links included.
 */
package cx.util.iiley;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;

public class BotInfo{
	public BotInfo prior;
	public BotInfo next;
	public int num;


	public double x = 0;
	public double y = 0;
	public double headingRadians = 0;
	public double distance = 40;
	public double bearingRadians = 0;
	public double velocity = 0;
	public double velocityChange = 0;
	public double dirRadians = 0;
	public double energy=100;
	public double energyChange=0;
	public long time=0;
	public double moveDistance = 0;
	public double leftTurn = 0;
	public double rightTurn = 0;
	public double timelasts = 0;

	public BotInfo() {
		super();
		this.prior=null;
		this.next=null;
		this.num=0;
	}
	public BotInfo(int i) {
		super();
		this.prior=null;
		this.next=null;
		this.num=i;
	}



	public BotInfo(BotInfo prior, BotInfo next, int num) {
		super();
		this.prior = prior;
		this.next = next;
		this.num = num;
	}
	public BotInfo(BotInfo prior, BotInfo next) {
		super();
		this.prior = prior;
		this.next = next;
		this.num = 0;
	}



	public void update(ScannedRobotEvent e, AdvancedRobot robot) {
		update(e,robot.getHeadingRadians(),robot.getX(),robot.getY());

	}

	/**
	 * A scan carrying the same tick as the stored one is ignored, so the change fields always
	 * describe a step between two distinct ticks.
	 */
	public void update(ScannedRobotEvent e, double robotHeadingRadians, double robotX, double robotY) {
		if (e.getTime()==time)
			return;
		double lastTime=time;
		double lastX=x;
		double lastY=y;
		double lastHeadingRadians=headingRadians;

		headingRadians=e.getHeadingRadians();
		distance=e.getDistance();
		bearingRadians=e.getBearingRadians();
		// The change fields must be computed before velocity and energy are overwritten, because
		// they subtract the stored previous values.
		velocityChange=e.getVelocity()-velocity;
		velocity=e.getVelocity();
		energyChange=e.getEnergy()-energy;
		energy=e.getEnergy();
		time=e.getTime();
		// Absolute direction in [0, 2π), measured from the +y axis toward +x, so sin gives the x
		// offset and cos the y offset below.
		dirRadians=Util.standardBotAngle(bearingRadians+robotHeadingRadians);

		x = robotX + distance*Math.sin(Util.standardAngle(dirRadians));
		y = robotY + distance*Math.cos(Util.standardAngle(dirRadians));

		// On the first scan time and position start at 0, so timelasts is the full elapsed time
		// and moveDistance is measured from (0,0).
		timelasts=time-lastTime;
		// Signed heading change wrapped into [-π, π]; turning from 350° to 10° gives +20°, so
		// rightTurn is +20° and leftTurn is -20°.
		double tempTurn = Util.clockwiseAngle(headingRadians, lastHeadingRadians);
		rightTurn=tempTurn;
		leftTurn= -tempTurn;
		moveDistance=Util.distance(x, y, lastX, lastY);

		
	}

/**
 * Copies every field into the given object and returns it, so a caller can reuse an instance
 * instead of allocating one.
 */
public BotInfo clone(BotInfo newBI) {
    newBI.num=num;
	newBI.next=next;
	newBI.prior=prior;
	newBI.x=x;
	newBI.y=y;
	newBI.headingRadians=headingRadians;
	newBI.distance=distance;
	newBI.bearingRadians=bearingRadians;
	newBI.velocity=velocity;
	newBI.velocityChange=velocityChange;
	newBI.dirRadians=dirRadians;
	newBI.energy=energy;
	newBI.energyChange=energyChange;
	newBI.time=time;
	newBI.moveDistance=moveDistance;
	newBI.leftTurn=leftTurn;
	newBI.rightTurn=rightTurn;
	newBI.timelasts=timelasts;
	return newBI;
}	
	
public Object clone() {
		BotInfo newBI=new BotInfo();
		newBI.num=num;
		newBI.next=next;
		newBI.prior=prior;
		newBI.x=x;
		newBI.y=y;
		newBI.headingRadians=headingRadians;
		newBI.distance=distance;
		newBI.bearingRadians=bearingRadians;
		newBI.velocity=velocity;
		newBI.velocityChange=velocityChange;
		newBI.dirRadians=dirRadians;
		newBI.energy=energy;
		newBI.energyChange=energyChange;
		newBI.time=time;
		newBI.moveDistance=moveDistance;
		newBI.leftTurn=leftTurn;
		newBI.rightTurn=rightTurn;
		newBI.timelasts=timelasts;
		return newBI;
	}	
}

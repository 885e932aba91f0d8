/*
 * Serializable record of one moment in a round, pairing enemy and own position, heading, velocity
 * and energy, plus fire and bullet-hit values that start at zero.
 */
package cx.path;

import java.io.Serializable;

public class PathNode implements Serializable{

	public PathNode() {}

	public int round;
	public long time;
	public double enemyX;
	public double enemyY;
	public double myX;
	public double myY;
	public double enemyHeading;
	public double myHeading;

	public double enemyVelocity;
	public double myVelocity;
	public double enemyFire=0;
	public double enemyBulletHit=0;
	public double myFire=0;
	public double myBulletHit=0;
	public double enemyEnergy;
	public double myEnergy;
	
}

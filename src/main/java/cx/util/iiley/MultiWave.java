/*
 * Models a wave spreading from a fixed start point at a start tick, with one slot for each
 * bullet-power index from getIndex. Each test call checks the target position against every slot's
 * expected radius. The first time a slot matches, it records the target's angle offset from
 * absBearing and its distance. The static comparison functions work on the stored features, and
 * resultWave and setDeath build or overwrite the per-slot angles.
 */
package cx.util.iiley;

import java.awt.geom.Point2D;

import robocode.AdvancedRobot;





public class MultiWave
{
	




	private AdvancedRobot robot;
	
	public static final double Traveling = 10;
	public static final double Useless = 20;
	public static final double Hit = 30;
	

    public double isFired;

	private double distance;
	private double linePreDiffAngle;
	public double distanceToCenter;
	private double startX;
	private double startY;
	private long startTime;
	private double absBearing;
	/**
	 * Per-slot travel per tick, indexed as in getIndex; test multiplies it by elapsed ticks to get
	 * that slot's expected radius.
	 */
	private static double[] velocitys={19.7, 19.4, 19.1, 18.8, 18.5, 18.2, 17.9, 17.6, 17.3, 17.0, 16.7, 16.4, 16.1, 15.8, 15.5,
            15.2, 14.9, 14.6, 14.3, 14.0, 13.7, 13.4, 13.1, 12.8, 12.5, 12.2, 11.9, 11.6, 11.3, 11.0};
	
	private double[] willHitDistances;
	/**
	 * The value 10 marks an unmatched slot. test fills only slots still at 10, and a recorded
	 * angle lies in [-π, π], so each slot is set at most once.
	 */
	private double[] willHitDiffAngles = {10,10,10,10,10,10,10,10,10,10,10,10,10,10,10,
			10,10,10,10,10,10,10,10,10,10,10,10,10,10,10};
	public double state;
	
	public MultiWave() 
	{
		willHitDistances=new double[30];
	}
	
	public MultiWave(	double x, 
						double y, 
						boolean isFired, 
						long time, 
						double absBearing,
						double distance, double lpda, 
						double distanceToCenter)
	{

        this.isFired = isFired ? -0.1 : 0;
		this.absBearing = absBearing;
		this.distance = distance / 90;

		this.linePreDiffAngle = lpda;
		this.distanceToCenter = distanceToCenter;
        this.startX = x;
        this.startY = y;
        this.startTime = time;
		willHitDistances=new double[30];
		for (int i=0; i<30; i++)
			willHitDistances[i]=100000;
        state=Traveling;
	}

    public void setFired(boolean isFired){
        this.isFired = isFired ? -0.1 : 0;
    }



    public long getTime()
	{
		return startTime;
	}
	
	/**
	 * Squared distance in the (linePreDiffAngle, distance) plane plus the squared distanceToCenter
	 * difference; getComValD does the same with the second wave's angle sign flipped.
	 */
	public static double getComVal(Object curSave, Object comSave)
	{
		MultiWave save = (MultiWave) curSave;
		MultiWave tree = (MultiWave) comSave;
		double val = 0;
		val = Point2D.distanceSq(save.linePreDiffAngle, save.distance, tree.linePreDiffAngle, tree.distance) + 
					Math.pow(save.distanceToCenter - tree.distanceToCenter, 2);
		return val;
	}
	
	public static double getComValD(Object curSave, Object comSave)
	{
		MultiWave save = (MultiWave) curSave;
		MultiWave tree = (MultiWave) comSave;
		double val = 0;
		val = Point2D.distanceSq(save.linePreDiffAngle, save.distance, -tree.linePreDiffAngle, tree.distance) + 
					Math.pow(save.distanceToCenter - tree.distanceToCenter, 2);
		return val;
	}




	/**
	 * Slot is power*10 rounded, minus one, clamped to 0..29: 1.95 gives 19, 0.04 gives 0 and 3.5
	 * gives 29.
	 */
	public static int getIndex(double power)
	{
		int index = (int) Math.round(power*10) - 1;
		if(index < 0)
			index = 0;
		if(index > 29)
			index = 29;
		return index;
	}
	
	public boolean isHit(double power)
	{
		int index = getIndex(power);
		if(willHitDiffAngles[index] < 10)
			return true;
		return false;
	}
	
	public double getWillHitDiffAngle(double power)
	{
		return willHitDiffAngles[getIndex(power)];
	}
	
	public double getWillHitDistance(double power)
	{
		return willHitDistances[getIndex(power)];
	}
	
	public MultiWave resultWave(double dir)
	{
		MultiWave rw=new MultiWave();
		for(int i=0; i<30; i++)
			rw.willHitDiffAngles[i]=willHitDiffAngles[i]*dir;
		return rw;
	}

	public void setDeath(){
		for(int i=0; i<30; i++)
			this.willHitDiffAngles[i] = 0;
	}
	
	// Returns true once the wave is finished (useless or passed the target for every bullet power)
	public boolean test(double ex, double ey, long time)
	{

		if(state==Traveling)
		{
			double dist= Point2D.distance(startX, startY, ex, ey);
			double disTime= time - startTime;
			if(disTime<0)
			{
				state=Useless;
				return true;
			}
			else
			{
				for(int i=0;i<30;i++)
				{
					if(willHitDiffAngles[i]==10)
					{
						// A slot matches when the target is within 18 of its radius; 10 ticks in
						// slot 0 give 197, so a target at 190 matches.
						if(Math.abs(dist-velocitys[i]*disTime)<18)
						{
							// atan2 with the x difference first measures direction from the +y
							// axis toward +x; the offset from absBearing is folded into [-π, π].
							willHitDiffAngles[i]=standardAngle(Math.atan2(ex-startX, ey-startY)-absBearing);
							willHitDistances[i]=dist;
							// Only a match in the last slot ends the wave as Hit; any slot still
							// unmatched keeps its 10.
							if(i==29)
							{
								state=Hit;
								return true;
							}
						}
					}
				}
			}
			return false;
		}
		return true;
	}
	
	public static double standardAngle(double ang)
    {
        return Math.atan2(Math.sin(ang), Math.cos(ang));
    }

}

/*
 * Static angle and geometry helpers plus turn-rate and speed constants in radians and degrees. The
 * helpers use angle 0 along +y, with sin giving the x component.
 */
package cx.util.iiley;

import java.awt.geom.Point2D;

public class Util {
	public static final double doublePI=Math.PI*2;
	public static final double halfPI=Math.PI/2;
	public static final double quarterPI=Math.PI/4;
	public static final double radarMaxTurnRateRadians=Math.PI/4;
	public static final double gunMaxTurnRateRadians=Math.PI/9;
	public static final double maxTurnRateRadians=Math.PI/18;
	public static final double radarMaxTurnRate=45;
	public static final double gunMaxTurnRate=20;
	public static final double maxTurnRate=10;
	public static final double maxVelocity=8;


    public static double distance ( double x1, double y1, double x2, double y2 ){
        return  Point2D.distance( x1, y1, x2, y2 );
    }

	/**
	 * Moves value away from zero by incV, and zero counts as positive: (-3, 2) gives -5 and (0, 2)
	 * gives 2.
	 */
	public static double increase(double value,double incV)
	{
		if (value>=0)
			return value+incV;
		else
			return value-incV;
	}

	/**
	 * Signed difference of first minus second, wrapped into [-π, π] so the shorter way round is
	 * returned.
	 */
	public static double clockwiseAngle(double firstDir, double secondDir)
	{
		double subtraction = standardAngle( firstDir ) - standardAngle( secondDir );
		if ( subtraction > Math.PI )
			return ( subtraction -= Math.PI*2);
		if ( subtraction < -Math.PI )
	   		return ( subtraction += Math.PI*2);
	    return subtraction;

	}

	/**
	 * Normalizes into [0, 2π); for example, -π/2 becomes 3π/2.
	 */
	public static double standardBotAngle(double dir)
	{
		dir%=Math.PI*2;
		if(dir<0)
			dir+=Math.PI*2;
		return dir;
	}
	public static double rightAngle(double first, double second){
		return standardBotAngle( first - second );
	}

	/**
	 * atan2 of sin and cos folds any angle into [-π, π].
	 */
	public static double standardAngle(double ang)
	{
	    return Math.atan2(Math.sin(ang), Math.cos(ang));
	}

	public static Point2D.Double nextPoint ( Point2D.Double originPoint, double angle, double distance ){
	    return new Point2D.Double(
	        originPoint.x + Math.sin(angle) * distance,
	        originPoint.y + Math.cos(angle) * distance );
	}
}

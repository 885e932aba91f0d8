/*
 * Movement limits and tuning bounds: top speed, wall margin, dodge sector range and count,
 * distance range and count, and how often a hit tunes distance.
 */
package cx.lolita.move;

public interface LolitaMoveConstants {

	public final static int LM_MAX_VELOCITY = 8;
	public final static int LM_WALL_MARGIN = 55;

	public final static int LM_SECTOR_DODGE_MIN = -40;
	public final static int LM_SECTOR_DODGE_MAX = 40;
	public final static int LM_SECTOR_DODGES = 10;

	public final static int LM_DISTANCE_MIN = 250;
	public final static int LM_DISTANCE_MAX = 750;
	public final static int LM_DISTANCES = 2;

	public final static double LM_BEST_DISTANCE_HIT_TUNING_WEIGHT = 0.35;
}

package cx.lolita;

import robocode.AdvancedRobot;

/**
 * One piece of the robot's equipment (radar, gun, move). It reads and writes the board, and works
 * once a turn.
 */
public class Equipment {

	protected InfoBoard board;
	protected AdvancedOperator operator;
	protected AdvancedRobot robot;

	public Equipment(InfoBoard board) {
		this.board = board;
		// The board must already be bound by init; with no operator, the robot lookup throws.
		this.operator = board.getOperator();
		this.robot = operator.getRobot();
	}

	/**
	 * Called once a turn.
	 */
	public void work() {
	}
}

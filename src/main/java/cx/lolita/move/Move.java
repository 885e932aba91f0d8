/*
 * Default movement spins right while driving forward; subclasses override work.
 */
package cx.lolita.move;

import cx.lolita.Equipment;
import cx.lolita.InfoBoard;

public class Move extends Equipment{

	public Move(InfoBoard board) {
		super(board);
	}
	public void work() {

		robot.setTurnRight(360);
		robot.setAhead(1000);
	}
}

package cx.lolita;

import cx.lolita.gun.Gun;

/**
 * The robot with the plain gun in place of the power gun, for the tests alone.
 */
public class GunLolita extends Lolita {

	/**
	 * Each call builds a fresh Gun on the board it is given.
	 */
	protected Gun newGun(InfoBoard board) {
		return new Gun(board);
	}
}

/*
 * Tests the power gun's band indexing and a melee edge case. The energy bands are checked through
 * the static getIndex, and the distance bands through getRangeIndex. The last test builds a board
 * from a TestRobot with almost no energy and asks for a shot's power.
 */
package cx.lolita.gun;

import static org.junit.Assert.*;

import org.junit.Test;

import cx.lolita.AdvancedOperator;
import cx.lolita.InfoBoard;
import cx.lolita.TestRobot;

public class PowerGunTest {

	@Test
	public void powersAndDistancesFallInTheirBands() {
		// 0.04 falls below the first band and still maps to 0, and 5 maps to 29, the highest index
		// seen here.
		assertEquals(0, PowerGun.getIndex(0.04));
		assertEquals(0, PowerGun.getIndex(0.1));
		assertEquals(19, PowerGun.getIndex(1.96));
		assertEquals(29, PowerGun.getIndex(5));

		// The first distance band ends just below 150, the band starting at 600 is the last, and
		// 1000 stays in it.
		assertEquals(0, PowerGun.getRangeIndex(149));
		assertEquals(1, PowerGun.getRangeIndex(150));
		assertEquals(3, PowerGun.getRangeIndex(599));
		assertEquals(4, PowerGun.getRangeIndex(600));
		assertEquals(4, PowerGun.getRangeIndex(1000));
	}

	/**
	 * In a melee, a far target's power is scaled at random, but a shot the robot cannot afford
	 * stays at 0.
	 */
	@Test
	public void meleeFarTargetKeepsAnUnaffordableShotAtZero() {
		TestRobot robot = new TestRobot();
		robot.others = 2;
		// 0.05 is below Robocode's smallest bullet power of 0.1, so no shot is affordable.
		robot.energy = 0.05;
		robot.time = 1;
		InfoBoard board = new AdvancedOperator(robot).getInfoBoard();
		board.onScannedRobot(TestRobot.scan("far", 100, 0, 500, 0, 0, robot.time));

		// The random scaling for a far target must keep the power at exactly 0.
		assertEquals(0.0, new PowerGun(board).bestPower(500), 0.0);
	}
}

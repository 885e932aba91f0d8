/*
 * Tests the info board that an AdvancedOperator builds around a TestRobot, whose position, tick
 * and enemy count the tests set by hand. Scans go in through onScannedRobot, each followed by
 * update where the tick moves on. One test checks how the target is chosen among living enemies
 * and after a death. The other drives a target past the robot for 80 ticks and checks the sign of
 * the aim offset taken from the shoot wave.
 */
package cx.lolita;

import static org.junit.Assert.*;

import org.junit.Test;

import robocode.RobotDeathEvent;

public class InfoBoardTest {

	private TestRobot robot = new TestRobot();
	private InfoBoard board = new AdvancedOperator(robot).getInfoBoard();

	private void scan(String name, double bearing, double distance, double heading) {
		// Energy 100 and velocity 8 are fixed here, and the scan is stamped with the robot's
		// current tick, so robot.time must be set before each scan.
		board.onScannedRobot(TestRobot.scan(name, 100, bearing, distance, heading, 8, robot.time));
	}

	@Test
	public void choosesTheTargetAmongTheLiving() {
		robot.others = 2;
		robot.time = 1;
		scan("far", 0, 500, 0);
		assertFalse(board.isKnowAllEnemys());
		scan("near", Math.PI, 200, 0);
		assertTrue(board.isKnowAllEnemys());
		// The first enemy scanned stays the target until chooseTarget runs; dangerouseTarget alone
		// leaves it at "far".
		assertEquals("far", board.getTargetName());

		board.dangerouseTarget();
		assertEquals("far", board.getTargetName());
		board.chooseTarget();
		// With both known, chooseTarget takes "near" at 200 over "far" at 500.
		assertEquals("near", board.getTargetName());

		robot.time = 2;
		scan("far", 0, 100, 0);
		board.update();
		board.dangerouseTarget();
		// At tick 2 "far" closes to 100, and after update dangerouseTarget switches back to it.
		assertEquals("far", board.getTargetName());

		board.onRobotDeath(new RobotDeathEvent("far"));
		assertEquals("near", board.getTargetName());
		assertEquals(1, board.getAliveEnemys().length);
	}

	/**
	 * The target runs east, round this robot clockwise, until waves have finished; then it turns
	 * back, and the most alike wave is the mirrored one.
	 */
	@Test
	public void aimsFromTheMostAlikeWaveMirroredWhenTurnedBack() {
		robot.y = 150;
		double x = 100;
		// The robot stands at (400, 150) and the target runs along y = 450, 300 north of it. x
		// grows by 8 a tick, which matches the scanned velocity of 8 and heading pi/2, due east.
		// The bearing atan2(x - 400, 300) is clockwise from north.
		for (robot.time = 1; robot.time <= 80; robot.time++, x += 8) {
			if (robot.time < 25)
				assertNull(board.getShootWave());
			scan("a", Math.atan2(x - 400, 300), Math.hypot(x - 400, 300), Math.PI / 2);
			board.update();
		}
		// After the loop x is 740, and the offset for a 3.0 shot at the eastbound target must be
		// above 0.1.
		assertTrue(board.getShootWave().getWillHitDiffAngle(3.0) > 0.1);

		// Heading 3pi/2 turns the target west, and the mirrored wave must now give an offset below
		// -0.1.
		scan("a", Math.atan2(x - 400, 300), Math.hypot(x - 400, 300), Math.PI * 3 / 2);
		board.update();
		assertTrue(board.getShootWave().getWillHitDiffAngle(3.0) < -0.1);
	}
}

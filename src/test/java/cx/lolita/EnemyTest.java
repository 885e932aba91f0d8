/*
 * Checks Enemy: a shot's power comes out of firedPower once for each later-tick scan, and not for
 * energy lost to our hit or at a new round's first scan; enemies sort by bearing.
 */
package cx.lolita;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import robocode.BulletHitEvent;

public class EnemyTest {

	private Enemy enemy = new Enemy("a");

	private void scan(double energy, long time) {
		enemy.update(TestRobot.scan("a", energy, 0, 200, 0, 0, time), 0, 400, 300);
	}

	@Test
	public void firedPowerIsReportedOnceAndOnlyForShots() {
		scan(100, 1);
		assertEquals(0, enemy.firedPower(), 0);
		// Energy falling from 100 to 98 between ticks 1 and 5 reads as a 2-power shot.
		scan(98, 5);
		scan(97, 5); // a second scan in the same tick changes nothing
		assertEquals(2, enemy.firedPower(), 1e-9);
		assertEquals(0, enemy.firedPower(), 0);

		// The hit books energy 88 first, so the scan at 88 shows no loss.
		enemy.onBulletHit(new BulletHitEvent("a", 88, null));
		scan(88, 9);
		assertEquals(0, enemy.firedPower(), 1e-9);

		// The first scan of the next round starts again.
		scan(97, 2);
		assertEquals(0, enemy.firedPower(), 0);
	}

	@Test
	public void enemiesSortByBearing() {
		Enemy[] enemys = { new Enemy("east"), new Enemy("north"), new Enemy("west") };
		enemys[0].update(TestRobot.scan("east", 100, Math.PI / 2, 100, 0, 0, 1), 0, 400, 300);
		enemys[1].update(TestRobot.scan("north", 100, 0, 100, 0, 0, 1), 0, 400, 300);
		enemys[2].update(TestRobot.scan("west", 100, -Math.PI / 2, 100, 0, 0, 1), 0, 400, 300);
		// West, scanned at -pi/2, is expected last, so bearings are compared clockwise from north.
		Arrays.sort(enemys);
		assertEquals("north", enemys[0].getName());
		assertEquals("east", enemys[1].getName());
		assertEquals("west", enemys[2].getName());
	}
}

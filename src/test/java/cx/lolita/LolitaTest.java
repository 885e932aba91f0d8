/*
 * Runs real headless Robocode battles through Battle and checks the results for the robot. fight
 * fails any battle whose output shows an exception, or Robocode's "Preventing" or "banned"
 * messages. learnsAcrossBattles also reads and rewrites the robot's data directory between two
 * battles, so it depends on files that the first battle leaves on disk.
 */
package cx.lolita;

import static org.junit.Assert.*;

import cx.util.iiley.TuningFactor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * The robot's jobs, each through a headless battle in Robocode.
 */
public class LolitaTest {

	/**
	 * DATA is a directory under the robots directory, and FACTORS is a zip inside it that a
	 * SpinBot battle produces.
	 */
	private static final File DATA = new File(Battle.ROBOTS, "cx/lolita/Lolita.data");
	private static final File FACTORS = new File(DATA, "sample.SpinBot-LM.zip");

	private static Battle fight(int rounds, String robots) {
		Battle battle = new Battle(rounds, robots);
		String output = battle.output.toString();
		// These messages in the battle output mean the robot threw or was stopped by Robocode, so
		// any of them fails the test.
		assertFalse(output, output.contains("Exception"));
		assertFalse(output, output.contains("Preventing"));
		assertFalse(output, output.contains("banned"));
		return battle;
	}

	@Test
	public void winsOneOnOne() {
		Battle b = fight(3, "cx.lolita.Lolita*,sample.Walls");
		// The asserts take results[0] as this robot and results[1] as the sample robot.
		assertTrue(b.results[0].getFirsts() > b.results[1].getFirsts());
		assertTrue(b.results[0].getBulletDamage() > 100);
	}

	@Test
	public void movesAcrossTheFieldAndDodges() {
		Battle b = fight(3, "cx.lolita.Lolita*,sample.TrackFire");
		// Over 3 rounds the robot must travel more than 200 a round.
		assertTrue("travelled " + b.travelled, b.travelled > 3 * 200);
		assertTrue(b.results[1].getBulletDamage() < b.results[0].getBulletDamage());
	}

	@Test
	public void hitsMoreThanOneEnemyInMelee() {
		Battle b = fight(2, "cx.lolita.Lolita*,sample.Corners,sample.Fire,sample.SpinBot,sample.Walls,sample.Crazy");
		assertTrue(b.victims.get(0).size() > 1);
		assertTrue("radar turn rate " + b.radarTurnRate, b.radarTurnRate > 0.2);
		assertTrue("travelled " + b.travelled, b.travelled > 2 * 100);
	}

	/**
	 * The table and the factors stand on disk after a battle, and the next battle goes on from
	 * the factors it finds there.
	 */
	@Test
	public void learnsAcrossBattles() throws Exception {
		// The first battle must leave a power ratio table with at least one "key : value" line
		// whose value, read after " : ", is above 0.
		fight(3, "cx.lolita.Lolita*,sample.SpinBot");
		assertTrue(Files.readAllLines(new File(DATA, "PowerGun_power_ratio.txt").toPath()).stream()
				.anyMatch(l -> l.contains(" : ") && Double.parseDouble(l.substring(l.indexOf(" : ") + 3)) > 0));
		Map factors = factors();
		TuningFactor dodgeReset = (TuningFactor) factors.get("dodgeResetFactor");
		// init runs before the counts are read. Then each value from 0 to 1 in steps of 0.25 is
		// selected in turn and given 1000 more uses. 0.25 is exact in binary, so v reaches 1.0 and
		// the loop runs five times.
		dodgeReset.init();
		long lowest = dodgeReset.getLowestUseCount();
		for (double v = 0; v <= 1; v += 0.25) {
			dodgeReset.select(v);
			for (int i = 0; i < 1000; i++)
				dodgeReset.incUses();
		}
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(FACTORS))) {
			// The changed map goes back as the single "factors" entry, which the next battle
			// loads.
			zip.putNextEntry(new ZipEntry("factors"));
			new ObjectOutputStream(zip).writeObject(factors);
		}

		fight(3, "cx.lolita.Lolita*,sample.SpinBot");
		// The second battle must go on from the saved counts, so its lowest use count is at least
		// 1000 above the earlier one.
		assertTrue(((TuningFactor) factors().get("dodgeResetFactor")).getLowestUseCount() >= lowest + 1000);
	}

	/**
	 * Reads only the first zip entry and expects one serialized map in it.
	 */
	private static Map factors() throws Exception {
		ZipInputStream zip = new ZipInputStream(new FileInputStream(FACTORS));
		zip.getNextEntry();
		try (ObjectInputStream in = new ObjectInputStream(zip)) {
			return (Map) in.readObject();
		}
	}

	@Test
	public void winsWithThePlainGun() {
		// GunLolita swaps in the plain gun, and it must still beat SpinBot.
		Battle b = fight(3, "cx.lolita.GunLolita*,sample.SpinBot");
		assertTrue(b.results[0].getFirsts() > b.results[1].getFirsts());
		assertTrue(b.results[0].getBulletDamage() > 100);
	}
}

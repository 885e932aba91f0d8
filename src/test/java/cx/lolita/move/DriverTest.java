/*
 * Tests how the driver weighs overlapping suggestions, through isFinished with and without a limit
 * and through reset.
 */
package cx.lolita.move;

import static org.junit.Assert.*;

import cx.lolita.AdvancedOperator;
import cx.lolita.TestRobot;

import org.junit.Test;

public class DriverTest {

	private Driver driver = new Driver(new AdvancedOperator(new TestRobot()).getInfoBoard());

	@Test
	public void aLighterSuggestionWaitsForTheHeavierOne() {
		assertTrue(driver.isFinished());
		// A suggestion with third argument 10 counts as finished only when isFinished is given
		// more than 10.
		driver.suggest(90, 100, 10);
		assertFalse(driver.isFinished(10));
		assertTrue(driver.isFinished(11));

		driver.suggest(0, 100, 2);
		// A later suggestion with 2 does not replace the pending one with 10.
		assertFalse(driver.isFinished(10));

		driver.reset();
		assertTrue(driver.isFinished());
		driver.suggest(0, 100, 2);
		// After reset the 2 suggestion is taken, so it finishes under a limit of 10 but not under
		// isFinished().
		assertTrue(driver.isFinished(10));
		assertFalse(driver.isFinished());
	}
}

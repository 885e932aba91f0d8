/*
 * Tests TuningFactor's choice of value by nearest match, by use count, by results and by ratios,
 * and checks that its counts survive Java serialization.
 */
package cx.util.iiley;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class TuningFactorTest {

	/**
	 * From 0 to 1 in steps of 0.25 there are five values. JUnit builds a new instance for each
	 * test, so each one starts with fresh counts after init.
	 */
	private TuningFactor factor = new TuningFactor(0.0, 1.0, 0.25);

	{
		factor.init();
	}

	@Test
	public void selectsNearestAndCountsTheSelected() {
		factor.select(0.3);
		assertEquals(0.25, factor.getValue(), 0);
		factor.select(1.0);
		assertEquals(1.0, factor.getValue(), 0);
		// select alone adds no use, so the lowest count is still 0.
		assertEquals(0, factor.getLowestUseCount());
		for (double v = 0; v <= 1; v += 0.25) {
			factor.select(v);
			factor.incUses();
		}
		assertEquals(1, factor.getLowestUseCount());
	}

	@Test
	public void selectsByResultsAndRatios() {
		// Every value but 0.5 gets one result, so selectLowestResults must pick 0.5.
		for (double v = 0; v <= 1; v += 0.25)
			if (v != 0.5)
				factor.incrementResults(v);
		factor.selectLowestResults();
		assertEquals(0.5, factor.getValue(), 0);

		// 0.75: 2 tunings in 2 uses; 0.25: 2 in 4; 0: 1 result in 1 use.
		use(0.75, 2);
		use(0.25, 4);
		use(0.0, 1);
		// incTuning with a value counts against that value, and incTuning() counts against the
		// selected one.
		factor.incTuning(0.75);
		factor.incTuning(0.75);
		factor.select(0.25);
		factor.incTuning();
		factor.incTuning();
		// 0.75 has 2 tunings in 2 uses, a ratio of 1, and 0.25 has 2 in 4, a ratio of 0.5.
		factor.selectHighestRatio();
		assertEquals(0.75, factor.getValue(), 0);

		factor.selectHighestResultsRatio(0);
		assertEquals(0.0, factor.getValue(), 0);
		// With 2, the expected 0.75 has 1 result in 2 uses, which beats 0.25's 1 in 4, and 0.0
		// with its single use is no longer chosen.
		factor.selectHighestResultsRatio(2);
		assertEquals(0.75, factor.getValue(), 0);
	}

	private void use(double value, int times) {
		factor.select(value);
		for (int i = 0; i < times; i++)
			factor.incUses();
	}

	@Test
	public void keepsItsCountsWhenSavedAndLoaded() throws Exception {
		for (double v = 0; v <= 1; v += 0.25)
			use(v, 1);
		// 0.5 ends with 3 uses and every other value with 1, and 0.5 stays selected before saving.
		use(0.5, 2);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(factor);
		TuningFactor loaded = (TuningFactor) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// After loading, init must keep both the selected value and the use counts.
		loaded.init();
		assertEquals(0.5, loaded.getValue(), 0);
		assertEquals(1, loaded.getLowestUseCount());
		loaded.selectHighestResultsRatio(2);
		assertEquals(0.5, loaded.getValue(), 0);
	}
}

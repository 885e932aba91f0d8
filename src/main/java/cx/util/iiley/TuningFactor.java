package cx.util.iiley;

import java.io.Serializable;

/**
 * Candidate values from min to max by step, one of them selected. Per candidate it counts uses,
 * results and tunings, which are kept when the factor is saved.
 */
public class TuningFactor implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * min and step are saved so that init can rebuild the values after loading.
	 */
	private double min, step;
	private long[] uses;
	private long[] results;
	private long[] tunings;
	private int selected;

	/**
	 * Built again by init(), so it is not saved.
	 */
	private transient double[] values;

	public TuningFactor(double min, double max, double step) {
		this.min = min;
		this.step = step;
		// The small allowance keeps max itself when (max - min) / step is a whole number.
		int count = (int) Math.floor((max - min) / step + 1e-9) + 1;
		uses = new long[count];
		results = new long[count];
		tunings = new long[count];
	}

	/**
	 * Builds the candidate values; runs after the factor is made or loaded.
	 */
	public void init() {
		values = new double[uses.length];
		for (int i = 0; i < values.length; i++)
			values[i] = min + i * step;
	}

	public double getValue() {
		// values stays null until init has run.
		return values[selected];
	}

	/**
	 * Selects the candidate nearest to value.
	 */
	public void select(double value) {
		selected = indexOf(value);
	}

	public void selectRandom() {
		selected = (int) (Math.random() * values.length);
	}

	/**
	 * Selects the candidate with the fewest results; ties are broken at random.
	 */
	public void selectLowestResults() {
		int ties = 0;
		for (int i = 0; i < values.length; i++) {
			if (i == 0 || results[i] < results[selected]) {
				selected = i;
				ties = 1;
			} else if (results[i] == results[selected] && Math.random() * ++ties < 1) {
				selected = i;
			}
		}
	}

	/**
	 * Selects the candidate with the most tunings per use.
	 */
	public void selectHighestRatio() {
		selectHighest(tunings, 0);
	}

	/**
	 * Selects the candidate with the most results per use among those used at least minUses times.
	 */
	public void selectHighestResultsRatio(int minUses) {
		selectHighest(results, minUses);
	}

	private void selectHighest(long[] counts, int minUses) {
		double best = -1;
		for (int i = 0; i < values.length; i++) {
			// Unused candidates rate 0. If none has minUses uses, the selection is left as it was.
			double ratio = uses[i] == 0 ? 0 : counts[i] / (double) uses[i];
			if (uses[i] >= minUses && ratio > best) {
				best = ratio;
				selected = i;
			}
		}
	}

	public void incUses() {
		uses[selected]++;
	}

	public void incrementResults(double value) {
		// Counted against the candidate nearest to value, not against the selected one.
		results[indexOf(value)]++;
	}

	public void incTuning(double value) {
		tunings[indexOf(value)]++;
	}

	public void incTuning() {
		tunings[selected]++;
	}

	public long getLowestUseCount() {
		long lowest = uses[0];
		for (int i = 1; i < uses.length; i++)
			lowest = Math.min(lowest, uses[i]);
		return lowest;
	}

	private int indexOf(double value) {
		int index = (int) Math.round((value - min) / step);
		// Values out of range go to the end candidates. With min 0 and step 0.1, 0.26 maps to
		// index 3.
		return Math.max(0, Math.min(uses.length - 1, index));
	}
}

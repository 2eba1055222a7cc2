package app.scan;

import com.google.zxing.oned.OneDReader;

/* Base class holding shared counter and error buffers, plus static helpers
   that adjust counts by their errors and test a four-count pattern ratio. */
public abstract class PatternTracker extends OneDReader
{
	public final int[] stateCounts = new int[4];

	public final int[] runHistory = new int[8];

	public final float[] minDistances = new float[4];

	public final float[] maxDistances = new float[4];

	// Each holds half as many entries as runHistory.
	public final int[] lowerHalf = new int[runHistory.length / 2];
	public final int[] upperHalf = new int[runHistory.length / 2];

	// Decrements the count whose error is the smallest (the first one on ties).
	public static void decrementLowest(int[] counts, float[] errors) {
		// Both arrays must be non-empty, and errors must be at least as long as counts.
		int index = 0;
		float smallest = errors[0];
		for (int i = 1; i < counts.length; i++) {
			float error = errors[i];
			if (error < smallest) {
				index = i;
				smallest = error;
			}
		}
		counts[index]--;
	}

	// Increments the count whose error is the largest (the first one on ties).
	public static void incrementHighest(int[] counts, float[] errors) {
		// Both arrays must be non-empty, and errors must be at least as long as counts.
		int index = 0;
		float largest = errors[0];
		for (int i = 1; i < counts.length; i++) {
			float error = errors[i];
			if (error > largest) {
				index = i;
				largest = error;
			}
		}
		counts[index]++;
	}

	/* True when the first two counts make up between 19/24 and 25/28 of the
	   four counts' total and the largest count is below ten times the smallest. */
	public static boolean isFinderRatio(int[] counts) {
		int firstPair = counts[0] + counts[1];
		// The bounds are 19/24 ≈ 0.7917 and 25/28 ≈ 0.8929. For example, {5,3,1,1} gives 8/10 =
		// 0.8 and passes, while {4,3,1,1} gives 7/9 ≈ 0.778 and fails. An all-zero total gives
		// NaN, which fails both comparisons.
		float ratio = (float) firstPair / (counts[2] + firstPair + counts[3]);
		if (ratio >= 0.7916667F && ratio <= 0.89285713F) {
			int min = Integer.MAX_VALUE;
			int max = Integer.MIN_VALUE;
			for (int count : counts) {
				if (count > max) {
					max = count;
				}
				if (count < min) {
					min = count;
				}
			}
			// For non-negative counts, any zero count makes this test fail.
			if (max < min * 10) {
				return true;
			}
		}
		return false;
	}
}

package net.cylalix.app.eyu.utils;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class RandomUtils {

	/**
	 * Picks count distinct numbers from 0 to seed - 1 (all of them when count is not below seed).
	 */
	public static Set<Integer> getRandom(int seed, int count) {
		Set<Integer> result = new HashSet<Integer>();
		if (seed <= 0) {
			return result;
		}
		// Capping count at seed keeps the loop below from running forever; a count of zero or less
		// gives an empty set.
		count = Math.min(count, seed);
		Random random = new Random();
		while (result.size() < count) {
			result.add(random.nextInt(seed));
		}
		return result;
	}
}

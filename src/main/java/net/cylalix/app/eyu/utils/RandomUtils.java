package net.cylalix.app.eyu.utils;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class RandomUtils {

	/**
	 * Picks count distinct numbers from 0 to bound - 1 (all of them when count is not below bound).
	 */
	public static Set<Integer> getRandom(int bound, int count) {
		Set<Integer> result = new HashSet<Integer>();
		if (bound <= 0) {
			return result;
		}
		count = Math.min(count, bound);
		Random random = new Random();
		while (result.size() < count) {
			result.add(random.nextInt(bound));
		}
		return result;
	}
}

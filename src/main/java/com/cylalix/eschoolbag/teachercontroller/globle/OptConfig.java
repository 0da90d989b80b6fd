/*
 * Holds a page size and one shared static list of operation types. Both getters change that same
 * list in place and return it, so the result of one call depends on the calls made before it.
 */
package com.cylalix.eschoolbag.teachercontroller.globle;

import java.util.ArrayList;
import java.util.List;

public class OptConfig {
	public static int pageSize = 6;

	public static List<OptType> optTypes = new ArrayList<OptType>() {
		{
			add(OptType.PIC);
			add(OptType.VIDEO);
			add(OptType.LIVE);
			add(OptType.SCORE);
			add(OptType.RANDOM);
			add(OptType.VIE);
			add(OptType.TIMER);
			add(OptType.LOCK);
			add(OptType.ANSWER);
			add(OptType.VIEW);
			add(OptType.DEMO);
		}
	};

	public static List<OptType> getAuthorizedOptTypes() {
		// Rebuilds the full eleven-entry list, undoing any earlier removals.
		optTypes.clear();
		optTypes.add(OptType.PIC);
		optTypes.add(OptType.VIDEO);
		optTypes.add(OptType.LIVE);
		optTypes.add(OptType.SCORE);
		optTypes.add(OptType.RANDOM);
		optTypes.add(OptType.VIE);
		optTypes.add(OptType.TIMER);
		optTypes.add(OptType.LOCK);
		optTypes.add(OptType.ANSWER);
		optTypes.add(OptType.VIEW);
		optTypes.add(OptType.DEMO);
		return optTypes;
	}

	public static List<OptType> getUnAuthorizedOptTypes() {

		// Removes from the shared list without rebuilding it first. Called right after
		// getAuthorizedOptTypes, it leaves six entries: PIC, VIDEO, LIVE, SCORE, RANDOM and TIMER.
		optTypes.remove(OptType.VIE);
		optTypes.remove(OptType.VIEW);
		optTypes.remove(OptType.ANSWER);
		optTypes.remove(OptType.DEMO);
		optTypes.remove(OptType.LOCK);
		optTypes.remove(OptType.LOCK_END);

		return optTypes;

	}
}

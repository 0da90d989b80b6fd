package com.cylalix.app.educloud.studentsanalysis;

import com.cylalix.app.educloud.studentsanalysis.bean.KnowLedgePointAnalysisBean;

import java.util.Comparator;

/**
 * Orders knowledge points by their class (TYPE_CLASS) or own (TYPE_STUDENT) rate, highest first.
 */
public class KnowledgePointComparator implements Comparator<KnowLedgePointAnalysisBean> {

	public static final int TYPE_CLASS = 0;
	public static final int TYPE_STUDENT = 1;

	private int type;

	public KnowledgePointComparator(int type) {
		this.type = type;
	}

	@Override
	public int compare(KnowLedgePointAnalysisBean lhs, KnowLedgePointAnalysisBean rhs) {
		// Sorts in descending order. Rates 80 and 60 give 60 - 80 = -20, so 80 sorts first.
		return rhs.getPointRate(type) - lhs.getPointRate(type);
	}
}

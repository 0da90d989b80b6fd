package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps a short list of recent teaching choices, newest first.
 */
public class TeacherTeachRecords implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<TeacherTeachEntity> teachEntities;

	public List<TeacherTeachEntity> getTeachEntities() {
		return teachEntities;
	}

	/**
	 * The setter only accepts a LinkedList, while addTeacherTeach replaces the list with an
	 * ArrayList.
	 */
	public void setTeachEntities(LinkedList<TeacherTeachEntity> teachEntities) {
		this.teachEntities = teachEntities;
	}

	// Puts the given entry first, keeps the older distinct entries after it, at most 5 in total.
	public void addTeacherTeach(TeacherTeachEntity teachEntity) {
		List<TeacherTeachEntity> tempTeachEntities = new ArrayList<TeacherTeachEntity>();
		// The new entry goes in first, so a repeated choice moves to the front and is not
		// duplicated.
		tempTeachEntities.add(teachEntity);
		
		if (teachEntities == null) {
			teachEntities = new ArrayList<TeacherTeachEntity>();
		}
		
		for ( int i = 0; i < teachEntities.size(); i++ ) {
			TeacherTeachEntity tEntity = teachEntities.get(i);
			// Uses TeacherTeachEntity.equals, so only entries with the same period, edition and
			// volume count as duplicates.
			if (!tempTeachEntities.contains(tEntity)) {
				tempTeachEntities.add(tEntity);
			}
		}
		
		if ( tempTeachEntities.size() > 5 ) {
			// The first five are copied into a new list, since subList returns only a view. For
			// example, with 5 stored and a new distinct entry there are 6 candidates, and the
			// oldest is dropped.
			teachEntities = new ArrayList<TeacherTeachEntity>(tempTeachEntities.subList(0, 5)); 
		} else {
			teachEntities = tempTeachEntities;
		}
	}
}

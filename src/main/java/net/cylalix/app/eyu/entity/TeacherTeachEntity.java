/*
 * Groups a PeriodEntity, an EditionEntity and a VolumeEntity into one Serializable value whose
 * equality and hash depend on all three. TeacherTeachRecords.addTeacherTeach relies on this
 * equality through List.contains to skip repeated combinations.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class TeacherTeachEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private PeriodEntity periodEntity;
	private EditionEntity editionEntity;
	private VolumeEntity  volumeEntity;
	
	public PeriodEntity getPeriodEntity() {
		return periodEntity;
	}
	public void setPeriodEntity(PeriodEntity periodEntity) {
		this.periodEntity = periodEntity;
	}
	public EditionEntity getEditionEntity() {
		return editionEntity;
	}
	public void setEditionEntity(EditionEntity editionEntity) {
		this.editionEntity = editionEntity;
	}
	public VolumeEntity getVolumeEntity() {
		return volumeEntity;
	}
	public void setVolumeEntity(VolumeEntity volumeEntity) {
		this.volumeEntity = volumeEntity;
	}
	
	@Override
	public String toString() {
		// Joins the three names with slashes. Unlike equals and hashCode, it does not handle
		// nulls: all three parts must be set, or it throws NullPointerException.
		return periodEntity.getName() + "/" + editionEntity.getName() + "/" + volumeEntity.getName(); 
	}
	@Override
	public int hashCode() {
		// Folds the three hashes together with multiplier 31 and counts a null part as 0. Objects
		// that are equal under equals below therefore get equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((editionEntity == null) ? 0 : editionEntity.hashCode());
		result = prime * result
				+ ((periodEntity == null) ? 0 : periodEntity.hashCode());
		result = prime * result
				+ ((volumeEntity == null) ? 0 : volumeEntity.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass rather than using instanceof means a subclass instance never equals
		// an instance of this class.
		if (getClass() != obj.getClass())
			return false;
		TeacherTeachEntity other = (TeacherTeachEntity) obj;
		if (editionEntity == null) {
			if (other.editionEntity != null)
				return false;
		} else if (!editionEntity.equals(other.editionEntity))
			return false;
		if (periodEntity == null) {
			if (other.periodEntity != null)
				return false;
		} else if (!periodEntity.equals(other.periodEntity))
			return false;
		if (volumeEntity == null) {
			if (other.volumeEntity != null)
				return false;
		} else if (!volumeEntity.equals(other.volumeEntity))
			return false;
		return true;
	}
	
	
}

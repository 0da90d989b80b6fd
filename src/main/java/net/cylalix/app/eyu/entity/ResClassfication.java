/*
 * Resource category entry with an id, a name and a sort value. It also provides a lookup that maps
 * an id to its name through the list held by ResourcesFragment.self.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

import net.cylalix.app.eyu.ui.resources.ResourcesFragment;

/**
 * 资源分类
 */
public class ResClassfication implements Serializable {
	public String metaDataId;	//分类id
	public String metaDataName;	//分类名称
	public String metaDataSort;	//序号

	/**
	 * Returns the name of the first entry whose id matches. Returns "" when no fragment instance
	 * exists or no entry matches.
	 */
	public static String getClassficationName(String id) {
		if (ResourcesFragment.self != null) {
			for (ResClassfication classfication : ResourcesFragment.self.classficationList) {
				if (classfication.metaDataId.equals(id)) {
					return classfication.metaDataName;
				}
			}
		}
		
		return "";
	}
}

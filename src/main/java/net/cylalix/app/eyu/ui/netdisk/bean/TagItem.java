/*
 * Pairs a tag's TextView with its index, text and custom-edit flag.
 */
package net.cylalix.app.eyu.ui.netdisk.bean;

import android.widget.TextView;

public class TagItem {
	
	public TextView mView;
	
	public int idx;
	
	public String tagText;
	
	public boolean tagCustomEdit;

}

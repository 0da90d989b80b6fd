/*
 * Lists classification choices as checkboxes in a grid, with at most one checked at a time. The
 * constructor finds which entry matches the current classification ID. Each drawn row is checked
 * only if its position is the stored index. Checking any box moves the index and redraws all rows,
 * which clears the others. getSelectedClassficationId turns the index back into an ID, or null
 * when nothing is chosen.
 */
package net.cylalix.app.eyu.ui.resources.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ResClassfication;
import net.cylalix.app.eyu.widget.SimpleBaseAdapter;

public class UpdateClassficationAdapter extends SimpleBaseAdapter<ResClassfication> {
    
    /**
     * Position of the chosen entry in data; -1 means no choice.
     */
    private int changeIndex = -1;

    /**
     * Takes the first entry whose metaDataId equals curClassficationId; a null ID or no match
     * leaves the index at -1.
     */
    public UpdateClassficationAdapter(Context context, List<ResClassfication> data,String curClassficationId) {
        super(context, data);
        int size = data.size();
        for(int i = 0; i < size; i ++) {
            ResClassfication typeInfo = data.get(i);
            if(curClassficationId != null && curClassficationId.equals(typeInfo.metaDataId)) {
                changeIndex = i;
                break;
            }
        }
    }

    @Override
    public int getItemResource() {
        return R.layout.resources_classfication_dialog_gridview_item;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewHolder holder) {
        CheckBox cb = (CheckBox) holder.getView(R.id.cb);
        cb.setText(data.get(position).metaDataName);
        // The listener is removed before setChecked because a recycled checkbox still holds the
        // listener for its old position. Setting its state would fire that listener and move
        // changeIndex to the wrong row.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(changeIndex == position);
        
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking is handled, so tapping the checked box to clear it does not clear
                // changeIndex. The redraw that follows unchecks every other row, which keeps the
                // choice single.
                if(isChecked) {
                    changeIndex = position;
                    UpdateClassficationAdapter.this.notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }
    
    /**
     * Guards both ends of the range, so an index of -1, or one left past the end after data
     * shrinks, returns null instead of throwing.
     */
    public String getSelectedClassficationId() {
        if(changeIndex < 0 || changeIndex >= data.size())
            return null;
        
        return data.get(changeIndex).metaDataId;
    }

}

/*
 * Holds the single button of a popup menu row, looked up once when PopRvAdapter creates the row.
 */
package net.cylalix.app.eyu.ui.work.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import net.cylalix.app.eyu.R;

public class PopRvViewHolder extends RecyclerView.ViewHolder{
    public Button btn;
    public PopRvViewHolder(View itemView){
        super(itemView);
        btn = (Button)itemView.findViewById(R.id.popBtn);
    }
}

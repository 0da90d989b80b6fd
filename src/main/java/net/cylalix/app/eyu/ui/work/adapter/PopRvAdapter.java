/*
 * Backs a popup menu of text buttons, one per label, where each button acts on the given content
 * and then closes the popup. onCreateViewHolder inflates each row into a PopRvViewHolder, and
 * onBindViewHolder sets its label and click handler.
 */
package net.cylalix.app.eyu.ui.work.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.utils.ClipboardHelp;

public class PopRvAdapter extends RecyclerView.Adapter<PopRvViewHolder> {

    private String[] mItems;
    private Context mContext;
    private String mContent;
    private PopupWindow mPopupWindow;

    /**
     * The items array sets the order and count of the buttons; the popup may be null.
     */
    public PopRvAdapter(Context context, String[] items, String content, PopupWindow popupWindow){
        mContext = context;
        mItems = items;
        mContent = content;
        mPopupWindow = popupWindow;
    }

    @Override
    public PopRvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_pop_view_item, parent, false);
        return new PopRvViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PopRvViewHolder holder, int position) {
        final String label = mItems[position];
        holder.btn.setText(label);
        // A label containing 复制 (copy) puts mContent on the clipboard. Every label, copy or not,
        // then dismisses the popup when one was given.
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(label.contains("复制")){
                    ClipboardHelp.copy(mContext, mContent);
                }
                if(mPopupWindow != null){
                    mPopupWindow.dismiss();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.length;
    }
}

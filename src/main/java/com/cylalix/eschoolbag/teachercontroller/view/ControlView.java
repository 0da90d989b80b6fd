/*
 * A RelativeLayout that inflates the shared teacher control panel, wires its buttons and page
 * strip to one OnControlListener, and sizes every part from scaled design units. Construction runs
 * in a fixed order: inflate, initView, the subclass hook setView, then resetViewSize. Callers set
 * the page count with setPages and move the highlighted page with setIndex. The panel then
 * switches between a compact "n/N" label and a horizontal thumbnail list. Tapping the label opens
 * the list, and setIndex closes it again.
 */
package com.cylalix.eschoolbag.teachercontroller.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.adapter.ControlAdapter2;
import com.cylalix.eschoolbag.teachercontroller.util.DensityUtil;

/**
 * Subclasses supply only setView; everything else, including the listener plumbing and layout
 * sizing, lives here.
 */
public abstract class ControlView extends RelativeLayout {
    private final String TAG = "ControlView";


    /**
     * The other two constructors delegate here, so init runs exactly once whichever constructor
     * the inflater or code uses.
     */
    public ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    public ControlView(Context context) {
        this(context, null);
    }

    public ControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Context mContext;
    private View rootView;

    protected TextView video, pic;
    protected View resource,layoutResource;
    private View layoutPage;
    protected MenuViewItem send;
    protected MenuViewItem next, last;
    protected RecyclerView listView;

    protected ControlAdapter2 mAdapter;
    protected OnControlListener listener;
    protected TextView tvPageIndex;

    /**
     * setView is abstract and called from the constructor, so a subclass override runs before that
     * subclass's own field initializers. resetViewSize runs after it and overwrites any size
     * setView gave to the views it touches.
     */
    private void init() {
        //inflate a layout, and add it to control view
        rootView = LayoutInflater.from(mContext).inflate(R.layout.view_control, null);

        addView(rootView);
        initView();
        setView();
        //re-settings
        resetViewSize();

    }

    /**
     * Every child lookup happens here, so this must run before any other method that touches these
     * fields. Video and pic start disabled, the resource view hidden, and the page label showing
     * instead of the list.
     */
    public void initView() {
        layoutResource=rootView.findViewById(R.id.layout_resource);
        video = (TextView) rootView.findViewById(R.id.btn_video);
        pic = (TextView) rootView.findViewById(R.id.btn_pic);
        layoutPage=rootView.findViewById(R.id.layout_page);
        send = (MenuViewItem) rootView.findViewById(R.id.btn_send);
        next = (MenuViewItem) rootView.findViewById(R.id.btn_nextpage);
        last = (MenuViewItem) rootView.findViewById(R.id.btn_lastpage);
        resource = rootView.findViewById(R.id.tv_res);
        listView = (RecyclerView) rootView.findViewById(R.id.hlv_pages);
        tvPageIndex = (TextView) rootView.findViewById(R.id.tv_pageindex);
        tvPageIndex.setVisibility(View.INVISIBLE);
        send.setVibratorAble(false);
        setVideoShow(false);
        setPicShow(false);
        resource.setVisibility(View.GONE);

        // Kept in a field because setIndex uses it to scroll the strip.
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new ControlAdapter2(mContext);
        mAdapter.setCurColor("#4a6345");
        listView.setAdapter(mAdapter);
        // Forwards the adapter's zero-based position to onIndex. Every callback here checks for a
        // null listener, so clicks before setOnControlListener are ignored.
        mAdapter.setOnItemClickListener(new ControlAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (listener != null) {
                    listener.onIndex(position);
                }
            }
        });
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSend();
                }

            }
        });

        video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onVideo();
                }

            }
        });

        pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPic();
                }

            }
        });

        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNext();
                }

            }
        });

        last.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLast();
                }
            }
        });


        // Opens the thumbnail list; the next setIndex call hides it again and shows the label.
        tvPageIndex.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //更改显示为列表,已进入页面为准
                setListMode(true);
            }
        });
        // Uses the adapter count at construction time, before any setPages call, so the label can
        // read "1/0" until setIndex rewrites it.
        tvPageIndex.setText(1 + "/" + mAdapter.getItemCount());
        setListMode(false);
    }


    /**
     * 这个方法是对子viewview做一些设定，更改一些参数等
     */
    public abstract void setView();

    /**
     * Colours the inflated root, which is the child that fills this view, rather than this layout
     * itself.
     */
    protected void setBackGroundColor(int color) {
        rootView.setBackgroundColor(color);
    }


    /**
     * Negative sizes are stored as 0. The page label is not touched here, so it keeps its old
     * total until the next setIndex.
     */
    public void setPages(int size) {
        Log.d(TAG, "setPages: size=" + size);
        if (size >= 0) {
            mAdapter.setSize(size);
        } else {
            mAdapter.setSize(0);
        }
    }


    private LinearLayoutManager mLinearLayoutManager;

    /**
     * pos is clamped to the last page: with 5 pages, setIndex(7) selects index 4 and the label
     * reads "5/5".
     */
    public void setIndex(int pos) {
        Log.d(TAG, "setIndex: index="+pos);
        int index = pos;

        if (index > mAdapter.getItemCount() - 1) {
            index = mAdapter.getItemCount() - 1;
        }
        // With an empty adapter the clamp yields -1, so neither the selection nor the label
        // changes; a pos of -1 is skipped the same way.
        if (index != -1) {

            mAdapter.setCurIndex(index);
            try {
                // These two positions are only logged; the scroll below does not depend on them.
                int firstPosition = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
                int lastPosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                Log.d(TAG, "setIndex: firstPosition="+firstPosition+" lastPosition="+lastPosition);
                // The selected item's start is placed half the display width, minus a scaled 50,
                // from the strip's start. On a 1080 px display where the scaled 50 is 50 px, the
                // offset is 490.
                int scaleW = (DensityUtil.getDisplayMetricsWidth(mContext)/2) - DensityUtil.getScaleW(mContext, 50);
                mLinearLayoutManager.scrollToPositionWithOffset(index, scaleW);

            } catch (Exception e) {
                // A failure here is only printed; the mode switch and label update below still
                // run.
                e.printStackTrace();
            }
            //更改显示为页号,已进入页面为准
            setListMode(false);
            tvPageIndex.setText(index + 1 + "/" + mAdapter.getItemCount());
        }


    }


    /**
     * All sizes come from design units through getScaleH. The casts require these parents:
     * RelativeLayout for the page area, next, send, resource, list and label, and LinearLayout for
     * last, video and pic. Any other parent type throws ClassCastException.
     */
    public void resetViewSize() {
        //更改页面位置
        RelativeLayout.LayoutParams layoutPageLayoutParams= (RelativeLayout.LayoutParams) layoutPage.getLayoutParams();
        layoutPageLayoutParams.width=DensityUtil.getScaleH(mContext, 755);
        layoutPageLayoutParams.height=DensityUtil.getScaleH(mContext, 644);
        layoutPageLayoutParams.topMargin=DensityUtil.getScaleH(mContext, 37);
        layoutPage.setLayoutParams(layoutPageLayoutParams);


        RelativeLayout.LayoutParams paramsNext = (RelativeLayout.LayoutParams) next.getLayoutParams();
        paramsNext.width = DensityUtil.getScaleH(mContext, 320);
        paramsNext.height = DensityUtil.getScaleH(mContext, 320);
        next.setLayoutParams(paramsNext);


        RelativeLayout.LayoutParams paramsSend = (RelativeLayout.LayoutParams) send.getLayoutParams();
        paramsSend.width = DensityUtil.getScaleH(mContext, 178);
        paramsSend.height = DensityUtil.getScaleH(mContext, 160 );
        paramsSend.leftMargin = DensityUtil.getScaleH(mContext, -16);
        send.setLayoutParams(paramsSend);

        RelativeLayout.LayoutParams paramsRes = (RelativeLayout.LayoutParams) resource.getLayoutParams();
        paramsRes.width = DensityUtil.getScaleH(mContext, 160);
        paramsRes.height = DensityUtil.getScaleH(mContext, 160);
        paramsRes.rightMargin=DensityUtil.getScaleH(mContext, 40);
        resource.setLayoutParams(paramsRes);

        LinearLayout.LayoutParams paramsLast= (LinearLayout.LayoutParams) last.getLayoutParams();
        paramsLast.width=DensityUtil.getScaleH(mContext,199);
        paramsLast.height=DensityUtil.getScaleH(mContext,176);
        paramsLast.topMargin=DensityUtil.getScaleH(mContext,-6);
        last.setLayoutParams(paramsLast);


        // Design-unit size and top margin of the video and pic buttons, converted to pixels below.
        int resourceWidth=160;
        int resourceHeight=160;
        int layoutResourceTopMargin=117;
        //计算resource的间隔
        int midWidth=DensityUtil.getScaleH(mContext, 320);
        // This splits the width left beside the 320-wide middle column into quarters and subtracts
        // half a button width, giving a left margin that roughly centres each resource button. The
        // result is already in pixels, so the video and pic margins below use it as is.
        int margessWidth=(DensityUtil.getDisplayMetricsWidth(mContext)-midWidth)/4- DensityUtil.getScaleH(mContext, resourceWidth)/2;

        RelativeLayout.LayoutParams layoutResourceLayoutParams= (LayoutParams) layoutResource.getLayoutParams();
        layoutResourceLayoutParams.topMargin=DensityUtil.getScaleH(mContext,layoutResourceTopMargin);
        layoutResource.setLayoutParams(layoutResourceLayoutParams);

        LinearLayout.LayoutParams rlpVideo = (LinearLayout.LayoutParams) video.getLayoutParams();
        rlpVideo.width = DensityUtil.getScaleH(mContext, resourceWidth);
        rlpVideo.height = DensityUtil.getScaleH(mContext, resourceHeight);
        rlpVideo.leftMargin = margessWidth;

        rlpVideo.topMargin = 0;
        video.setLayoutParams(rlpVideo);
        video.setTextSize(DensityUtil.getScaleFont(mContext, 30));

        LinearLayout.LayoutParams rlpPic = (LinearLayout.LayoutParams) pic.getLayoutParams();
        rlpPic.width = DensityUtil.getScaleH(mContext, resourceWidth);
        rlpPic.height = DensityUtil.getScaleH(mContext, resourceHeight);
        rlpPic.leftMargin = margessWidth;
        rlpPic.bottomMargin = DensityUtil.getScaleH(mContext, 20);
        rlpPic.topMargin = 0;
        pic.setLayoutParams(rlpPic);
        pic.setTextSize(DensityUtil.getScaleFont(mContext, 30));

        RelativeLayout.LayoutParams listViewParams= (RelativeLayout.LayoutParams) listView.getLayoutParams();
        listViewParams.height=DensityUtil.getScaleH(mContext,100);
        listView.setLayoutParams(listViewParams);

        RelativeLayout.LayoutParams tvPageIndexParams= (RelativeLayout.LayoutParams) tvPageIndex.getLayoutParams();
        tvPageIndexParams.width=DensityUtil.getScaleH(mContext, 100);
        tvPageIndexParams.height=DensityUtil.getScaleH(mContext, 60);
        tvPageIndex.setLayoutParams(tvPageIndexParams);
        tvPageIndex.setTextSize(DensityUtil.getScaleFont(mContext, 24));

    }

    //---------功能设置--------------

    public void setPicShow(boolean b) {
        // A disabled button ignores clicks and is drawn at half opacity; initView starts both pic
        // and video this way.
        if (b) {
            pic.setEnabled(true);
            pic.setAlpha(1.0f);
        } else {
            pic.setEnabled(false);
            pic.setAlpha(0.5f);
        }
    }

    public void setVideoShow(boolean b) {
        if (b) {
            video.setEnabled(true);
            video.setAlpha(1.0f);
        } else {
            video.setEnabled(false);
            video.setAlpha(0.5f);
        }
    }

    /**
     * Null-checked so a subclass can call it whatever state the adapter field is in.
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows either the thumbnail list or the page label, never both. INVISIBLE keeps the hidden
     * one's space, so the layout does not shift when they swap.
     */
    private void setListMode(boolean b) {
        if (b) {
            listView.setVisibility(View.VISIBLE);
            tvPageIndex.setVisibility(View.INVISIBLE);
        } else {
            listView.setVisibility(View.INVISIBLE);
            tvPageIndex.setVisibility(View.VISIBLE);
        }
    }


    /**
     * onIndex receives the tapped thumbnail's zero-based adapter position.
     */
    public interface OnControlListener {
        void onSend();

        void onVideo();

        void onPic();

        void onNext();

        void onLast();

        void onIndex(int index);
    }

    /**
     * Holds a single listener; a new call replaces the old one, and null silences every button.
     */
    public void setOnControlListener(OnControlListener l) {
        this.listener = l;

    }


}

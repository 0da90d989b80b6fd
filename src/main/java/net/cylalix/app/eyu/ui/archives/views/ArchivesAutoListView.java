/*
 * Turns a ListView into an endless list. When scrolling stops with the last row on screen, or the
 * last row is selected, and the attached ArchivesAutoLoadAdapter still has more data, a loading
 * footer appears and the OnLoadMoreListener is asked for the next page. Callers then hide that
 * footer, or show the retry footer after a failure, through the show and hide methods. Tapping
 * retry removes the retry footer and asks the listener again. Static helpers turn size strings
 * such as "15sp" into a TextView text size.
 */
package net.cylalix.app.eyu.ui.archives.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.widget.ListViewStateListener;

public class ArchivesAutoListView extends ListView implements AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener, ListViewStateListener {
    
    /**
     * Written only by onScroll and read by isScrollToBottom and the onLoadMore calls; they stay 0
     * until the first scroll callback.
     */
    private int mFitstVisibleItem;
    private int mVisibleItemCount;
    private int mTotalItemCount;
    /**
     * Set only when setAdapter receives an ArchivesAutoLoadAdapter; while it is null, neither
     * scrolling nor selection can start a load.
     */
    private ArchivesAutoLoadAdapter<?> mAdapter;
    private View mLoadingView;
    private View mRetryView;
    private OnLoadMoreListener mLoadMoreListener;

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        mLoadMoreListener = loadMoreListener;
    }

    public ArchivesAutoListView(Context context) {
        this(context,null);
    }
    
    public ArchivesAutoListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ArchivesAutoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Makes this view its own scroll and selection listener and prepares both footers without
     * adding them; they reach the list only through showLoadingView and showRetryView.
     */
    private void init(Context context) {
        setOnScrollListener(this);
        setOnItemSelectedListener(this);
        setVerticalFadingEdgeEnabled(false); 
        setVerticalScrollBarEnabled(true);
        addLoadingView(R.layout.load_more_footer);    
        RetryView retryView = new RetryView(context);
        // Passing the button id lets addRetryView find the button inside the footer and attach the
        // retry listener to it.
        addRetryView(retryView, retryView.getRetryBtnId());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ArchivesAutoLoadAdapter<?> adapter = mAdapter;
        
        switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_FLING: //快速滚动时要显示的内容
            break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://滚动时要显示得内容
            break;
        case OnScrollListener.SCROLL_STATE_IDLE://静止时显示的内容
            /* Check if the last view is visible */
            if (isScrollToBottom() && null != adapter &&
                    adapter.hasMoreData()) {
                showLoadingView();
                if(null != mLoadMoreListener) {
                    // Passes the last total reported by onScroll, which counts any footer rows
                    // present at that time as well as data rows.
                    mLoadMoreListener.onLoadMore(mTotalItemCount);
                }
            }
            break; 
        }
    }
    
    /**
     * getCount includes footer rows. Example: with 20 rows, first visible 15 and 5 visible gives
     * 15 + 5 = 20, so this is true; first visible 14 gives 19 and no load.
     */
    private boolean isScrollToBottom() {
        return mFitstVisibleItem + mVisibleItemCount == getCount();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        mFitstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        mTotalItemCount = totalItemCount;
    }

    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // Selecting the row at getCount() - 1 with a keyboard or trackball starts the same load as
        // scrolling to the bottom.
        ArchivesAutoLoadAdapter<?> adapter = mAdapter;
        if (position == getCount() - 1 && null != adapter && adapter.hasMoreData()) {
            showLoadingView();
            if(null != mLoadMoreListener) {
                mLoadMoreListener.onLoadMore(mTotalItemCount);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {      
    }
    
    /**
     * A null adapter throws; a plain ListAdapter is set as is and never triggers loads, since
     * mAdapter stays unset.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if(null == adapter) {
            throw new IllegalArgumentException("Adapter must not be null");
        }
        if (adapter instanceof ArchivesAutoLoadAdapter<?>) {
            ArchivesAutoLoadAdapter<?> autoLoadAdapter = (ArchivesAutoLoadAdapter<?>)adapter;
            // A footer is present while super.setAdapter runs and is removed right after, because
            // ListView wraps the adapter for footer support only when a footer exists at that
            // moment, and older platform versions require addFooterView before setAdapter.
            showLoadingView();
            showRetryView();
            super.setAdapter(adapter);
            hideLoadingView();
            hideRetryView();
            mAdapter = autoLoadAdapter;
        } else {
            super.setAdapter(adapter);
        }
    }
    
    /**
     * @param loadingViewLayout the layout resource but View
     */
    public void addLoadingView(int loadingViewLayout) {
        // Inflated with no parent, so the layout's root layout_ attributes are not applied.
        View footerView = LayoutInflater.from(getContext()).inflate(loadingViewLayout, null);
        addLoadingView(footerView);
    }
    
    /**
     * @param retryViewLayout the layout resource of View
     * @param onClickViewId view Id
     */
    public void addRetryView(int retryViewLayout, int onClickViewId) {
        View footerView = LayoutInflater.from(getContext()).inflate(retryViewLayout, null);
        addRetryView(footerView, onClickViewId);
    }
    
    public void addLoadingView(View loadingView) {
        mLoadingView = loadingView;
    }
    
    /**
     * When retryView is null or the id is not found, no click listener is attached; a null
     * retryView also makes showRetryView do nothing.
     */
    public void addRetryView(View retryView,final int onClickViewId) {
        if (null != retryView) {
            View onClickView = retryView.findViewById(onClickViewId);
            if (onClickView != null) {
                onClickView.setOnClickListener(mRetryOnClickListener);
            }
        }
        mRetryView = retryView;
    }
    
    /**
     * The one-argument form does nothing, so outside callers cannot add footers; this class adds
     * its own through the three-argument form, which this override leaves untouched.
     */
    @Override
    public void addFooterView(View v) {
        //Don't add foot view
    }   

    @Override
    public void hideLoadingView() {
        // removeFooterView reports false when mLoadingView is not among the footers, so calling
        // this while only the retry footer shows leaves that footer in place.
        if (null != mLoadingView && getFooterViewsCount() > 0) {
            removeFooterView(mLoadingView);
        }
    }
    
    @Override
    public void showLoadingView() {
        // The loading footer is added only when no footer is already present, so it is
        // never added twice. setSelection then jumps to the new last row so the footer is visible.
        if (null != mLoadingView && getFooterViewsCount() == 0) {
            // Added as non-selectable, so selection skips the footer.
            addFooterView(mLoadingView, null, false);
            mLoadingView.setEnabled(false);
            mLoadingView.setClickable(false);
            setSelection(getCount() -1);
        }
    }
    

    @Override
    public void hideRetryView() {
        if (null != mRetryView && getFooterViewsCount() > 0) {
            removeFooterView(mRetryView);
        }
    }
    
    @Override
    public void showRetryView() {
        // The retry footer is added only when no footers exist. In setAdapter it is therefore not
        // added when the loading footer is already present.
        if (null != mRetryView && getFooterViewsCount() == 0) {
            addFooterView(mRetryView, null, false);
            setSelection(getCount() -1);
        }
    }
    

    /**
     * Instance field initializers run right after the superclass constructor returns, so this
     * listener already exists when init attaches it to the retry button.
     */
    private final OnClickListener mRetryOnClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Removing the retry footer first leaves zero footers, which showLoadingView needs
            // before it adds the loading footer.
            hideRetryView();
            if(null != mLoadMoreListener) {
                mLoadMoreListener.onLoadMore(mTotalItemCount);
            }
            
        }
    };
    
    /**
     * Callback invoked when more items should be loaded
     */
    public interface OnLoadMoreListener {
        
        /**
         * @param   totalItemCount current number of items in the list
         */
        void onLoadMore(int totalItemCount);
    }

    /**
     * Number and unit are parsed separately from the same string, e.g. "15sp" gives 15 in scaled
     * pixels.
     */
    public static void styleText(TextView tv,String fontSize) {
        tv.setTextSize(getSizeUnits(fontSize),getSize(fontSize));
    }
    

    /**
     * Returns the number of a matching string, or 15 when size is null or does not match: "1.5dp"
     * gives 1.5, "large" gives 15.
     */
    static public float getSize(String size) {
        float result = 15;
        if (size != null) {
            Matcher m = SIZED_VALUE.matcher(size.trim());
            if (m.matches()) {
                result = Float.parseFloat(m.group(1));
            }
        }
        return result;
    }
    /**
     * The pattern always has two groups, so the groupCount check passes whenever it matches; a
     * missing unit leaves group 2 null, which matches no branch and keeps px. Example: "12" gives
     * px, "12 sip" gives sp, "12em" does not match and gives px.
     */
    static public int getSizeUnits(String value) {
        int result = TypedValue.COMPLEX_UNIT_PX; // px for non valid
        if (value != null) {
            Matcher m = SIZED_VALUE.matcher(value.trim());
            if (m.matches() && m.groupCount() == 2) {
                String units = m.group(2);
                if ("px".equals(units)) {
                    result = TypedValue.COMPLEX_UNIT_PX;
                } else if ("pt".equals(units)) {
                    result = TypedValue.COMPLEX_UNIT_PT;
                } else if ("dp".equals(units) || "dip".equals(units)) {
                    result = TypedValue.COMPLEX_UNIT_DIP;
                } else if ("sp".equals(units) || "sip".equals(units)) {
                    result = TypedValue.COMPLEX_UNIT_SP;
                } else if ("pt".equals(units)) {
                    result = TypedValue.COMPLEX_UNIT_PT;
                } else if ("mm".equals(units)) {
                    result = TypedValue.COMPLEX_UNIT_MM;
                } else if ("in".equals(units)) {
                    result = TypedValue.COMPLEX_UNIT_IN;
                }
            }
        }
        return result;
    }
    /**
     * The number needs at least one digit after an optional dot (".5" matches), non-word
     * characters such as spaces may sit before the optional unit, and callers use matches() on the
     * trimmed string, so the whole string must fit.
     */
    public static final Pattern SIZED_VALUE = Pattern
            .compile("([0-9]*\\.?[0-9]+)\\W*(px|dp|dip|sp|sip|mm|pt|in)?");

    //默认加载更多视图
    class LoadingView extends LinearLayout{


        public LoadingView(Context context) {
            this(context, null);
        }

        /**
         * Builds a centred row of a spinner and a label; the spinner size of 25 goes through
         * DisplayUtil.dip2px, while the 20 margins are raw pixels.
         */
        public LoadingView(Context context, AttributeSet attrs) {
            super(context, attrs);

            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER);

            ProgressBar progressBar = new ProgressBar(context, null,
                    android.R.attr.progressBarStyle
            );
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params.leftMargin = 20;
            params.rightMargin = 20;
            params.bottomMargin = 20;
            params.topMargin = 20;
            params.width = DisplayUtil.dip2px(context, 25);
            params.height = DisplayUtil.dip2px(context, 25);
            addView(progressBar,params);

            TextView textView = new TextView(context);
            styleText(textView, "15sp");

            textView.setGravity(Gravity.CENTER);
            textView.setText("正在加载...");
            textView.setTextColor(getResources().getColor(android.R.color.black));
            addView(textView);

        }

    }
    /**
     * A row with a failure label and a retry button; the label's weight of 1 takes the spare width
     * and pushes the button to the end.
     */
    class RetryView extends LinearLayout{
        private Button retryBtn;
        public RetryView(Context context) {
            this(context, null);
        }

        public RetryView(Context context, AttributeSet attrs) {
            super(context, attrs);

            setOrientation(LinearLayout.HORIZONTAL);

            TextView textView = new TextView(context);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            textView.setLayoutParams(params);
            textView.setText("连接失败");
            textView.setTextColor(getResources().getColor(android.R.color.black));
            addView(textView);

            retryBtn = new Button(context);
            // A fixed id from the app's resources lets addRetryView find this button with
            // findViewById.
            retryBtn.setId(R.id.archives_auto_list_retry_btn);
            retryBtn.setText("重试");
            retryBtn.setTextColor(getResources().getColor(android.R.color.black));
            addView(retryBtn);
        }

        public int getRetryBtnId(){
            return retryBtn.getId();
        }
    }
}

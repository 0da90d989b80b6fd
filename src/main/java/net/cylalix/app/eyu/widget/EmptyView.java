/*
 * Empty-state panel with a refresh button and a tip text, which starts as the no-data prompt.
 * isRoating marks a load in progress: a tap calls onLoad only while the flag is false, and
 * startAnimation and stopAnimation set and clear it along with the tip. Until stopAnimation clears
 * the flag, further taps do not reach the listener.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.cylalix.app.eyu.R;

public class EmptyView extends RelativeLayout {
	private ImageView refreshBtn;
	private TextView tip;
	OnLoadListener mOnLoadListener;
	private Context context = null;
	private boolean isRoating = false;

	public EmptyView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.empty_view, this);
		refreshBtn = (ImageView) findViewById(R.id.refreshBtn);
		tip = (TextView) findViewById(R.id.tip);
		setTip("暂无数据\n点击刷新");
		refreshBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnLoadListener != null && !isRoating) {
					mOnLoadListener.onLoad();
				}
				// Runs even when no listener is set, so the tip still switches to the loading
				// text.
				startAnimation();
			}
		});
	}

	/**
	 * Only sets the flag and the tip. Only the first varargs entry is used, and a null or empty
	 * array falls back to the loading text.
	 */
	public void startAnimation(String... tips) {
		isRoating = true;
		if (tips != null && tips.length > 0) {
			setTip(tips[0]);
		} else {
			setTip("正在加载");
		}
	}

	public void stopAnimation(String... tips) {
		isRoating = false;
		if (tips != null && tips.length > 0) {
			setTip(tips[0]);
		} else {
			setTip("暂无数据\n点击刷新");
		}
	}

	public void setOnLoadListener(OnLoadListener mOnLoadListener) {
		this.mOnLoadListener = mOnLoadListener;
	}

	public ImageView getRefreshBtn() {
		return refreshBtn;
	}

	public void setTip(String str) {
		// Empty strings are ignored, so startAnimation("") keeps the previous tip.
		if (!TextUtils.isEmpty(str)) {
			tip.setText(str);
		}
	}

	public void setRefreshEnable(boolean enable) {
		if (refreshBtn != null)
			refreshBtn.setEnabled(enable);
	}

	public void setRefreshVisiblity(int id) {
		if (refreshBtn != null)
			refreshBtn.setVisibility(id);
	}

	public interface OnLoadListener {

		public void onLoad();
	}
}

package com.cylalix.app.educloud.richscan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.app.educloud.entity.OtherResItem;
import com.cylalix.app.educloud.entity.ResourceInfo;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.eduCloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The resource a scanned code points to ("resinfo" extra): its page, title and views, and the
 * related resources below, each of which opens in the same page.
 */
public class RichScanNewActivity extends BaseActivity {

	private WebView mWebView;
	private TextView mTitle;
	private TextView mLookCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rich_scan_resource_new);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText("资源");
		mTitle = (TextView) findViewById(R.id.tv_title);
		mLookCount = (TextView) findViewById(R.id.tv_num);
		mWebView = (WebView) findViewById(R.id.webview);
		// With a WebViewClient set, links open inside this WebView instead of being handed to
		// another app.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());

		ResourceInfo info = (ResourceInfo) getIntent().getSerializableExtra("resinfo");
		// Without the "resinfo" extra the screen stays empty, with only the back button working.
		if (info == null) {
			return;
		}
		show(info.getResourceTitle(), info.getLookCount(), info.getResourceUrl());
		// A null related list becomes an empty one, so the adapter and the click handler share one
		// non-null list.
		final List<OtherResItem> others = info.getOtherResources() == null
				? new ArrayList<OtherResItem>() : info.getOtherResources();
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new OtherAdapter(others));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A related item replaces the title, view count and page in place. The list below
				// stays as it is.
				OtherResItem item = others.get(position);
				show(item.getResourceTitle(), item.getLookCount(), item.getResourceUrl());
			}
		});
	}

	/**
	 * A null view count clears the text rather than showing "浏览 null". A null url keeps the page
	 * already loaded.
	 */
	private void show(String title, String lookCount, String url) {
		mTitle.setText(title);
		mLookCount.setText(lookCount == null ? "" : "浏览 " + lookCount);
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	private class OtherAdapter extends BaseAdapter {
		private final List<OtherResItem> items;

		OtherAdapter(List<OtherResItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only the title and type are set again.
			if (convertView == null) {
				convertView = LayoutInflater.from(RichScanNewActivity.this)
						.inflate(R.layout.rich_scan_resource_item, parent, false);
			}
			OtherResItem item = items.get(position);
			((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getResourceTitle());
			((TextView) convertView.findViewById(R.id.tv_type)).setText(item.getResourceType());
			return convertView;
		}
	}
}

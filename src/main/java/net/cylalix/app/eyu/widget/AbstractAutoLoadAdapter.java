/*
 * Adds paged loading to an ArrayAdapter. A scroll handler calls startLoadMore, and if no load is
 * running and more data is expected, LoadMoreManager posts a request through FinalHttp. The
 * request carries either the body from getEntity or form fields from getMap. The response text, or
 * "" after a failure, goes to LoadMoreTask, which parses it with loadMoreItem off the UI thread
 * and then appends rows, refreshes, and updates hasMoreData. mIsLoadingMore and mLoadMoreManager
 * together keep at most one load running and are cleared when the task finishes or is cancelled.
 * An optional listener receives the loading and retry view callbacks.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;

import org.apache.http.HttpEntity;

public abstract class AbstractAutoLoadAdapter<T> extends ArrayAdapter<T> {
	public static final String TAG = AbstractAutoLoadAdapter.class.getSimpleName();

	/**
	 * Static, so setAppCountPerPage changes the page size for every adapter instance, including
	 * ones already created.
	 */
	public static int APP_COUNT_PER_PAGE = 10;// 默认每页显示10份应用

	/**
	 * 是否正在加载更多数据
	 */
	private boolean mIsLoadingMore;

	/**
	 * 是否还有更多数据
	 */
	private boolean mHasMoreData = true;
	
	private ListViewStateListener mListViewStateListener;
	
	private LoadMoreManager mLoadMoreManager;
	
	/**
	 * 
	 * @param context
	 * @param list
	 *            列表数据对象
	 */
	public AbstractAutoLoadAdapter(Context context, List<T> list) {
		super(context, 0, list);
		// A first batch smaller than one page means nothing more exists: for example, 7 items with
		// a page size of 10 disables loading from the start.
		if (list.size() < getAppCountPerPage()) {
			setHasMoreData(false);
		}
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.mHasMoreData = hasMoreData;
	}

	public boolean hasMoreData() {
		return mHasMoreData;
	}
	
	public void setListViewStateListener(ListViewStateListener listViewStateListener){
		this.mListViewStateListener = listViewStateListener;
	}

	/**
	 * 获得每页显示app的数量。
	 * 
	 * @return
	 */
	public int getAppCountPerPage() {
		return APP_COUNT_PER_PAGE;
	}

	/**
	 * 设置每页显示app的数量。
	 * 
	 * @param appCountPerPage
	 */
	public void setAppCountPerPage(int appCountPerPage) {
		APP_COUNT_PER_PAGE = appCountPerPage;
	}
	
	private void showLoadingView() {
		if (this.mListViewStateListener != null) {
			mListViewStateListener.showLoadingView();
		}
	}

	private void hideLoadingView() {
		if (this.mListViewStateListener != null) {
			mListViewStateListener.hideLoadingView();
		}
	}
	
	private void showRetryView() {
		if (this.mListViewStateListener != null) {
			mListViewStateListener.showRetryView();
		}
	}
	
	/**
	 * The default null makes LoadMoreManager send form parameters from getMap; override to post a
	 * custom body instead.
	 */
	protected HttpEntity getEntity(int totalItemCount){
		return null;
	}
	
	/**
	 * 获取请求的网络参数
	 * 
	 * @param totalItemCount
	 * @return
	 */
	protected abstract Map<String, String> getMap(int totalItemCount);
	
	public abstract String computeUrl();

	private void refreshAdapter() {
		this.notifyDataSetChanged();
	}

	public void startLoadMore(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Ignored while a load is in flight or after the last page; mLoadMoreManager stays set
		// until the task ends, so repeated scroll callbacks start at most one request.
		if (!mIsLoadingMore && hasMoreData()) {
			if(mLoadMoreManager == null){
				mLoadMoreManager = new LoadMoreManager(firstVisibleItem, visibleItemCount,
						totalItemCount);
				
				mLoadMoreManager.execute();
			}
		}
	}

	private void mergeListData(List<T> moreDataList) {
		if (moreDataList != null) {
			int moreDataSize = moreDataList.size();
			for(int i=0;i<moreDataSize;i++){
				add(moreDataList.get(i));
			}
		}
	}

	/**
	 * Runs on the background thread and must not touch the adapter; it receives the response text,
	 * or "" after a failure or an empty response, and returning null marks the load as failed.
	 */
	public abstract List<T> loadMoreItem(String entityString);
	
	
	public boolean isLoadingMore() {
		return mIsLoadingMore;
	}

	private class LoadMoreTask extends AsyncTask<String, Void, List<T>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<T> doInBackground(String... params) {
			return loadMoreItem(params[0]);
		} 

		@Override
		protected void onCancelled() {
			// Clearing both fields lets a later scroll start a new load after cancellation.
			mIsLoadingMore = false;
			mLoadMoreManager = null;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<T> moreList) {
			Log.i("test","onPostExecute******");
			// Runs on the UI thread, so rows are appended only here and never from the background
			// thread.
			AbstractAutoLoadAdapter.this.hideLoadingView();
			AbstractAutoLoadAdapter.this.notifyDataSetInvalidated();
			AbstractAutoLoadAdapter.this.mergeListData(moreList);
			AbstractAutoLoadAdapter.this.refreshAdapter();
			
			// For example, with a page size of 10, null shows the retry view and stops loading, 4
			// items marks the last page, and 10 items allows another load.
			if (moreList == null) {
				Log.d(TAG, "*****more list is null******");
				AbstractAutoLoadAdapter.this.showRetryView();
				AbstractAutoLoadAdapter.this.setHasMoreData(false);
			} else if(moreList.size() < getAppCountPerPage()){
				Log.d(TAG, "*****more list size less than 10******");
				AbstractAutoLoadAdapter.this.setHasMoreData(false);
			}else{
				Log.i("test","onPostExecute  more******");
				AbstractAutoLoadAdapter.this.setHasMoreData(true);
			}
			
			// Until these are cleared, startLoadMore stays blocked, including any scroll callback
			// caused by the refresh above.
			mIsLoadingMore = false;
			mLoadMoreManager = null;
		}

	}
	
	private class LoadMoreManager{
		private final int mFitstVisibleItem;
		private final int mVisibleItemCount;
		private final int mTotalItemCount;
		
		public LoadMoreManager(int firstVisibleItem, int visibleItemCount,
				int totalItemCount){
			this.mFitstVisibleItem = firstVisibleItem;
			this.mVisibleItemCount = visibleItemCount;
			this.mTotalItemCount = totalItemCount;
			
		}
		
		public void execute(){
			// The flag is set before the request is sent so that duplicate startLoadMore calls are
			// rejected; the stored total item count is what getEntity or getMap receives.
			mIsLoadingMore = true;
			AbstractAutoLoadAdapter.this.showLoadingView();
			FinalHttp finalHttp = new FinalHttp();
			HttpEntity httpEntity = getEntity(mTotalItemCount);
			if(httpEntity != null){
				finalHttp.post(computeUrl(), httpEntity, null,new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On failure with a throwable, the task still runs with "", so
						// loadMoreItem decides the outcome.
						if (t != null) {
							new LoadMoreTask().execute("");
						}
					}
					
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// The response object's toString text is parsed; a null response becomes
						// "".
						if (t != null) {
							new LoadMoreTask().execute(t.toString());
						} else {
							new LoadMoreTask().execute("");
						}
						
					}
				});
			}else{

				Log.i("test","142row");
				finalHttp.post(computeUrl(), getAjaxParam(mTotalItemCount), new AjaxCallBack<Object>() {
					
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (t != null) {
							new LoadMoreTask().execute("");
						}
					}
					
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (t != null) {
							new LoadMoreTask().execute(t.toString());
						} else {
							new LoadMoreTask().execute("");
						}
						
					}
				});
			}
			
			
		}

		/**
		 * Copies every getMap entry into form parameters; a null map sends none.
		 */
		private AjaxParams getAjaxParam(int totalCount) {
			AjaxParams params = new AjaxParams();
			
			Map<String, String> map = getMap(totalCount);
			
			if (map != null) {
				for (Map.Entry<String, String> me : map.entrySet()) {
					String key = me.getKey();
					String value = me.getValue();
					params.put(key, value);
				}
			}

			return params;
		}

	}
	

	/**
	 * True if any reported network is connected; false when the service or its list is
	 * unavailable. Every entry is checked without stopping early.
	 */
	public boolean isNetworkAvailable(Context ctx) {
        boolean isAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netinfo = cm.getAllNetworkInfo();

            if (netinfo != null) {
                for (int i = 0; i < netinfo.length; i++) {
                	if(netinfo[i].isConnected()){
                		isAvailable = true;
                	}
                }
            }
        }
        return isAvailable;
    }
}

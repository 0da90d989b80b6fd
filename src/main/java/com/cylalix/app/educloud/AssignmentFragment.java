/*
 * Shows a paged list of homework fetched over HTTP for the student side (mType 0) or the teacher
 * side, and sends item taps to photo submission, QR scanning or report screens. The
 * pull-to-refresh list calls onRefresh and onLoadMore, which both go through RequestHomeWorkList;
 * its callback fills the shared mHomeWorkList, advances mcurIndex and shows empty views or toasts.
 * InitUI runs from onActivityCreated, so loadData, which touches the views, must come after it,
 * while setData only sets fields. The last refresh time is kept in settings under a key chosen by
 * user type and homework type. The static helpers read a homework item's topics to choose between
 * photo submission and QR scanning, and build the hint toasts.
 */
package com.cylalix.app.educloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cylalix.app.educloud.adapter.AssignmentAdapter;
import com.cylalix.app.educloud.answercard.RecognizeHomeworkActivity;
import com.cylalix.app.educloud.config.AcessToSettings;
import com.cylalix.app.educloud.entity.HomeWorkItem;
import com.cylalix.app.educloud.entity.HomeWorkList;
import com.cylalix.app.educloud.entity.TopicItem;
import com.cylalix.app.educloud.entity.TopicPageInfo;
import com.cylalix.app.educloud.jobreports.JobReportsActivity;
import com.cylalix.app.educloud.jobreports.StudentJobReportsActivity;
import com.cylalix.app.educloud.qrcodescan.CaptureActivity;
import com.cylalix.app.ui.widget.listviewex.XListView;
import com.cylalix.app.utils.HttpActions;
import com.cylalix.app.utils.ToastUtil;
import com.cylalix.app.utils.UserInfo;
import com.cylalix.eduCloud.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Implements the list listener so the XListView calls onRefresh and onLoadMore on this fragment.
 */
public class AssignmentFragment extends Fragment implements XListView.IXListViewListener {
	private View mEmptyView;
	private View mEmptyViewForStudent;
	private TextView mTextViewforRefresh;
	private TextView mTextViewforRefresh_teacher;
	private View mParent;
	/**
	 * The click handler and the request treat only 0 as the student side, while the empty-view and
	 * update-time code treat anything but 1 as the student side.
	 */
	private int mType;
	/**
	 * Page size, sent as the rows query parameter.
	 */
	private static int ROWNUM = 10;
	/**
	 * One-based page to request next; reset to 1 by setData, loadData and onRefresh, and advanced
	 * only after a response with the success code.
	 */
	private int mcurIndex = 1;
	/**
	 * "1" versus any other value picks the student click flow, the empty-list text and the
	 * update-time key; it is also sent as the type parameter on student requests.
	 */
	private String homeworkType;
	private static int REQUESTREFRESH = 0;
	private static int REQUESTMORE = 1;
	/**
	 * Backing list handed to the adapter; cleared on a successful refresh and appended to on each
	 * successful page.
	 */
	private List<HomeWorkItem> mHomeWorkList = new ArrayList<HomeWorkItem>();
	XListView mAssignmentListView = null;
	AssignmentAdapter mHomeworkAdapter = null;
	private SimpleDateFormat msdfMMdd_HHMMSS = new SimpleDateFormat("MM-dd HH:mm");
	
	public static AssignmentFragment newInstance() {
		return new AssignmentFragment();
	}

	public AssignmentFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_assginment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParent = getView();
		InitUI();
	}

	/**
	 * Reads mType and homeworkType, so values given to setData before the activity is created
	 * reach the adapter and the shown refresh time.
	 */
	public void InitUI() {
		mEmptyView = mParent.findViewById(R.id.empty_layout);
		mEmptyViewForStudent = mParent.findViewById(R.id.empty_layout_for_student);
		mEmptyView.setVisibility(View.GONE);
		mEmptyViewForStudent.setVisibility(View.GONE);
		mTextViewforRefresh = (TextView) mParent.findViewById(R.id.refreshbyself);
		mTextViewforRefresh_teacher = (TextView) mParent.findViewById(R.id.refreshbyself_teacher);

		mAssignmentListView = (XListView) mParent.findViewById(R.id.assignmentList);
		mHomeworkAdapter = new AssignmentAdapter(getActivity(), mType, mAssignmentListView, mHomeWorkList);
		mHomeworkAdapter.setHomeworkType(homeworkType);
		mAssignmentListView.setAdapter(mHomeworkAdapter);
		mAssignmentListView.setStartWithRefreshEnable(true);
		mAssignmentListView.setPullLoadEnable(true);
		mAssignmentListView.setXListViewListener(this);
		mAssignmentListView.setRefreshTime(getUpdateTime());

		mAssignmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are offset by one, so position 1 maps to index 0.
				HomeWorkItem hwitem = mHomeWorkList.get(position - 1);
				String homeworkid = "";
				String qrcode = "";

				if (mType == 0) {
					// Student homework of type "1": statuses "1" and "2" lead to submission, other
					// statuses to the report screen.
					if ("1".equals(homeworkType)) {
						homeworkid = hwitem.getMyHomeworkId();
						if ("1".equals(hwitem.getHomeworkStatus())
								|| "2".equals(hwitem.getHomeworkStatus())) {
							// Null when some active topic is not type "3" or no active type "3"
							// topic exists; both lead to photo submission.
							TopicItem topicitem = returnOnlyMediatopic(hwitem);
							if (topicitem == null) {
								// Toasts the sorted page numbers to photograph before opening the
								// recognizer.
								homeworkPaiNotify(getActivity(), hwitem);
								Intent i = new Intent(getActivity(), RecognizeHomeworkActivity.class);
								i.setAction("com.cylalix.app.eyu.SUBMIT_HOMEWORK");
								i.putExtra("homeworkitem", hwitem);
								startActivity(i);
							} else {
								if ("3".equals(topicitem.getTopicType())) {
									qrcode = "";
									if (topicitem.getTopicPageList() != null
											&& topicitem.getTopicPageList().size() > 0) {
										// The QR code comes from the first page of the returned
										// topic, which is the last active type "3" topic.
										qrcode = topicitem.getTopicPageList().get(0)
												.getPageResCode();
									}
									if (!TextUtils.isEmpty(qrcode)) {
										// Returns true here, since topicitem is an active type "3"
										// topic, and also toasts the list of topics to scan.
										if (mediatopicNotify(getActivity(), hwitem)) {
											Intent i = new Intent(getActivity(), CaptureActivity.class);
											i.putExtra("homeworkId", homeworkid);
											i.putExtra("qrcode", qrcode);
											startActivity(i);
										}
									} else {
										ToastUtil.showToast(getActivity(), "题目信息有误!");
									}
								}
							}
						} else if ("3".equals(hwitem.getHomeworkStatus())
								&& mediatopicNotify(getActivity(), hwitem)) {
							// 提交过数据 且有多媒体题，跳转到扫码页面
							Intent i = new Intent(getActivity(), CaptureActivity.class);
							i.putExtra("homeworkId", homeworkid);
							i.putExtra("qrcode", qrcode);
							startActivity(i);
						} else {
							// Any other status opens this student's report for the item.
							homeworkid = hwitem.getMyHomeworkId();
							// 其他情况跳转到作业报告页面
							Intent i = new Intent(getActivity(), StudentJobReportsActivity.class);
							i.putExtra("userId", UserInfo.singleInstance().getUserId());
							i.putExtra("userName", UserInfo.singleInstance().getUserName());
							i.putExtra("homeworkType", homeworkType);
							i.putExtra("myhomeworkId", homeworkid);
							startActivity(i);
						}
					} else {
						// Homework types other than "1" always open the student report.
						homeworkid = hwitem.getMyHomeworkId();
						Intent i = new Intent(getActivity(), StudentJobReportsActivity.class);
						i.putExtra("userId", UserInfo.singleInstance().getUserId());
						i.putExtra("userName", UserInfo.singleInstance().getUserName());
						i.putExtra("homeworkType", homeworkType);
						i.putExtra("myhomeworkId", homeworkid);
						startActivity(i);
					}
				} else {
					// The teacher side passes getHomeworkId, not getMyHomeworkId, and opens the
					// class-level report.
					homeworkid = hwitem.getHomeworkId();
					Intent i = new Intent(getActivity(), JobReportsActivity.class);
					i.putExtra("homeworkId", homeworkid);
					startActivity(i);
				}

			}
		});

		mTextViewforRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the empty view first means it reappears only if the reload again finds
				// nothing or fails.
				mEmptyViewForStudent.setVisibility(View.GONE);
				mAssignmentListView.startLoadData();
			}
		});

		mTextViewforRefresh_teacher.setClickable(true);
		mTextViewforRefresh_teacher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEmptyView.setVisibility(View.GONE);
				mAssignmentListView.startLoadData();
			}
		});
	}

	/**
	 * Touches no views, so it may be called before InitUI.
	 */
	public void setData(int iuserType, String homeworktype) {
		mType = iuserType;
		homeworkType = homeworktype;
		mcurIndex = 1;
	}

	/**
	 * Needs InitUI to have run; the list is cleared and the adapter notified before reloading so
	 * rows of the previous type don't stay, and the refresh time is reread because its key depends
	 * on the new types.
	 */
	public void loadData(int iuserType, String homeworktype) {
		mEmptyView.setVisibility(View.GONE);
		mEmptyViewForStudent.setVisibility(View.GONE);
		mType = iuserType;
		homeworkType = homeworktype;
		mcurIndex = 1;
		mHomeWorkList.clear();
		mHomeworkAdapter.notifyDataSetChanged();
		mHomeworkAdapter.setHomeworkType(homeworkType);
		mAssignmentListView.setRefreshTime(getUpdateTime());
		mAssignmentListView.startLoadData();

	}

	// 根据界面状态加载对应的数据
	private void RequestHomeWorkList(final int type) {

		// Student URL by default; replaced below for any mType other than 0.
		String url = HttpActions.HOME_WORK_LIST_FORSTUDENT;

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", UserInfo.singleInstance().getUserId());
		params.addQueryStringParameter("userName", UserInfo.singleInstance().getUserName());
		params.addQueryStringParameter("userType", UserInfo.singleInstance().getUserType());
		params.addQueryStringParameter("classId", UserInfo.singleInstance().getClassId());
		params.addQueryStringParameter("className", UserInfo.singleInstance().getClassName());
		params.addQueryStringParameter("pageIndex", "" + mcurIndex);
		params.addQueryStringParameter("rows", "" + ROWNUM);

		if (mType == 0) {
			params.addQueryStringParameter("type", homeworkType);
		} else {
			url = HttpActions.HOME_WORK_LIST_FORTEACHER;
		}
		HttpUtils http = new HttpUtils();
		// Socket read timeout of 60 seconds.
		http.configSoTimeout(60000);
		Log.i("AssignmentFragment", url);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("AssignmentFragment", responseInfo.result);

				// The refresh or load-more state is ended before parsing, so it ends even when
				// parsing fails.
				if (type == REQUESTREFRESH) {
					mAssignmentListView.stopRefresh();
				} else {
					mAssignmentListView.stopLoadMore();
				}
				HomeWorkList hwlist = null;
				if (!TextUtils.isEmpty(responseInfo.result)) {
					Gson mg = new Gson();
					try {
						hwlist = mg.fromJson(responseInfo.result, HomeWorkList.class);
						// Only the "000000" code changes the list or the page index; any other
						// code leaves both as they were.
						if ("000000".equals(hwlist.getResult())) {
							if (type == REQUESTREFRESH) {
								mHomeWorkList.clear();
								setUpdateTime();
							}
							// After a refresh, page 1 loads and the index becomes 2; the next
							// load-more requests page 2 and leaves it at 3.
							mcurIndex++;
							mHomeWorkList.addAll(hwlist.getHomeworkList());
							mHomeworkAdapter.notifyDataSetChanged();
						}

					} catch (Exception e) {
						// A parse error leaves the list unchanged; the empty-view handling below
						// still runs.
						e.printStackTrace();
					}
				} else {
					ToastUtil.showToast(getActivity(), "数据有误!!!");
				}
				// Empty handling runs only for refreshes; the student text depends on
				// homeworkType, the teacher view keeps its own text.
				if (type == REQUESTREFRESH) {
					if (mHomeWorkList.size() == 0) {
						if (mType != 1) {
							mEmptyViewForStudent.setVisibility(View.VISIBLE);
							if ("1".equals(homeworkType)) {
								mTextViewforRefresh.setText("老师还没有布置作业哦!点我刷新试试!");
							} else {
								mTextViewforRefresh.setText("你还没有提交同步练习哦!点我刷新试试!");
							}
						} else {
							mEmptyView.setVisibility(View.VISIBLE);
						}
					} else {
						// Scrolls back to the top after a non-empty refresh.
						mAssignmentListView.setSelection(0);
					}
				} else {
					// A successful but empty page only shows a toast; the index was still advanced
					// above.
					if (hwlist != null && hwlist.getHomeworkList() != null
							&& hwlist.getHomeworkList().size() == 0) {
						ToastUtil.showToast(getActivity(), "没有更多作业了!");
					}
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// getActivity returns null once the fragment is detached, so the toast is skipped
				// then.
				if (getActivity() != null) {
					ToastUtil.showToast(getActivity(), getString(R.string.msg_nonetwork));
				}
				if (type == REQUESTREFRESH) {
					mAssignmentListView.stopRefresh();
					if (mType != 1) {
						mEmptyViewForStudent.setVisibility(View.VISIBLE);
					} else {
						mEmptyView.setVisibility(View.VISIBLE);
					}
				} else {
					mAssignmentListView.stopLoadMore();
				}
			}

		});
	}

	/**
	 * Writes the same key that getUpdateTime reads, chosen by mType and homeworkType among three
	 * keys.
	 */
	public void setUpdateTime() {
		String updatetime = msdfMMdd_HHMMSS.format(new Date());
		if (mType != 1) {
			if ("1".equals(homeworkType)) {
				AcessToSettings.setLastSetting(getActivity(), AcessToSettings.HOMEWORKUPDATETIME1,
						updatetime);
			} else {
				AcessToSettings.setLastSetting(getActivity(), AcessToSettings.HOMEWORKUPDATETIME2,
						updatetime);
			}
		} else {
			AcessToSettings.setLastSetting(getActivity(), AcessToSettings.TEACHERUPDATETIME,
					updatetime);
		}
		mAssignmentListView.setRefreshTime(updatetime);
	}

	public String getUpdateTime() {
		String updatetime = "";
		if (mType != 1) {
			if ("1".equals(homeworkType)) {
				updatetime = AcessToSettings.getLastSetting(getActivity(),
						AcessToSettings.HOMEWORKUPDATETIME1);
			} else {
				updatetime = AcessToSettings.getLastSetting(getActivity(),
						AcessToSettings.HOMEWORKUPDATETIME2);
			}
		} else {
			updatetime = AcessToSettings.getLastSetting(getActivity(),
					AcessToSettings.TEACHERUPDATETIME);
		}
		// Returns whatever the settings hold for that key.
		return updatetime;
	}

	@Override
	public void onRefresh() {
		// Resets the index so a refresh always fetches page 1.
		mcurIndex = 1;
		RequestHomeWorkList(REQUESTREFRESH);
	}

	@Override
	public void onLoadMore() {
		// Requests the page held in mcurIndex, which the last successful response advanced.
		RequestHomeWorkList(REQUESTMORE);
	}
	/**
	 * Returns the last active ("1") type "3" topic only when every active topic is type "3"; for
	 * active types [3, 3] it returns the second, for [3, 2] it returns null, and for a null or
	 * empty topic list it returns null.
	 */
	public static TopicItem returnOnlyMediatopic(HomeWorkItem hwitem){
		TopicItem topicitem = null;
		if (hwitem.getTopicList() != null && hwitem.getTopicList().size() > 0) {		
			for(TopicItem item : hwitem.getTopicList()){
				if ("1".equals(item.getTopicStatus())){
					if ("3".equals(item.getTopicType())){
						topicitem = item;
					}else{
						// One active topic of another type ends the scan with null, whatever came
						// before.
						return null;
					}
				}
			}
		}
		return topicitem;		
	}
	
	/**
	 * Returns true, after a long toast naming each active type "3" topic and its first page, when
	 * at least one such topic exists; otherwise returns false and shows nothing.
	 */
	public static boolean mediatopicNotify(Context context, HomeWorkItem hwitem) {
		boolean bhasMedia = false;
		if (hwitem.getTopicList() != null && hwitem.getTopicList().size() > 0) {
			String msg = "第";
			int flag = 0;
			for (int i = 0; i < hwitem.getTopicList().size(); i++) {
				TopicItem item = hwitem.getTopicList().get(i);
				if ("1".equals(item.getTopicStatus())) {
					if ("3".equals(item.getTopicType())) {
						if (flag == 0) {
							flag = 1;
						}
						else{
							msg += ",";
						}
						msg += item.getTopicNum();
						msg+="题";
						// Only the first page is named. For example, topics 2 and 5
						// on pages 1 and 3 give "第2题(第1页),5题(第3页)".
						if(item.getTopicPageList() != null && item.getTopicPageList().size() > 0){
							String pageinfo = "("+"第"+item.getTopicPageList().get(0).getTopicPageNum()+"页"+")";
							msg+=pageinfo;
						}
					}
				}
			}
			// flag is set only by an active type "3" topic, so it alone decides the result.
			if (flag == 1) {
				bhasMedia = true;
				msg += "，请扫描该题的二维码!";
				ToastUtil.showLongToast(context, msg);
			}
		}
		return bhasMedia;
	}

	/**
	 * Collects the page numbers of all active topics that are not type "3" and, if any exist,
	 * toasts them as one comma-separated list.
	 */
	public static void homeworkPaiNotify(Context context, HomeWorkItem hwitem) {
		if (hwitem.getTopicList() != null && hwitem.getTopicList().size() > 0) {
			// 已升序排序
			TreeSet<Integer> pageSet = new TreeSet<Integer>();
			String msg = "请拍第";
			int flag = 0;
			for (int i = 0; i < hwitem.getTopicList().size(); i++) {
				TopicItem item = hwitem.getTopicList().get(i);
				if ("1".equals(item.getTopicStatus())) {
					// 非多媒体题目
					if (!"3".equals(item.getTopicType())) {
						if (item.getTopicPageList() != null && item.getTopicPageList().size() > 0) {
							for (TopicPageInfo pageinfo : item.getTopicPageList()) {
								if (flag == 0) {
									flag = 1;
								}
								// Page numbers must be decimal integer strings; parseInt throws
								// otherwise.
								int num = Integer.parseInt(pageinfo.getTopicPageNum());
								pageSet.add(num);
							}
						}
					}
				}
			}
			// Pages "3", "1" and "3" give the set {1, 3}, so the list part reads "1,3".
			if (flag == 1) {
				Iterator it = pageSet.iterator();
				while (it.hasNext()) {
					String page = "" + it.next();
					if (page != null) {
						msg += page;
						if (it.hasNext()) {
							msg += ",";
						}
					}
				}
				msg += "页";
				ToastUtil.showLongToast(context, msg);
			}
		}
	}
}

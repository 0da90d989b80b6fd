/*
 * Lets the user pick a textbook in two steps, period then subject and then edition and volume, and
 * add it to their account. Each pick in a bottom sheet dialog starts the next server load. Periods
 * lead to subjects, and a committed subject leads to editions and then to the first edition's
 * volumes, after which the edition and volume sheet opens. The chosen period and subject ids are
 * saved per user in preferences, so a later visit restores them and loads on without a tap. Adding
 * looks up the textbook for the four ids, saves it for the user, posts the result on EventBus and
 * closes the screen.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.work.bean.WorkBookBean;
import net.cylalix.app.eyu.ui.work.bean.WorkChooseBookBean;
import net.cylalix.app.eyu.ui.work.bean.WorkChooseEditionsBean;
import net.cylalix.app.eyu.ui.work.bean.WorkChoosePeriodsBean;
import net.cylalix.app.eyu.ui.work.bean.WorkChooseSubjectBean;
import net.cylalix.app.eyu.ui.work.bean.WorkChooseVolumesBean;
import net.cylalix.app.eyu.ui.work.manager.WorkBookManager;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkAddBookActivity extends BaseActivity implements OnClickListener {

	private TextView mSubjectTv; // 顶部学段和科目tv
	private TextView mBookTv; // 顶部版本和册别tv

	/**
	 * Views of the currently open selection dialog, reassigned each time showSelectDialog builds
	 * one. They are null until the first dialog exists, and setPanelLayoutVisible does nothing
	 * until then.
	 */
	private LinearLayout mPanelLayout;
	private RelativeLayout mRefreshLayout;
	private RelativeLayout mEmptyLayout;

	/**
	 * Built anew for each dialog over the shared lists themselves, so clearing and refilling a
	 * list and then calling notifyDataSetChanged updates the rows. Each holds whichever pair the
	 * last opened dialog showed.
	 */
	private MyAdapter mLeftAdapter;
	private MyAdapter mRightAdapter;

	/**
	 * The committed selection, set when the user taps an item in a right-hand list. Tapping another
	 * left-hand item commits it and clears the right index, since the right-hand list is reloaded
	 * for it. A right index of -1 means nothing is chosen in that pair yet. A left index defaults
	 * to 0, so the first period or edition counts as selected until another is tapped.
	 */
	private int mSubjectLeftIndex = 0; // 学段和科目左右选中标识(已点击确定的数据)
	private int mSubjectRightIndex = -1;
	private int mBookLeftIndex = 0; // 版本和册别左右选中标识(已点击确定的数据)
	private int mBookRightIndex = -1;

	/**
	 * The working selection that the open dialog highlights. Tapping a left-hand item moves these.
	 * Tapping a different one also commits it with no right index, so closing the dialog without
	 * picking a right-hand item leaves nothing chosen in that pair.
	 */
	private int mUISubjectLeftIndex = 0; // 学段和科目左右选中标识(用于ui的改变)
	private int mUISubjectRightIndex = -1;
	private int mUIBookLeftIndex = 0; // 版本和册别左右选中标识(用于ui的改变)
	private int mUIBookRightIndex = -1;

	/**
	 * Created once in onCreate and afterwards only cleared and refilled, never replaced, so
	 * adapters keep seeing the same instances.
	 */
	private List<WorkChoosePeriodsBean> mPeriodList; // 学段列表
	private List<WorkChooseSubjectBean> mSubjectList; // 学段科目列表
	private List<WorkChooseEditionsBean> mEditionList; // 版本列表
	private List<WorkChooseVolumesBean> mVolumList; // 册别列表

	/**
	 * mUserId is part of both preference keys for the saved selection and is sent with saveBook
	 * along with mUserName.
	 */
	private JyUser mJyUser;
	private String mUserId;
	private String mUserName;
	private LayoutInflater mInflater;
	private int mScreenWidth;
	private int mScreenHeight;

	// 选择类型：学段和科目,版本和册别
	private static final int TYPE_CHOOSE_SUBJECT = 1;
	private static final int TYPE_CHOOSE_BOOK = 2;

	// 改变UI的类型：
	private static final int TYPE_UI_SUBJECT_LEFT = 1;
	private static final int TYPE_UI_SUBJECT_RIGHT = 2;
	private static final int TYPE_UI_BOOK_LEFT = 3;
	private static final int TYPE_UI_BOOK_RIGHT = 4;

	// dialog
	private Dialog mSelectDialog;

	/**
	 * Keep a second period or edition load from starting while one runs. setPanelLayoutVisible
	 * also reads them: while one is set, a hidden panel shows the empty layout instead of the
	 * refresh layout.
	 */
	private boolean mPeriodsLoading; // 正在加载学段数据
	private boolean mEditionLoading; // 正在加载版本数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_add_book_activity);
		// The lists must exist before getPeriodsData, because its callbacks and setChooseText read
		// them.
		mPeriodList = new ArrayList<WorkChoosePeriodsBean>();
		mSubjectList = new ArrayList<WorkChooseSubjectBean>();
		mEditionList = new ArrayList<WorkChooseEditionsBean>();
		mVolumList = new ArrayList<WorkChooseVolumesBean>();
		initParams();
		initTitleViews();
		initViews();
		getPeriodsData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initParams() {
		mInflater = LayoutInflater.from(this);
		mScreenWidth = DisplayUtil.getScreenWidth(this);
		mScreenHeight = DisplayUtil.getScreenHeight(this);
		// A JyUser must be stored under "eyu.user" before this screen starts, since its id and
		// name are read right away.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserId = mJyUser.getPersonid();
		mUserName = mJyUser.getName();

	}

	private void initTitleViews() {
		TextView mTitleTv = (TextView) findViewById(R.id.title);
		mTitleTv.setText("添加教材");
		ImageButton leftBtn = ((ImageButton) findViewById(R.id.leftBtn));
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WorkAddBookActivity.this.finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);

	}

	private void initViews() {
		LinearLayout chooseSubjectLayout = (LinearLayout) findViewById(R.id.layout_choose_subject);
		LinearLayout chooseBookLayout = (LinearLayout) findViewById(R.id.layout_choose_book);
		Button addBookBtn = (Button) findViewById(R.id.btn_add);
		mSubjectTv = (TextView) findViewById(R.id.tv_subject_name);
		mBookTv = (TextView) findViewById(R.id.tv_book_name);

		// The activity's own onClick tells these three views apart by id.
		chooseSubjectLayout.setOnClickListener(this);
		chooseBookLayout.setOnClickListener(this);
		addBookBtn.setOnClickListener(this);

	}

	/**
	 * 设置标题数据显示，例如：初中数学,人教新课标版必修三
	 */
	private void setChooseText() {
		// Blank until a subject is committed. Example: committed indices 1 and 2 show the period
		// name at 1 followed directly by the subject name at 2, with no separator.
		if (mPeriodList.isEmpty() || mSubjectList.isEmpty()
				|| mSubjectRightIndex == -1) {
			mSubjectTv.setText("");
		} else {
			String periodName = mPeriodList.get(mSubjectLeftIndex)
					.getPeriodName();
			String subjectName = mSubjectList.get(mSubjectRightIndex)
					.getSubjectName();
			mSubjectTv.setText(periodName + subjectName);
		}

		// Blank when no volume is committed, for example after resetBookIndex sets mBookRightIndex
		// to -1.
		if (mSubjectList.isEmpty() || mEditionList.isEmpty()
				|| mBookRightIndex == -1) {
			mBookTv.setText("");
		} else {
			String editionName = mEditionList.get(mBookLeftIndex)
					.getEditionName();
			String volumeName = mVolumList.get(mBookRightIndex).getVolumeName();
			mBookTv.setText(editionName + volumeName);
		}
	}

	/**
	 * 学段数据
	 */
	private void getPeriodsData() {
		// A call made while a period load is running is ignored.
		if (!mPeriodsLoading) {
			mPeriodsLoading = true;
			showDialog("请稍候");
			WorkBookManager manager = new WorkBookManager();
			manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

				@Override
				public void OnStart() {

				}

				@Override
				public void OnError(String error) {
					// Toasts only while the activity is alive. A blank error becomes a generic
					// failure text.
					if (!isFinishing()) {
						dismissdialog();
						if (TextUtils.isEmpty(error)) {
							error = "加载失败";
						}
						Toast.makeText(WorkAddBookActivity.this, error,
								Toast.LENGTH_SHORT).show();
					}
					// The flag is cleared before the panel is hidden, so setPanelLayoutVisible
					// shows the refresh layout and the user can retry.
					mPeriodsLoading = false;
					setPanelLayoutVisible(false);
				}

				@Override
				public void OnEnd(String result) {
					// Set when the subject load is chained below. The wait dialog then stays up
					// and getSubjectData dismisses it.
					boolean subjectLoading = false;
					if (result != null) {
						try {
							JSONObject jsonObj = new JSONObject(result);
							String code = jsonObj.optString("result");
							// A result code other than "000000" leaves the lists and the panel as
							// they were and only ends the wait.
							if (code.equals("000000")) {
								JSONArray jArray = jsonObj.optJSONArray("data");
								mPeriodList.clear();
								mPeriodList.addAll(WorkChoosePeriodsBean
										.paserList(jArray));

								// 是否读取选中的学段
								if (!mPeriodList.isEmpty()) {
									// read periodId
									String readPeriodId = EyuPreference.I()
											.getString(
													"AddBookPeriodId_"
															+ mUserId, null);
									// Restores the period saved by saveSubjectId. If that id is no
									// longer listed, the left index keeps its value, which is 0 on
									// a first load.
									if (readPeriodId != null) {
										for (WorkChoosePeriodsBean bean : mPeriodList) {
											String periodId = bean
													.getPeriodId();
											if (readPeriodId.equals(periodId)) {
												mSubjectLeftIndex = mPeriodList
														.indexOf(bean);
												mUISubjectLeftIndex = mSubjectLeftIndex;
												break;
											}
										}
									}
									// Subjects are always fetched for the committed period. With
									// nothing restored and periods [A, B], that is A at index 0.
									String periodId = mPeriodList.get(
											mSubjectLeftIndex).getPeriodId();
									subjectLoading = true;
									getSubjectData(periodId);
								}
								setPanelLayoutVisible(true);

								if (mLeftAdapter != null) {
									mLeftAdapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// mPeriodsLoading is still true here, so setPanelLayoutVisible shows
							// the empty layout rather than the refresh layout.
							setPanelLayoutVisible(false);
						}
					} else {
						setPanelLayoutVisible(false);
					}
					// Dismissed here only when no subject load took over the wait.
					if (!subjectLoading && !isFinishing()) {
						dismissdialog();
					}
					mPeriodsLoading = false;
				}
			});
			manager.queryPeriosd();
		}
	}

	/**
	 * 学段科目数据
	 */
	private void getSubjectData(final String periodId) {
		// Replaces mSubjectList with the subjects of one period. Runs on the first load and on
		// each period tap in the dialog.
		WorkBookManager manager = new WorkBookManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				// When chained from getPeriodsData the wait dialog is already showing, so no
				// second one is opened.
				if (!isDialogShowing()) {
					showDialog("请稍候");
				}
			}

			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(String result) {
				// Ends the wait on every finished load, including the wait that getPeriodsData
				// left open.
				if (!isFinishing()) {
					dismissdialog();
				}

				if (result != null) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						String code = jsonObj.optString("result");
						if (code.equals("000000")) {
							JSONArray jArray = jsonObj.optJSONArray("data");
							mSubjectList.clear();
							mSubjectList.addAll(WorkChooseSubjectBean
									.paserList(jArray));
							if (mRightAdapter != null) {
								mRightAdapter.notifyDataSetChanged();
							}

							// 是否读取选中的学段科目
							String readPeriodId = EyuPreference
									.I().getString(
											"AddBookPeriodId_" + mUserId, null);
							String readSubjectId = EyuPreference
									.I().getString(
											"AddBookSubjectId_" + mUserId, null);
							// Restores only when a subject was saved and this load is for the
							// saved period. A saved subject missing from the list matches nothing,
							// so neither a restore nor a dialog follows.
							if (readSubjectId != null
									&& periodId.equals(readPeriodId)) {
								for (int i = 0; i < mSubjectList.size(); i++) {
									WorkChooseSubjectBean bean = mSubjectList
											.get(i);
									String tempSubjectId = bean.getSubjectId();
									if (readSubjectId.equals(tempSubjectId)) {
										// Commits the restored subject and starts the edition load
										// without resetting the book indices. Tapping the saved
										// period again in an open dialog therefore re-selects its
										// saved subject.
										mSubjectRightIndex = i;
										mUISubjectRightIndex = mSubjectRightIndex;
										setChooseText();
										String readPeriodId2 = mPeriodList.get(
												mSubjectLeftIndex)
												.getPeriodId();
										getEditionData(readPeriodId2,
												readSubjectId);
										break;
									}
								}
							} else {
								// showSelectDialog is a no-op while a dialog is open. This opens
								// the sheet only when none is showing, as on a first visit with
								// nothing saved.
								showSelectDialog(TYPE_CHOOSE_SUBJECT);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		manager.querySubject(periodId);
	}

	/**
	 * 版本数据
	 */
	private void getEditionData(final String periodId, final String subjectId) {
		// A call made during a running edition load is ignored, including a retry tap on the
		// refresh layout.
		if (!mEditionLoading) {
			mEditionLoading = true;
			WorkBookManager manager = new WorkBookManager();
			manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

				@Override
				public void OnStart() {
					showDialog("请稍候");
				}

				@Override
				public void OnError(String error) {
					if (!isFinishing()) {
						dismissdialog();
					}
					if (TextUtils.isEmpty(error)) {
						error = "加载失败";
					}
					Toast.makeText(WorkAddBookActivity.this, error,
							Toast.LENGTH_SHORT).show();
					// Cleared before hiding the panel, so the refresh layout appears and a tap
					// retries with the committed period and subject.
					mEditionLoading = false;
					setPanelLayoutVisible(false);
				}

				@Override
				public void OnEnd(String result) {
					boolean volumLoading = false;
					if (result != null) {
						try {
							JSONObject jsonObj = new JSONObject(result);
							String code = jsonObj.optString("result");
							if (code.equals("000000")) {
								JSONArray jArray = jsonObj.optJSONArray("data");
								mEditionList.clear();
								mEditionList.addAll(WorkChooseEditionsBean
										.paserList(jArray));
								if (!mEditionList.isEmpty()) {
									// These locals shadow the parameters. Volumes are requested
									// for the committed period and subject and for edition 0,
									// which matches the mBookLeftIndex of 0 set by resetBookIndex.
									String periodId = mPeriodList.get(
											mSubjectLeftIndex).getPeriodId();
									String subjectId = mSubjectList.get(
											mSubjectRightIndex).getSubjectId();
									String editionId = mEditionList.get(0)
											.getEditionId();
									// Keeps the wait dialog up; getVolumData dismisses it when its
									// load ends.
									volumLoading = true;
									getVolumData(periodId, subjectId, editionId);
								}
								setPanelLayoutVisible(true);

								// Notifies whichever left adapter the last dialog built, which
								// wraps mEditionList only if that dialog was the edition and
								// volume sheet.
								if (mLeftAdapter != null) {
									mLeftAdapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							setPanelLayoutVisible(false);
						}
					} else {
						// As in getPeriodsData, the flag is still set, so the empty layout is
						// shown rather than the refresh layout.
						setPanelLayoutVisible(false);
					}
					if (!volumLoading && !isFinishing()) {
						dismissdialog();
					}
					mEditionLoading = false;
				}
			});
			manager.queryEditions(periodId, subjectId);
		}
	}

	/**
	 * 册别数据
	 */
	private void getVolumData(String periodId, String subjectId,
			String editionId) {
		// Replaces mVolumList with one edition's volumes. Runs after each edition load and on each
		// edition tap.
		WorkBookManager manager = new WorkBookManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				if (!isDialogShowing()) {
					showDialog("请稍候");
				}
			}

			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(String result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				if (result != null) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						String code = jsonObj.optString("result");
						if (code.equals("000000")) {
							JSONArray jArray = jsonObj.optJSONArray("data");
							mVolumList.clear();
							mVolumList.addAll(WorkChooseVolumesBean
									.paserList(jArray));

							// Once a subject is committed, a finished volume load opens the
							// edition and volume sheet. If a dialog is already showing, for
							// example after an edition tap, the call does nothing and the adapter
							// refresh below redraws it.
							if (mSubjectRightIndex != -1 && !isFinishing()) {
								showSelectDialog(TYPE_CHOOSE_BOOK);
							}
						}

						// Runs even when the result code is not a success, redrawing the rows from
						// the unchanged list.
						if (mRightAdapter != null) {
							mRightAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		manager.queryVolumes(periodId, subjectId, editionId);
	}

	/**
	 * 根据学段、科目、版本、册别查询教材
	 * */
	private void getBookId() {
		// The listener is attached first, but a request, and so the wait dialog, happens only once
		// every check below passes.
		WorkBookManager manager = new WorkBookManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialog("请稍候");
			}

			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(String result) {
				if (result != null) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						String code = jsonObj.optString("result");
						if (code.equals("000000")) {
							JSONArray jArray = jsonObj.optJSONArray("data");
							List<WorkChooseBookBean> chooseBookList = WorkChooseBookBean
									.paserList(jArray);
							// Takes the first matching textbook. The early return skips the
							// dismiss below, so the wait dialog stays up until saveBook's load
							// ends.
							if (!chooseBookList.isEmpty()) {
								WorkChooseBookBean bean = chooseBookList.get(0);

								// 传递此对象给接口，来保存书
								saveBook(bean);
								return;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (!isFinishing()) {
					dismissdialog();
				}
			}
		});

		// Indices of -1 or empty lists mean the pair was never committed or its data never loaded.
		if (mSubjectRightIndex == -1 || mPeriodList.isEmpty()
				|| mSubjectList.isEmpty()) {
			Toast.makeText(this, "请选择学段和科目", Toast.LENGTH_SHORT).show();
			return;
		}

		if (mBookRightIndex == -1 || mEditionList.isEmpty()
				|| mVolumList.isEmpty()) {
			Toast.makeText(this, "请选择版本和册别", Toast.LENGTH_SHORT).show();
			return;
		}

		// The committed indices give the four ids, and the same toasts as above follow if a bean
		// carries an empty id.
		String periodId = mPeriodList.get(mSubjectLeftIndex).getPeriodId();
		String subjectId = mSubjectList.get(mSubjectRightIndex).getSubjectId();
		String editionId = mEditionList.get(mBookLeftIndex).getEditionId();
		String volumeId = mVolumList.get(mBookRightIndex).getVolumeId();
		if (TextUtils.isEmpty(periodId) || TextUtils.isEmpty(subjectId)) {
			Toast.makeText(this, "请选择学段和科目", Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(editionId) || TextUtils.isEmpty(volumeId)) {
			Toast.makeText(this, "请选择版本和册别", Toast.LENGTH_SHORT).show();
			return;
		}

		manager.queryBookById(periodId, subjectId, editionId, volumeId);
	}

	// 保存书籍接口
	private void saveBook(final WorkChooseBookBean bean) {
		// Saves the textbook record returned by the lookup. OnStart does nothing because the wait
		// dialog from getBookId is still showing.
		WorkBookManager manager = new WorkBookManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(String result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				if (result != null) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						String code = jsonObj.optString("result");
						// On success the event is posted before the toast and finish(), so
						// listeners see the new book before this screen closes.
						if (code.equals("000000")) {
							JSONObject jObject = jsonObj.optJSONObject("data");
							WorkBookBean addBookBean = WorkBookBean
									.paserBean(jObject);
							// 发送结果数据到EventBus，便于刷新教材界面
							notifyAddBookSuccess(addBookBean);
							Toast.makeText(WorkAddBookActivity.this, "添加教材成功",
									Toast.LENGTH_SHORT).show();

							// 结束当前页面
							finish();
						} else {
							// On failure the server's desc is toasted only when it is not empty;
							// otherwise nothing is shown.
							String desc = jsonObj.optString("desc");
							if (!TextUtils.isEmpty(desc)) {
								Toast.makeText(WorkAddBookActivity.this, desc,
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Every field sent comes from the server's textbook record, not from the selection lists.
		String textbookId = bean.getTextbookId();
		String textbookName = bean.getTextbookName();

		String periodId = bean.getPeriodId();
		String periodName = bean.getPeriodName();

		String subjectId = bean.getSubjectId();
		String subjectName = bean.getSubjectName();

		String editionId = bean.getEditionId();
		String editionName = bean.getEditionName();

		String volumeId = bean.getVolumeId();
		String volumeName = bean.getVolumeName();
		manager.saveBook(mUserId, mUserName, textbookId, textbookName,
				periodId, periodName, subjectId, subjectName, editionId,
				editionName, volumeId, volumeName);
	}

	// 添加教材成功，发送结果，便于刷新界面
	private void notifyAddBookSuccess(WorkBookBean addBookBean) {
		// Subscribers receive a Bundle. The keys "WorkAddBookSuccess" and "WorkBookBean" are what
		// they read, so renaming them breaks the receivers.
		Bundle result = new Bundle();
		result.putBoolean("WorkAddBookSuccess", true);
		result.putSerializable("WorkBookBean", addBookBean);
		EventBus.getDefault().post(result);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_choose_book: // 选择版本和册别
			// 首先判断是否确定已选择学段和科目
			if (mSubjectRightIndex != -1) {
				showSelectDialog(TYPE_CHOOSE_BOOK);
			} else {
				ToastUtil.showLongToast(this, "请先选择学段和科目");
			}
			break;
		case R.id.layout_choose_subject: // 选择学段和科目
			showSelectDialog(TYPE_CHOOSE_SUBJECT);
			break;
		case R.id.btn_add: // 添加
			getBookId();
			break;
		default:
			break;
		}
	}

	/**
	 * False before the first dialog is built.
	 */
	private boolean isShowSelectDialog() {
		return (mSelectDialog != null) ? mSelectDialog.isShowing() : false;
	}

	/**
	 * 显示选择对话框
	 */
	public void showSelectDialog(final int chooseType) {
		if (!isShowSelectDialog()) {
			// A fresh dialog and view tree are built on each opening, and the panel fields are
			// re-pointed to them below.
			mSelectDialog = new Dialog(this, R.style.ActionSheet);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.work_add_subject_layout, null);
			// A minimum width larger than the screen makes the sheet span the full window width.
			// Its height is half the screen.
			layout.setMinimumWidth(10000);
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					mScreenHeight / 2));

			mPanelLayout = (LinearLayout) layout.findViewById(R.id.layout_panel);
			mRefreshLayout = (RelativeLayout) layout.findViewById(R.id.layout_refresh);
			mEmptyLayout = (RelativeLayout) layout.findViewById(R.id.layout_empty);

			TextView titleTexView = (TextView) layout
					.findViewById(R.id.title_tv);
			ImageView close = (ImageView) layout.findViewById(R.id.iv_close);
			close.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mSelectDialog != null && mSelectDialog.isShowing()) {
						mSelectDialog.dismiss();
					}
				}
			});

			// Retrying the subject pair reloads periods. Retrying the book pair reloads editions,
			// but only if subjects are loaded.
			mRefreshLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (chooseType == TYPE_CHOOSE_SUBJECT) {
						getPeriodsData();
					}else {
						if(!mSubjectList.isEmpty()){
							String readPeriodId2 = mPeriodList.get(
									mSubjectLeftIndex).getPeriodId();
							String subjectId2 = mSubjectList.get(mSubjectRightIndex).getSubjectId();
							getEditionData(readPeriodId2,
									subjectId2);
						}
					}
				}
			});
			
			FrameLayout leftLayout = (FrameLayout) layout
					.findViewById(R.id.layout_panel_left);
			ListView leftListView = (ListView) layout
					.findViewById(R.id.listView1);
			ListView rightListView = (ListView) layout
					.findViewById(R.id.listView2);

			// The left column is 85dp wide for periods and 169dp for editions. The book sheet's
			// title reuses the committed period and subject text.
			if (chooseType == TYPE_CHOOSE_SUBJECT) {
				titleTexView.setText("选择学段和科目");
				leftLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(
						this, 85.0F), LinearLayout.LayoutParams.MATCH_PARENT));
			} else {
				titleTexView.setText(mSubjectTv.getText());
				leftLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(
						this, 169.0F), LinearLayout.LayoutParams.MATCH_PARENT));
			}

			if (chooseType == TYPE_CHOOSE_SUBJECT) {
				// The UI indices start from the committed selection. With no subject committed the
				// first subject is highlighted, but it is not committed.
				mUISubjectLeftIndex = mSubjectLeftIndex;
				mUISubjectRightIndex = mSubjectRightIndex;
				if (mUISubjectRightIndex == -1) {
					mUISubjectRightIndex = 0;
				}
				mLeftAdapter = new MyAdapter<WorkChoosePeriodsBean>(mPeriodList,
						TYPE_UI_SUBJECT_LEFT);
				mRightAdapter = new MyAdapter<WorkChooseSubjectBean>(
						mSubjectList, TYPE_UI_SUBJECT_RIGHT);
				// With nothing loaded yet, the panel is hidden and setPanelLayoutVisible chooses
				// the empty or refresh layout by the loading flags.
				if (mPeriodList.isEmpty()) {
					setPanelLayoutVisible(false);
				}else {
					setPanelLayoutVisible(true);
				}
			} else {
				mUIBookLeftIndex = mBookLeftIndex;
				mUIBookRightIndex = mBookRightIndex;
				mLeftAdapter = new MyAdapter<WorkChooseEditionsBean>(
						mEditionList, TYPE_UI_BOOK_LEFT);
				mRightAdapter = new MyAdapter<WorkChooseVolumesBean>(mVolumList,
						TYPE_UI_BOOK_RIGHT);
				if (mEditionList.isEmpty()) {
					setPanelLayoutVisible(false);
				}else {
					setPanelLayoutVisible(true);
				}
			}
			leftListView.setAdapter(mLeftAdapter);
			rightListView.setAdapter(mRightAdapter);

			leftListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (chooseType == TYPE_CHOOSE_SUBJECT) {
						mUISubjectLeftIndex = position;
						// Tapping the committed left item restores its committed right pick.
						// Example: committed period 0 with subject 3; tapping period 0 again
						// highlights subject 3, while tapping period 1 commits period 1 with no
						// subject.
						if (mUISubjectLeftIndex == mSubjectLeftIndex) {
							mUISubjectRightIndex = mSubjectRightIndex;
						} else {
							mUISubjectRightIndex = -1;
							mSubjectLeftIndex = position;
							mSubjectRightIndex = -1;
						}
						String periodId = mPeriodList.get(position)
								.getPeriodId();
						// Loading subjects for the tapped period, now the committed one, replaces
						// mSubjectList.
						getSubjectData(periodId);
					} else {
						mUIBookLeftIndex = position;
						if (mUIBookLeftIndex == mBookLeftIndex) {
							mUIBookRightIndex = mBookRightIndex;
						} else {
							mUIBookRightIndex = -1;
							mBookLeftIndex = position;
							mBookRightIndex = -1;
						}
						// Volumes are fetched for the tapped edition under the committed period
						// and subject. The tapped edition is committed above, with no volume until
						// one is tapped.
						String periodId = mPeriodList.get(mSubjectLeftIndex)
								.getPeriodId();
						String subjectId = mSubjectList.get(mSubjectRightIndex)
								.getSubjectId();
						String editionId = mEditionList.get(position)
								.getEditionId();
						getVolumData(periodId, subjectId, editionId);
					}

					if (mLeftAdapter != null) {
						mLeftAdapter.notifyDataSetChanged();
					}
				}
			});

			rightListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Dismissed before the chained loads, so the edition and volume sheet that
					// getVolumData opens is not blocked by this one.
					if (mSelectDialog != null && mSelectDialog.isShowing()) {
						mSelectDialog.dismiss();
					}

					if (chooseType == TYPE_CHOOSE_SUBJECT) {
						mUISubjectRightIndex = position;

						// Commits the working pair and saves it, so the next visit restores this
						// period and subject.
						mSubjectLeftIndex = mUISubjectLeftIndex;
						mSubjectRightIndex = mUISubjectRightIndex;
						saveSubjectId();

						// 选择完学段和科目后，刷新版本和册别数据，默认选中数据的第一个版本
						if (!mSubjectList.isEmpty()) {
							// The old editions, volumes and book indices are dropped before the
							// reload, so the setChooseText call below blanks the book text.
							mEditionList.clear();
							mVolumList.clear();
							resetBookIndex();
							String periodId = mPeriodList
									.get(mSubjectLeftIndex).getPeriodId();
							String subjectId = mSubjectList
									.get(mSubjectRightIndex).getSubjectId();
							getEditionData(periodId, subjectId);
						}
					} else {
						mUIBookRightIndex = position;
						// Commits the edition together with the volume. The edition was already
						// committed when it was tapped.
						mBookLeftIndex = mUIBookLeftIndex;
						mBookRightIndex = mUIBookRightIndex;
					}

					// 刷新界面选择数据文字显示
					setChooseText();

					if (mRightAdapter != null) {
						mRightAdapter.notifyDataSetChanged();
					}
				}
			});

			// Anchors the sheet to the bottom of the screen. Tapping outside it closes it, the
			// same as the close icon.
			Window window = mSelectDialog.getWindow();
			android.view.WindowManager.LayoutParams wl = window
					.getAttributes();
			wl.x = 0;
			wl.y = -1000;
			wl.gravity = Gravity.BOTTOM;
			mSelectDialog.onWindowAttributesChanged(wl);
			mSelectDialog.setCanceledOnTouchOutside(true);

			mSelectDialog.setContentView(layout);
			mSelectDialog.show();
		}
	}

	/**
	 * Back to the first edition with no volume, matching the edition 0 that getEditionData loads
	 * volumes for.
	 */
	private void resetBookIndex() {
		mBookLeftIndex = 0;
		mBookRightIndex = -1;
		mUIBookLeftIndex = 0;
		mUIBookRightIndex = -1;
	}

	/**
	 * 是否显示面板还是刷新布局
	 */
	private void setPanelLayoutVisible(boolean isVisible){
		// Does nothing until a dialog has been built.
		if (mEmptyLayout != null && mPanelLayout != null ) {
			if (isVisible) {
				mPanelLayout.setVisibility(View.VISIBLE);
				mRefreshLayout.setVisibility(View.GONE);
				mEmptyLayout.setVisibility(View.GONE);
			} else {
				mPanelLayout.setVisibility(View.GONE);
				// A hidden panel shows the refresh layout only when no period or edition load is
				// running; otherwise it shows the empty layout.
				if(!mPeriodsLoading && !mEditionLoading){
					mRefreshLayout.setVisibility(View.VISIBLE);
					mEmptyLayout.setVisibility(View.GONE);
				}else {
					mRefreshLayout.setVisibility(View.GONE);
					mEmptyLayout.setVisibility(View.VISIBLE);

				}
			}
		}
	}
	
	/**
	 * One adapter for all four lists. type picks the bean cast, the shown name and which UI index
	 * marks the selected row.
	 */
	class MyAdapter<T> extends BaseAdapter {

		private List<T> list;
		private int type;

		public MyAdapter(List<T> list, int type) {
			this.list = list;
			this.type = type;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions; the beans' own ids are not used here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled rows through the ViewHolder stored in the tag, so layout lookups
			// happen once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.work_add_layout_item,
						null);
				holder.item = (RelativeLayout) convertView
						.findViewById(R.id.layout_item);
				holder.line = convertView.findViewById(R.id.line);
				holder.nameTv = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Cleared first so a recycled row never keeps an old name if type matches no case.
			holder.nameTv.setText("");

			// Holds the selected index of this adapter's list, whether left or right, read from
			// the UI fields at draw time.
			int leftIndex = -1;
			switch (type) {
			case TYPE_UI_SUBJECT_LEFT: {
				WorkChoosePeriodsBean periodsBean = (WorkChoosePeriodsBean) list
						.get(position);
				leftIndex = mUISubjectLeftIndex;
				holder.nameTv.setText(periodsBean.getPeriodName());
				break;
			}
			case TYPE_UI_SUBJECT_RIGHT: {
				WorkChooseSubjectBean subjBean = (WorkChooseSubjectBean) list
						.get(position);
				leftIndex = mUISubjectRightIndex;
				holder.nameTv.setText(subjBean.getSubjectName());
				break;
			}
			case TYPE_UI_BOOK_LEFT: {
				WorkChooseEditionsBean bean = (WorkChooseEditionsBean) list
						.get(position);
				leftIndex = mUIBookLeftIndex;
				holder.nameTv.setText(bean.getEditionName());
				break;
			}

			case TYPE_UI_BOOK_RIGHT: {
				WorkChooseVolumesBean bean = (WorkChooseVolumesBean) list
						.get(position);
				leftIndex = mUIBookRightIndex;
				holder.nameTv.setText(bean.getVolumeName());
				break;
			}
			default:
				break;
			}

			// Left-column rows mark the selection with a background, a visible line and a text
			// color. Right-column rows only change text color and always hide the line.
			if (type == TYPE_UI_SUBJECT_LEFT || type == TYPE_UI_BOOK_LEFT) {
				if (leftIndex == position) {
					holder.item.setBackgroundColor(Color.parseColor("#ffffff"));
					holder.line.setVisibility(View.VISIBLE);
					holder.nameTv.setTextColor(Color.parseColor("#45c018"));
				} else {
					holder.item.setBackgroundColor(Color.parseColor("#eae9ed"));
					holder.line.setVisibility(View.GONE);
					holder.nameTv.setTextColor(Color.parseColor("#888888"));
				}
			} else {
				holder.line.setVisibility(View.GONE);
				if (leftIndex == position) {
					holder.nameTv.setTextColor(Color.parseColor("#45c018"));
				} else {
					holder.nameTv.setTextColor(Color.parseColor("#212121"));
				}
			}

			return convertView;
		}

		/**
		 * Caches one row's views. item and line are styled only for left-column rows.
		 */
		class ViewHolder {
			RelativeLayout item;
			View line;
			TextView nameTv;
		}
	}
	
	
	/**
	 * 本地保存最新选择的学段和科目
	 */
	private void saveSubjectId(){
		// Called only right after a subject is committed, so both committed indices are valid.
		// getPeriodsData and getSubjectData read these per-user keys back.
		String periodId = mPeriodList.get(mSubjectLeftIndex).getPeriodId();
		String subjectId = mSubjectList.get(mSubjectRightIndex).getSubjectId();
		EyuPreference.I().putString("AddBookPeriodId_" + mUserId, periodId);
		EyuPreference.I().putString("AddBookSubjectId_" + mUserId, subjectId);
	}
	
	/**
	 * 获取本地最新选择的学段和科目
	 */
	private void readSubjectId(){
		EyuPreference.I().getString("AddBookPeriodId_" + mUserId, null);
		EyuPreference.I().getString("AddBookSubjectId_" + mUserId, null);
	}
	
	
}

/*
 * Fetches one homework's completion detail over HTTP GET and renders it as two collapsible lists
 * of users, each row opening a per-student report screen. onCreateView inflates or reuses a single
 * root view. onActivityCreated binds the views in initUI and then starts getSubmission, whose
 * callback parses the JSON with Gson and hands the bean to initdata. initUI has to run first
 * because initdata writes into the views it looks up. One LoadingDialog field is shared by the
 * request callbacks and the dialog helpers, and clicking a header toggles its list and arrow icon.
 */
package com.cylalix.app.educloud.jobreports.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cylalix.app.educloud.jobreports.CompletionHapActivity;
import com.cylalix.app.educloud.jobreports.StudentJobReportsActivity;
import com.cylalix.app.educloud.jobreports.bean.JobCompletionBean;
import com.cylalix.app.educloud.jobreports.bean.JobCompletionListBean;
import com.cylalix.app.log.LogUtil;
import com.cylalix.app.ui.widget.CircleImageView;
import com.cylalix.app.ui.widget.LoadingDialog;
import com.cylalix.app.utils.HttpActions;
import com.cylalix.app.utils.ToastUtil;
import com.cylalix.app.utils.UserInfo;
import com.cylalix.eduCloud.R;

import java.util.List;

/**
 * Two collapsible lists for one homework: users from getUserList() go under the rly_tijiao header
 * and users from getNonuserList() go under the rly_wei_tijao header. Both lists start collapsed
 * and are filled when the detail request succeeds.
 */
public class SubmissionFragment extends Fragment implements View.OnClickListener {

	private View root;
	/**
	 * Holds the last parsed response; it is assigned before the result code is checked, so it can
	 * hold a bean that was never rendered.
	 */
	private JobCompletionBean mJobCompletion;
	private TextView mWitijiao;
	private TextView mYitijiao;
	private LinearLayout mweitijiao;
	private LinearLayout myitijiao;
	private ImageView mFlag;
	private ImageView mFlag1;
	private RelativeLayout mWeitijiao;
	private RelativeLayout mTijiao;
	/**
	 * Created lazily by showDialog or setDialogMesssage and reused on later calls.
	 */
	private LoadingDialog dialog;
	/**
	 * Called from the dismiss listener that showDialog installs; when it is null, dismissal is not
	 * reported.
	 */
	onDialogDismissListener mDialogDismissListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views must be bound before the request starts, because its success callback fills
		// them through initdata.
		initUI();
		getSubmission();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is kept across view recreation; it is detached from its old parent first
		// because a view with a parent cannot be added to another container.
		if (root == null)
			root = inflater.inflate(R.layout.fragment_submission, null);
		ViewGroup parent = (ViewGroup) root.getParent();
		if (parent != null)
			parent.removeView(root);
		return root;
	}

	private void initUI() {
		mWitijiao = (TextView) root.findViewById(R.id.tv_wei_tijiao_number);
		mYitijiao = (TextView) root.findViewById(R.id.tv_yi_tijiao_number);
		mFlag = (ImageView) root.findViewById(R.id.iv_flag);
		mFlag1 = (ImageView) root.findViewById(R.id.iv_flag1);
		mweitijiao = (LinearLayout) root.findViewById(R.id.lly_wei_tijiao);
		myitijiao = (LinearLayout) root.findViewById(R.id.lly_yi_tijiao);
		mWeitijiao = (RelativeLayout) root.findViewById(R.id.rly_wei_tijao);
		mTijiao = (RelativeLayout) root.findViewById(R.id.rly_tijiao);
		mWeitijiao.setOnClickListener(this);
		mTijiao.setOnClickListener(this);
		// Both lists stay hidden until their header is clicked; the arrow icons keep their
		// drawable from the layout until the first toggle.
		mweitijiao.setVisibility(View.GONE);
		myitijiao.setVisibility(View.GONE);

	}

	/**
	 * Replaces the rows with one row per user; the retained root keeps the rows of an earlier
	 * load, so they are cleared first. A null bean changes nothing at all.
	 */
	private void initdata(JobCompletionBean mJobCompletion1) {
		if (mJobCompletion1 != null) {
			mWitijiao.setText(mJobCompletion1.getNonNum());
			mYitijiao.setText(mJobCompletion1.getNum());
			myitijiao.removeAllViews();
			mweitijiao.removeAllViews();
			List<JobCompletionListBean> mUserList = mJobCompletion1
					.getUserList();
			if (mUserList != null && mUserList.size() > 0) {
				// One row per entry, in list order; the non-submitted loop below builds rows the
				// same way and differs only in the container it adds them to.
				for (int i = 0; i < mUserList.size(); i++) {
					View view = LayoutInflater.from(getActivity()).inflate(
							R.layout.framgment_submission_item, null);
					TextView mTitle = (TextView) view.findViewById(R.id.title);
					mTitle.setTextColor(getResources().getColor(
							R.color.color_353535));
					mTitle.setText(mUserList.get(i).getUserName());
					// These final copies are captured by the click listener, so each row opens the
					// report for its own user rather than the last one in the loop.
					final String userId = mUserList.get(i).getUserId();
					final String userName = mUserList.get(i).getUserName();
					String userLogi = mUserList.get(i).getUserlogo();
					CircleImageView mIcon1 = (CircleImageView) view
							.findViewById(R.id.wv_icon);
					// The avatar is loaded only for a non-empty URL; otherwise the layout's
					// default image stays. A new BitmapUtils is created for every row.
					if (!TextUtils.isEmpty(userLogi) && userLogi != null) {
						BitmapUtils bitmaputils = new BitmapUtils(getActivity());
						bitmaputils.display(mIcon1, userLogi);
					}
					ImageView mNext = (ImageView) view
							.findViewById(R.id.iv_student_r);
					// Only the arrow image reacts to clicks, not the whole row.
					mNext.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent mStudent = new Intent(getActivity(),
									StudentJobReportsActivity.class);
							// The homework id comes from the static field on
							// CompletionHapActivity, the same value sent in the detail request.
							mStudent.putExtra("homeworkId",
									CompletionHapActivity.homeworkId);
							mStudent.putExtra("userId", userId);
							mStudent.putExtra("userName", userName);
							getActivity().startActivity(mStudent);

						}
					});
					myitijiao.addView(view);
				}
			}
			List<JobCompletionListBean> mNoUserList = mJobCompletion1
					.getNonuserList();
			// Rows for users from the non-submitted list, built exactly like the rows above.
			if (mNoUserList != null && mNoUserList.size() > 0) {
				for (int j = 0; j < mNoUserList.size(); j++) {
					View view = LayoutInflater.from(getActivity()).inflate(
							R.layout.framgment_submission_item, null);
					TextView mTitle = (TextView) view.findViewById(R.id.title);
					mTitle.setTextColor(getResources().getColor(
							R.color.color_353535));
					mTitle.setText(mNoUserList.get(j).getUserName());
					final String userId = mNoUserList.get(j).getUserId();
					final String userName = mNoUserList.get(j).getUserName();
					String userLogi = mNoUserList.get(j).getUserlogo();
					CircleImageView mIcon1 = (CircleImageView) view
							.findViewById(R.id.wv_icon);
					if (!TextUtils.isEmpty(userLogi) && userLogi != null) {
						BitmapUtils bitmaputils = new BitmapUtils(getActivity());
						bitmaputils.display(mIcon1, userLogi);
					}
					ImageView mNext = (ImageView) view
							.findViewById(R.id.iv_student_r);
					mNext.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent mStudent = new Intent(getActivity(),
									StudentJobReportsActivity.class);
							mStudent.putExtra("homeworkId",
									CompletionHapActivity.homeworkId);
							mStudent.putExtra("userId", userId);
							mStudent.putExtra("userName", userName);
							getActivity().startActivity(mStudent);

						}
					});

					mweitijiao.addView(view);
				}
			}
		}
	}

	private void getSubmission() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("homeworkId",
				CompletionHapActivity.homeworkId);
		// The current user's id is sent with the homework id; type and userType are fixed at "1".
		params.addQueryStringParameter("userId", UserInfo.singleInstance()
				.getUserId());
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("userType", "1");
		HttpUtils http = new HttpUtils();
		// Socket timeout of 60000 ms, which is 60 seconds.
		http.configSoTimeout(60000);
		http.send(HttpRequest.HttpMethod.GET, HttpActions.HOMEWORK_COMPLATE_DETAIL, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// Shows the loading dialog, creating it if needed, before any response
						// arrives.
						setDialogMesssage("正在加载...");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is dismissed before parsing, so it closes even when the body
						// is empty or parsing throws.
						dismissdialog();
						LogUtil.lsw("sub = " + responseInfo.result);
						if (!TextUtils.isEmpty(responseInfo.result)) {
							Gson mg = new Gson();
							// Any exception from parsing or from initdata is only printed; the
							// user sees no error, and lists already built stay on screen.
							try {
								mJobCompletion = mg.fromJson(responseInfo.result,
										JobCompletionBean.class);
								// Only result code "000000" leads to rendering; any other code
								// leaves the lists as they were, without a message.
								if ("000000".equals(mJobCompletion.getResult())) {
									if (mJobCompletion != null) {
										initdata(mJobCompletion);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Every transport failure shows the same no-network toast, unless the
						// fragment was detached before it arrived.
						if (isAdded()) {
							ToastUtil.showToast(getActivity().getApplicationContext(),
									getString(R.string.msg_nonetwork));
						}
						dismissdialog();
					}
				});
	}

	protected void showDialog(String msg) {
		// The dialog is not shown once the activity is finishing.
		if (!getActivity().isFinishing()) {
			if (dialog == null) {
				dialog = new LoadingDialog(getActivity(), R.style.Loading);
			}
			// The dismiss listener is set again on every call, so the newest one replaces the old.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					if (mDialogDismissListener != null) {
						mDialogDismissListener.onDialogDismiss();
					}
				}
			});

			dialog.setMessage(msg);
			// The message is always updated, but show() is called only when the dialog is not
			// already visible.
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	protected void showDialog() {
		showDialog("正在加载");
	}

	/**
	 * Unlike showDialog, this skips the finishing check, installs no dismiss listener and shows
	 * the dialog before setting the message.
	 */
	protected void setDialogMesssage(String msg) {
		if (dialog == null) {
			dialog = new LoadingDialog(getActivity(), R.style.Loading);
		}
		if (dialog != null) {
			if (!dialog.isShowing()) {
				dialog.show();
			}
			dialog.setMessage(msg);
		}
	}

	/**
	 * Does nothing when no dialog has been created yet.
	 */
	protected void dismissdialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rly_wei_tijao:
			// isShown decides the direction of the toggle. At start the list is GONE, so the first
			// click makes it VISIBLE and sets the up arrow, and a second click hides it again with
			// the down arrow.
			if (mweitijiao.isShown()) {
				mweitijiao.setVisibility(View.GONE);
				mFlag.setImageResource(R.drawable.ico_arrow_d);
			} else {
				mweitijiao.setVisibility(View.VISIBLE);
				mFlag.setImageResource(R.drawable.ico_arrow_u);
			}
			break;
		case R.id.rly_tijiao:
			if (myitijiao.isShown()) {
				myitijiao.setVisibility(View.GONE);
				mFlag1.setImageResource(R.drawable.ico_arrow_d);
			} else {
				myitijiao.setVisibility(View.VISIBLE);
				mFlag1.setImageResource(R.drawable.ico_arrow_u);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Callback invoked when the dialog opened through showDialog is dismissed.
	 */
	public interface onDialogDismissListener {
		public void onDialogDismiss();
	}

}

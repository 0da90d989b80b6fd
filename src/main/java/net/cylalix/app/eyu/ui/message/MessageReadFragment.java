/*
 * Shows who has read or confirmed one message, split into teacher, parent and child groups.
 * onActivityCreated binds the views, shows a loading dialog, takes id, classId and confirmType
 * from the arguments, and then asks MessageBoxManager for the list. When the reply has code
 * "000000", buildData sorts the entries by sendee type and buildText fills each group's TextView.
 * buildText looks up each person in the local Contact table; those with a mobile number get a
 * phone icon and are gathered for getPhoneList. Each list that lays out past three lines is
 * clipped to three, with a label that toggles the full height.
 */
package net.cylalix.app.eyu.ui.message;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.db.ContactDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.MessageReceiveBean;
import net.cylalix.app.eyu.entity.MessageReceiveBean.DataBean;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.MessageBoxManager;
import net.cylalix.app.eyu.ui.BaseFragment;

public class MessageReadFragment extends BaseFragment {

    /**
     * Set to the newest instance by getInstance and cleared in onDestroyView.
     */
    private static MessageReadFragment mInboxFragment;

    private int mId;
    private int mConfirnType;
    private String mClassId;

    private List<DataBean> mDataBean;
    /**
     * Filled by getPhoneNum each time buildText finds a number for an entry, and returned as this
     * same list object by getPhoneList.
     */
    private ArrayList<DataBean> mHasPhoneDataBean = new ArrayList<DataBean>();

    private JyUser mUser;

    private TextView mTeacherText;
    private TextView mParentText;
    private TextView mStudentText;

    private TextView mTeacherList;
    private TextView mParentList;
    private TextView mStudentList;

    private TextView mExpand_t;
    private TextView mExpand_p;
    private TextView mExpand_s;

    private RelativeLayout mTeacherLayout;
    private RelativeLayout mParentLayout;
    private RelativeLayout mStudentLayout;

    private TextView mEmptyText;

    /**
     * Full line counts taken by the layout listeners before clipping, used as the max lines when a
     * group is expanded.
     */
    private int mTeacherLine;
    private int mStudentLine;
    private int mParentLine;

    // 计算过期时间
    private static final long EXPIRED_TIME = 1000 * 60 * 60 * 2L;

    /**
     * Only the title goes into the arguments, and confirmType only picks its wording:
     * getInstance(5, 1) gives "5人确认", 0 gives "5人已读", and any other type leaves no title. The
     * request's type must still be passed through setConfirmType.
     */
    public static MessageReadFragment getInstance(int ReadNum, int confirmType) {
        mInboxFragment = new MessageReadFragment();
        final Bundle bundle = new Bundle();
        if (confirmType == 1) {
            bundle.putString("title", ReadNum + "人确认");
        } else if (confirmType == 0) {
            bundle.putString("title", ReadNum + "人已读");
        }
        mInboxFragment.setArguments(bundle);
        return mInboxFragment;
    }

    /**
     * initUI needs the view from onCreateView, and the dialog is shown before the request so OnEnd
     * or OnError can dismiss it. Argument keys override the fields only when present, because the
     * current field values are the defaults. getReadList runs last so the request uses the final
     * values.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
        showDialog();
        final Bundle args = getArguments();
        if (args != null) {
            mId = args.getInt("id", mId);
            mClassId = args.getString("classId", mClassId);
            mConfirnType = args.getInt("confirmType", mConfirnType);
        }
        getReadList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // With a null root, layout params on the XML root are not applied against the container.
        return inflater.inflate(R.layout.notify_receive_view, null);
    }

    /**
     * Every lookup goes through getView(), so this must run after onCreateView has returned the
     * layout.
     */
    private void initUI() {
        mUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mTeacherLayout = (RelativeLayout) getView().findViewById(R.id.teacher_layout);
        mParentLayout = (RelativeLayout) getView().findViewById(R.id.parent_layout);
        mStudentLayout = (RelativeLayout) getView().findViewById(R.id.child_layout);

        mTeacherText = (TextView) getView().findViewById(R.id.teacher);
        mParentText = (TextView) getView().findViewById(R.id.parent);
        mStudentText = (TextView) getView().findViewById(R.id.child);

        mExpand_t = (TextView) getView().findViewById(R.id.expand1);
        mExpand_p = (TextView) getView().findViewById(R.id.expand2);
        mExpand_s = (TextView) getView().findViewById(R.id.expand3);

        // The listeners read mTeacherList, mParentList and mStudentList when clicked, so assigning
        // those fields further down is enough.
        mExpand_t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text is the only state: "展开" means collapsed, so the list grows to its
                // measured count and the label becomes "收起". Any other text clips the list back to
                // three lines.
                if (!TextUtils.isEmpty(mExpand_t.getText()) && (mExpand_t.getText().equals("展开"))) {
                    mTeacherList.setMaxLines(mTeacherLine);
                    mExpand_t.setText("收起");
                    mTeacherList.postInvalidate();
                } else {
                    mTeacherList.setMaxLines(3);
                    mExpand_t.setText("展开");
                    mTeacherList.postInvalidate();
                }
            }
        });

        mExpand_p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mExpand_p.getText()) && (mExpand_p.getText().equals("展开"))) {
                    mParentList.setMaxLines(mParentLine);
                    mExpand_p.setText("收起");
                    mParentList.postInvalidate();
                } else {
                    mParentList.setMaxLines(3);
                    mExpand_p.setText("展开");
                    mParentList.postInvalidate();
                }
            }
        });

        mExpand_s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mExpand_s.getText()) && (mExpand_s.getText().equals("展开"))) {
                    mStudentList.setMaxLines(mStudentLine);
                    mExpand_s.setText("收起");
                    mStudentList.postInvalidate();
                } else {
                    mStudentList.setMaxLines(3);
                    mExpand_s.setText("展开");
                    mStudentList.postInvalidate();
                }
            }
        });
        mTeacherList = (TextView) getView().findViewById(R.id.teacher_list);

        // Records the line count on each layout. Once it exceeds three, the list is clipped, the
        // expand label is shown, and the listener removes itself so a later pass cannot overwrite
        // the count with the clipped value of 3. Text that stays within three lines keeps the
        // listener attached.
        mTeacherList.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Log.d("T9", " t max line = " + mTeacherList.getLineCount());
                        mTeacherLine = mTeacherList.getLineCount();
                        if (mTeacherLine > 3) {
                            mTeacherList.setMaxLines(3);
                            mExpand_t.setVisibility(View.VISIBLE);
                            mTeacherList.postInvalidate();
                            mTeacherList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                    }
                });

        mParentList = (TextView) getView().findViewById(R.id.parent_list);

        // Same measuring and clipping as the teacher list, for parents.
        mParentList.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Log.d("T9", "p  max line = " + mParentList.getLineCount());
                        mParentLine = mParentList.getLineCount();
                        if (mParentLine > 3) {
                            mParentList.setMaxLines(3);
                            mExpand_p.setVisibility(View.VISIBLE);
                            mParentList.postInvalidate();
                            mParentList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });

        mStudentList = (TextView) getView().findViewById(R.id.child_list);
        // Same measuring and clipping as the teacher list, for children.
        mStudentList.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Log.d("T9", "s max line = " + mStudentList.getLineCount());
                        mStudentLine = mStudentList.getLineCount();
                        if (mStudentLine > 3) {
                            mStudentList.setMaxLines(3);
                            mExpand_s.setVisibility(View.VISIBLE);
                            mStudentList.postInvalidate();
                            mStudentList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });

        mEmptyText = (TextView) getView().findViewById(R.id.empty_layout);
    }

    /**
     * Writes to the argument bundle as well when one exists, so onActivityCreated reads this value
     * instead of its stored default. With no bundle, only the field holds it.
     */
    public void setId(int id) {
        mId = id;
        if (getArguments() != null) {
            getArguments().putInt("id", id);
        }
    }

    public void setClassId(String id) {
        mClassId = id;
        if (getArguments() != null) {
            getArguments().putString("classId", id);
        }
    }

    public void setConfirmType(int type) {
        mConfirnType = type;
        if (getArguments() != null) {
            getArguments().putInt("confirmType", type);
        }
    }

    /**
     * OnEnd always dismisses the dialog. An empty reply or any code other than "000000" shows the
     * empty text, and success hides it before buildData runs. Any exception while parsing or
     * building is caught and ignored, leaving the views as they were.
     */
    private void getReadList() {
        MessageBoxManager boxManager = new MessageBoxManager();
        boxManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String result) {
                dismissdialog();
            }

            @Override
            public void OnEnd(String result) {
                Log.d("T9", " read = " + result);
                dismissdialog();
                try {
                    if (!TextUtils.isEmpty(result)) {
                        Gson gsonsax = new Gson();
                        MessageReceiveBean receiveBean = gsonsax
                                .fromJson(result, MessageReceiveBean.class);
                        if (receiveBean.getCode().equals("000000")) {
                            mEmptyText.setVisibility(View.GONE);
                            mDataBean = receiveBean.getData();
                            buildData();
                        } else {
                            displayEmptyText();
                        }
                    } else {
                        displayEmptyText();
                    }
                } catch (Exception e) {
                }
            }
        });
        boxManager.getReadList(mId, mConfirnType, 1, mClassId);
    }

    /**
     * Type 1 shows "0人未确认" and type 2 shows "0人未读". Any other type makes the text visible with
     * whatever it already holds.
     */
    private void displayEmptyText() {
        mEmptyText.setVisibility(View.VISIBLE);
        if (mConfirnType == 1) {
            mEmptyText.setText("0人未确认");
        } else if (mConfirnType == 2) {
            mEmptyText.setText("0人未读");
        }
    }

    /**
     * Sendee type "0" goes to children, "1" to teachers and "2" to parents, any other non-empty
     * value to teachers, and an empty or null type is dropped. For example, types "1", "2", "7"
     * and "" give teachers 2, parents 1 and children 0, so the child layout is hidden. A null or
     * empty list leaves every layout as it was.
     */
    private void buildData() {
        if (mDataBean != null && mDataBean.size() > 0) {
            ArrayList<DataBean> tearcher = new ArrayList<DataBean>();
            ArrayList<DataBean> parent = new ArrayList<DataBean>();
            ArrayList<DataBean> child = new ArrayList<DataBean>();
            for (int i = 0; i < mDataBean.size(); i++) {
                DataBean db = mDataBean.get(i);
                String userType = db.getSendeeType();
                if (!TextUtils.isEmpty(userType)) {
                    if (userType.equals("0")) {
                        child.add(db);
                    } else if (userType.equals("1")) {
                        tearcher.add(db);
                    } else if (userType.equals("2")) {
                        parent.add(db);
                    } else {
                        tearcher.add(db);
                    }
                }
            }
            if (tearcher.size() > 0) {
                mTeacherLayout.setVisibility(View.VISIBLE);
                // The heading carries the group size, e.g. "老师(2):".
                mTeacherText.setText("老师(" + tearcher.size() + "):");
                mTeacherList.setText(buildText(tearcher).append(""));
            } else {
                mTeacherLayout.setVisibility(View.GONE);
            }
            if (parent.size() > 0) {
                mParentLayout.setVisibility(View.VISIBLE);

                mParentList.setText(buildText(parent).append(" "));

                mParentText.setText("家长(" + parent.size() + "):");

            } else {
                mParentLayout.setVisibility(View.GONE);
            }
            if (child.size() > 0) {
                mStudentLayout.setVisibility(View.VISIBLE);
                mStudentList.setText(buildText(child).append(" "));
                mStudentText.setText("孩子(" + child.size() + "):");
            } else {
                mStudentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Entries here carry the phone number set by getPhoneNum.
     */
    public ArrayList<DataBean> getPhoneList() {
        return mHasPhoneDataBean;
    }

    /**
     * An entry with a phone number adds "name [icon] ", and an ImageSpan draws the phone icon over
     * the "[icon] " part. An entry without one adds just the name. A separator follows every entry
     * but the last. For a person A with a number followed by B, the text is "A [icon]  、B", with
     * the span covering indices 2 to 9. getActivity() must be non-null, so the fragment has to be
     * attached.
     */
    public SpannableStringBuilder buildText(ArrayList<DataBean> list) {
        Resources resources = getActivity()
                .getResources();
        String text = "";
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        for (int i = 0; i < list.size(); i++) {
            DataBean dataBean = list.get(i);
            // getPhoneNum also stores the number on the bean and appends it to mHasPhoneDataBean,
            // so each call adds to that list.
            if (getPhoneNum(dataBean)) {
                spannable.append(dataBean.getSendeeName() + " ");
                int slength1 = spannable.length();
                spannable.append("[icon] ");
                int slength2 = spannable.length();
                if (i != list.size() - 1) {
                    spannable.append(" 、");
                }
                // The drawable is fetched for each entry and given its intrinsic size as bounds,
                // which ImageSpan uses to measure and draw it.
                Drawable originate = resources.getDrawable(R.drawable.phone_icon);
                if (originate != null) {
                    originate.setBounds(0, 0,
                            originate.getIntrinsicWidth(),
                            originate.getIntrinsicHeight());
                }
                ImageSpan imageSpan = new ImageSpan(
                        originate, ImageSpan.ALIGN_BOTTOM);
                spannable.setSpan(imageSpan, slength1, slength2,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                spannable.append(dataBean.getSendeeName());
                if (i != list.size() - 1) {
                    spannable.append("、");
                }
            }
        }
        return spannable;

    }

    /**
     * Matches a Contact whose PersonId equals the sendee id and uses the first match's mobile
     * number. A missing contact, an empty number or any exception gives false and leaves the bean
     * unchanged.
     */
    private boolean getPhoneNum(DataBean dataBean) {
        boolean hasPhone = false;// 是否有手机号可拨打
        try {
            DaoSession daoSession = EyuApplication.I
                    .getDaoSession();
            ContactDao contactDao = daoSession.getContactDao();
            QueryBuilder<Contact> qb = contactDao.queryBuilder();
            qb.where(ContactDao.Properties.PersonId.eq(dataBean.getSendeeId()));
            List<Contact> hList = qb.list();
            if (hList != null && hList.size() > 0) {
                String phone = hList.get(0).getMobnum();
                if (!TextUtils.isEmpty(phone)) {
                    dataBean.setPhoneNum(phone);
                    mHasPhoneDataBean.add(dataBean);
                    hasPhone = true;
                }
            }
        } catch (Exception e) {
            Log.d("T9", " e = " + e.toString());
        }
        return hasPhone;

    }

    /**
     * Drops the static reference when the view is torn down.
     */
    @Override
    public void onDestroyView() {
        mInboxFragment = null;
        super.onDestroyView();
    }

}

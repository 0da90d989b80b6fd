/*
 * Lets the user pick one class and a deadline, then opens ArrangeHomeworkDetailActivity with them.
 * On creation it precomputes the selectable dates and hours, then fetches the class list over
 * HTTP. The list is filled with a header row, the classes, a caption row and a final row showing
 * the deadline. Tapping a class row marks it selected in the adapter, and tapping the last row
 * opens a full-screen popup with two wheels whose choice is checked against 22:00 tonight and
 * written back to that row. The shared endTime string is checked again when the next button is
 * pressed and passed on with the class and text book ids.
 */
package com.cylalix.app.educloud.arrangehomework;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cylalix.app.educloud.arrangehomework.adapter.ArrangeHomeWorkAdapter;
import com.cylalix.app.educloud.arrangehomework.adapter.NumericWheelAdapter;
import com.cylalix.app.educloud.arrangehomework.bean.ClassTeachingBean;
import com.cylalix.app.educloud.arrangehomework.bean.ClassTeachingListBean;
import com.cylalix.app.educloud.arrangehomework.bean.TimeBean;
import com.cylalix.app.educloud.arrangehomework.view.WheelView;
import com.cylalix.app.log.LogUtil;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.app.utils.HttpActions;
import com.cylalix.app.utils.ToastUtil;
import com.cylalix.app.utils.UserInfo;
import com.cylalix.eduCloud.R;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 布置作业界面
 */
public class ArrangeHomeWorkActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView mListView;
    private ImageButton mBack;
    private ImageButton mRigthB;
    private TextView mTtile;
    private TextView mNext;
    /**
     * Created only after a successful class list response; it keeps selectedMap and reports the
     * chosen row position as a string, which onClick parses back into an index of classList.
     */
    private ArrangeHomeWorkAdapter mArrangeHomeWorkAdapter;
    private ClassTeachingBean mClassTeaching;
    /**
     * After a successful load, index 0 is a header row, indexes 1 to size-3 are classes, size-2 is
     * the deadline caption and size-1 shows the chosen deadline text.
     */
    List<ClassTeachingListBean> classList = new ArrayList<ClassTeachingListBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange_homework);
        // The inflater must exist before getTimePick runs, and iniTimeData must run before
        // getClassList because the success callback copies initTime into the deadline row.
        inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        iniTimeData();

        initUI();
        getClassList();
    }

    private void initUI() {
        mNext = (TextView) findViewById(R.id.tv_next);
        mListView = (ListView) findViewById(R.id.listView1);
        mBack = (ImageButton) findViewById(R.id.leftBtn);
        mRigthB = (ImageButton) findViewById(R.id.rightBtn);
        // INVISIBLE rather than GONE, so the title bar keeps its layout while the right button
        // cannot be seen.
        mRigthB.setVisibility(View.INVISIBLE);
        mTtile = (TextView) findViewById(R.id.title);
        mTtile.setText("布置作业");

        mListView.setOnItemClickListener(this);
        mNext.setOnClickListener(this);
        mBack.setOnClickListener(this);

    }

    /**
     * Non-null only while the popup is showing; the dismiss listener resets it, and the set and
     * cancel handlers dismiss through it.
     */
    PopupWindow menuWindow;
    private LayoutInflater inflater = null;

    /**
     * Day entries for the wheel named hour: year in one field and "MM.dd <weekday>" in the other,
     * starting today and running to the end of the month two months ahead.
     */
    List<TimeBean> timebean1 = new ArrayList<TimeBean>();
    /**
     * Hour entries for the wheel named mins; the scroll listener replaces this list, so the click
     * handlers read whichever list is current.
     */
    List<TimeBean> timebean2 = new ArrayList<TimeBean>();
    private WheelView hour;
    private WheelView mins;
    /**
     * Indexed from Sunday; getWeek uses it only when the formatted weekday parses as a number.
     */
    static String[] weeks =
            {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六",};
    private String mMonth;
    private String mYear;
    /**
     * Kept as "yyyy-MM-dd HH:00:00"; the default of today at 22:00:00 passes checkPublishTime
     * because that check accepts equality.
     */
    private String endTime = "";
    /**
     * Display text of the default deadline, "yyyy年MM月dd日 <weekday> 22时", built in iniTimeData.
     */
    private String initTime = "";

    private void iniTimeData() {
        // Builds "yyyy-MM-dd <weekday> 22时"; the replacements then turn the first space into "日 "
        // and the two dashes into 年 and 月, giving "yyyy年MM月dd日 <weekday> 22时".
        initTime = getCurrentDate().substring(0, 10) + " " + getWeek(getCurrentDate().substring(0, 10)) + " 22时";
        initTime = initTime.replaceFirst(" ", "日 ").replaceFirst("\\-", "年").replaceFirst("\\-", "月");
        endTime = getCurrentDate().substring(0, 10) + " " + "22:00:00";
        // Characters 0-3 and 5-6 of the "yyyy-MM-dd ..." timestamp are the year and the two-digit
        // month.
        mYear = getCurrentDate().substring(0, 4);
        mMonth = getCurrentDate().substring(5, 7);
        Date curdat = new Date();
        int dat1 = getDay(Integer.valueOf(mYear), Integer.valueOf(mMonth));
        // Zero-pads the month number. For example, month 5 gives (5 - 1) % 12 + 1 = 5, which
        // becomes "05". The next two loops take the two months after it, into the next year.
        String strMonth = String.format("%02d", (Integer.valueOf(mMonth) - 1) % 12 + 1);
        // m is a zero-based day index, so starting at getDate() - 1 makes today the first
        // selectable entry.
        for (int m = curdat.getDate() - 1; m < dat1; m++) {
            TimeBean mTimeBean = new TimeBean();
            mTimeBean.setYear(mYear);
            // Days 10 and above (m > 8) are written as is, and lower days get a leading zero, so m
            // = 8 gives ".09" and m = 9 gives ".10", keeping "MM.dd" five characters long.
            if (m > 8) {
                mTimeBean.setTime(strMonth + "." + (m + 1) + " " + getWeek(mYear + "-" + strMonth + "-" + (m + 1)));
            } else {
                mTimeBean.setTime(strMonth + ".0" + (m + 1) + " " + getWeek(mYear + "-" + strMonth + "-" + (m + 1)));
            }
            timebean1.add(mTimeBean);
        }
        // Wraps December into January of the next year: month 12 gives 12 % 12 + 1 = 1, and year2
        // then becomes the year plus one.
        int month2 = Integer.valueOf(mMonth) % 12 + 1;
        String year2 = month2 == 1 ? String.valueOf(Integer.valueOf(mYear) + 1) : mYear;
        int dat2 = getDay(Integer.valueOf(year2), month2);
        strMonth = String.format("%02d", month2);
        for (int m = 0; m < dat2; m++) {
            TimeBean mTimeBean = new TimeBean();
            mTimeBean.setYear(year2);
            if (m > 8) {
                mTimeBean.setTime(strMonth + "." + (m + 1) + " " + getWeek(year2 + "-" + strMonth + "-" + (m + 1)));
            } else {
                mTimeBean.setTime(strMonth + ".0" + (m + 1) + " " + getWeek(year2 + "-" + strMonth + "-" + (m + 1)));
            }
            timebean1.add(mTimeBean);
        }
        int month3 = month2 % 12 + 1;
        String year3 = month3 == 1 ? String.valueOf(Integer.valueOf(year2) + 1) : year2;
        int dat3 = getDay(Integer.valueOf(year3), month3);
        strMonth = String.format("%02d", month3);
        for (int m = 0; m < dat3; m++) {
            TimeBean mTimeBean = new TimeBean();
            mTimeBean.setYear(year3);
            if (m > 8) {
                mTimeBean.setTime(strMonth + "." + (m + 1) + " " + getWeek(year3 + "-" + strMonth + "-" + (m + 1)));
            } else {
                mTimeBean.setTime(strMonth + ".0" + (m + 1) + " " + getWeek(year3 + "-" + strMonth + "-" + (m + 1)));
            }
            timebean1.add(mTimeBean);
        }
        // Only 22 and 23 are offered at first, matching the first day entry being today, so the
        // zero-padding branch is never taken here.
        for (int i = 22; i < 24; i++) {
            TimeBean mTimeBean = new TimeBean();
            if (i <= 9) {
                mTimeBean.setTime("0" + i);
            } else {
                mTimeBean.setTime("" + i);
            }
            mTimeBean.setYear("");
            timebean2.add(mTimeBean);
        }

    }

    private void getClassList() {
        // A GET with the current user id and a fixed usertype of "1" as query parameters.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", UserInfo.singleInstance().getUserId());
        params.addQueryStringParameter("usertype", "1");
        HttpUtils http = new HttpUtils();
        // Allows up to 60 seconds of socket inactivity before the request fails into onFailure.
        http.configSoTimeout(60 * 1000);
        http.send(HttpRequest.HttpMethod.GET, HttpActions.CLASS_LIST_TEACHER, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                setDialogMesssage("正在加载...");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Shows a toast only while uploading and only once every byte is sent; download
                // progress is ignored.
                if (isUploading) {
                    if (total == current)
                        ToastUtil.showToast(ArrangeHomeWorkActivity.this, "正在提取");
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissdialog();
                LogUtil.lsw(responseInfo.result);
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    Gson mg = new Gson();
                    try {
                        mClassTeaching = mg.fromJson(responseInfo.result,
                                ClassTeachingBean.class);
                        // "000000" is the success code; any other code shows the server's
                        // description, or a generic network message when it is empty.
                        if ("000000"
                                .equals(mClassTeaching.getResult())) {
                            classList.clear();
                            // Placeholder at index 0 so the class rows start at index 1.
                            ClassTeachingListBean temp = new ClassTeachingListBean();
                            temp.setClassName("班级 / 科目选择");
                            temp.setSubjectName("");
                            classList.add(temp);
                            if (mClassTeaching != null) {
                                classList.addAll(mClassTeaching.getClassList());

                            }
                            // Caption row at size-2; onItemClick ignores taps on it.
                            ClassTeachingListBean temp1 = new ClassTeachingListBean();
                            temp1.setClassName("截止时间");
                            temp1.setSubjectName("");
                            classList.add(temp1);
                            ClassTeachingListBean temp2 = new ClassTeachingListBean();
                            // The last row carries the deadline text; the picker's set button
                            // overwrites this row's class name.
                            temp2.setClassName(initTime);
                            temp2.setSubjectName("");
                            classList.add(temp2);
                            mArrangeHomeWorkAdapter = new ArrangeHomeWorkAdapter(ArrangeHomeWorkActivity.this, classList);
                            mListView.setAdapter(mArrangeHomeWorkAdapter);

                        } else {

                            if (!TextUtils.isEmpty(mClassTeaching.getResultDesc()))
                                ToastUtil.showToast(
                                        ArrangeHomeWorkActivity.this,
                                        mClassTeaching.getResultDesc());
                            else
                                ToastUtil.showToast(
                                        ArrangeHomeWorkActivity.this,
                                        "网络请求失败，请稍后重试");
                        }
                    } catch (Exception e) {
                        // JSON or list-building errors are only printed, and no toast is shown.
                        e.printStackTrace();
                    }


                } else {
                    ToastUtil.showToast(
                            ArrangeHomeWorkActivity.this,
                            "网络请求失败，请稍后重试");

                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure closes the screen after the toast, so no list is ever shown in
                // that case.
                dismissdialog();
                classList.clear();
                ToastUtil.showToast(
                        ArrangeHomeWorkActivity.this,
                        getString(R.string.msg_nonetwork));
                finish();
            }

        });
    }

    /**
     * 显示popWin窗口方法
     *
     * @param v
     */
    private void showPopwindow(View v) {
        // ARGB colour, partly transparent black, drawn behind the picker.
        ColorDrawable dw = new ColorDrawable(0x90000000);
        menuWindow = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Focusable so the popup, not the activity, receives touches and key events while it is
        // shown.
        menuWindow.setFocusable(true);
        menuWindow.setBackgroundDrawable(dw);
        menuWindow.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, 0);
        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                menuWindow = null;
            }
        });
    }

    private View getTimePick() {
        // Inflated with no parent because it becomes the popup's whole content view.
        View view = inflater.inflate(R.layout.timepick, null);
        hour = (WheelView) view.findViewById(R.id.hour);

        // Despite its name this wheel lists days from timebean1 and wraps around; the wheel named
        // mins lists hours and does not.
        hour.setAdapter(new NumericWheelAdapter(timebean1));
        hour.setCyclic(true);

        mins = (WheelView) view.findViewById(R.id.mins);
        mins.setAdapter(new NumericWheelAdapter(timebean2));
        mins.setCyclic(false);
        hour.setScrollListener(new WheelView.ScrollListener() {

            @Override
            public void onScrollListener(boolean isCurrentDay) {
                // Index the hour wheel lands on after its list is rebuilt.
                int pos = 0;
                // When the current day is reported, only 22 and 23 stay selectable and pos 0
                // selects 22.
                if (isCurrentDay) {
                    timebean2 = null;
                    timebean2 = new ArrayList<TimeBean>();
                    for (int i = 22; i < 24; i++) {
                        TimeBean mTimeBean = new TimeBean();
                        if (i <= 9) {
                            mTimeBean.setTime("0" + i);
                        } else {
                            mTimeBean.setTime("" + i);
                        }
                        mTimeBean.setYear("");
                        timebean2.add(mTimeBean);
                    }
                } else {
                    timebean2 = null;
                    timebean2 = new ArrayList<TimeBean>();
                    // Other days allow 01 to 23; pos 21 points at "22", because index 0 holds
                    // "01".
                    for (int i = 1; i < 24; i++) {
                        TimeBean mTimeBean = new TimeBean();
                        if (i <= 9) {
                            mTimeBean.setTime("0" + i);
                        } else {
                            mTimeBean.setTime("" + i);
                        }
                        mTimeBean.setYear("");
                        timebean2.add(mTimeBean);
                        pos = 21;
                    }
                }
                // A fresh adapter is set on every reported scroll, so the hour selection is reset
                // to pos each time.
                mins.setAdapter(new NumericWheelAdapter(timebean2));
                mins.setCurrentItem(pos);
            }
        });
        hour.setCurrentItem(0);
        mins.setCurrentItem(0);
        TextView bt = (TextView) view.findViewById(R.id.set);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Builds "yyyy.MM.dd <weekday> HH时" from the two wheel positions for display.
                String str = timebean1.get(hour.getCurrentItem()).getYear() + "." + timebean1.get(hour.getCurrentItem()).getTime() + " "
                        + timebean2.get(mins.getCurrentItem()).getTime() + "时";
                // substring(0, 5) keeps "MM.dd" and the dot becomes a dash, giving "yyyy-MM-dd
                // HH:00:00", the form checkPublishTime parses.
                endTime = timebean1.get(hour.getCurrentItem()).getYear() + "-" + timebean1.get(hour.getCurrentItem()).getTime().substring(0, 5).replace(".", "-") + " " +
                        timebean2.get(mins.getCurrentItem()).getTime() + ":00:00";
                // endTime is already replaced even when this check fails, which is why onClick
                // checks it again before moving on.
                if (!checkPublishTime(endTime)) {
                    Toast.makeText(ArrangeHomeWorkActivity.this, "该时间早于今晚22时,请选择晚于今晚22时的时间", Toast.LENGTH_SHORT).show();
                } else {
                    // First space becomes "日 ", then the first two dots become 年 and 月, matching
                    // the initTime format.
                    str = str.replaceFirst(" ", "日 ").replaceFirst("\\.", "年").replaceFirst("\\.", "月");
                    // Writes into the deadline row at size-1, then refreshes the list and closes
                    // the popup.
                    classList.get(classList.size() - 1).setClassName(str);
                    mArrangeHomeWorkAdapter.notifyDataSetChanged();
                    menuWindow.dismiss();
                }
            }
        });
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                menuWindow.dismiss();
            }
        });
        return view;
    }

    public static String getCurrentDate() {
        // Formats the current moment as "yyyy-MM-dd HH:mm:ss"; callers take fixed substrings from
        // it.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date());
    }

    /**
     * 返回指定年月的天数
     *
     * @param year
     * @param month
     * @return
     */
    private int getDay(int year, int month) {
        // Months that are not matched below keep 30 days.
        int day = 30;
        boolean flag = false;
        // Any year divisible by 4 counts as leap, giving February 29 days.
        switch (year % 4) {
            case 0:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = flag ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }

    public static String getWeek(String sdate) {
        // 再转换为时间
        Date date = strToDate(sdate);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // EEEE gives the weekday name in the device's default locale.
        String week = new SimpleDateFormat("EEEE").format(c.getTime());
        try {
            // Names do not parse as numbers, so the exception is swallowed and the locale name is
            // returned unchanged.
            int i = Integer.parseInt(week);
            week = weeks[i - 1];
        } catch (Exception e) {
        }
        return week;
    }

    public static Date strToDate(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        ParsePosition pos = new ParsePosition(0);
        // The ParsePosition form returns null on an unparseable string instead of throwing.
        return formatter.parse(strDate, pos);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only class rows, indexes 1 to size-3, can be selected; the header and caption rows are
        // skipped.
        if (i < classList.size() - 2 && i != 0) {
            // Walks selectedMap by position so exactly the tapped row is true and all others are
            // false.
            for (int j = 0; j < mArrangeHomeWorkAdapter.selectedMap.size(); j++) {
                if (i == j) {
                    mArrangeHomeWorkAdapter.selectedMap.put(j, true);
                } else {
                    mArrangeHomeWorkAdapter.selectedMap.put(j, false);
                }

            }
            mArrangeHomeWorkAdapter.notifyDataSetChanged();
        }
        // Only the last row, the deadline text, opens the time picker.
        if (i == classList.size() - 1) {
            View vt = getTimePick();
            showPopwindow(vt);
        }
    }

    public static final boolean isEmpty(String value) {
        // True only for a non-null empty string; null gives false.
        return value != null && value.length() == 0;
    }

    public boolean checkPublishTime(String publishtime) {
        // 是否不早于当天22时

        Date date;
        boolean flag = true;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = format.parse(publishtime);
            // The Date constructor takes today's year, month and day at 22:00:00, so the
            // comparison is against 22:00 tonight. getYear() already has 1900 subtracted,
            // so its value can be passed back unchanged.
            Date today = new Date();
            // Worked case: 22:00:00 today equals diffdate and passes, while 21:00:00 today is
            // earlier and fails.
            Date diffdate = new Date(today.getYear(), today.getMonth(), today.getDate(), 22, 0, 0);
            if (date.getTime() >= diffdate.getTime())//不早于当天22时
            {
                flag = true;
            } else {
                flag = false;
            }
        } catch (ParseException e) {
            // An unparseable string is treated as too early.
            flag = false;
            e.printStackTrace();
        }

        return flag;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_next:
                // With a list in place, the selected row, a valid deadline and the intent extras
                // are checked in that order.
                if (classList != null && classList.size() > 0) {
                    String checkCurrentPostion = mArrangeHomeWorkAdapter.getCurrenPositon();
                    // An empty position means no class row has been tapped yet, so the user is
                    // asked to choose.
                    if(!TextUtils.isEmpty(checkCurrentPostion)) {
                        LogUtil.lsw("endTime = " + endTime);
                        // Checked again here because the picker may have stored a rejected time
                        // and because the clock may pass 22:00 while the screen is open.
                        if (!checkPublishTime(endTime)) {
                            Toast.makeText(ArrangeHomeWorkActivity.this, "该时间早于今晚22时,请选择晚于今晚22时的时间!", Toast.LENGTH_SHORT).show();
                        } else {
                            // The adapter's position indexes classList directly, so the class id
                            // and text book id come from the same row.
                            String classId = classList.get(Integer.valueOf(checkCurrentPostion)).getClassId();
                            Intent mComIntent = new Intent(ArrangeHomeWorkActivity.this, ArrangeHomeworkDetailActivity.class);
                            mComIntent.putExtra("classId", classId);
                            mComIntent.putExtra("textBookId", classList.get(Integer.valueOf(checkCurrentPostion)).getTextBookId());
                            mComIntent.putExtra("endTime", endTime);
                            LogUtil.lsw(classId + "   " + classList.get(Integer.valueOf(checkCurrentPostion)).getTextBookId() + "  " + endTime);
                            startActivity(mComIntent);
                        }
                    }else{
                        Toast.makeText(ArrangeHomeWorkActivity.this, "请选择班级和时间", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case R.id.leftBtn:
                finish();
                break;
        }
    }

}

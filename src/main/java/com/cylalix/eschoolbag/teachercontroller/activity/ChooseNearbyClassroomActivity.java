/*
 * Lets the teacher pick a nearby classroom and return it to the screen that started this one
 * through launchForResult. On each resume NewNetManagerService is started. Each EventAllList event
 * replaces the list shown. Tapping a row returns that ClassSuperBean under the extra "class" with
 * RESULT_OK. Control and offline events are told not to close this screen.
 */
package com.cylalix.eschoolbag.teachercontroller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.eschoolbag.service.NewNetManagerService;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.service.heartbeat.bean.EventAllList;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.adapter.LoginClassAdapter;

import java.util.ArrayList;

public class ChooseNearbyClassroomActivity extends BaseActivity {

    private TextView               tvTitle;
    private View               tvRight;
    private ListView               lvClass;
    private LoginClassAdapter      mAdapter;
    /**
     * Shared by the adapter and the click handler; it is cleared and refilled on each event, so
     * tap positions index the same data the adapter was given.
     */
    private ArrayList<ClassSuperBean> allClassInfo = new ArrayList<>();

    public static void launchForResult(Activity context, int requestCode){
        Intent intent = new Intent(context, ChooseNearbyClassroomActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_classroom);
        setPcControledNeedFinish(false);
        setOffLineNeedFinish(false);
        // BaseActivity.setContentView already acquired the lock, so this call acquires the same
        // lock again.
        setMonitorHighLight();
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initView() {
        tvRight = findViewById(R.id.tv_right);
        tvTitle = (TextView)findViewById(R.id.tv_title);
        lvClass = (ListView)findViewById(R.id.lv_classrooms);
        tvTitle.setText("查看附近课堂");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Closes without calling setResult, so the caller receives RESULT_CANCELED.
               finish();
            }
        });
        mAdapter = new LoginClassAdapter(this);
        mAdapter.setData(allClassInfo);
        lvClass.setAdapter(mAdapter);
        lvClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                ClassSuperBean superBean;
                try {
                    // An out-of-range position throws here, and the catch below swallows it, so
                    // the tap does nothing and the screen stays open.
                    superBean = allClassInfo.get(position);
                    Intent intent = new Intent().putExtra("class", superBean);
                    setResult(RESULT_OK,intent);
                    finish();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void resetViewSize() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first one.
        NewNetManagerService.startService(mInstance);
    }

    // --------------------EventBus回调------------------------
    public void onEventMainThread(EventAllList eventAllList) {
        Log.d(TAG, "onEventMainThread: EventAllList");
        // Cleared before the null check, so a null event empties the list.
        allClassInfo.clear();
        if (eventAllList != null) {
            Log.d(TAG, "onEventMainThread: EventAllList size=" + eventAllList.getAllClass().size());
            // getAllClass() must be non-null, because size() is called on it in the log line
            // above.
            allClassInfo.addAll(eventAllList.getAllClass());
        }
        mAdapter.setData(allClassInfo);
    }

}

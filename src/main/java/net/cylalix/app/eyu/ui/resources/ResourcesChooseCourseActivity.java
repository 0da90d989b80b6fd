/*
 * Lets the user pick a chapter from the current book's chapter tree and moves the resources passed
 * in under the Intent extra "ResList" into that chapter on the server. onCreate reads the
 * signed-in user and the chapter nodes from ResourcesFragment.self, and closes at once if no nodes
 * are available. The move button sends the selected chapter id and every resource's courseId in
 * one JSON request. A "000000" result posts a refresh Bundle on EventBus and closes the screen.
 */
package net.cylalix.app.eyu.ui.resources;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.ResInfo;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.resources.adapter.ResourcesChooseCourseAdapter;
import net.cylalix.app.eyu.ui.work.bean.WorkChapterNode;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.tree.Node;
import net.cylalix.app.eyu.widget.tree.TreeListViewAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesChooseCourseActivity extends BaseActivity implements View.OnClickListener{
    private ListView mListView;
    /**
     * Chapter tree taken from the fragment's current book; the tree adapter is built over it.
     */
    public List<WorkChapterNode> mNodeList;
    private ResourcesChooseCourseAdapter mAdapter;
    private JyUser jyUser;
    /**
     * Resources to move; it supplies both the count on the move button and the entries of the
     * request's "list" array.
     */
    private ArrayList<ResInfo> mResList;
    private String chapterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resources_choose_course_activity);

        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        // ResourcesFragment.self is dereferenced here, so the fragment must already exist before
        // this screen starts.
        mNodeList = ResourcesFragment.self.getCurBookNodes();
        if (mNodeList == null) {
            ToastUtil.showLongToast(this, "章节获取失败");
            // finish() does not end onCreate, so the else branch is what keeps initView from
            // running without chapter nodes.
            finish();
        } else {
            // 获取需要转移到资源包的资源列表
            Intent intent = getIntent();
            mResList = (ArrayList<ResInfo>) intent.getSerializableExtra("ResList");
            initView();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

    }

    private void initView() {
        findViewById(R.id.leftBtn).setOnClickListener(this);

        findViewById(R.id.btn_move).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_move)).setText(String.format("移动(%d)", mResList.size()));

        mListView = (ListView) findViewById(R.id.listView);
        refreshCourseAdapter();
    }

    private void refreshCourseAdapter() {
        //实例化树形适配器
        try {
            // A new adapter is built on each call; a node click only records the node as the
            // selection, and the move button reads it back later.
            mAdapter = new ResourcesChooseCourseAdapter<WorkChapterNode>(mListView, this, mNodeList, 0);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    mAdapter.setSelectedNode(node);
                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        //设置树
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn :
                finish();
                break;
            case R.id.btn_move :
                // A null or empty selection sends no request, but the analytics event below is
                // still recorded on each press.
                String chapterId = mAdapter.getSelectedChapterId();
                if (!TextUtils.isEmpty(chapterId)) {
                    moveResource(chapterId);
                }
                /**
                 * 友盟统计移动资源到资源包
                 */
                UmengEvent.addResourceEvent(ResourcesChooseCourseActivity.this,"action_resource_move");
                break;
        }
    }

    /**
     * Builds one request for all resources; the listener shows a wait dialog on start and closes
     * it on error or end unless the activity is finishing.
     */
    private void moveResource(String chapterId) {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                showDialog("请稍后");
            }
            @Override
            public void OnError(String msg) {
                if(!isFinishing()){
                    dismissdialog();
                    ToastUtil.showLongToast(ResourcesChooseCourseActivity.this, msg);
                }
            }

            @Override
            public void OnEnd(String result) {
                if(!isFinishing()){
                    dismissdialog();
                }
                // Toasts still run when finishing; only result "000000" counts as success, and any
                // other code shows the server's "desc" text.
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String resultcode = jsonObject.optString("result");
                        if (resultcode.equals("000000")) {
                            ToastUtil.showLongToast(ResourcesChooseCourseActivity.this, "移动成功");
                            // The refresh Bundle is posted before finish(), while this activity is
                            // still the caller.
                            notifyMyResourcesChange();
                            finish();
                        } else {
                            ToastUtil.showLongToast(ResourcesChooseCourseActivity.this, jsonObject.optString("desc"));
                        }
                    } catch (JSONException e) {
                        ToastUtil.showLongToast(ResourcesChooseCourseActivity.this, "资源移动失败，请检查您的网络状况");
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showLongToast(ResourcesChooseCourseActivity.this, "资源移动失败");
                }
            }
        });

        JSONObject params = new JSONObject();
        try {
            // Any failure while filling params is only printed, and the request is still sent with
            // whatever fields were added.
            params.put("userSessionId", jyUser.getUsessionid());
            params.put("userId", jyUser.getPersonid());
            params.put("chapterId", chapterId);
            params.put("loginPlatformCode", jyUser.getLoginPlatformCode());
            params.put("platformCode", jyUser.getPlatformCode());
            JSONArray jsonArray = new JSONArray();
            // Each resource becomes an object {"courseId": ...} at the same index; an empty list
            // sends an empty array.
            for (int i = 0; i < mResList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("courseId", mResList.get(i).courseId);
                jsonArray.put(i, jsonObject);
            }
            params.put("list", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startWorkJSONObjectLoad(HttpActions.MOVE_RESOURCES, params);
    }

    /**
     * 通知资源包列表刷新
     */
    private void notifyMyResourcesChange() {
        // Subscribers receive a plain Bundle with ResListRefresh=true and resType=0, the same
        // shape the upload screen posts.
        Bundle bundle = new Bundle();
        bundle.putBoolean("ResListRefresh", true);
        bundle.putInt("resType", 0);
        EventBus.getDefault().post(bundle);
    }
}

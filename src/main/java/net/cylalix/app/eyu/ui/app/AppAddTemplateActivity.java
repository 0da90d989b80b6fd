/*
 * Screen for creating or editing one text template, either a homework template (type "0") or a
 * notice template (type "1"), chosen by the "type" intent extra. If the intent carries a
 * serialized AppTemplate, the screen edits that template; otherwise it creates a new one. On save,
 * the title and content fields are checked for being non-empty and then sent to the add or modify
 * manager. That manager's listener shows and hides a progress dialog and sets the isAdd flag when
 * the server answers "1". Leaving through the back key or the title-bar button turns that flag
 * into RESULT_OK for the caller.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppTemplate;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppAddTemplateManager;
import net.cylalix.app.eyu.manager.AppModifyTemplateManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.CustomLengthFilter;
import net.cylalix.app.eyu.utils.ToastUtil;

public class AppAddTemplateActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_title,et_content;
    private Button btn_save;
    /**
     * Raw "type" extra, passed unchanged to the managers; any value other than "0" or "1" leaves
     * the title text and field hints as the layout defines them.
     */
    private String type;
    /**
     * isAdd becomes true after any successful server call, add or modify, and is only read by
     * finishAll; isModify is fixed in onCreate from whether a template was passed in.
     */
    private boolean isAdd = false,isModify = false;
    /**
     * Null in add mode; in modify mode its id is the one sent to the server.
     */
    private AppTemplate appTemplate;
    private ImageButton leftBtn;
    private TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_add_template);
        type = getIntent().getStringExtra("type");
        appTemplate = (AppTemplate) getIntent().getSerializableExtra(AppTemplate.class.getSimpleName());
        // Mode is decided once here, before initTitle and initView read isModify, so this must
        // stay ahead of both calls.
        if(appTemplate!=null)isModify = true;
        initTitle();
        initView();
    }
    private void initTitle() {
        title = (TextView)findViewById(R.id.title);
        if(isModify){
            if("0".equals(type)){
                title.setText("修改作业模版");
            }else if("1".equals(type)){
                title.setText("修改通知模版");
            }
        }else{
            if("0".equals(type)){
                title.setText("新建作业模版");
            }else if("1".equals(type)){
                title.setText("新建通知模版");
            }
        }
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        // Routed through finishAll, like the back key, so the caller still learns about successful
        // saves.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAll();
            }
        });
        leftBtn.setVisibility(View.VISIBLE);
    }
    private void initView() {
        et_title = (EditText)findViewById(R.id.et_title);
        et_content = (EditText)findViewById(R.id.et_content);
        btn_save = (Button)findViewById(R.id.btn_save);
        // Title field filter built with a limit of 20; its isFull callback shows a toast each time
        // the filter reports that it is full.
        CustomLengthFilter theme_filter = new CustomLengthFilter(20);
        et_title.setFilters(new InputFilter[]{theme_filter});
        theme_filter.setOnFullListener(new CustomLengthFilter.onFullListener() {
            
            @Override
            public void keep(int keepnum) {

            }
            
            @Override
            public void isFull() {
                ToastUtil.showToast(getBaseContext(), "长度超过10个字");
            }
        });
        // Content field filter with a limit of 600, wired the same way as the title filter.
        CustomLengthFilter content_filter = new CustomLengthFilter(600);
        et_content.setFilters(new InputFilter[]{content_filter});
        content_filter.setOnFullListener(new CustomLengthFilter.onFullListener() {
            
            @Override
            public void keep(int keepnum) {

            }
            
            @Override
            public void isFull() {
                ToastUtil.showToast(getBaseContext(), "长度超过300个字");
            }
        });
        // Prefill runs after the filters are installed, so the existing title and content also
        // pass through them.
        if(isModify){
            et_title.setText(appTemplate.getTitle());
            et_content.setText(appTemplate.getContent());
        }
        if("0".equals(type)){
            et_title.setHint("标签（仅限10字）");
            et_content.setHint("内容（仅限300字）");
        }else if("1".equals(type)){
            et_title.setHint("标题（仅限10字）");
            et_content.setHint("内容（仅限300字）");
        }
    }
    @Override
    public void onBackPressed() {
        finishAll();
    }
    // Reports RESULT_OK to the caller once a template was added or modified
    private void finishAll() {
        // With no successful save, no result is set, so the caller gets the platform default of
        // RESULT_CANCELED.
        if(isAdd)setResult(Activity.RESULT_OK);
        finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Calls finish directly instead of finishAll, so no RESULT_OK is set here even after a
        // successful add.
        case R.id.btn_cancel:
            finish();
            break;
        case R.id.btn_save:
            // One save button serves both modes; isModify picks the server call.
            if(isModify){
                modifyTemplate();
            }else{
                saveTemplate();
            }
            break;
        default:
            break;
        }
    }
    private void modifyTemplate() {
        String title = et_title.getText().toString();
        String content = et_content.getText().toString();
        // Checks run in order, title before content, and the first empty field stops the save
        // before any request is made.
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(getBaseContext(), "标题不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getBaseContext(), "内容不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        AppModifyTemplateManager manager = new AppModifyTemplateManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    dismissdialog();
                    Toast.makeText(getBaseContext(),msg,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(String data) {
                dismissdialog();
                // Only the exact reply "1" counts as success; an empty reply or any other text
                // shows the failure toast.
                if(!TextUtils.isEmpty(data)&&"1".equals(data)){
                    isAdd = true;
                    Toast.makeText(getBaseContext(), "修改模版成功！", Toast.LENGTH_SHORT).show();
                    // A modify finishes the screen right away with RESULT_OK, since there is
                    // nothing more to edit.
                    finishAll();
                }else{
                    Toast.makeText(getBaseContext(), "修改模版失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The manager's listener must be set before this call, so OnStart and OnEnd reach this
        // screen.
        manager.modifyTemplate(appTemplate.getId(), title, content, type);
    }

    private void saveTemplate() {
        String title = et_title.getText().toString();
        String content = et_content.getText().toString();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(getBaseContext(), "标题不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getBaseContext(), "内容不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        AppAddTemplateManager manager = new AppAddTemplateManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    dismissdialog();
                    Toast.makeText(getBaseContext(),msg,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(String data) {
                dismissdialog();
                // Same success rule as modify: the reply must be exactly "1".
                if(!TextUtils.isEmpty(data)&&"1".equals(data)){
                    isAdd = true;
                    // After an add, the screen stays open with cleared fields so several templates
                    // can be entered in a row, and isAdd keeps the result for when the user
                    // leaves.
                    et_title.setText("");
                    et_content.setText("");
                    Toast.makeText(getBaseContext(), "新增模版成功！", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getBaseContext(), "新增模版失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Unlike modify, no id is sent, because the template does not yet exist.
        manager.addTemplate(title, content, type);
    }
}

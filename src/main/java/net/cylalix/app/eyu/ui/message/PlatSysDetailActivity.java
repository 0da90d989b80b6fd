/*
 * Shows the detail of one message identified by the "msgId" extra. onCreate finds the views and
 * then requests the detail through MessageBoxManager. The callback parses the JSON reply and, on
 * success, buildDataWhitDetail fills the title, sender, time and body. formatText decides whether
 * the body is rendered as HTML in a WebView or as plain text in a TextView.
 */
package net.cylalix.app.eyu.ui.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cylalix.app.ui.BaseActivity;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.MessageBoxManager;
import net.cylalix.app.eyu.ui.work.WorkDateUtil;

import org.json.JSONObject;

public class PlatSysDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView mSendTitle, mSendName, mSendTime, mContent, mTitle;
    private ImageButton mBack;
    private LayoutInflater mInflater;
    private JyUser mUser;
    private int mMsgId;
    private WebView mWebview;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.palt_sys_detail_view);
        initView();
        if (getIntent() != null) {
            // The extra is a string that must hold an integer; if it is missing or not numeric,
            // Integer.parseInt throws NumberFormatException and onCreate stops with it.
            mMsgId = Integer.parseInt(getIntent().getStringExtra("msgId"));
            getMessageDetail();
        }
    }

    private void initView() {
        mInflater = LayoutInflater.from(this);
        mUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mBack = (ImageButton) findViewById(R.id.leftBtn);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("详情");
        mSendTitle = (TextView) findViewById(R.id.send_title);
        mSendName = (TextView) findViewById(R.id.send_name);
        mSendTime = (TextView) findViewById(R.id.tv_time);
        mContent = (TextView) findViewById(R.id.content);
        mSendName.setOnClickListener(this);
        mWebview = (WebView) findViewById(R.id.web_header_desc);
       
    }

    /**
     * Errors are only logged, so after a failed request or a reply whose code is not "000000" the
     * views keep their layout defaults.
     */
    private void getMessageDetail() {
        MessageBoxManager boxManager = new MessageBoxManager();
        boxManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                Log.d("T9", "  detail error = " + error);

            }

            @Override
            public void OnEnd(String result) {
                Log.d("T9", " get detail result = " + result);

                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getString("code").equals("000000")) {
                            JSONObject data = json.getJSONObject("data");
                            buildDataWhitDetail(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        boxManager.getMessageDetail(mMsgId, false);
    }

    
    /**
     * HTML bodies go to the WebView with the TextView hidden, and plain text the other way round.
     * Every "<img" is rewritten to carry a width of 95%, so wide images shrink to fit the WebView.
     */
    private void formatText(String des){
    	if(contentIsHtml(des)){
    		mWebview.setVisibility(View.VISIBLE);
    		mContent.setVisibility(View.GONE);
    		String dom = des;
			if(dom.contains("<img")){
				dom = dom.replace("<img", "<img style=\"width:95%\"");
			}
			// With a null base URL the markup has no page address of its own, so relative links in
			// it have nothing to resolve against.
			mWebview.loadDataWithBaseURL(null, dom, "text/html",
					"charset=UTF-8", null);
    	}else{
    		mWebview.setVisibility(View.GONE);
    		mContent.setVisibility(View.VISIBLE);
    		mContent.setText(des);
    	}
    }
    
    
    

    /**
     * The reply's content field is itself a JSON string whose text member holds the body.
     * publishDate is in seconds and becomes a long before the multiply by 1000, so 1500000000
     * gives 1500000000000 ms. Any exception stops the remaining setters: if content is not valid
     * JSON, the title is already set but the time and sender stay empty.
     */
    private void buildDataWhitDetail(JSONObject data) {
        try {
            mSendTitle.setText(data.getString("title"));
            String content = new JSONObject(data.getString("content")).getString("text");
            formatText(content);
            mSendTime.setText(WorkDateUtil.formatDate((long) data.getInt("publishDate") * 1000L,
                    WorkDateUtil.format5));
            mSendName.setText(data.getString("publisherName"));
        } catch (Exception E) {

        }
    }



    /**
     * Both "<" and "</" must appear: "<p>hi</p>" counts as HTML, while "a < b" or a lone "<br>"
     * stays plain text.
     */
    private boolean contentIsHtml(String string) {
        return !TextUtils.isEmpty(string) && string.contains("<") && string.contains("</");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

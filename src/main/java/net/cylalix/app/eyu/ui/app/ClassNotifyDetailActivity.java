/*
 * Shows one class notice, opened either from a chat message or from a notice list. onCreate reads
 * the launch extras, initView fills the header text from whichever source object arrived, and
 * loadDetail then fetches the notice by id. setupAppNoticeDetail sorts the returned attachments
 * into picture, voice and other lists, and renders each list into its own layout. All voice rows
 * share one SpeechManager, the audioplayerState flag and the mAnimImage icon; speech callbacks go
 * through voiceHandler to start or stop that icon's animation. On destroy the screen posts an
 * EventBus bundle that marks the notice as read.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppNotice;
import net.cylalix.app.eyu.entity.AppNoticeAttach;
import net.cylalix.app.eyu.entity.AppNoticeData;
import net.cylalix.app.eyu.entity.AppNoticeDetail;
import net.cylalix.app.eyu.entity.GuidanceExtraBean;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.WorkMessageItem;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppNoticeDetailManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.speech.AutoPlayListener;
import net.cylalix.app.eyu.speech.SpeechManager;
import net.cylalix.app.eyu.ui.loacl.media.MediaUtils;
import net.cylalix.app.eyu.ui.work.GuidancePreviewActivity;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener, but its onClick handles no ids; each row and the back button
 * set their own listeners.
 */
public class ClassNotifyDetailActivity extends SwipeBackActivity implements
        View.OnClickListener {

    private TextView mTitle;

    private View mLine;

    private TextView mNotityTitle;
    private TextView mName;
    private TextView mTime;
    private TextView mDes;
    private TextView mExtraTips;

    private String mNotifyId;
    private AppNotice mFromNotice;
    private LayoutInflater mInflater;

    public static final int PLAYER_STATE_PLAY = 1;
    public static final int PLAYER_STATE_STOP = 2;
    /**
     * Records whether this screen believes audio is playing. Each voice click first resyncs it
     * with speech.getAudioTrackRunState(), because a track can finish on its own without the flag
     * changing.
     */
    private int audioplayerState = PLAYER_STATE_STOP;
    private SpeechManager speech = new SpeechManager();
    private LinearLayout mPicLayout;
    private LinearLayout mVoiceLayout;
    private LinearLayout mExtraLayout;
    /**
     * Replaced by the server's list in setupAppNoticeDetail. After filterData it holds only
     * attachments that are neither voice nor picture.
     */
    private List<AppNoticeAttach> mAllAttachs = new ArrayList<AppNoticeAttach>();
    /**
     * These two lists only grow through filterData and are never cleared. onResume and
     * setupAppNoticeDetail both render picture rows from this list.
     */
    private List<AppNoticeAttach> mPicAttachs = new ArrayList<AppNoticeAttach>();
    private List<AppNoticeAttach> mVoiceAttachs = new ArrayList<AppNoticeAttach>();
    private ImageButton mLeftBtn;
    private JyUser jyUser;
    /**
     * Chat message whose content string is parsed as JSON by getKeyValue.
     */
    private net.cylalix.app.eyu.db.Message mMessage;
    public static final int FROM_CHAT = 0;
    public static final int FROM_NOTIFY_LIST = 1;
    public static  final String FROM_TYPE="from_type";
    private int mFromType;
    public WorkMessageItem workMessageItemflag;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.app_class_notify_detail_new);
        Intent intent = getIntent();
        if (intent != null) {
            // When the extra is missing, the screen falls back to FROM_CHAT and therefore expects
            // a "message" extra.
            mFromType = intent.getIntExtra(FROM_TYPE, FROM_CHAT);
            mNotifyId = intent.getStringExtra("id");
            if (mFromType == FROM_CHAT) {
                mMessage = (net.cylalix.app.eyu.db.Message) intent.getSerializableExtra("message");
            } else if(mFromType == FROM_NOTIFY_LIST) {
                mFromNotice = (AppNotice) intent.getSerializableExtra("classNotifyItem");
            }
        }
        // initView must run before loadDetail, because setupAppNoticeDetail writes into the
        // layouts and TextViews that initView looks up.
        initView();

        loadDetail();

        speech.setPlayListener(autoPlayListener);

        // Records an analytics event of type "detail" under "action_class" each time the screen is
        // created.
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("type", "detail");
        UmengEvent.addEvent(this, "action_class", map);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the picture rows from mPicAttachs whenever the screen resumes. Nothing is drawn
        // until filterData has filled the list.
        if (mPicAttachs != null && mPicAttachs.size() > 0) {
            if (mPicAttachs != null) {
                mPicLayout.removeAllViews();
                int size = mPicAttachs.size();
                for (int i = 0; i < size; i++) {
                    View view = createChildPic(mPicAttachs.get(i), mPicAttachs);
                    mPicLayout.addView(view);
                }
            }
        }
    }

    private void initView() {
        mInflater = LayoutInflater.from(this);

        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("班级通知");
        mLine=findViewById(R.id.line);
        mNotityTitle = (TextView) findViewById(R.id.notify_title);
        mName = (TextView) findViewById(R.id.name);
        mTime = (TextView) findViewById(R.id.time);
        mDes = (TextView) findViewById(R.id.content);
        mExtraTips = (TextView) findViewById(R.id.extra_name);

        if (mFromType == FROM_CHAT) {
            if (mMessage != null) {
		            	// Chat content is a JSON string; title, sender name and body are each
		            	// pulled out of it by key.
		            	String msgContnet = mMessage.getContent() ;
		            	mNotityTitle.setText(getKeyValue(msgContnet,"title"));
		                mName.setText(getKeyValue(msgContnet,"senderName"));
		                String des = getKeyValue(msgContnet,"content");
		                if(!TextUtils.isEmpty(des)){
		                	// The student-name placeholder is replaced with the name of the first
		                	// child of the cached user. If the user has no children, or that
		                	// child's name is empty, the placeholder text stays as it is.
		                	if(des.contains("{学生姓名}")){
		                	
		                		// Reads the user object cached under the key "eyu.user";
		                		// getChilds() is then called on it directly.
		                		JyUser mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		                		List<JyUser> jyUsers = JyUserPaserManager.parser(mJyUser.getChilds());
		                		if(jyUsers!=null && jyUsers.size()!=0){
		                			JyUser childJyUser = jyUsers.get(0);
		                			String mChildName = childJyUser.getName();
		                			if(!TextUtils.isEmpty(mChildName)){
		                				des = des.replace("{学生姓名}", mChildName);
		                			}
		                		}
		                	}
		                }
		                mDes.setText(des);
		                // The chat message's create time is passed on unchanged as milliseconds.
		                // The list branch below converts seconds instead.
		                mTime.setText(WorkUtil.formatDate(mMessage.getCreateTime().longValue(), WorkUtil.format3));
		                
		            }
        }else if (mFromType == FROM_NOTIFY_LIST) {
        	if(mFromNotice != null){
                mNotityTitle.setText(mFromNotice.getTitle());
                mName.setText(mFromNotice.getPublishername());
                mDes.setText(mFromNotice.getContent());
                // createdate is in seconds. Multiplying by 1000L forces long arithmetic: for
                // example, 1,500,000,000 s becomes 1,500,000,000,000 ms, which would overflow an
                // int.
                mTime.setText(WorkUtil.formatDate(mFromNotice.getCreatedate()* 1000L, WorkUtil.format3));
            }
        }
       

        mPicLayout = (LinearLayout) findViewById(R.id.pic_layout);
        mExtraLayout = (LinearLayout) findViewById(R.id.extra_layout);
        mVoiceLayout = (LinearLayout) findViewById(R.id.voice_layout);

        mLeftBtn=(ImageButton) findViewById(R.id.leftBtn);
        mLeftBtn.setVisibility(View.VISIBLE);
        // The back arrow and onBackPressed both end up in finishActivity.
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }
    
    /**
     * Returns the string stored under key, or "" when the key is missing or its value is empty.
     * When params is empty or is not valid JSON, params itself is returned unchanged. Example:
     * params {"title":"A"} gives "A" for key "title" and "" for key "x".
     */
    private String getKeyValue(String params,String key){
    	if(!TextUtils.isEmpty(params)){
    		try {
				JSONObject jsonObject = new JSONObject(params);
				if(jsonObject!=null){
					String s = jsonObject.optString(key);
					if(TextUtils.isEmpty(s)){
						s = "";
					}
					params = s;
				}
				
			} catch (JSONException e) {
				// On a parse failure the method falls through and returns the raw params string,
				// so the text is shown as it is.
				Log.d("消息json异常");
			}
    	}
    	return params;
    }

    /**
     * Requests the notice detail through AppNoticeDetailManager. The listener shows a progress
     * dialog on start and hides it on end, or on an error that has text.
     */
    private void loadDetail() {
        AppNoticeDetailManager manager = new AppNoticeDetailManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppNoticeDetail>() {

            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                // An error with empty text neither dismisses the dialog nor shows a toast.
                if(!TextUtils.isEmpty(error)){
                    dismissdialog();
                    Toast.makeText(getBaseContext(), error,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(AppNoticeDetail result) {
                dismissdialog();
                // Only a non-null result with code "000000" is treated as success. Any other
                // result shows a toast and closes the screen.
                if(result != null && "000000".equals(result.getCode())){
                    setupAppNoticeDetail(result);
                }else{
                    Toast.makeText(getBaseContext(), "查询失败！", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        // The request is keyed by the "id" intent extra read in onCreate.
        manager.loadAppNoticeDetail(mNotifyId);
    }

    private void setupAppNoticeDetail(AppNoticeDetail result) {
        AppNoticeData appNoticeData = result.getData();
        // filterData must run right after this assignment: it fills the picture and voice lists
        // and then removes their entries from mAllAttachs.
        mAllAttachs = appNoticeData.getAttach();
        filterData();
        if (mPicAttachs != null) {
            mPicLayout.removeAllViews();
            int size = mPicAttachs.size();
            android.util.Log.d("T9", "attach pic size = " + size);
            for (int i = 0; i < size; i++) {
                View view = createChildPic(mPicAttachs.get(i), mPicAttachs);
                mPicLayout.addView(view);
            }
        }
        if (mVoiceAttachs != null) {
            mVoiceLayout.removeAllViews();
            int size = mVoiceAttachs.size();
            android.util.Log.d("T9", "attach voc size = " + size);
            for (int i = 0; i < size; i++) {
                View view = createChildVoice(mVoiceAttachs.get(i));
                mVoiceLayout.addView(view);
            }
        }
        // The extra-files header and divider are shown only when attachments remain after
        // filtering. Example: 2 jpg, 1 pcm and 1 pdf give 2 picture rows, 1 voice row and 1 extra
        // row, so the header becomes visible.
        if (mAllAttachs != null) {
            mExtraLayout.removeAllViews();
            int size = mAllAttachs.size();
            android.util.Log.d("T9", "attach office size = " + size);
            if (size > 0) {
                mExtraTips.setVisibility(View.VISIBLE);
                mLine.setVisibility(View.VISIBLE);
                for (int i = 0; i < size; i++) {
                    View view = createChildExtraVerticalView(
                            mAllAttachs.get(i), mAllAttachs);
                    mExtraLayout.addView(view);
                }
            } else {
                mExtraTips.setVisibility(View.GONE);
                mLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Splits mAllAttachs by exact type string: "pcm" goes to voice, "jpg" or "png" goes to
     * pictures, and anything else stays. The matching is case-sensitive, so a "JPG" attachment is
     * left among the extras.
     */
    private void filterData() {
        if (mAllAttachs != null) {
            int size = mAllAttachs.size();
            for (int i = 0; i < size; i++) {
                AppNoticeAttach attach = mAllAttachs.get(i);
                if ("pcm".equals(attach.getType())) {
                    mVoiceAttachs.add(attach);
                } else if ("jpg".equals(attach.getType()) || "png".equals(attach.getType())) {
                    mPicAttachs.add(attach);
                }
            }
            // Removal happens after the indexed loop, so the list is not shrunk while it is still
            // being walked by position.
            if (mPicAttachs != null && mPicAttachs.size() > 0) {
                mAllAttachs.removeAll(mPicAttachs);
            }
            if (mVoiceAttachs != null && mVoiceAttachs.size() > 0) {
                mAllAttachs.removeAll(mVoiceAttachs);
            }
        }
    }

    /**
     * Builds one voice row. Its local cache file name is derived from the attachment URL, and a
     * click toggles playback through the shared SpeechManager.
     */
    private View createChildVoice(AppNoticeAttach extraBean) {
        View item = mInflater.inflate(R.layout.app_class_ntf_voice_item, null);
        // mAnimImage is reassigned to each new row's icon, so after rendering it points at the
        // last row's icon until a click rebinds it.
        mAnimImage = (ImageView) item.findViewById(R.id.icon_sound);
        final AnimationDrawable anim = (AnimationDrawable) mAnimImage
                .getDrawable();
        if (anim.isRunning()) {
            anim.stop();
        }
        final ImageView iv_read = (ImageView) item
                .findViewById(R.id.icon_sound_no_read);
        TextView tv_length = (TextView) item
                .findViewById(R.id.tv_time_length);
        ImageButton iv_delete = (ImageButton) item
                .findViewById(R.id.btn_delete);
        iv_delete.setVisibility(View.GONE);

        final String pcmFile=extraBean.getUrl();
    	// A null URL hashes as 0 here; the click handler rejects it before any playback.
    	String fileName=String.format("%08x.pcm",pcmFile == null ? 0 : pcmFile.hashCode());
        final File audioFile=new File(LocalFileControl.getInstance(this).getAudioPath(),fileName);
        // The unread marker is shown until a cached copy of the audio exists locally.
        if (audioFile.exists()) {
            iv_read.setVisibility(View.GONE);
        } else {
            iv_read.setVisibility(View.VISIBLE);
        }
        // The length is parsed as a number and rendered as a duration, so getLength() must hold a
        // numeric string.
        tv_length.setText(EduTools.getVoicetimeDesc(Long.parseLong(extraBean.getLength())));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation on the icon that was bound last, which may belong to a
                // different row than the one tapped.
                AnimationDrawable anim = (AnimationDrawable) mAnimImage
                        .getDrawable();
                if (anim.isRunning()) {
                    anim.stop();
                }
                // Resyncs the flag with the real track state before deciding whether to stop or to
                // play.
                if(!speech.getAudioTrackRunState()){
                    audioplayerState = PLAYER_STATE_STOP;
                }
                // A tap while anything is playing only stops it. Because the player is shared,
                // this holds even when the tap is on a different row.
                if (audioplayerState == PLAYER_STATE_PLAY) {
                    audioplayerState = PLAYER_STATE_STOP;
                    speech.stopAudioTrack();
                }else{
                    if (audioplayerState == PLAYER_STATE_PLAY) {
                        audioplayerState = PLAYER_STATE_STOP;
                        speech.stopAudioTrack();
                    }		
	                // Rebinds the animated icon to the tapped row, so voiceHandler animates the
	                // row that is actually playing.
	                mAnimImage = (ImageView) v.findViewById(R.id.icon_sound);
	                if(!speech.getAudioTrackRunState()){
	                    audioplayerState = PLAYER_STATE_STOP;
	                }
	
	                if (audioplayerState == PLAYER_STATE_STOP) {	
	                	audioplayerState = PLAYER_STATE_PLAY;
	                	
	                    // A null, empty or literal "null" URL resets the state and shows a retry
	                    // toast instead of playing.
	                    if(pcmFile==null||pcmFile.equals("")||pcmFile.equals("null")){
	                        audioplayerState = PLAYER_STATE_STOP;
	                        Toast.makeText(getApplicationContext(), "正在加载语音，请稍后重试...", Toast.LENGTH_SHORT).show();
	                        return;
	                    }
	                    EyuPreference.I().getInt("streamType",AudioManager.STREAM_MUSIC);
	                    android.util.Log.d(getClass().toString(),"read pcm file name:"+pcmFile);
	                    // A cached file is played directly. Otherwise the audio is downloaded to
	                    // the same cache path and played once the download succeeds.
	                    if(audioFile.exists()){
	                        iv_read.setVisibility(View.GONE);
	                        speech.startAudioTrack(audioFile.getPath());
	
	                    } else {
	                        iv_read.setVisibility(View.VISIBLE);
	                        FinalHttp finalHttp = new FinalHttp();
	                        finalHttp.download(pcmFile, audioFile.getPath(), new AjaxCallBack<File>() {
	                            @Override
	                            public void onSuccess(File t) {
	                                super.onSuccess(t);
	                                // A successful download hides the unread marker and plays the
	                                // file. onFailure only forwards to super, so nothing plays.
	                                if (t!=null){
	                                    iv_read.setVisibility(View.GONE);
	                                    speech.startAudioTrack(t.getPath());
	                                }
	                            }
	
	                            @Override
	                            public void onFailure(Throwable t, int errorNo, String strMsg) {
	                                super.onFailure(t, errorNo, strMsg);
	                            }
	                        });
	                    }
	
	                } else {
	                    audioplayerState = PLAYER_STATE_STOP;
	                    speech.stopAudioTrack();
	                }
                }
            }
        });
        return item;
    }

    /**
     * Builds one picture row whose image is loaded from the full URL through ImageLoader. A tap
     * opens the picture viewer over the whole list.
     */
    private View createChildPic(AppNoticeAttach extraBean,
            List<AppNoticeAttach> extraList) {
        View item = mInflater.inflate(R.layout.app_notify_extra_image_item,
                null);
        ImageView iv_logo = (ImageView) item.findViewById(R.id.iv_logo);
        android.util.Log.d("T9", " extraBean.getUrl() = " + extraBean.getUrl() + " small = " + extraBean.getThumbUrl());
        ImageLoader.getInstance().displayImage(
                extraBean.getUrl(), iv_logo,
                EyuApplication.defaultOptions());
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String extName = extraBean.getType();
                String resourceUrl = extraBean.getPath();
                String name = extraBean.getRealName();
                android.util.Log.d("T9", "extName = " + extName + " resourceUrl  = " + resourceUrl);

                // extraList here is mPicAttachs, which after filterData holds only jpg and png
                // entries.
                if ("jpg".equals(extName) || "png".equals(extName)) {
                    ImagePackage imagePackage = new ImagePackage();
                    List<String> urls = new ArrayList<String>();
                    List<String> fileNameList = new ArrayList<String>();
                    for (int i = 0; i < extraList.size(); i++) {
                        AppNoticeAttach workExtraBean = extraList.get(i);
                        String extraType = workExtraBean.getType();
                        // Collects the URL and file name of every supported picture. The tapped
                        // picture's position is then found by matching URLs: tapping the second of
                        // three gives index 1, and if no URL matches, the viewer opens at 0.
                        if (MediaUtils.isSupportPic(extraType)) {
                            String url = extraList.get(i).getUrl();
                            String fName = extraList.get(i).getRealName();
                            urls.add(url);
                            fileNameList.add(fName);
                        }
                    }
                    int index = 0;
                    for (int i = 0; i < urls.size(); i++) {
                        if (extraBean.getUrl().equals(
                                urls.get(i))) {
                            index = i;
                            break;
                        }
                    }
                    imagePackage.setUrls(urls);
                    imagePackage.setFileNameList(fileNameList);
                    WorkExtraUtil.openPic(ClassNotifyDetailActivity.this,
                            imagePackage, index);
                }
            }
        });
        return item;
    }

    /**
     * Builds one row for a non-picture, non-voice attachment: an icon chosen by type, the file
     * name, and a formatted size. A tap launches the guidance preview.
     */
    private View createChildExtraVerticalView(final AppNoticeAttach extraBean,
            final List<AppNoticeAttach> extraList) {
        View headerExtraVerticalItem = mInflater.inflate(
                R.layout.work_detail_extra_vertical_item, null);
        ImageView extraIcon = (ImageView) headerExtraVerticalItem
                .findViewById(R.id.iv_extra_icon);
        TextView extraName = (TextView) headerExtraVerticalItem
                .findViewById(R.id.tv_extra_name);
        TextView extraSize = (TextView) headerExtraVerticalItem
                .findViewById(R.id.tv_extra_size);
        headerExtraVerticalItem.findViewById(R.id.view_line).setVisibility(View.GONE);
        // The type checks are exact, lowercase string matches; any type not listed gets the
        // generic "other" icon.
        String extName = extraBean.getType();
        if ("ppt".equals(extName) || "pptx".equals(extName)) {
            extraIcon.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.icon_work_extra_ppt));
        } else if ("doc".equals(extName) || "docx".equals(extName)) {
            extraIcon.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.icon_work_extra_doc));
        } else if ("xls".equals(extName) || "xlsx".equals(extName)) {
            extraIcon.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.icon_work_extra_xls));
        } else if ("pdf".equals(extName)) {
            extraIcon.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.icon_work_extra_pdf));
        } else if ("mp3".equals(extName)) {
            extraIcon.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.icon_work_extra_audio));
        } else if ("html".equals(extName)) {
            extraIcon.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.icon_work_extra_html));
        } else if ("txt".equals(extName)) {
            extraIcon.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.icon_work_extra_txt));
        } else if ("zip".equals(extName)) {
            extraIcon.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.icon_work_extra_zip));
        } else if ("jpg".equals(extName) || "png".equals(extName)
                || "gif".equals(extName)) {
            extraIcon.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.icon_work_extra_image));
        } else if (extName.equals("mp4") || extName.equals("avi")
                || extName.equals("rmvb") || extName.equals("rm")
                || extName.equals("asf") || extName.equals("mpg")
                || extName.equals("mpeg") || extName.equals("wmv")
                || extName.equals("mkv") || extName.equals("vob")) {
            extraIcon.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.icon_work_extra_video));
        } else {
            extraIcon.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.icon_work_extra_other));
        }
        String name = extraBean.getRealName();
        // When the real name is empty, the layout's default text is kept.
        if (!TextUtils.isEmpty(name)) {
            extraName.setText(name);
        }
        // The length is parsed as a byte count for the size label; convertGuidanceBean parses it
        // again for the preview.
        final long size = Long.parseLong(extraBean.getLength());
        extraSize.setText(WorkExtraUtil.formetFileSize(size));
        headerExtraVerticalItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String extName = extraBean.getType();
                String resourceUrl = extraBean.getPath();
                String name = extraBean.getRealName();
                android.util.Log.d("T9", "extName = " + extName + " resourceUrl  = " + resourceUrl);
                // The expected local path is the guidance directory, then the attachment path,
                // then the real name. Whether that file exists is passed to the preview along with
                // the bean.
                String filePath = FileUtil.getWorkGuidanceFilePath() + File.separator + extraBean.getPath() + extraBean.getRealName();
                boolean isExist = FileUtil.checkFileExist(filePath);
                GuidancePreviewActivity.launch(ClassNotifyDetailActivity.this, convertGuidanceBean(extraBean), isExist, true);
            }
        });
        return headerExtraVerticalItem;
    }

    /**
     * Maps an attachment to the preview bean: path becomes the resource id, real name the name,
     * length the size, type the extension, and URL the download address.
     */
    private GuidanceExtraBean convertGuidanceBean(AppNoticeAttach bean){
        GuidanceExtraBean guidanceExtraBean = new GuidanceExtraBean();
        guidanceExtraBean.setResourceId(bean.getPath());
        guidanceExtraBean.setResourceName(bean.getRealName());
        guidanceExtraBean.setResourceSize(Long.parseLong(bean.getLength()));
        guidanceExtraBean.setResourceExt(bean.getType());
        guidanceExtraBean.setDownloadUrl(bean.getUrl());
        return guidanceExtraBean;
    }

    private void finishActivity() {
        finish();
    }
    
	 //语音播放图片
	 private ImageView mAnimImage;
    
    /**
     * Forwards SpeechManager callbacks to voiceHandler as PLAYER_STATE_STOP or PLAYER_STATE_PLAY
     * messages, so animation changes run on the handler's thread.
     */
    public AutoPlayListener autoPlayListener = new AutoPlayListener() {

        @Override
        public void stop() {
            Message message = voiceHandler.obtainMessage();
            message.what = PLAYER_STATE_STOP;
            voiceHandler.sendMessage(message);
        }

        @Override
        public void playing() {
            Message message = voiceHandler.obtainMessage();
            message.what = PLAYER_STATE_PLAY;
            voiceHandler.sendMessage(message);
        }
    };
    
    /**
     * Created as a field, so it binds to the looper of the thread that constructs the activity.
     */
    private Handler voiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The value 2 equals PLAYER_STATE_STOP. Any other value, including
                // PLAYER_STATE_PLAY, falls to default and starts the animation.
                case 2:
                    if(mAnimImage!=null){
                        AnimationDrawable anim = (AnimationDrawable) mAnimImage
                                .getDrawable();
                        if (anim.isRunning()) {
                            anim.stop();
                        }
                    }
                    break;
                default:
                    if (mAnimImage != null) {
                        AnimationDrawable anim = (AnimationDrawable) mAnimImage
                                .getDrawable();
                        anim.start();
                    }
                    break;
            }
        }

    };
    
    @Override
    protected void onDestroy() {
    	// The read-state event is posted before the rest of teardown.
    	sendEvent();
        super.onDestroy();
        // The flag is resynced first, so stopAudioTrack is called only if a track is actually
        // still running.
        if(!speech.getAudioTrackRunState()){
            audioplayerState = PLAYER_STATE_STOP;
        }
        if (audioplayerState == PLAYER_STATE_PLAY) {
	            speech.stopAudioTrack();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();
        try{
            // Leaving the screen stops both the icon animation and playback. Any exception raised
            // along the way is only printed.
            Message message = voiceHandler.obtainMessage();
            message.what = PLAYER_STATE_STOP;
            voiceHandler.sendMessage(message);
            speech.stopAudioTrack();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }
    
    private AppNotice appNotice;
    
    /**
     * Posts a Bundle to the default EventBus. It carries a broadcast name and an AppNotice holding
     * only this notice's id, with isread set to 1.
     */
    private void sendEvent(){
    	Bundle bundle = new Bundle();
        bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.AppClassList");
        appNotice = new AppNotice();
        appNotice.setNoticeid(mNotifyId);
        appNotice.setIsread(1);
        bundle.putSerializable("notice_class", appNotice);
        EventBus.getDefault().post(bundle);
    }
    
}

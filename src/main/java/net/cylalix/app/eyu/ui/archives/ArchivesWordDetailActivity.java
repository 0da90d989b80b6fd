/*
 * Shows one archive entry's publisher name, its text and a list of voice clips, with each clip
 * added to sound_layout as a tappable row. onCreate reads the ArchivesShow from the launching
 * Intent, then initView fills the text views and calls setSoundItem once per clip URL. Each row
 * takes its width from a length carried in the URL's fileName value, and it caches its audio as a
 * .pcm file named from the URL's hash. All rows share one SpeechManager and one play/stop state,
 * so tapping any row while audio runs stops it instead of starting a second clip.
 */
package net.cylalix.app.eyu.ui.archives;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.speech.SpeechManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.CRequest;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.LocalFileControl;

public class ArchivesWordDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Single player shared by every sound row; onDestroy stops it if it is still running.
     */
    private SpeechManager speech = new SpeechManager();
    public static final int PLAYER_STATE_PLAY = 1;
    public static final int PLAYER_STATE_STOP = 2;
    /**
     * Flipped by row taps; it starts as stopped so that the first tap plays.
     */
    private int audioplayerState = PLAYER_STATE_STOP;
    private LayoutInflater layoutInflater;
    private TextView tv_name;
    private TextView tv_word;
    private ArchivesShow mArchivesShow;
    private LinearLayout soundLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archives_word_detail_activity);
        // The extra key is the simple class name, so the caller must put the entry under
        // "ArchivesShow"; initView reads it straight after this line.
        mArchivesShow = (ArchivesShow) getIntent().getSerializableExtra(ArchivesShow.class.getSimpleName());
        layoutInflater = LayoutInflater.from(this);
        initView();
    }

    private void initView() {
        soundLayout = (LinearLayout) findViewById(R.id.sound_layout);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_word = (TextView) findViewById(R.id.tv_word);

        String pub_name = mArchivesShow.getPublisherName();
        // The publisher name and the picture URL fields both hold JSON arrays of strings and are
        // parsed with this one type; only the first name is shown, and an empty array leaves
        // tv_name unchanged.
        Type type = new TypeToken<List<String>>(){}.getType();
        List<String> names = new Gson().fromJson(pub_name, type);
        if(names!=null && names.size()!= 0){
            tv_name.setText(names.get(0));
        }
        tv_word.setText(mArchivesShow.getPublishContent());

        String url = mArchivesShow.getPicUrl();
        if (!TextUtils.isEmpty(url)){
            Gson gson = new Gson();
            List<String> pics = gson.fromJson(url, type);
            // Each entry is a clip URL and gets its own row, in array order.
            for (int i=0; i<pics.size(); i++){
                setSoundItem(pics.get(i));
            }
        }
    }

    private void setSoundItem(final String url){
        View item = layoutInflater.inflate(R.layout.archives_item_sound, null);
        final ImageView iv_read = (ImageView) item.findViewById(R.id.icon_sound_no_read);
        final TextView tv_length = (TextView) item.findViewById(R.id.tv_time_length);

        // The clip's display length comes from the fileName value in the map built from the URL.
        Map<String, String> map = CRequest.URLRequestFull(url);
        String filename = map.get("fileName");
        if (!TextUtils.isEmpty(filename) && filename.contains("len")){
            // Takes the text between the first and second "len"; a fileName of "rec_len12" gives
            // "12", which is shown as 12 followed by a double quote mark.
            String len = filename.split("len", -1)[1];
            if (!TextUtils.isEmpty(len)){
                tv_length.setText(len+"\"");

                Display display = getWindow().getWindowManager().getDefaultDisplay();
                // Row width grows by 10% per second on top of 80% of the screen width. For
                // example, a 1080 px screen with len 5 gives 864 * 1.5 = 1296, which is then
                // used as the width in px. A non-numeric len leaves length at 0, so the width stays at 80%.
                int w = (int) (0.8 * display.getWidth());
                long length = 0;
                try {
                    length = Long.parseLong(len);
                }catch (Exception e){
                }
                w = (int) (w * (1 + (double)length * 1 / (double)10));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        w,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Adds a 10 dp gap above each row that has a length.
                params.topMargin = DisplayUtil.dip2px(getBaseContext(), 10);
                tv_length.setVisibility(View.VISIBLE);
                soundLayout.addView(item, params);
            }
        }else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = DisplayUtil.dip2px(getBaseContext(), 10);
            // Rows whose fileName has no length keep their own width and are appended with the
            // layout's default parameters.
            soundLayout.addView(item);
        }
        // The cache name is the URL's hashCode as eight hex digits, so a hash of 255 gives
        // 000000ff.pcm and a hash of -1 gives ffffffff.pcm; the same URL always maps to the same
        // file.
        String fileName = String.format("%08x.pcm", url.hashCode());
        final File audioFile = new File(LocalFileControl.getInstance(this).getAudioPath(),fileName);
        // The unread marker shows only until the clip has been downloaded once.
        if (audioFile.exists()){
            iv_read.setVisibility(View.GONE);
        }else {
            iv_read.setVisibility(View.VISIBLE);
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A clip that ends on its own leaves the state at PLAY, so the real player state
                // is checked first; without this, the next tap would stop playback instead of
                // starting it.
                if (!speech.getAudioTrackRunState()) {
                    audioplayerState = PLAYER_STATE_STOP;
                }
                if (audioplayerState == PLAYER_STATE_STOP) {
                    audioplayerState = PLAYER_STATE_PLAY;
                    // A cached clip plays at once; any other clip is downloaded to the cache path
                    // first, and onSuccess plays the downloaded file and clears the unread marker.
                    if (audioFile.exists()) {
                        iv_read.setVisibility(View.GONE);
                        speech.startAudioTrack(audioFile.getPath());
                    }else {
                        iv_read.setVisibility(View.VISIBLE);
                        FinalHttp finalHttp = new FinalHttp();
                        finalHttp.download(url, audioFile.getPath(), new AjaxCallBack<File>() {
                            @Override
                            public void onSuccess(File file) {
                                super.onSuccess(file);
                                if (file != null) {
                                    iv_read.setVisibility(View.GONE);
                                    speech.startAudioTrack(file.getPath());
                                }
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                            }
                        });
                    }
                } else {
                    // A tap while audio runs stops it, whichever row started it.
                    audioplayerState = PLAYER_STATE_STOP;
                    speech.stopAudioTrack();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same reset as the row taps, so the player is stopped only if audio is actually
        // still running.
        if (!speech.getAudioTrackRunState()) {
            audioplayerState = PLAYER_STATE_STOP;
        }
        if (audioplayerState == PLAYER_STATE_PLAY) {
            speech.stopAudioTrack();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons just close the screen.
        switch (v.getId()){
            case R.id.btn_close:
            case R.id.btn_code:
                finish();
                break;
            default:
                break;
        }
    }
}

/*
 * Shows the journal entry of an ArchivesShow passed in the intent. initView fills in the publisher
 * name and text, and setupView sets the background for the entry's template. Both read
 * mArchivesShow, so the extra must be present before they run.
 */
package net.cylalix.app.eyu.ui.archives;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesTemplate;

public class ArchivesLogDetailActivity extends BaseActivity
        implements View.OnClickListener {
    private View layout;
    private TextView tv_name, tv_word;
    private ArchivesShow mArchivesShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archives_log_detail_activity);
        mArchivesShow = (ArchivesShow) getIntent().getSerializableExtra(ArchivesShow.class.getSimpleName());
        initView();
        setupView();
    }

    private void setupView() {
        // The value returned for the journey template is used as a drawable resource id for the
        // whole screen's background.
        layout.setBackgroundResource(ArchivesTemplate.getFullTemplate(mArchivesShow.getJourneyTemplate()));
    }

    private void initView() {
        layout = findViewById(R.id.main_layout);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_word = (TextView) findViewById(R.id.tv_word);

        String pub_name = mArchivesShow.getPublisherName();
        Type type = new TypeToken<List<String>>() {}.getType();
        // The publisher name field is a JSON string array, and only its first name is shown; a
        // null or empty result leaves the layout's default text.
        List<String> names = new Gson().fromJson(pub_name, type);
        if(names != null && names.size() != 0){
            tv_name.setText(names.get(0));
        }

        tv_word.setText(mArchivesShow.getPublishContent());
    }

    @Override
    public void onClick(View view) {
        // The close and code buttons both just finish the screen; other views are ignored.
        switch (view.getId()) {
            case R.id.btn_close:
            case R.id.btn_code:
                finish();
                break;
        }
    }

}

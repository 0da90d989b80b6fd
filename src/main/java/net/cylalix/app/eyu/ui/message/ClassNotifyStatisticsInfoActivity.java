package net.cylalix.app.eyu.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ClassNotifyStatisticsBean;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.message.adapter.ClassStatisticsAdapter;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

/**
 * Read and confirm counts of a class notice per class, school or area (by the user's level), with
 * the total as the last row.
 */
public class ClassNotifyStatisticsInfoActivity extends SwipeBackActivity {

    /**
     * The list extra is cast unchecked, so a list of another element type fails only where an
     * element is read.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_notify_statistics_info_detail);
        ((TextView) findViewById(R.id.title)).setText("统计信息");
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        int needConfirm = getIntent().getIntExtra("needConfirm", 0);
        ClassNotifyStatisticsBean countBean = (ClassNotifyStatisticsBean) getIntent().getSerializableExtra("countBean");
        ArrayList<ClassNotifyStatisticsBean> beans = new ArrayList<ClassNotifyStatisticsBean>();
        ArrayList<ClassNotifyStatisticsBean> beanList =
                (ArrayList<ClassNotifyStatisticsBean>) getIntent().getSerializableExtra("beanList");
        if (beanList != null) {
            beans.addAll(beanList);
        }
        if (countBean != null) {
            // The total row reuses the school-name field for its label and is always added last.
            countBean.setSchoolName("总计");
            beans.add(countBean);
        }
        ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("content"));
        // The confirm column header shows only for notices that ask for confirmation.
        findViewById(R.id.item_isconfirm).setVisibility(needConfirm == 0 ? View.GONE : View.VISIBLE);

        ClassStatisticsAdapter adapter = new ClassStatisticsAdapter(this, beans, needConfirm);
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        // Without a stored user, level 3 is assumed. Level 3 maps to name type 0; other levels are
        // passed on as they are.
        int level = user == null ? 3 : user.getLevel();
        adapter.setNameType(level == 3 ? 0 : level);
        ((ListView) findViewById(R.id.listview)).setAdapter(adapter);
    }
}

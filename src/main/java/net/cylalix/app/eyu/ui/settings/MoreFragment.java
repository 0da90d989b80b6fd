/*
 * Shows a screen with a title and a set of entries, kept as one shared instance that newInstance
 * hands out. The inflated view is cached in mParent and reused when the view is recreated, so
 * onCreateView detaches it from any old parent before returning it. onActivityCreated wires the
 * entries and the left button to onClick, where the left button opens MeActivity.
 */
package net.cylalix.app.eyu.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.R;

public class MoreFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = MoreFragment.class.getSimpleName();

    /**
     * Single live instance. newInstance hands back the same fragment until that fragment is
     * destroyed.
     */
    private static MoreFragment moreFragment;

    private ImageButton leftBtn;
    private TextView title;

    private Activity mActivity;


    private TextView classNotify, homeworkNotify, teacherExtra, syncRes,
            scoreNotify;

    private View mParent;

    /**
     * Creates the instance on the first call, or again after onDestroy has cleared the static;
     * otherwise it returns the cached one.
     */
    public static MoreFragment newInstance() {
        if (moreFragment == null) {

            moreFragment = new MoreFragment();

        }
        return moreFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static only while it still points to this fragment, so destroying an older
        // instance does not drop a newer cached one.
        if (moreFragment == this) {
            moreFragment = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates once per instance; later calls return the same view tree with its state.
        if (mParent == null) {
            mParent = inflater.inflate(R.layout.more_view, null);
        }

        ViewGroup parent = (ViewGroup) mParent.getParent();

        // A view can have only one parent, and adding one that still has a parent throws
        // IllegalStateException, so it is removed from its previous container first.
        if (parent != null) {
            parent.removeView(mParent);
        }

        return mParent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mParent is taken from getView() so that initUI searches the view attached to this
        // fragment; mActivity is later used as the Intent context in onClick.
        mParent = getView();
        mActivity = getActivity();
        initUI();
    }

    private void initUI() {

        title = (TextView) mParent.findViewById(R.id.title);
        title.setText(R.string.home_tab_more);

        classNotify = (TextView) mParent.findViewById(R.id.classNotify);
        homeworkNotify = (TextView) mParent.findViewById(R.id.homeworkNotify);
        scoreNotify = (TextView) mParent.findViewById(R.id.scoreNotify);
        syncRes = (TextView) mParent.findViewById(R.id.syncRes);
        teacherExtra = (TextView) mParent.findViewById(R.id.teacherExtra);

        classNotify.setOnClickListener(MoreFragment.this);
        homeworkNotify.setOnClickListener(MoreFragment.this);
        scoreNotify.setOnClickListener(MoreFragment.this);
        syncRes.setOnClickListener(MoreFragment.this);
        teacherExtra.setOnClickListener(MoreFragment.this);

        leftBtn = (ImageButton) mParent.findViewById(R.id.leftBtn);
        // The left button gets its own icon, is forced visible and sends clicks to onClick, whose
        // leftBtn case opens MeActivity.
        leftBtn.setImageResource(R.drawable.more_me);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the leftBtn branch assigns an intent; the other cases start nothing while it
        // is null.
        Intent intent = null;
        switch (v.getId()) {
        case R.id.classNotify:

            if (intent != null) startActivity(intent);
            break;
        case R.id.homeworkNotify:

            if (intent != null) startActivity(intent);
            break;
        case R.id.scoreNotify:

            if (intent != null) startActivity(intent);
            break;
        case R.id.syncRes:

            if (intent != null) startActivity(intent);
            break;
        case R.id.teacherExtra:

            if (intent != null) startActivity(intent);
            break;
        case R.id.leftBtn:
            Intent intentMe = new Intent(mActivity,MeActivity.class);
            startActivity(intentMe);
            break;

        default:
            break;
        }

    }
}

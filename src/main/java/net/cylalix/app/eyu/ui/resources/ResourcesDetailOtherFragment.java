/*
 * Shows a resource that has no inline preview as a file name, size and type icon. newInstance
 * stores the ResInfo in the arguments, onCreate restores it, and onActivityCreated writes it into
 * the inflated layout found through getView().
 */
package net.cylalix.app.eyu.ui.resources;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.ResInfo;
import net.cylalix.app.eyu.ui.BaseActivity;

//档案预览
public class ResourcesDetailOtherFragment extends Fragment {

    private BaseActivity mActivity;
    private View mParentView;
    private JyUser mJyUser;

    private TextView tvFileName;

    ResInfo resourceInfo;

    /**
     * Uses the same "resourceInfo" argument key as the other detail fragments, so onCreate can
     * read it back after re-creation.
     */
    public static ResourcesDetailOtherFragment newInstance(ResInfo resourceInfo) {
        ResourcesDetailOtherFragment fragment = new ResourcesDetailOtherFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("resourceInfo", resourceInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onActivityCreated reads resourceInfo fields without a null check, so the fragment is
            // expected to come from newInstance.
            resourceInfo = (ResInfo) getArguments().getSerializable("resourceInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.resources_detail_other_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mActivity = (BaseActivity) getActivity();
        // getView() returns the view made in onCreateView, so these lookups depend on that view
        // having been inflated.
        mParentView = getView();

        tvFileName = (TextView) mParentView.findViewById(R.id.tv_name);
        // Falls back to the title when fileName is null or empty; for example, a fileName of ""
        // shows the title instead.
        if(TextUtils.isEmpty(resourceInfo.fileName)){
            tvFileName.setText(resourceInfo.title);
        }else{
            tvFileName.setText(resourceInfo.fileName);
        }
        TextView tvSize = (TextView) mParentView.findViewById(R.id.tv_size);
        tvSize.setText(resourceInfo.fileSize);
        // The ResInfo picks its own icon, which is set as the view's background rather than as an
        // image source.
        mParentView.findViewById(R.id.iv_icon).setBackgroundResource(resourceInfo.getResourceIcon());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

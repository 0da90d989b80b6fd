package net.cylalix.app.eyu.ui.netdisk;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesBean;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;

/**
 * A netdisk resource that cannot be shown in place: its icon, title and size.
 */
public class ResourcesDetailOtherFragment extends Fragment {

    private ResourcesBean resourceInfo;

    /**
     * Passed through arguments so the resource survives recreation of the fragment.
     */
    public static ResourcesDetailOtherFragment newInstance(ResourcesBean resourceInfo) {
        ResourcesDetailOtherFragment fragment = new ResourcesDetailOtherFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("resourceInfo", resourceInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onActivityCreated reads resourceInfo unchecked, so the fragment must be created through
        // newInstance.
        if (getArguments() != null) {
            resourceInfo = (ResourcesBean) getArguments().getSerializable("resourceInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.resources_detail_other_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        ((TextView) view.findViewById(R.id.tv_name)).setText(resourceInfo.title);
        TextView tvSize = (TextView) view.findViewById(R.id.tv_size);
        // An empty length leaves the size blank. A non-empty one must be plain digits, since
        // Long.valueOf throws NumberFormatException on anything else.
        if (!TextUtils.isEmpty(resourceInfo.fileLength)) {
            tvSize.setText(WorkExtraUtil.formetFileSize(Long.valueOf(resourceInfo.fileLength)));
        }
        // The icon is set as the background and chosen by the resource itself through
        // getResourceIcon.
        view.findViewById(R.id.iv_icon).setBackgroundResource(resourceInfo.getResourceIcon());
    }
}

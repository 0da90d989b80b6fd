package net.cylalix.app.eyu.widget.pinnedlistview;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.OrganizeMember;

public class IndexBarOrganizeMemberView extends IndexBarView {

    public IndexBarOrganizeMemberView(Context context) {
        super(context);
    }

    public IndexBarOrganizeMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds one index letter per section from that section's first item; every entry in
     * sectionPos must be a valid index into items.
     */
    public void setData(PinnedSectionOrganizeMemberListView listView, List<OrganizeMember> items,
                        List<Integer> sectionPos) {
        List<String> letters = new ArrayList<String>();
        for (Integer pos : sectionPos) {
            // The letter list stays aligned with sectionPos by index, which setSections relies on.
            letters.add(items.get(pos).getZimu());
        }
        setSections(listView, letters, sectionPos);
    }
}

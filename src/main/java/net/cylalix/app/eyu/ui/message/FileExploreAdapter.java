/*
 * Renders the rows built by FileExploreActivity from the list instance it is given, so changes to
 * that list appear after notifyDataSetChanged. Each row shows a name and an icon, and for files
 * also a line with the modified date and the size.
 */
package net.cylalix.app.eyu.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.utils.DateUtil;

public class FileExploreAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> mFiles;


	public FileExploreAdapter(Context context,
			ArrayList<HashMap<String, Object>> mFiles) {
		super();
		this.context = context;
		this.mFiles = mFiles;
	}

	@Override
	public int getCount() {
		return mFiles.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HashMap<String,Object> item = mFiles.get(position);
		File file=new File((String)item.get("pathname"));
		Integer img_id=(Integer)item.get("img");

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// A fresh view is inflated on every call; convertView is not reused.
		convertView = inflater.inflate(R.layout.file_explore_item, null);

		TextView content = (TextView) convertView.findViewById(R.id.fileitem_name);
		content.setText((String)item.get("name"));
		
		TextView info = (TextView) convertView.findViewById(R.id.fileitem_info);
		
		ImageView img=(ImageView) convertView.findViewById(R.id.fileitem_icon);
		// A directory row hides the info line, and the stored "img" id is applied last, so that id
		// is the icon a ".." row shows.
		if(file.isDirectory()){
			info.setVisibility(View.GONE);
			if(((String)item.get("name")).equals("..")){
				img.setImageResource(R.drawable.file_folder_up);
			}
			img.setImageResource(img_id);
		}else{
			img.setImageResource((img_id==null)?R.drawable.file_type_un:img_id);
			info.setVisibility(View.VISIBLE);
			String cdate = DateUtil.getDateString(file.lastModified());
			String filesizeStr = null;
			double filesize = file.length();
			
			// An integer format widened to two fraction digits: 1536 bytes prints 1.5KB, 500 bytes
			// 0.49KB and 2621440 bytes 2.5M; any size under 1048576 bytes is shown in KB.
			NumberFormat numFormat = NumberFormat.getIntegerInstance();
			numFormat.setMaximumFractionDigits(2);

			if(filesize < 1024*1024){
				filesizeStr = numFormat.format(filesize/1024)+"KB";
			}else{
				filesizeStr = numFormat.format(filesize/(1024*1024))+"M";
			}
			
			info.setText(cdate+"  "+filesizeStr);
		}
		
		return convertView;
	}

}

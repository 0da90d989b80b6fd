/*
 * Lets the user browse external storage and pick one file, returning its file Uri as the activity
 * result. onCreate fills the extension-to-icon map, points the adapter at showlist, records the
 * storage root in permissionRoot and starts the first listing; getFileData needs both that root
 * entry and the icon map to be in place. Each listing is built by getFileData on a GetFileListTask
 * background thread, and onPostExecute copies it into showlist, the same list instance the adapter
 * reads, before refreshing the view. While folderOpen is true, tapping a directory row starts a
 * new listing; tapping a file finishes with RESULT_OK.
 */
package net.cylalix.app.eyu.ui.message;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import net.cylalix.app.eyu.R;

public class FileExploreActivity extends ListActivity implements View.OnClickListener{

	private TextView title;
	private ImageButton leftBtn;
	
	private TextView pathview;

	/**
	 * Rows of the current directory, each a map with "img", "name" and "pathname" keys; the
	 * adapter holds this exact instance, so it must be changed in place, never reassigned.
	 */
	private ArrayList<HashMap<String, Object>> showlist=new ArrayList<HashMap<String, Object>>();
	private String folderRootPath;
	/**
	 * When false, a directory tap empties the list instead of opening the directory;
	 * getInitFileList sets it true.
	 */
	private boolean folderOpen=false;
	/**
	 * Pairs of {display name, absolute path}; only entry 0 is read, as the top of browsing above
	 * which no ".." row is offered.
	 */
	private ArrayList<String[]> permissionRoot=new ArrayList<String[]>();
	/**
	 * Maps an extension, without the dot, to a drawable id; filled by init.
	 */
	private HashMap<String,Integer> fileTypeImage=new HashMap<String,Integer>();

	private FileExploreAdapter adapter;
	private GetFileListTask getFilelistTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_explore_view);

		initUI();
	}

	private void initUI(){
		title = (TextView) findViewById(R.id.title);
		title.setText("文件");

		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		leftBtn.setVisibility(View.VISIBLE);
		
		pathview = (TextView)findViewById(R.id.file_path);

		// init must run before the first listing, since getFileData looks icons up in
		// fileTypeImage.
		init();
		
		//获取根目录路径
		folderRootPath=Environment.getExternalStorageDirectory().getAbsolutePath();

		File folderroot=new File(folderRootPath);
		if(!folderroot.exists()){
			folderroot.mkdirs();
		}
		folderRootPath=folderroot.getPath();
		pathview.setText(folderRootPath);
		adapter=new FileExploreAdapter(this, showlist);
		this.getListView().setAdapter(adapter);

		// The root directory's last path segment becomes the display name stored in
		// permissionRoot.
		getInitFileList(folderroot.getName());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View view, int position, long id) {
		File file=this.getSelectedFile(position);
		if(file.exists()){
			if(file.isDirectory()){

				// The open flag flips only for a row whose "root" is "folder"; when the flag ends
				// up false, the list is emptied and nothing is loaded.
				if(getFolderFlag(position)){
					folderOpen=(folderOpen==false)?true:false;
				}
				if(!folderOpen){
					showlist.clear();
				}else{
					getFileList(file.getAbsolutePath());
				}
			}else{
				// Picking a file ends the activity with its file Uri as the result data for the
				// caller.
				Uri fileUri = Uri.fromFile(file); 
				Intent intent = new Intent();
				intent.setData(fileUri);
				setResult(RESULT_OK, intent);
				FileExploreActivity.this.finish();
			}
		}else{
			if(file.isDirectory()){
				file.mkdirs();
			}else{
				// A row whose file vanished after listing only shows a toast; the list is not
				// refreshed.
				Toast.makeText(FileExploreActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
			}
		}
		super.onListItemClick(l, view, position, id);
	}

	/**
	 * Builds the rows for one directory, or returns null when the path is missing or not a
	 * directory; runs on the background thread and reads permissionRoot entry 0, which must
	 * already exist.
	 */
	public ArrayList<HashMap<String, Object>> getFileData(File newCurrFile){
		int idot;
		String name= null;
		File[] flist;
		ArrayList<HashMap<String, Object>> files;
		HashMap<String, Object> fileitem=null;
		String newCurrPathnm=newCurrFile.getAbsolutePath();
		HashMap<String, Object> folderitem=new HashMap<String, Object>();
		folderitem.put("name", permissionRoot.get(0)[0]);
		folderitem.put("pathname", new File(permissionRoot.get(0)[1]).getPath());
		folderitem.put("root","folder");

		if (!newCurrFile.exists() || !newCurrFile.isDirectory()){
			return null;
		}else{
			files=new ArrayList<HashMap<String, Object>>();
		}

		String path=permissionRoot.get(0)[1];

		// Adds a ".." row pointing at the parent only below the root: with root
		// /storage/emulated/0, listing /storage/emulated/0/Download gets ".." leading to
		// /storage/emulated/0, while the root itself gets none.
		if (newCurrPathnm.startsWith(path) && !newCurrPathnm.equals(path)) {
			fileitem = new HashMap<String, Object>();
			fileitem.put("img", R.drawable.file_folder_up);
			fileitem.put("name", "..");
			fileitem.put("pathname", newCurrFile.getParent());
			files.add(fileitem);
		}
		// listFiles() returns null for an unreadable directory, which is listed as empty.
		flist = newCurrFile.listFiles();
		if (flist == null) {
			flist = new File[0];
		}
		
		// Directories come first, then names in locale collation order.
		Arrays.sort(flist, new FileComparator());
		
		for (File file:flist) {
			// Entries that canRead rejects are left out of the list entirely.
			if (file.canRead()) {
				fileitem = new HashMap<String, Object>();
				name = file.getName();
				// The text after the last dot is the lookup key, matched case-sensitively:
				// "a.tar.zip" uses "zip", while "b.PDF", "c." and ".hidden" fall back to the
				// unknown icon.
				idot=name.lastIndexOf(".");
				if (file.isDirectory()){
					fileitem.put("img", R.drawable.file_folder);
				}else{
					if(idot>-1){
						Integer img_id=fileTypeImage.get(name.substring(idot+1));
						fileitem.put("img",(img_id==null)?R.drawable.file_type_un:img_id);
					}else{
						fileitem.put("img", R.drawable.file_type_un);
					}
				}
				fileitem.put("name", name);
				fileitem.put("pathname", file.getPath());
				files.add(fileitem);
			}
		}

		return files;

	}

	/**
	 * Registers the storage root as permissionRoot entry 0 and loads it; a second call would
	 * append an entry that is never read.
	 */
	public void getInitFileList(String rootName){
		File pdocroot=Environment.getExternalStorageDirectory();
		permissionRoot.add(new String[]{rootName,pdocroot.getAbsolutePath()});
		folderOpen=true;
		getFileList(pdocroot.getAbsolutePath());
	}

	private void getFileList(String folderPath){
		// Cancelling only stops the result from being posted; getFileData may still be building
		// its own list on the background thread.
		if(getFilelistTask!=null && getFilelistTask.getStatus()==AsyncTask.Status.RUNNING){
			getFilelistTask.cancel(true);
		}
		// Each call replaces getFilelistTask, so only the latest task is tracked for cancelling.
		getFilelistTask=new GetFileListTask(folderPath);
		getFilelistTask.execute();
	}
	
	/**
	 * True only for a row whose "root" value is the string "folder"; rows without that key give
	 * false.
	 */
	public boolean getFolderFlag(int position){
		HashMap<String,Object> line = showlist.get(position);
		String root=(String)line.get("root");
		return root==null?false:root.equals("folder");
	}

	public File getSelectedFile(int position) {
		HashMap<String,Object> line = showlist.get(position);
		return new File((String)line.get("pathname"));
	}

	/**
	 * Carries the path in a field rather than in execute arguments, so doInBackground ignores its
	 * varargs.
	 */
	private class GetFileListTask extends AsyncTask<String, Void, Void>{
		private String folderPath;
		private ArrayList<HashMap<String, Object>> files;

		public GetFileListTask(String folderPath) {
			super();
			this.folderPath = folderPath;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Builds a separate list off the UI thread; showlist is replaced in onPostExecute
			// before notifyDataSetChanged.
			files=getFileData(new File(folderPath));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A null result keeps the old rows, but the path label still changes to folderPath.
			if(files!=null){
				showlist.clear();
				showlist.addAll(files);
			}
			pathview.setText(folderPath);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Orders a directory before a file; two directories or two files are compared by name with the
	 * default-locale Collator, and the sign is reduced to -1, 0 or 1.
	 */
	public class FileComparator implements Comparator<File> {

  	  Collator collator = Collator.getInstance();

  	  @Override
  	  public int compare(File file1, File file2) {
  		  
  		  int order = 0;
  		  
  		if (file1.isDirectory() && file2.isFile()) {
  			order = -1;//文件夹在前
  		} else if(file2.isDirectory() && file1.isFile()) {
  			order = 1;
  		} else {
  			String tempname1 = file1.getName();
  			String tempname2 = file2.getName();
  			 
  			CollationKey c1 = collator.getCollationKey(tempname1);
  			CollationKey c2 = collator.getCollationKey(tempname2);
  			
  			 long result = (long)collator.compare(c1.getSourceString(), c2.getSourceString());
  			 if (result < 0) {
  				 order = -1;
  			 }else if (result > 0) {
  				 order = 1;
  			 }else {
  				 order = 0;
  			 }
  		}
  		  
  		  
  		  return order;
  	  }

  } 
	
	/**
	 * Keys are lower-case extensions; "3gp" maps to the file_type_tgp drawable.
	 */
	private void init(){
		fileTypeImage.put("doc", R.drawable.file_type_doc);

		fileTypeImage.put("pdf", R.drawable.file_type_pdf);

		fileTypeImage.put("rar", R.drawable.file_type_rar);

		fileTypeImage.put("txt", R.drawable.file_type_txt);

		fileTypeImage.put("zip", R.drawable.file_type_zip);

		fileTypeImage.put("xml", R.drawable.file_type_xml);

		fileTypeImage.put("jpg", R.drawable.file_type_jpg);

		fileTypeImage.put("bmp", R.drawable.file_type_bmp);

		fileTypeImage.put("png", R.drawable.file_type_png);

		fileTypeImage.put("gif", R.drawable.file_type_gif);

		fileTypeImage.put("wav", R.drawable.file_type_wav);

		fileTypeImage.put("mp3", R.drawable.file_type_mp3);

		fileTypeImage.put("3gp", R.drawable.file_type_tgp);

		fileTypeImage.put("avi", R.drawable.file_type_avi);

		fileTypeImage.put("ppt", R.drawable.file_type_ppt);

		fileTypeImage.put("xls", R.drawable.file_type_xls);
		
	}

}

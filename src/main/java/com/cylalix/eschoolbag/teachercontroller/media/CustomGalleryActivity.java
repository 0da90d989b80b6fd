package com.cylalix.eschoolbag.teachercontroller.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.cylalix.eschoolbag.teachercontroller.R;

import java.util.ArrayList;

/**
 * Picks up to "limit" pictures of the device's albums; the chosen paths go back as "paths".
 */
public class CustomGalleryActivity extends Activity {

    private int limit;
    private GalleryAdapter adapter;
    private final ArrayList<CustomGallery> items = new ArrayList<CustomGallery>();

    public static void launchForResult(Activity context, int limit, int requestCode) {
        Intent intent = new Intent(Action.ACTION_MULTIPLE_PICK);
        intent.setClass(context, CustomGalleryActivity.class);
        intent.putExtra("limit", limit);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_layout);
        limit = getIntent().getIntExtra("limit", 1);
        for (Album album : ImageUtils.getAlbums(this)) {
            for (ImageItem image : album.getImages()) {
                CustomGallery item = new CustomGallery();
                item.sdcardPath = image.getPath();
                items.add(item);
            }
        }
        GridView gridView = (GridView) findViewById(R.id.gridGallery);
        adapter = new GalleryAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomGallery item = items.get(position);
                if (!item.isSeleted && selected().size() >= limit) {
                    Toast.makeText(CustomGalleryActivity.this, "最多选择" + limit + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                item.isSeleted = !item.isSeleted;
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.imgNoMedia).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> paths = selected();
                setResult(RESULT_OK, new Intent().putExtra("paths", paths.toArray(new String[paths.size()])));
                finish();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private ArrayList<String> selected() {
        ArrayList<String> paths = new ArrayList<String>();
        for (CustomGallery item : items) {
            if (item.isSeleted) {
                paths.add(item.sdcardPath);
            }
        }
        return paths;
    }

    private class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(CustomGalleryActivity.this).inflate(R.layout.gallery_item_layout, parent, false);
            }
            CustomGallery item = items.get(position);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            ((ImageView) convertView.findViewById(R.id.imgQueue))
                    .setImageBitmap(BitmapFactory.decodeFile(item.sdcardPath, options));
            convertView.findViewById(R.id.imgQueueMultiSelected).setVisibility(item.isSeleted ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}

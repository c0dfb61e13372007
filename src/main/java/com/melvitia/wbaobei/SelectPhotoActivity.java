/*
 * Two views share one FrameLayout: a folder list and a photo grid, swapped by show. An AsyncTask
 * walks external storage once and groups image paths by folder into folders. Picking a folder
 * points photos at that folder's list and shows the grid, where taps toggle paths in selected up
 * to MAX_PIC. The finish button wraps the chosen paths in PhotoInfo objects inside a
 * PhotoSerializable result, and back returns from the grid to the folders before leaving.
 */
package com.melvitia.wbaobei;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.modle.PhotoInfo;
import com.melvitia.wbaobei.bean.PhotoSerializable;
import com.melvitia.wbaobei.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从存储卡选择图片：先列出含图片的文件夹，再在文件夹中勾选图片，
 * 完成后以 SELECT_PIC_RESLUT 返回 SELECT_PIC = PhotoSerializable
 */
public class SelectPhotoActivity extends Activity implements View.OnClickListener {

	/** 最多选择张数，与添加病历页的图片上限相同 */
	private static final int MAX_PIC = 9;

	private TextView title;
	private Button btnright;
	private FrameLayout body;
	private View folderView, photoView;
	private BaseAdapter folderAdapter, photoAdapter;

	/** 文件夹路径 -> 其中的图片路径 */
	private LinkedHashMap<String, List<String>> folders = new LinkedHashMap<String, List<String>>();
	/**
	 * Keys of folders in map order; the folder adapter indexes into this.
	 */
	private List<String> folderList = new ArrayList<String>();
	/**
	 * The list shown in the grid; it is the same list object stored in folders.
	 */
	private List<String> photos = new ArrayList<String>();
	/**
	 * Chosen paths in tap order, which is also the order of the returned PhotoInfo list.
	 */
	private List<String> selected = new ArrayList<String>();
	/**
	 * LruCache counts entries by default here, so at most 60 decoded thumbnails are kept and the
	 * least recently used go first.
	 */
	private LruCache<String, Bitmap> thumbs = new LruCache<String, Bitmap>(60);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectphoto);
		title = (TextView) findViewById(R.id.title);
		btnright = (Button) findViewById(R.id.btnright);
		body = (FrameLayout) findViewById(R.id.body);
		findViewById(R.id.btnback).setOnClickListener(this);
		btnright.setOnClickListener(this);

		folderView = getLayoutInflater().inflate(R.layout.fragment_photofolder, body, false);
		photoView = getLayoutInflater().inflate(R.layout.fragment_photoselect, body, false);
		ListView listView = (ListView) folderView.findViewById(R.id.listView);
		GridView gridview = (GridView) photoView.findViewById(R.id.gridview);

		folderAdapter = new BaseAdapter() {
			public int getCount() { return folderList.size(); }
			public Object getItem(int position) { return folderList.get(position); }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_photofolder, parent, false);
				}
				// Every list in folders has at least one path, because scan creates a list only
				// while adding an image, so get(0) is safe as the cover.
				List<String> list = folders.get(folderList.get(position));
				((ImageView) convertView.findViewById(R.id.imageView)).setImageBitmap(thumb(list.get(0)));
				((TextView) convertView.findViewById(R.id.info)).setText(new File(folderList.get(position)).getName());
				((TextView) convertView.findViewById(R.id.num)).setText(list.size() + getString(R.string.sheet));
				return convertView;
			}
		};
		listView.setAdapter(folderAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				photos = folders.get(folderList.get(position));
				title.setText(new File(folderList.get(position)).getName());
				show(photoView);
				photoAdapter.notifyDataSetChanged();
			}
		});

		photoAdapter = new BaseAdapter() {
			public int getCount() { return photos.size(); }
			public Object getItem(int position) { return photos.get(position); }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_selectphoto, parent, false);
				}
				((ImageView) convertView.findViewById(R.id.imageView)).setImageBitmap(thumb(photos.get(position)));
				((ImageView) convertView.findViewById(R.id.selectImage)).setImageResource(
						selected.contains(photos.get(position)) ? R.drawable.gou_selected : R.drawable.gou_normal);
				return convertView;
			}
		};
		gridview.setAdapter(photoAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = photos.get(position);
				// remove returns true when the path was already chosen, which unselects it.
				// Otherwise the path is added only while fewer than MAX_PIC are chosen, so at
				// nine, taps on new images change nothing.
				if (!selected.remove(path) && selected.size() < MAX_PIC) {
					selected.add(path);
				}
				photoAdapter.notifyDataSetChanged();
				showCount();
			}
		});

		// Until the scan finishes the folder list is empty and the button shows a 0/9 count.
		showFolders();
		showCount();
		new AsyncTask<Void, Void, LinkedHashMap<String, List<String>>>() {
			protected LinkedHashMap<String, List<String>> doInBackground(Void... params) {
				LinkedHashMap<String, List<String>> map = new LinkedHashMap<String, List<String>>();
				// Runs off the UI thread; folders and folderList are replaced only in
				// onPostExecute on the UI thread, so the adapters never see a half-built map.
				scan(Environment.getExternalStorageDirectory(), map);
				return map;
			}

			protected void onPostExecute(LinkedHashMap<String, List<String>> map) {
				folders = map;
				folderList = new ArrayList<String>(map.keySet());
				folderAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	/** 递归查找jpg/png图片，按所在文件夹分组，跳过隐藏文件夹 */
	private void scan(File dir, LinkedHashMap<String, List<String>> map) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// Files sort by pathname, so folders and images come out in path order; a folder enters
		// the map when its first image is found.
		Arrays.sort(files);
		for (File f : files) {
			String name = f.getName().toLowerCase();
			// Names are lowercased first, so the extension checks ignore case.
			if (name.startsWith(".")) {
				continue;
			}
			if (f.isDirectory()) {
				scan(f, map);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				List<String> list = map.get(dir.getAbsolutePath());
				if (list == null) {
					list = new ArrayList<String>();
					map.put(dir.getAbsolutePath(), list);
				}
				list.add(f.getAbsolutePath());
			}
		}
	}

	private Bitmap thumb(String path) {
		Bitmap bitmap = thumbs.get(path);
		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// Bounds are decoded first, then sampled so the shorter side lands near 200 pixels. A
			// 3000x4000 photo gives 3000/200 = 15. A shorter side under 400 gives a ratio below 2,
			// and a failed bounds decode reports -1 sizes; both end at 1.
			options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 200);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
			// A file that cannot be decoded is not cached, so it is tried again on the next bind
			// and its view gets a null bitmap.
			if (bitmap != null) {
				thumbs.put(path, bitmap);
			}
		}
		return bitmap;
	}

	private void show(View view) {
		// Only one of the two views is attached at a time; onBackPressed relies on that to tell
		// which one is showing.
		body.removeAllViews();
		body.addView(view);
	}

	private void showFolders() {
		title.setText(R.string.please_sel_a_pic_set);
		show(folderView);
	}

	private void showCount() {
		btnright.setText(getString(R.string.finish) + "(" + selected.size() + "/" + MAX_PIC + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			onBackPressed();
			break;
		case R.id.btnright:
			if (selected.isEmpty()) {
				ToastUtil.showToast(this, R.string.havechosen_none);
				break;
			}
			ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
			for (String path : selected) {
				PhotoInfo info = new PhotoInfo();
				info.setPath_absolute(path);
				list.add(info);
			}
			PhotoSerializable photoSerializable = new PhotoSerializable();
			photoSerializable.setList(list);
			Intent intent = new Intent();
			intent.putExtra(Constants.SELECT_PIC, photoSerializable);
			// SELECT_PIC_RESLUT is the result code, so the caller must compare against it rather
			// than RESULT_OK.
			setResult(Constants.SELECT_PIC_RESLUT, intent);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// photoView has a parent only while the grid is shown; the choices in selected are kept
		// when going back to the folders.
		if (photoView.getParent() != null) {
			showFolders();
		} else {
			super.onBackPressed();
		}
	}
}

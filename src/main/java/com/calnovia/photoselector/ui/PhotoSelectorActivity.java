/*
 * Lists every picture path from the media store in a grid, newest first, and lets the user choose
 * up to a maximum passed in the launching Intent. Each tap flips the PhotoModel's checked flag and
 * adds it to or removes it from the selected list. It then redraws the grid and the count on the
 * confirm button. Confirm returns that list with RESULT_OK; back finishes with no result set.
 */
package com.calnovia.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calnovia.photoselector.R;
import com.calnovia.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the device's pictures, newest first. Tapping one chooses or unchooses it, at most
 * KEY_SELECTED_IUMG_MAX_FLAG of them; the confirm button returns them as RESULT_SELECTED_IMGS.
 */
public class PhotoSelectorActivity extends Activity {

	public static final int REQUSET_TO_SELECT_PHOTO = 5312;
	public static final String KEY_SELECTED_IUMG_MAX_FLAG = "KEY_SELECTED_IUMG_MAX_FLAG";
	public static final String RESULT_SELECTED_IMGS = "RESULT_SELECTED_IMGS";

	private int mMaxNum;
	private ArrayList<PhotoModel> mPhotos = new ArrayList<PhotoModel>();
	/**
	 * Chosen photos in tap order. They are the same objects as in mPhotos, and remove matches them
	 * by identity because PhotoModel does not override equals.
	 */
	private ArrayList<PhotoModel> mSelected = new ArrayList<PhotoModel>();
	private TextView tvPhotoOk;
	private PhotoAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_selector);
		// Without the extra, only one picture can be chosen.
		mMaxNum = getIntent().getIntExtra(KEY_SELECTED_IUMG_MAX_FLAG, 1);
		tvPhotoOk = (TextView) findViewById(R.id.tvPhotoOk);
		tvPhotoOk.setOnClickListener(btnsOnClickListener);
		findViewById(R.id.tvPhotoBack).setOnClickListener(btnsOnClickListener);
		GridView gvPhotos = (GridView) findViewById(R.id.gvPhotos);
		mAdapter = new PhotoAdapter();
		gvPhotos.setAdapter(mAdapter);
		gvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoModel photo = mPhotos.get(position);
				// The limit blocks only new choices: with a maximum of 3 and 3 already chosen,
				// tapping a fourth shows a toast, while tapping a chosen one still unchecks it.
				if (!photo.isChecked() && mSelected.size() >= mMaxNum) {
					Toast.makeText(PhotoSelectorActivity.this, "最多只能选择" + mMaxNum + "张图片", Toast.LENGTH_SHORT).show();
					return;
				}
				photo.setChecked(!photo.isChecked());
				if (photo.isChecked()) {
					mSelected.add(photo);
				} else {
					mSelected.remove(photo);
				}
				// Redraws every cell so that its checkbox matches the flag.
				mAdapter.notifyDataSetChanged();
				updateOkText();
			}
		});
		loadPhotos();
		updateOkText();
	}

	/**
	 * Back, and confirm once something is chosen, both finish the screen; back sets no result, so
	 * the caller gets RESULT_CANCELED.
	 */
	private View.OnClickListener btnsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tvPhotoOk) {
				if (mSelected.isEmpty()) {
					Toast.makeText(PhotoSelectorActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent data = new Intent();
				data.putExtra(RESULT_SELECTED_IMGS, mSelected);
				setResult(RESULT_OK, data);
			}
			finish();
		}
	};

	private void updateOkText() {
		// Shows the chosen count over the maximum, for example 2 of 9 as (2/9).
		tvPhotoOk.setText("确定(" + mSelected.size() + "/" + mMaxNum + ")");
	}

	/** Reads the paths of all pictures in the media store, newest first. */
	private void loadPhotos() {
		Cursor cursor;
		try {
			// Reads only the DATA column, which holds the file path, sorted by DATE_ADDED
			// descending. Without the storage permission the query throws and the grid stays
			// empty.
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media.DATA}, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
		} catch (SecurityException e) {
			Toast.makeText(this, "没有读取图片的权限", Toast.LENGTH_SHORT).show();
			return;
		}
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows without a path are skipped, so each PhotoModel has a file to load.
				if (path != null) {
					mPhotos.add(new PhotoModel(path));
				}
			}
		} finally {
			cursor.close();
		}
		mAdapter.notifyDataSetChanged();
	}

	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPhotos.size();
		}

		@Override
		public PhotoModel getItem(int position) {
			return mPhotos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_photo_selector, parent, false);
			}
			PhotoModel photo = mPhotos.get(position);
			ImageView ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
			CheckBox cbPhoto = (CheckBox) view.findViewById(R.id.cbPhoto);
			Glide.with(PhotoSelectorActivity.this).load(new File(photo.getOriginalPath())).centerCrop().into(ivPhoto);
			// Cells are reused for other positions, so the checkbox is set from the model on every
			// bind.
			cbPhoto.setChecked(photo.isChecked());
			return view;
		}
	}
}

package com.meltavex.tcamera.android.publisher.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.base.activity.BaseActivity;
import com.meltavex.tcamera.android.cache.CacheHelper;
import com.meltavex.tcamera.android.img.ImageUtils;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The photo editor that the picker and the camera hand photos to. It shows the photo at "index"
 * of "photo_info_list" and a row of the stickers kept on this device (those of
 * "default_select_group_id" when given; the camera's "mCurrentUseDysticker" chosen). Done draws the
 * chosen sticker's frame ("stickerCurrentIndex", else the first) centred on a copy of the photo in
 * the camera's folder, which the photo then names, and returns the list with RESULT_OK; Back
 * returns it with RESULT_CANCELED.
 */
public class PhotoEditActivity extends BaseActivity implements View.OnClickListener {

	private ArrayList photos;
	private int index;
	private LinearLayout stickerRow;
	private DystickerChirdInfo chosen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_edit_activity);
		// The camera puts the list as a Serializable, the picker as a Parcelable list: both read back so.
		photos = (ArrayList) getIntent().getSerializableExtra("photo_info_list");
		index = getIntent().getIntExtra("index", 0);
		if (photos != null && index >= 0 && index < photos.size()) {
			ImageView image = findViewById(R.id.photo_edit_image);
			image.setImageBitmap(ImageUtils.decodeSampled(((PhotoInfoModel) photos.get(index)).filePath,
					getResources().getDisplayMetrics().widthPixels));
		}
		long groupId = getIntent().getLongExtra("default_select_group_id", 0);
		DystickerChirdInfo inUse = getIntent().getParcelableExtra("mCurrentUseDysticker");
		stickerRow = findViewById(R.id.photo_edit_stickers);
		for (Object o : new CacheHelper(this).loadStickers()) {
			DystickerChirdInfo sticker = (DystickerChirdInfo) o;
			if (sticker.state == 3 && (groupId == 0 || sticker.groupId == groupId)) {
				TextView item = new TextView(this);
				item.setText(sticker.name);
				item.setTextColor(Color.WHITE);
				item.setPadding(AppUtils.dpToPx(10), AppUtils.dpToPx(10), AppUtils.dpToPx(10), AppUtils.dpToPx(10));
				item.setBackgroundResource(R.drawable.camera_list_item_bg);
				item.setTag(sticker);
				item.setOnClickListener(this);
				stickerRow.addView(item);
				if (inUse != null && inUse.id == sticker.id) {
					choose(sticker);
				}
			}
		}
		findViewById(R.id.photo_edit_done).setOnClickListener(this);
		findViewById(R.id.photo_edit_back).setOnClickListener(this);
	}

	/** Chooses sticker (null for none) and marks its item in the row. */
	private void choose(DystickerChirdInfo sticker) {
		chosen = sticker;
		for (int i = 0; i < stickerRow.getChildCount(); i++) {
			stickerRow.getChildAt(i).setSelected(stickerRow.getChildAt(i).getTag() == sticker);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.photo_edit_done) {
			if (chosen != null && photos != null && index >= 0 && index < photos.size()) {
				drawSticker((PhotoInfoModel) photos.get(index));
			}
			setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("photo_info_list",
					photos == null ? null : new ArrayList(photos)));
			finish();
		} else if (v.getId() == R.id.photo_edit_back) {
			onBackPressed();
		} else {
			choose(v.getTag() == chosen ? null : (DystickerChirdInfo) v.getTag());
		}
	}

	/** Writes the photo with the chosen sticker's frame drawn centred as a new JPEG that photo then names. */
	private void drawSticker(PhotoInfoModel photo) {
		File[] frames = new File(chosen.localPath).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".png") && !name.startsWith("mask");
			}
		});
		if (frames == null || frames.length == 0) {
			return;
		}
		Arrays.sort(frames);
		int frame = getIntent().getIntExtra("stickerCurrentIndex", 0);
		Bitmap sticker = BitmapFactory.decodeFile(frames[frame >= 0 && frame < frames.length ? frame : 0].getPath());
		Bitmap source = BitmapFactory.decodeFile(photo.filePath);
		if (sticker == null || source == null) {
			return;
		}
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(bitmap).drawBitmap(sticker, (bitmap.getWidth() - sticker.getWidth()) / 2f,
				(bitmap.getHeight() - sticker.getHeight()) / 2f, null);
		File file = new File(AppUtils.getMediaDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("PhotoEditActivity", "can't save the photo", e);
			return;
		}
		MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
		photo.filePath = file.getPath();
		photo.width = bitmap.getWidth();
		photo.height = bitmap.getHeight();
	}

	@Override
	public void onBackPressed() {
		// A copy, as a device hands the caller a list of its own.
		setResult(RESULT_CANCELED, new Intent().putParcelableArrayListExtra("photo_info_list",
				photos == null ? null : new ArrayList(photos)));
		finish();
	}
}

package com.meltavex.tcamera.android.publisher.photo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.base.activity.BaseActivity;
import com.meltavex.tcamera.android.img.ImageUtils;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;

import java.util.ArrayList;

/**
 * The photo editor that the picker and the camera hand photos to. It shows the photo at "index"
 * of "photo_info_list"; Back returns that list with RESULT_CANCELED.
 */
public class PhotoEditActivity extends BaseActivity {

	private ArrayList photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_edit_activity);
		// The camera puts the list as a Serializable, the picker as a Parcelable list: both read back so.
		photos = (ArrayList) getIntent().getSerializableExtra("photo_info_list");
		int index = getIntent().getIntExtra("index", 0);
		if (photos != null && index >= 0 && index < photos.size()) {
			ImageView image = (ImageView) findViewById(R.id.photo_edit_image);
			image.setImageBitmap(ImageUtils.decodeSampled(((PhotoInfoModel) photos.get(index)).filePath,
					getResources().getDisplayMetrics().widthPixels));
		}
	}

	@Override
	public void onBackPressed() {
		// A copy, as a device hands the caller a list of its own.
		setResult(RESULT_CANCELED, new Intent().putParcelableArrayListExtra("photo_info_list",
				photos == null ? null : new ArrayList(photos)));
		finish();
	}
}

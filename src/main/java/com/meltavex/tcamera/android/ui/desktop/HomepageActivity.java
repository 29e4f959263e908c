package com.meltavex.tcamera.android.ui.desktop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.gallery.GalleryActivity;
import com.meltavex.tcamera.android.profile.ProfileMainFragment;
import com.meltavex.tcamera.android.publisher.camera.CameraActivity;

/**
 * The launcher: the camera, the photo picker and "my" page.
 */
public class HomepageActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_activity);
		findViewById(R.id.home_camera).setOnClickListener(this);
		findViewById(R.id.home_gallery).setOnClickListener(this);
		findViewById(R.id.home_profile).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_camera:
			// The camera reads its choices from the extras and closes without any.
			startActivity(new Intent(this, CameraActivity.class).putExtra("show_thumb", true));
			break;
		case R.id.home_gallery:
			// The picker reads its choices from the extras, so it is given its default mode.
			startActivity(new Intent(this, GalleryActivity.class).putExtra("gallery_filter_mode", 2));
			break;
		case R.id.home_profile:
			TerminalActivity.startPage(this, ProfileMainFragment.class, null);
			break;
		}
	}
}

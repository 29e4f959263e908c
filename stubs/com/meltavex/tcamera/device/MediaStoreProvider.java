// Stand-in for the device's media store (see the class comment).
package com.meltavex.tcamera.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.meltavex.videoaudio.sdk.VideoSdkManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Stand-in for the device's media store (the system provider behind MediaStore, authority
 * "media"), which the Robolectric host lacks. Read-only: each query on the "images" or "video"
 * table of the external volume (content://media/external/images/media[/id], .../video/media[/id])
 * lists afresh the image and video files under external storage, by extension, into an in-memory
 * table and answers the query's projection, selection and sort order from it. Columns: _id (kept
 * per path), _data, bucket_id and bucket_display_name (the folder), date_added (seconds),
 * mime_type, _size, width and height (image bounds; a video's from the video SDK stand-in's file)
 * and duration (ms, from that file, else 0). An item's file opens read-only (thumbnails are read
 * from it). The start class and the tests register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
public class MediaStoreProvider extends ContentProvider {

	private final HashMap<String, Long> ids = new HashMap<String, Long>();
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String table : new String[] {"images", "video"}) {
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER,"
					+ " bucket_display_name TEXT, date_added INTEGER, mime_type TEXT, _size INTEGER, width INTEGER,"
					+ " height INTEGER, duration INTEGER)");
		}
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
		if (!table.equals("images") && !table.equals("video")) {
			return null;
		}
		db.delete(table, null, null);
		scan(Environment.getExternalStorageDirectory(), table);
		if (uri.getPathSegments().size() > 3) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id=" + ContentUris.parseId(uri));
		}
		Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.getCount(); // reads the rows now, before another query refills the table
		return cursor;
	}

	private void scan(File dir, String table) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			String mime = mimeType(file.getName());
			if (file.isDirectory()) {
				scan(file, table);
			} else if (mime != null && mime.startsWith(table.equals("images") ? "image/" : "video/")) {
				String path = file.getAbsolutePath();
				if (!ids.containsKey(path)) {
					ids.put(path, (long) ids.size() + 1);
				}
				ContentValues row = new ContentValues();
				row.put("_id", ids.get(path));
				row.put("_data", path);
				row.put("bucket_id", dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
				row.put("bucket_display_name", dir.getName());
				row.put("date_added", file.lastModified() / 1000);
				row.put("mime_type", mime);
				row.put("_size", file.length());
				if (table.equals("images")) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					row.put("width", options.outWidth);
					row.put("height", options.outHeight);
				} else {
					int[] info = VideoSdkManager.getInstance().getVideoInfo(path);
					boolean readable = info[0] == 0;
					row.put("width", readable ? info[1] : 0);
					row.put("height", readable ? info[2] : 0);
					row.put("duration", readable ? info[4] : 0);
				}
				db.insert(table, null, row);
			}
		}
	}

	private static String mimeType(String name) {
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		switch (extension) {
		case "jpg":
		case "jpeg":
			return "image/jpeg";
		case "png":
		case "gif":
		case "webp":
		case "bmp":
			return "image/" + extension;
		case "mp4":
			return "video/mp4";
		case "3gp":
			return "video/3gpp";
		default:
			return null;
		}
	}

	/** The mime type of an item (content://media/external/images/media/id), null for others. */
	@Override
	public String getType(Uri uri) {
		return column(uri, "mime_type");
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String path = column(uri, "_data");
		if (path == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	private String column(Uri uri, String name) {
		if (uri.getPathSegments().size() <= 3) {
			return null;
		}
		Cursor cursor = query(uri, new String[] {name}, null, null, null);
		try {
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the media store stand-in is read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the media store stand-in is read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the media store stand-in is read-only");
	}
}

package com.meltavex.tcamera.android.publisher.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.meltavex.tcamera.android.img.BitmapUtils;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Saves a photo the camera took, off the UI thread: as a JPEG file (the caller's EXTRA_OUTPUT
 * when it is a file, else one in the app's media folder, and copied to a content EXTRA_OUTPUT),
 * turned upright and cropped to the chosen ratio when it can be decoded. Then it hands the
 * activity the photo's info and lets it go on (photo edit, or the result to the caller).
 */
public class CaptureHelper {

    private final CameraActivity activity;

    public CaptureHelper(CameraActivity activity) {
        this.activity = activity;
    }

    public void save(final byte[] jpeg, final float heightToWidth) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = write(jpeg, heightToWidth);
                if (path == null) {
                    AppUtils.showToast("照片保存失败", false);
                    return;
                }
                ArrayList photos = new ArrayList();
                photos.add(new PhotoInfoModel("-1", path));
                activity.photoInfoList = photos;
                activity.resultPending = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.onAnimationEnd();
                    }
                });
            }
        }, "CaptureHelper").start();
    }

    private String write(byte[] jpeg, float heightToWidth) {
        Uri output = activity.outputUri;
        File file = output != null && "file".equals(output.getScheme()) ? new File(output.getPath())
                : new File(AppUtils.getMediaDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            file.getParentFile().mkdirs();
            byte[] data = jpeg;
            writeBytes(new FileOutputStream(file), data);
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if (bitmap != null) {
                bitmap = BitmapUtils.cropToRatio(BitmapUtils.rotateByExif(file.getPath(), bitmap), heightToWidth);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                data = out.toByteArray();
                writeBytes(new FileOutputStream(file), data);
            }
            if (output != null && !"file".equals(output.getScheme())) {
                writeBytes(activity.getContentResolver().openOutputStream(output), data);
            }
        } catch (IOException e) {
            Log.e("CaptureHelper", "can't save the photo", e);
            return null;
        }
        MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
        return file.getPath();
    }

    private static void writeBytes(OutputStream out, byte[] data) throws IOException {
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}

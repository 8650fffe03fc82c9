package com.mirivel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.mirivel.callback.ImageCallback;

import java.io.File;

/**
 * Takes a photo (request 12323) or picks one from the gallery (request 12321) and hands the
 * image's local path to an ImageCallback once the activity result comes back.
 */
public class CameraHelper {

	public static final int REQUEST_CAMERA = 12323;
	public static final int REQUEST_GALLERY = 12321;

	private static String tempPath() {
		return AppManager.INSTANCE.DEFAULT_UPLOAD_IMG_PATH + File.separator + "temp_camera.jpg";
	}

	public static void openCamera(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File folder = new File(AppManager.INSTANCE.DEFAULT_UPLOAD_IMG_PATH);
			if (!folder.isDirectory()) {
				folder.mkdirs();
			}
			// An earlier photo must not be taken for this one when the capture is cancelled.
			File file = new File(tempPath());
			file.delete();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		}
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * Lets the user choose between the camera and the gallery.
	 */
	public static void openImageSource(final Activity activity) {
		new AlertDialog.Builder(activity).setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					openCamera(activity);
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					activity.startActivityForResult(intent, REQUEST_GALLERY);
				}
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * The callback is not called when there is no image (a cancelled capture or pick). crop is
	 * not supported; every caller passes false.
	 */
	public static void handleActivityResult(Activity activity, int requestCode, Intent data, boolean crop, ImageCallback callback) {
		String path = null;
		if (requestCode == REQUEST_CAMERA) {
			if (new File(tempPath()).isFile()) {
				path = tempPath();
			}
		} else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
			Uri uri = data.getData();
			if ("file".equals(uri.getScheme())) {
				path = uri.getPath();
			} else {
				Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						path = cursor.getString(0);
					}
					cursor.close();
				}
			}
		}
		if (path != null) {
			callback.onImageSelected(path);
		}
	}
}

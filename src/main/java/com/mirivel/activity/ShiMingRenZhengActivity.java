/*
 * Collects up to four camera photos for an identity check and uploads them, Base64-free or not as
 * ImageEncoder decides, together with the user's phone number. Each capture button starts the
 * camera with its own request code (101 to 104) and, when external storage is mounted, a fixed
 * temp file; onActivityResult decodes that file, or the thumbnail extra otherwise, compresses it
 * to JPEG and keeps the bytes in a field. The submit button's tag carries the screen state: 0
 * waits for photos, 1 uploads through SubmitTask, 2 closes the screen. SubmitTask reads the stored
 * bytes, and its onResult switches the layout and the tag on success.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.ApiResponse;
import com.mirivel.util.AppManager;
import com.mirivel.util.ImageEncoder;
import com.mirivel.widget.ActivityTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;

public class ShiMingRenZhengActivity extends ExActivity {

	private TextView nameText;
	private TextView phoneText;
	private TextView idPicLabel;
	private TextView myPicLabel;
	private ImageView idPicImage;
	private ImageView myPicImage;
	private LinearLayout myPicButton;
	private LinearLayout idPicButton;
	private TextView submitButton;
	private ImageView backImage;
	/**
	 * Set by request codes 101 and 102; each branch checks the other one's bitmap, so the button
	 * becomes ready in either capture order.
	 */
	private Bitmap idPicBitmap = null;
	private Bitmap myPicBitmap = null;
	/**
	 * JPEG bytes that submitAuth encodes and uploads; they stay null until the matching photo has
	 * been compressed.
	 */
	private byte[] idPicBytes;
	private byte[] myPicBytes;

	private TextView idCardPicLabel;
	private TextView myCardPicLabel;
	private ImageView idCardPicImage;
	private ImageView myCardPicImage;
	private LinearLayout myCardPicButton;
	private LinearLayout idCardPicButton;

	/**
	 * Optional photos from request codes 103 and 104; they never change the button tag, and
	 * submitAuth sends an empty string for any that is missing.
	 */
	private Bitmap idCardBitmap = null;
	private Bitmap myCardBitmap = null;
	private byte[] idCardBytes;
	private byte[] myCardBytes;
	/**
	 * Built lazily on the first submitAuth call and reused for later submissions.
	 */
	private ApiService client;
	/**
	 * infoTab1 holds the capture form and infoTab2 the finished state; onCreate and onResult swap
	 * which one is visible.
	 */
	private LinearLayout infoTab1;
	private LinearLayout infoTab2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ByteArrayOutputStream bos = null;
		// 2336 is the request code that onResult passes when the server answers 29; the upload is
		// retried only if that screen returns result code 2320.
		if (requestCode == 2336) {
			if (resultCode == 2320) {
				new SubmitTask(ShiMingRenZhengActivity.this).execute();
			}
		} else if (requestCode == 819) {
			// Resubmits whatever result code comes back.
			new SubmitTask(ShiMingRenZhengActivity.this).execute();

		} else if (requestCode == 101) {
			try {
				String fileSrc = AppManager.INSTANCE.DEFAULT_UPLOAD_IMG_PATH + File.separator + "temp1.jpg";
				// The camera was given temp1.jpg as its output only when storage was mounted, so
				// only then is there a full-size file to read; otherwise the photo arrives as the
				// small bitmap in the "data" extra.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true; // 获取新的大小
						BitmapFactory.decodeFile(fileSrc, options);
						// The first decode only fills in width and height; the sample size is
						// worked out from them and 240 * 1440 = 345600. For example, a 4000x3000
						// photo decoded with sample size 4 comes out at 1000x750.
						options.inSampleSize = AppManager.calculateInSampleSize(options, 240 * 1440);
						options.inJustDecodeBounds = false;
						// Returns null if no file was written, such as on a cancelled capture. The
						// earlier photo then stays and the method returns before the temp file is
						// deleted.
						Bitmap bitmap = BitmapFactory.decodeFile(fileSrc, options);
						if (bitmap == null) {
							return;
						}
						idPicBitmap = bitmap;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (data == null || data.getExtras() == null) {
						return;
					}
					Bundle bundle = data.getExtras();
					Bitmap bitmap = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为Bitmap图片格式

					idPicBitmap = bitmap;
				}
				// Still null when no photo has ever been taken and the camera returned nothing
				// usable.
				if (idPicBitmap == null) {
					return;
				}

				try {
					bos = new ByteArrayOutputStream(1024);
					// Quality 90 JPEG; the stream starts at 1024 bytes and grows as needed.
					idPicBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
					idPicBytes = null; // 释放内存
					idPicBytes = bos.toByteArray();
					// The limit is 5 * 1024 * 1024 = 5242880 bytes; a larger image only triggers a
					// toast and its preview is not shown.
					if (idPicBytes.length <= 5 * 1024 * 1024) {
						this.idPicImage.setImageBitmap(idPicBitmap);
						idPicLabel.setVisibility(View.GONE);
						if (myPicBitmap != null) {
							// Tag 1 makes the submit click listener start a SubmitTask.
							submitButton.setTag(1);
							submitButton.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
						}
					} else {
						AppManager.showToast(getString(R.string.upload_image_large));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (bos != null) {
							bos.close();
						}
						// Runs after compressing whether or not the image was accepted, so a later
						// cancelled capture at this path decodes nothing instead of reading an old
						// photo.
						AppManager.deleteImageFile(fileSrc, true);
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("error.record", "onActivityResult1##" + e.toString());
					}
					;
				}
			} catch (Exception ex) {
				Log.e("error.smrz", "onActivityResult#1#" + ex.toString());
			}
		} else if (requestCode == 102) {
			try {
				// Same steps as request 101, for the second required photo, using temp2.jpg.
				String fileSrc = AppManager.INSTANCE.DEFAULT_UPLOAD_IMG_PATH + File.separator + "temp2.jpg";
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true; // 获取新的大小
						BitmapFactory.decodeFile(fileSrc, options);
						options.inSampleSize = AppManager.calculateInSampleSize(options, 240 * 1440);
						options.inJustDecodeBounds = false;
						Bitmap bitmap = BitmapFactory.decodeFile(fileSrc, options);
						if (bitmap == null) {
							return;
						}
						myPicBitmap = bitmap;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (data == null || data.getExtras() == null) {
						return;
					}
					Bundle bundle = data.getExtras();
					Bitmap bitmap = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为Bitmap图片格式

					myPicBitmap = bitmap;
				}
				if (myPicBitmap == null) {
					return;
				}
				try {
					bos = new ByteArrayOutputStream(1024);
					myPicBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
					myPicBytes = null;
					myPicBytes = bos.toByteArray();
					if (myPicBytes.length <= 5 * 1024 * 1024) {
						myPicImage.setImageBitmap(myPicBitmap);
						myPicLabel.setVisibility(View.GONE);
						// Mirrors the check in the 101 branch, so whichever photo comes second
						// enables the button.
						if (idPicBitmap != null) {
							submitButton.setTag(1);
							submitButton.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
						}
					} else {
						AppManager.showToast(getString(R.string.upload_image_large));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (bos != null) {
							bos.close();
						}
						AppManager.deleteImageFile(fileSrc, true);
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("error.record", "onActivityResult1##" + e.toString());
					}
					;
				}
			} catch (Exception ex) {
				Log.e("error.smrz", "onActivityResult#2#" + ex.toString());
			}
		} else if (requestCode == 103) {
			try {
				String fileSrc = AppManager.INSTANCE.DEFAULT_UPLOAD_IMG_PATH + File.separator + "temp3.jpg";
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true; // 获取新的大小
						BitmapFactory.decodeFile(fileSrc, options);
						options.inSampleSize = AppManager.calculateInSampleSize(options, 240 * 1440);
						options.inJustDecodeBounds = false;
						Bitmap bitmap = BitmapFactory.decodeFile(fileSrc, options);
						idCardBitmap = bitmap;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (data == null || data.getExtras() == null) {
						return;
					}
					Bundle bundle = data.getExtras();
					Bitmap bitmap = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为Bitmap图片格式

					idCardBitmap = bitmap;
				}
				if (idCardBitmap == null) {
					return;
				}

				try {
					bos = new ByteArrayOutputStream(1024);
					idCardBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
					idCardBytes = null; // 释放内存
					idCardBytes = bos.toByteArray();
					// Optional photos only update their preview and label; submission readiness
					// depends on the first two.
					if (idCardBytes.length <= 5 * 1024 * 1024) {
						this.idCardPicImage.setImageBitmap(idCardBitmap);
						idCardPicLabel.setVisibility(View.GONE);
					} else {
						AppManager.showToast(getString(R.string.upload_image_large));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (bos != null) {
							bos.close();
						}
						AppManager.deleteImageFile(fileSrc, true);
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("error.record", "onActivityResult1##" + e.toString());
					}
					;
				}
			} catch (Exception ex) {
				Log.e("error.smrz", "onActivityResult#1#" + ex.toString());
			}
		} else if (requestCode == 104) {
			try {
				String fileSrc = AppManager.INSTANCE.DEFAULT_UPLOAD_IMG_PATH + File.separator + "temp4.jpg";
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true; // 获取新的大小
						BitmapFactory.decodeFile(fileSrc, options);
						options.inSampleSize = AppManager.calculateInSampleSize(options, 240 * 1440);
						options.inJustDecodeBounds = false;
						Bitmap bitmap = BitmapFactory.decodeFile(fileSrc, options);
						myCardBitmap = bitmap;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (data == null || data.getExtras() == null) {
						return;
					}
					Bundle bundle = data.getExtras();
					Bitmap bitmap = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为Bitmap图片格式

					myCardBitmap = bitmap;
				}
				if (myCardBitmap == null) {
					return;
				}
				try {
					bos = new ByteArrayOutputStream(1024);
					myCardBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
					myCardBytes = null;
					myCardBytes = bos.toByteArray();
					if (myCardBytes.length <= 5 * 1024 * 1024) {
						myCardPicImage.setImageBitmap(myCardBitmap);
						myCardPicLabel.setVisibility(View.GONE);
					} else {
						AppManager.showToast(getString(R.string.upload_image_large));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (bos != null) {
							bos.close();
						}
						AppManager.deleteImageFile(fileSrc, true);
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("error.record", "onActivityResult1##" + e.toString());
					}
					;
				}
			} catch (Exception ex) {
				Log.e("error.smrz", "onActivityResult#1#" + ex.toString());
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shimingrenzheng);
		((TextView) findViewById(R.id.tv_title)).setText("实名认证");
		backImage = findViewById(R.id.img_back);
		nameText = findViewById(R.id.tvName);
		phoneText = findViewById(R.id.tvPhone);
		idPicLabel = findViewById(R.id.tvIdPic);
		myPicLabel = findViewById(R.id.tvMyPic);
		idPicImage = findViewById(R.id.ivIdPic);
		myPicImage = findViewById(R.id.ivMyPic);
		myPicButton = findViewById(R.id.btnMyPic);
		idPicButton = findViewById(R.id.btnIdPic);
		idCardPicLabel = findViewById(R.id.tvIdcPic);
		myCardPicLabel = findViewById(R.id.tvMycPic);
		idCardPicImage = findViewById(R.id.ivIdcPic);
		myCardPicImage = findViewById(R.id.ivMycPic);
		myCardPicButton = findViewById(R.id.btnMycPic);
		idCardPicButton = findViewById(R.id.btnIdcPic);
		submitButton = findViewById(R.id.btnSubmit);
		infoTab1 = findViewById(R.id.tabInfo1);
		infoTab2 = findViewById(R.id.tabInfo2);
		nameText.setText(AppManager.INSTANCE.getUser().getName());
		// Concatenating with "" turns the phone value into a String before it is set as text.
		phoneText.setText("" + (AppManager.INSTANCE.getUser().getPhone()));
		// With status 1 or 3 the form stays open and tag 0 makes the submit button do nothing
		// until both required photos are taken; any other status opens straight on the finished
		// tab with tag 2.
		if (AppManager.INSTANCE.getUser().getAuthStatus() == 1 || AppManager.INSTANCE.getUser().getAuthStatus() == 3) {
			submitButton.setTag(0);
		} else {
			infoTab1.setVisibility(View.GONE);
			infoTab2.setVisibility(View.VISIBLE);
			submitButton.setText("确 定");
			submitButton.setTag(2);
			submitButton.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
		}
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShiMingRenZhengActivity.this.finish();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both onCreate branches set a tag, so the unboxing cast always has a value; tag 0
				// falls through and nothing happens.
				if ((Integer) v.getTag() == 1) {
					new SubmitTask(ShiMingRenZhengActivity.this).execute();
				} else if ((Integer) v.getTag() == 2) {
					// Also finishes the activity stored under entry 50 of iAllActi, if any, before
					// closing this one.
					Activity updateInfoAct = AppManager.INSTANCE.iAllActi.get(50);
					if (updateInfoAct != null) {
						updateInfoAct.finish();
					}
					ShiMingRenZhengActivity.this.finish();
				}
			}
		});
		idPicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// With EXTRA_OUTPUT the camera app writes a full-size image to that file;
					// without it, it returns only a thumbnail in the result extras, which is the
					// path onActivityResult takes when storage is not mounted.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						try {
							File folder = new File(AppManager.INSTANCE.DEFAULT_UPLOAD_IMG_PATH);
							if (!folder.isDirectory()) {
								// The camera cannot write the temp file if its folder does not
								// exist.
								folder.mkdirs();
							}
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppManager.INSTANCE.DEFAULT_UPLOAD_IMG_PATH + File.separator + "temp1.jpg")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 101 and temp1.jpg must match the first branch in onActivityResult; the other
					// buttons pair 102 with temp2.jpg, 103 with temp3.jpg and 104 with temp4.jpg.
					ShiMingRenZhengActivity.this.startActivityForResult(intent, 101);
				} catch (Exception e) {
					Log.e("error.record", "btnCamera##" + e.toString());
				}
			}
		});
		myPicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						try {
							File folder = new File(AppManager.INSTANCE.DEFAULT_UPLOAD_IMG_PATH);
							if (!folder.isDirectory()) {
								folder.mkdirs();
							}
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppManager.INSTANCE.DEFAULT_UPLOAD_IMG_PATH + File.separator + "temp2.jpg")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					ShiMingRenZhengActivity.this.startActivityForResult(intent, 102);
				} catch (Exception e) {
					Log.e("error.record", "btnCamera##" + e.toString());
				}
			}
		});
		idCardPicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						try {
							File folder = new File(AppManager.INSTANCE.DEFAULT_UPLOAD_IMG_PATH);
							if (!folder.isDirectory()) {
								folder.mkdirs();
							}
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppManager.INSTANCE.DEFAULT_UPLOAD_IMG_PATH + File.separator + "temp3.jpg")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					ShiMingRenZhengActivity.this.startActivityForResult(intent, 103);
				} catch (Exception e) {
					Log.e("error.record", "btnCamera##" + e.toString());
				}
			}
		});
		myCardPicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						try {
							File folder = new File(AppManager.INSTANCE.DEFAULT_UPLOAD_IMG_PATH);
							if (!folder.isDirectory()) {
								folder.mkdirs();
							}
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppManager.INSTANCE.DEFAULT_UPLOAD_IMG_PATH + File.separator + "temp4.jpg")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					ShiMingRenZhengActivity.this.startActivityForResult(intent, 104);
				} catch (Exception e) {
					Log.e("error.record", "btnCamera##" + e.toString());
				}
			}
		});

	}

	/**
	 * Wraps submitAuth; onResult casts its argument to ApiResponse, the type submitAuth returns.
	 */
	final class SubmitTask extends ActivityTask {
		public SubmitTask(Activity activity) {
			super(activity);
		}

		@Override
		public final Object doInBackground(final Object... params) {
			return submitAuth();
		}

		@Override
		public final void onResult(final Object result) {
			ApiResponse response = (ApiResponse) result;
			// A null response comes from submitAuth catching a JSONException or ApiException; code
			// -1 gets the same load-failure toast.
			if (response == null || response.code == -1) {
				AppManager.showToast(ShiMingRenZhengActivity.this.getString(R.string.load_fail));
				return;
			}
			// On success the button gets tag 2, so the next click closes the screen. The local
			// status becomes 2, which is neither 1 nor 3, so reopening this screen shows the
			// finished tab.
			if (response.code == 0) {
				infoTab1.setVisibility(View.GONE);
				infoTab2.setVisibility(View.VISIBLE);
				submitButton.setText("确 定");
				submitButton.setTag(2);
				submitButton.setBackgroundResource(R.drawable.btn_c_a2_to_c_a3);
				AppManager.INSTANCE.getUser().setAuthStatus(2);
			} else if (response.code == 29) {
				Bundle extras = new Bundle();
				// Opens screen 5 with request code 2336; onActivityResult retries the upload when
				// it comes back with 2320.
				AppManager.INSTANCE.goToActivityForResult(5, extras, 2336);
			} else {
				// Any other code shows the server's message and leaves the form as it is.
				AppManager.showToast(response.msg);
			}
		}

		/**
		 * Encodes the two required photos every time and the optional ones only when captured,
		 * then sends them all with the phone number.
		 */
		private ApiResponse submitAuth() {
			ApiResponse response = null;
			if (client == null) {
				client = new ApiClient();
			}
			try {
				// 准备图片数据
				String idPicStr;
				String myPicStr;
				String idcPicStr;
				String mycPicStr;
				idPicStr = ImageEncoder.encode(idPicBytes);

				myPicStr = ImageEncoder.encode(myPicBytes);
				idcPicStr = "";
				mycPicStr = "";
				if (idCardBytes != null) {
					idcPicStr = ImageEncoder.encode(idCardBytes);
				}
				if (myCardBytes != null) {
					mycPicStr = ImageEncoder.encode(myCardBytes);
				}

				// The argument order is the own photo, the ID photo, the own card photo and the ID
				// card photo, which differs from the order of the variables above.
				response = client.submitRealNameAuth(myPicStr, idPicStr, mycPicStr, idcPicStr, "" + AppManager.INSTANCE.getUser().getPhone());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return response;
		}
	}
}

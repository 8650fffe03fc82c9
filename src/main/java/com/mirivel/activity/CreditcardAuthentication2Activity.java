/*
 * Collects a card number and four photos, each chosen through CameraHelper and uploaded as soon as
 * it arrives by UploadImageTask, which stores the server's reply by slot. SubmitTask then sends
 * the number together with all four stored replies. currentCardIndex links the tap that opened the
 * camera to the later image callback, so only the most recently tapped slot receives the image.
 * Submit is allowed only with a non-empty number and four stored replies.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.callback.ImageCallback;
import com.mirivel.model.ApiResponse;
import com.mirivel.model.CardResponse;
import com.mirivel.util.AppManager;
import com.mirivel.util.BitmapUtil;
import com.mirivel.util.CameraHelper;
import com.mirivel.util.ImageEncoder;
import com.mirivel.widget.ActivityTask;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Adds a credit card for verification: its number and the four photos of screen 96's slots
 * (FRONT_ID, NEGATIVE_ID, FRONT_CREDIT_CARD, HEAD_PORTRAIT), all required, sent for review.
 */
public class CreditcardAuthentication2Activity extends ExActivity implements View.OnClickListener, ImageCallback {
	/**
	 * Both arrays are indexed by slot number minus one. For example, slot 3 (lin_camera3) uploads
	 * as bankcard.jpg with type FRONT_CREDIT_CARD.
	 */
	private static final String[] FILE_NAMES = { "idcardpositive.jpg", "idcardnegative.jpg", "bankcard.jpg", "head.jpg" };
	private static final String[] IMAGE_TYPES = { "FRONT_ID", "NEGATIVE_ID", "FRONT_CREDIT_CARD", "HEAD_PORTRAIT" };

	private EditText cardNoInput;
	private ImageView[] imageViews = new ImageView[4];
	private ApiService apiClient;
	/**
	 * Keyed by slot 1 to 4, so retaking a photo replaces that slot's reply instead of adding one.
	 * A size of 4 therefore means every slot has a successful upload.
	 */
	private HashMap<Integer, CardResponse> uploadedResults = new HashMap<Integer, CardResponse>();
	/**
	 * Stays 0 until a slot is tapped, and onImageSelected ignores images while it is 0.
	 */
	private int currentCardIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditcard2);
		((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.credit_add));
		findViewById(R.id.img_back).setOnClickListener(this);
		cardNoInput = findViewById(R.id.edCardNo);
		int[] slots = { R.id.lin_camera1, R.id.lin_camera2, R.id.lin_camera3, R.id.lin_camera4 };
		int[] images = { R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4 };
		for (int i = 0; i < 4; i++) {
			findViewById(slots[i]).setOnClickListener(this);
			imageViews[i] = findViewById(images[i]);
		}
		findViewById(R.id.btnSubmit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.lin_camera1:
		case R.id.lin_camera2:
		case R.id.lin_camera3:
		case R.id.lin_camera4:
			// Maps the four row ids to slots 1 to 4. The value is 1-based to match the
			// uploadedResults keys.
			currentCardIndex = v.getId() == R.id.lin_camera1 ? 1 : v.getId() == R.id.lin_camera2 ? 2
					: v.getId() == R.id.lin_camera3 ? 3 : 4;
			CameraHelper.openCamera(this);
			break;
		case R.id.btnSubmit:
			if (cardNoInput.getText().toString().trim().length() == 0) {
				AppManager.showToast("请正确填写卡号");
				return;
			}
			// Only successful uploads are stored, so a failed or missing upload keeps the count
			// below 4 and blocks submit.
			if (uploadedResults.size() < 4) {
				AppManager.showToast("请补全上传资料");
				return;
			}
			new SubmitTask(this).execute();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the two request codes handed to CameraHelper are forwarded to it. This activity is
		// passed as the ImageCallback that receives the chosen path.
		if (requestCode == 12321 || requestCode == 12323) {
			CameraHelper.handleActivityResult(this, requestCode, data, false, this);
		}
	}

	@Override
	public void onImageSelected(String path) {
		Bitmap bitmap = BitmapUtil.decodeFile(path);
		if (bitmap == null) {
			AppManager.showToast("图片地址不存在请更换图片");
		} else if (currentCardIndex > 0) {
			// The slot is copied into the task, so tapping another slot while this upload runs
			// cannot send the image to the wrong slot.
			new UploadImageTask(this, currentCardIndex, bitmap).execute(path);
		}
	}

	private final class UploadImageTask extends ActivityTask {
		private int index;
		private Bitmap bitmap;

		public UploadImageTask(Activity context, int index, Bitmap bitmap) {
			super(context);
			this.index = index;
			this.bitmap = bitmap;
		}

		@Override
		public final Object doInBackground(Object[] params) {
			if (apiClient == null) {
				apiClient = new ApiClient();
			}
			try {
				// The path arrives as the task parameter. It is given to compressBitmap with 12323
				// together with the decoded bitmap, and the compressed result is encoded to a
				// string for the request.
				String imageString = ImageEncoder.encode(BitmapUtil.compressBitmap(bitmap, (String) params[0], 12323));
				return apiClient.uploadCardImage(imageString, "" + AppManager.INSTANCE.getUser().getUserId(),
						FILE_NAMES[index - 1], IMAGE_TYPES[index - 1], "T_0_WITHDRAWAL");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public final void onPostResult(Object result) {
			CardResponse resp = (CardResponse) result;
			// null covers both caught exceptions from doInBackground.
			if (resp == null || resp.code == -1) {
				AppManager.showToast(getString(R.string.load_fail));
			} else if (resp.isSuccess()) {
				// The preview appears only after the server accepts the image, so a visible photo
				// means its slot counts toward the four.
				uploadedResults.put(index, resp);
				imageViews[index - 1].setImageBitmap(bitmap);
			} else if (resp.getErrorCode() == 29) {
				AppManager.INSTANCE.goToActivity(5, null);
			} else {
				AppManager.showToast(resp.msg);
			}
		}
	}

	/** A card number the server does not know is taken as a new card to verify. */
	private final class SubmitTask extends ActivityTask {

		public SubmitTask(Activity context) {
			super(context);
		}

		@Override
		public final Object doInBackground(Object[] params) {
			if (apiClient == null) {
				apiClient = new ApiClient();
			}
			try {
				// Sends the trimmed number with the map of stored upload replies, keyed by slot.
				return apiClient.submitCreditCard(cardNoInput.getText().toString().trim(), uploadedResults);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public final void onPostResult(Object result) {
			ApiResponse resp = (ApiResponse) result;
			if (resp == null || resp.getErrorCode() == -1) {
				AppManager.showToast(getResources().getString(R.string.load_fail), "");
			} else if (resp.code == 0) {
				Bundle bundle = new Bundle();
				bundle.putString("result", getResources().getString(R.string.credit_rz));
				bundle.putString("suceessdetail", "提交成功");
				// The detail text tells the user the request is being processed and where to look
				// up the verification result. It goes to screen 45 with the title, the success
				// text and type 1.
				bundle.putString("detail", "此请求已提交，信息正在处理中，认证结果请点击快速提款进入认证信用卡界面中查询");
				bundle.putInt("type", 1);
				AppManager.INSTANCE.finishActivitiesExceptHome();
				AppManager.INSTANCE.goToActivity(45, bundle);
			} else if (resp.getErrorCode() == 29) {
				AppManager.INSTANCE.goToActivity(5, null);
			} else {
				AppManager.showToast(resp.getMessage());
			}
		}
	}
}

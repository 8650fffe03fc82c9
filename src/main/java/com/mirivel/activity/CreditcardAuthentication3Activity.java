/*
 * Lets the user photograph and upload up to four card-verification images, numbered slots 1 to 4,
 * then submit them for one card. Each slot has its own camera layout, image view and fail-text
 * view. onCreate starts LoadCardInfoTask, which shows the stored images and fail texts and adds
 * every slot whose item has status 3 to requiredImageIndexes. Tapping a slot sets currentCardIndex
 * and opens the camera, and a chosen path arrives in onImageSelected, which starts
 * UploadImageTask. Each successful upload is stored in uploadedResults under its slot. Submit runs
 * only when every required slot has an entry, then sends cardId with the whole map.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.callback.ImageCallback;
import com.mirivel.model.ApiResponse;
import com.mirivel.model.AuthItem;
import com.mirivel.model.CardQueryResult;
import com.mirivel.model.CardResponse;
import com.mirivel.util.AppManager;
import com.mirivel.util.BitmapUtil;
import com.mirivel.util.CameraHelper;
import com.mirivel.util.ImageEncoder;
import com.mirivel.widget.ActivityTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class CreditcardAuthentication3Activity extends ExActivity implements View.OnClickListener, ImageCallback {
	private ImageView backButton;
	/**
	 * The four fail views show the per-slot text from the card query, and a successful upload
	 * hides its own view again.
	 */
	private TextView titleView, nameView, failView1, failView2, failView3,failView4;
	private ApiService apiClient;
	private LinearLayout addCardLayout, cameraLayout1, cameraLayout2, cameraLayout3,cameraLayout4;
	private ImageView image1View, image2View, image3View, image4View;

	private String cardId;
	private TextView submitButton;
	/**
	 * Keyed by slot number 1 to 4, holding the server response of the last successful upload for
	 * that slot; SubmitTask sends the whole map.
	 */
	private HashMap<Integer, CardResponse> uploadedResults;
	/**
	 * Slot numbers whose auth item came back with status 3; every one must have a key in
	 * uploadedResults before submit is allowed.
	 */
	private ArrayList<Integer> requiredImageIndexes;

	@Override
	public void onImageSelected(String path) {
		// A null bitmap means the path could not be decoded, so only a toast is shown and nothing
		// is uploaded.
		Bitmap bitmap = BitmapUtil.decodeFile(path);
		if (bitmap == null) {
			AppManager.showToast("图片地址不存在请更换图片");
		} else {
			// Each slot sends its own file name and type tag as params 0 and 2, with the local
			// path as param 1; a currentCardIndex of 0 or above 4 starts no upload.
			if (currentCardIndex == 1) {
				new UploadImageTask(this, cameraLayout1, image1View, bitmap, failView1).execute("idcardpositive.jpg",
						path, "FRONT_ID");
			} else if (currentCardIndex == 2) {

				new UploadImageTask(this, cameraLayout2, image2View, bitmap, failView2).execute("idcardnegative.jpg",
						path, "NEGATIVE_ID");
			} else if (currentCardIndex == 3) {
				new UploadImageTask(this, cameraLayout3, image3View, bitmap, failView3).execute("bankcard.jpg", path,
						"FRONT_CREDIT_CARD");
			}else if(currentCardIndex == 4){
				new UploadImageTask(this, cameraLayout4, image4View, bitmap, failView4).execute("head.jpg", path,
						"HEAD_PORTRAIT");
			}
		}
	}

	private boolean useCrop = false;
	/**
	 * Set to 12323 whenever a camera slot is tapped, and passed to BitmapUtil.compressBitmap
	 * during upload.
	 */
	private int requestCode;
	/**
	 * 0 means no slot chosen yet. An upload task keeps the value it was started with, to key the
	 * stored result.
	 */
	private int currentCardIndex = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2336/2320: returned from login, reload the card info
		if (requestCode == 2336) {
			if (resultCode == 2320) {
				new LoadCardInfoTask(this).execute();
			}
		} else if (requestCode == 12321
				|| requestCode == 12323) {
			// Both request codes hand the camera or picker result to CameraHelper, with this
			// activity passed as the ImageCallback and the useCrop flag.
			CameraHelper.handleActivityResult(this, requestCode, data, useCrop, this);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.lin_camera1:
			// The slot must be set before the camera opens, because onImageSelected reads it later
			// to choose the upload target.
			currentCardIndex = 1;
			CameraHelper.openCamera(CreditcardAuthentication3Activity.this);
			requestCode = 12323;
			break;
		case R.id.lin_camera2:
			currentCardIndex = 2;
			CameraHelper.openCamera(CreditcardAuthentication3Activity.this);
			requestCode = 12323;
			break;
		case R.id.lin_camera3:
			currentCardIndex = 3;
			CameraHelper.openCamera(CreditcardAuthentication3Activity.this);
			requestCode = 12323;
			break;
		case R.id.lin_camera4:
			currentCardIndex = 4;
			CameraHelper.openCamera(CreditcardAuthentication3Activity.this);
			requestCode = 12323;
			break;
		case R.id.btnSubmit:
			// The check walks the required slots in order and stops at the first one with no
			// upload. For example, required [1, 3] with only {1} uploaded fails at slot 3. With no
			// required slots the loop never runs and submit goes ahead.
			for (int i = 0; i < requiredImageIndexes.size(); i++) {
				if (uploadedResults.size() == 0 || !uploadedResults.containsKey(requiredImageIndexes.get(i))) {
					AppManager.showToast("请补全上传资料");
					return;
				}
			}
			new SubmitTask(this).execute();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditcard3);
		uploadedResults = new HashMap<>();
		requiredImageIndexes = new ArrayList<Integer>();
		Bundle bd = getIntent().getExtras();
		// If the extras lack card_id, cardId stays null and is passed as-is to queryCard and
		// submitCreditCard.
		if (bd.containsKey("card_id")) {
			cardId = bd.getString("card_id");
		}

		backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(this);
		titleView = findViewById(R.id.tv_title);
		titleView.setText(getResources().getString(R.string.credit_add));

		addCardLayout = findViewById(R.id.lin_addcard);
		addCardLayout.setOnClickListener(this);

		cameraLayout1 = findViewById(R.id.lin_camera1);
		image1View = findViewById(R.id.img_1);
		cameraLayout1.setOnClickListener(this);

		cameraLayout2 = findViewById(R.id.lin_camera2);
		image2View = findViewById(R.id.img_2);

		cameraLayout2.setOnClickListener(this);
		cameraLayout3 = findViewById(R.id.lin_camera3);
		image3View = findViewById(R.id.img_3);
		cameraLayout3.setOnClickListener(this);

		cameraLayout4 = findViewById(R.id.lin_camera4);
		image4View = findViewById(R.id.img_4);
		cameraLayout4.setOnClickListener(this);
		
		nameView = findViewById(R.id.tv_name);
		submitButton = findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);

		failView1 = findViewById(R.id.tv_fail1);
		failView2 = findViewById(R.id.tv_fail2);
		failView3 = findViewById(R.id.tv_fail3);
		failView4 = findViewById(R.id.tv_fail4);
		new LoadCardInfoTask(this).execute();
	}

	/**
	 * Fetches a bitmap from a URL off the main thread and sets it on the given view; a null result
	 * leaves the view unchanged.
	 */
	private final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView imageView;

		private ImageLoadTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null)
				imageView.setImageBitmap(result);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String imageUrl = params[0];
			return AppManager.INSTANCE.loadBitmap(imageUrl);

		}
	}

	private final class LoadCardInfoTask extends ActivityTask {

		public LoadCardInfoTask(Activity activity) {
			super(activity, true);
		}

		@Override
		public final Object doInBackground(Object[] params) {
			return loadCardInfo();
		}

		private CardQueryResult loadCardInfo() {
			CardQueryResult card = null;
			// apiClient is one shared outer field, created lazily by whichever task runs first and
			// reused after that.
			if (apiClient == null) {
				apiClient = new ApiClient();
			}
			try {
				// Exceptions are only logged, so a failed query returns null, which onPostResult
				// treats like code -1.
				card = apiClient.queryCard(cardId);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return card;
		}

		@Override
		public final void onPostResult(Object result) {
			CardQueryResult card = (CardQueryResult) result;
			// A null card or code -1 shows the load-fail toast and leaves the slots untouched.
			if (card == null || card.code == -1) {
				AppManager.showToast(getString(R.string.load_fail));
				return;
			}
			if (card.code == 0) {
				nameView.setText(
						card.getCardNo() == null ? "" : AppManager.maskCardNumber(card.getCardNo()));
				ArrayList<AuthItem> cards = card.getLists();

				// Items are matched by code to slots 1 to 4. A match shows the item's text on that
				// slot's fail view, marks the slot required when status is 3, and loads the stored
				// image into its view. Codes that match no slot are ignored.
				if (cards != null && cards.size() > 0) {
					for (AuthItem authItem : cards) {
						if ("801".equals(authItem.getCode())) {
							failView1.setVisibility(View.VISIBLE);
							failView1.setText(authItem.getText());
							if (authItem.getStatus() == 3) {
								requiredImageIndexes.add(1);
							}
							new ImageLoadTask(image1View).execute(authItem.getImageUrl());
						}

						if ("802".equals(authItem.getCode())) {
							failView2.setVisibility(View.VISIBLE);
							failView2.setText(authItem.getText());
							if (authItem.getStatus() == 3) {
								requiredImageIndexes.add(2);
							}
							new ImageLoadTask(image2View).execute(authItem.getImageUrl());
						}

						if ("803".equals(authItem.getCode())) {
							failView3.setVisibility(View.VISIBLE);
							failView3.setText(authItem.getText());
							if (authItem.getStatus() == 3) {
								requiredImageIndexes.add(3);
							}
							new ImageLoadTask(image3View).execute(authItem.getImageUrl());
						}
						
						if ("804".equals(authItem.getCode())) {
							failView4.setVisibility(View.VISIBLE);
							failView4.setText(authItem.getText());
							if (authItem.getStatus() == 3) {
								requiredImageIndexes.add(4);
							}
							new ImageLoadTask(image4View).execute(authItem.getImageUrl());
						}
						
					}
				}

			} else if (card.code == 29) {
				// Request code 2336 is what onActivityResult checks for, so a 2320 result reruns
				// this task.
				AppManager.INSTANCE.goToActivityForResult(5, new Bundle(), 2336);
			} else {
				AppManager.showToast(card.msg);
			}
		}
	}

	private final class UploadImageTask extends ActivityTask {
		private Bitmap bitmap;
		private ImageView imageView;
		private LinearLayout layout;
		private TextView failView;
		/**
		 * Copied from currentCardIndex when the task is constructed. For example, if slot 2 is
		 * uploading and the user taps slot 3, the result is still stored under 2.
		 */
		private int cardIndex = currentCardIndex;

		public UploadImageTask(Activity context, LinearLayout layout, ImageView imageView, Bitmap bitmap,
				TextView failView) {
			super(context);
			this.layout = layout;
			this.imageView = imageView;
			this.bitmap = bitmap;
			this.failView = failView;
		}

		@Override
		public final Object doInBackground(Object[] params) {
			String[] param = (String[]) params;
			return uploadImage(param);
		}

		private CardResponse uploadImage(String... param) {
			CardResponse resp = null;
			if (apiClient == null) {
				apiClient = new ApiClient();
			}
			try {

				// param[1] is the image path and param[0] the file name, as passed from
				// onImageSelected; the compressed bytes are encoded to a string before sending.
				byte[] bytes = BitmapUtil.compressBitmap(bitmap, param[1], requestCode);
				String imageString = ImageEncoder.encode(bytes);

				resp = apiClient.uploadCardImage(imageString, "" + AppManager.INSTANCE.getUser().getUserId(), param[0],
						param[2], "T_0_WITHDRAWAL");

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return resp;
		}

		@Override
		public final void onPostResult(Object result) {
			CardResponse resp = (CardResponse) result;
			if (resp == null || resp.code == -1) {
				AppManager.showToast(getString(R.string.load_fail));
				return;
			}

			// Only on success is the slot recorded and the new bitmap shown; any other outcome
			// leaves uploadedResults unchanged for that slot.
			if (resp.isSuccess()) {
				failView.setVisibility(View.GONE);
				uploadedResults.put(cardIndex, resp);
				imageView.setImageBitmap(bitmap);
			} else if (resp.getErrorCode() == 29) {
				// Unlike LoadCardInfoTask, this uses goToActivity with no request code, so
				// onActivityResult triggers no reload.
				AppManager.INSTANCE.goToActivity(5, null);
			} else {
				AppManager.showToast(resp.msg);
			}
		}

	}

	private final class SubmitTask extends ActivityTask {

		public SubmitTask(Activity context) {
			super(context);
		}

		@Override
		public final Object doInBackground(Object[] params) {
			return submitCard();
		}

		private ApiResponse submitCard() {
			ApiResponse result = null;
			if (apiClient == null) {
				apiClient = new ApiClient();
			}

			try {

				// Sends the full map, including any slot that was uploaded but not marked
				// required.
				result = apiClient.submitCreditCard(cardId, uploadedResults);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public final void onPostResult(Object result) {
			ApiResponse resp = (ApiResponse) result;
			// This checks getErrorCode for -1, while the success branch below checks the code
			// field for 0.
			if (resp == null || resp.getErrorCode() == -1) {
				AppManager.showToast(getResources().getString(R.string.load_fail), "");
				return;
			}
			if (resp.code == 0) {
				Bundle bundle = new Bundle();
				bundle.putString("result", getResources().getString(R.string.credit_rz));
				bundle.putString("suceessdetail", "提交成功");
				bundle.putString("detail", "此请求已提交，信息正在处理中，认证结果请点击快速提款进入认证信用卡界面中查询");
				bundle.putInt("type", 1);
				// Activities other than home are finished before the result screen opens, so back
				// from there does not return to this flow.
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

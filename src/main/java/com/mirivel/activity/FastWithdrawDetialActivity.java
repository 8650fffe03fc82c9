/*
 * Shows a failed instant withdrawal and lets the user re-upload the rejected photos before
 * resubmitting. onCreate reads the order number and starts WithdrawDetailTask, which fills in the
 * amount, time and reason, loads all four stored photos, and records in failIndexs each slot whose
 * status is 3. Tapping a camera slot sets TYPE and opens the image source; the picked path comes
 * back through onActivityResult and onImageSelected, where UploadImageTask uploads the compressed
 * image and stores the server response in paths under that slot. Submit is allowed only when paths
 * holds every failed slot.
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
import com.mirivel.model.CardResponse;
import com.mirivel.model.WithdrawDetailResponse;
import com.mirivel.util.AppManager;
import com.mirivel.util.BitmapUtil;
import com.mirivel.util.CameraHelper;
import com.mirivel.util.ImageEncoder;
import com.mirivel.widget.ActivityTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class FastWithdrawDetialActivity extends ExActivity implements
		View.OnClickListener, ImageCallback {
	private ApiService api;
	private ImageView backButton;
	private LinearLayout cameraLayout1;
	private LinearLayout cameraLayout2;
	private LinearLayout cameraLayout3;
	private LinearLayout cameraLayout4;
	private ImageView photoView1;
	private ImageView photoView2;
	private ImageView photoView3;
	private ImageView photoView4;
	private TextView titleView;
	private TextView submitButton;
	private TextView priceView;
	private TextView timeView;
	private TextView detailView;
	private TextView failView1;
	private TextView failView2;
	private TextView failView3;
	private TextView failView4;
	/**
	 * Passed to CameraHelper; nothing in this class sets it to true.
	 */
	private boolean isCrop = false;
	private String orderNo;
	/**
	 * Slot numbers 1 to 4 whose photo the detail reported with status 3; every one must be
	 * re-uploaded before submit.
	 */
	private ArrayList<Integer> failIndexs;
	/**
	 * Upload responses keyed by slot number, filled by UploadImageTask and sent whole with the
	 * order number on submit.
	 */
	private HashMap<Integer, CardResponse> paths;
	/**
	 * Passed to BitmapUtil.compressBitmap during upload; every camera tap sets it to 12323.
	 */
	private int REQUESTCODE;
	/**
	 * Slot of the last tapped camera area, 1 to 4; it stays 0 until a tap, and while it is 0 a
	 * picked image is ignored.
	 */
	private int TYPE = 0;

	/**
	 * Loads one photo from the URL in params[0] through AppManager off the main thread; a null
	 * bitmap leaves the view unchanged.
	 */
	private final class ImageLoadTask extends AsyncTask<String, Integer, Object> {
		private ImageView photoView;

		private ImageLoadTask(ImageView imageView) {
			this.photoView = imageView;
		}

		@Override
		public final Object doInBackground(String[] params) {
			return AppManager.INSTANCE.loadBitmap(params[0]);
		}

		@Override
		protected final void onPostExecute(Object result) {
			Bitmap bitmap = (Bitmap) result;
			super.onPostExecute(bitmap);
			if (bitmap != null) {
				photoView.setImageBitmap(bitmap);
			}
		}
	}

	private final class SubmitWithdrawTask extends ActivityTask {
		public SubmitWithdrawTask(Activity activity) {
			super(activity);
		}

		private ApiResponse submitTask() {
			if (FastWithdrawDetialActivity.this.api == null) {
				FastWithdrawDetialActivity.this.api = new ApiClient();
			}
			ApiResponse response = null;
			try {
				response = FastWithdrawDetialActivity.this.api
						.submitWithdraw(FastWithdrawDetialActivity.this.orderNo,
								FastWithdrawDetialActivity.this.paths);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		public final void onResult(Object result) {
			ApiResponse response = (ApiResponse) result;

			// A null response, caused by a caught JSON or API error, or code -1 shows the
			// load-fail toast. Code 0 closes every activity but home and opens activity 45 with
			// the success texts and type 1. Code 29 opens activity 5 with no bundle, and any other
			// code shows the server message.
			if ((response != null)
					&& (response.getCode() != -1)) {
				if (response.code == 0) {
					Bundle bundle = new Bundle();
					bundle.putString("result", "快速提款");
					bundle.putString("suceessdetail", "补全资料提交成功");
					bundle
							.putString("detail", "此请求已提交，信息正在处理中，处理结果请在历史提款记录中查询");
					bundle.putInt("type", 1);
					AppManager.INSTANCE.finishActivitiesExceptHome();
					AppManager.INSTANCE.goToActivity(45, bundle);
				} else if (response.getCode() == 29) {
					AppManager.INSTANCE.goToActivity(5, null);
				} else {
					AppManager.showToast(response.getMessage());
				}
			} else {
				AppManager.showToast(FastWithdrawDetialActivity.this
						.getResources().getString(R.string.load_fail),
						"");
			}
		}

		@Override
		public final Object doInBackground(Object[] params) {
			return submitTask();
		}
	}

	private final class UploadImageTask extends ActivityTask {
		private ImageView imageView;
		private LinearLayout layout;
		private Bitmap bitmap;
		private TextView statusView;
		/**
		 * Copied when the task is built, so the result lands under the slot tapped for this image
		 * even if TYPE changes while the upload runs.
		 */
		private int type = FastWithdrawDetialActivity.this.TYPE;

		public UploadImageTask(Activity activity,
				LinearLayout layout, ImageView imageView,
				Bitmap bitmap, TextView statusView) {
			super(activity);
			this.layout = layout;
			this.imageView = imageView;
			this.bitmap = bitmap;
			this.statusView = statusView;
		}

		private CardResponse uploadImageTask(String... params) {
			if (FastWithdrawDetialActivity.this.api == null) {
				FastWithdrawDetialActivity.this.api = new ApiClient();
			}
			CardResponse response = null;
			try {
				// The bitmap is compressed using the picked path and REQUESTCODE, then encoded to
				// a string for the upload call.
				String imageString = ImageEncoder
						.encode(BitmapUtil.compressBitmap(this.bitmap,
								params[1],
								FastWithdrawDetialActivity.this.REQUESTCODE));
				// Concatenating with an empty string turns the user id into its string form.
				String uid = "" + AppManager.INSTANCE.getUser().getUserId();
				// params[0] is the upload file name sent as the key; params[1] is the
				// picked file path passed to compressBitmap.
				String key = params[0];
				response = FastWithdrawDetialActivity.this.api.uploadCard(imageString, uid, key, "T_0_WITHDRAWAL");

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		public final void onResult(Object result) {
			CardResponse response = (CardResponse) result;

			if ((response != null) && (response.code != -1)) {
				if (response.isSuccess()) {
					// Hiding the reason view and storing the response together mark this slot as
					// fixed, which is what lets submit pass for it; the new picture is shown only
					// after a successful upload.
					this.statusView.setVisibility(View.GONE);
					// Stored under the slot the upload was started for.
					FastWithdrawDetialActivity.this.paths.put(this.type,
							response);
					this.imageView.setImageBitmap(this.bitmap);
				} else if (response.getCode() == 29) {
					AppManager.INSTANCE.goToActivity(5, null);
				} else {
					AppManager.showToast(response.msg);
				}
			} else {
				AppManager.showToast(FastWithdrawDetialActivity.this
						.getString(R.string.load_fail));
			}
		}

		@Override
		public final Object doInBackground(Object[] params) {
			return uploadImageTask((String[]) params);
		}
	}

	/**
	 * Fetches this order's withdrawal detail and fills the screen; it runs from onCreate and again
	 * when activity 5 returns with result 2320.
	 */
	private final class WithdrawDetailTask extends ActivityTask {
		public WithdrawDetailTask(Activity activity) {
			super(activity, true);
		}

		private WithdrawDetailResponse fetchWithdrawDetail() {
			if (FastWithdrawDetialActivity.this.api == null) {
				FastWithdrawDetialActivity.this.api = new ApiClient();
			}
			WithdrawDetailResponse detail = null;
			try {
				detail = FastWithdrawDetialActivity.this.api
						.getWithdrawDetail(FastWithdrawDetialActivity.this.orderNo);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return detail;
		}

		@Override
		public final void onResult(Object result) {
			WithdrawDetailResponse detail = (WithdrawDetailResponse) result;
			if ((detail != null)
					&& (detail.code != -1)) {
				if (detail.code == 0) {
					// A missing amount shows blank; otherwise the amount is prefixed with the yuan
					// sign, so "100.00" shows as ￥100.00.
					FastWithdrawDetialActivity.this.priceView
							.setText(detail.getAmount() == null ? ""
									: "￥" + detail.getAmount());
					FastWithdrawDetialActivity.this.timeView
							.setText(detail.getTime() == null ? ""
									: detail.getTime());
					FastWithdrawDetialActivity.this.detailView
							.setText("本次提款失败，原因如下：\n" + detail.getReason());
					// Status 3 marks a rejected photo: its reason is shown and the slot number is
					// added to failIndexs, while any other status hides the reason. All four
					// photos load whatever their status.
					if (detail.getFail1Status() == 3) {
						FastWithdrawDetialActivity.this.failView1.setVisibility(View.VISIBLE);
						FastWithdrawDetialActivity.this.failView1
								.setText(detail
										.getFail1Text() == null ? ""
										: detail
												.getFail1Text());
						FastWithdrawDetialActivity.this.failIndexs.add(1);
					} else {
						FastWithdrawDetialActivity.this.failView1.setVisibility(View.GONE);
					}
					new ImageLoadTask(FastWithdrawDetialActivity.this.photoView1)
							.execute(new String[] { detail
									.getPhoto1Url() });
					if (detail.getFail2Status() == 3) {
						FastWithdrawDetialActivity.this.failView2.setVisibility(View.VISIBLE);
						FastWithdrawDetialActivity.this.failView2
								.setText(detail
										.getFail2Text() == null ? ""
										: detail
												.getFail2Text());
						FastWithdrawDetialActivity.this.failIndexs.add(2);
					} else {
						FastWithdrawDetialActivity.this.failView2.setVisibility(View.GONE);
					}
					new ImageLoadTask(FastWithdrawDetialActivity.this.photoView2)
							.execute(new String[] { detail
									.getPhoto2Url() });
					if (detail.getFail3Status() == 3) {
						FastWithdrawDetialActivity.this.failView3.setVisibility(View.VISIBLE);
						FastWithdrawDetialActivity.this.failView3
								.setText(detail
										.getFail3Text() == null ? ""
										: detail
												.getFail3Text());
						FastWithdrawDetialActivity.this.failIndexs.add(3);
					} else {
						FastWithdrawDetialActivity.this.failView3.setVisibility(View.GONE);
					}
					new ImageLoadTask(FastWithdrawDetialActivity.this.photoView3)
							.execute(new String[] { detail
									.getPhoto3Url() });
					if (detail.getFail4Status() == 3) {
						FastWithdrawDetialActivity.this.failView4.setVisibility(View.VISIBLE);
						FastWithdrawDetialActivity.this.failView4
								.setText(detail
										.getFail4Text() == null ? ""
										: detail
												.getFail4Text());
						FastWithdrawDetialActivity.this.failIndexs.add(4);
					} else {
						FastWithdrawDetialActivity.this.failView4.setVisibility(View.GONE);
					}
					new ImageLoadTask(FastWithdrawDetialActivity.this.photoView4)
							.execute(new String[] { detail
									.getPhoto4Url() });
				} else if (detail.code == 29) {
					AppManager.INSTANCE.goToActivity(5, new Bundle(),
							2336);
				} else {
					AppManager.showToast(detail.msg);
				}
			} else {
				AppManager.showToast(FastWithdrawDetialActivity.this
						.getString(R.string.load_fail));
			}
		}

		@Override
		public final Object doInBackground(Object[] params) {
			return fetchWithdrawDetail();
		}
	}

	@Override
	public final void onImageSelected(String path) {
		// A path that cannot be decoded shows a toast and starts no upload.
		Bitmap bitmap = BitmapUtil.decodeFile(path);
		if (bitmap == null) {
			AppManager.showToast("图片地址不存在请更换图片");
			return;
		}
		// TYPE picks the slot's views and the upload file name; the picked path travels as
		// params[1].
		if (this.TYPE == 1) {
			new UploadImageTask(this, this.cameraLayout1, this.photoView1,
					bitmap, this.failView1).execute(new String[] {
					"idcardpositive.jpg", path });
		} else if (this.TYPE == 2) {
			new UploadImageTask(this, this.cameraLayout2, this.photoView2,
					bitmap, this.failView2).execute(new String[] {
					"idcardnegative.jpg", path });
		} else if (this.TYPE == 3) {
			new UploadImageTask(this, this.cameraLayout3, this.photoView3,
					bitmap, this.failView3).execute(new String[] {
					"bankcard.jpg", path });
		} else if (this.TYPE == 4) {
			new UploadImageTask(this, this.cameraLayout4, this.photoView4,
					bitmap, this.failView4).execute(new String[] {
					"head.jpg", path });
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored. 2320 is a finished re-login.
		if (resultCode == RESULT_OK || resultCode == 2320) {
			// Request 2336 is the one used when the detail task opens activity 5 on code 29; only
			// result 2320 reloads the detail.
			if (requestCode == 2336) {
				if (resultCode == 2320) {
					new WithdrawDetailTask(this).execute();
				}
			} else if ((requestCode == 12321) || (requestCode == 12323)) {
				CameraHelper.handleActivityResult(this, requestCode, data,
						this.isCrop, this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.img_back) {
			finish();
		} else if (i == R.id.lin_camera1) {
			// TYPE is set before the picker opens so that onImageSelected knows the slot when the
			// image comes back.
			this.TYPE = 1;
			CameraHelper.openImageSource(this);
			this.REQUESTCODE = 12323;
		} else if (i == R.id.lin_camera2) {
			this.TYPE = 2;
			CameraHelper.openImageSource(this);
			this.REQUESTCODE = 12323;
		} else if (i == R.id.lin_camera3) {
			this.TYPE = 3;
			CameraHelper.openImageSource(this);
			this.REQUESTCODE = 12323;
		} else if (i == R.id.lin_camera4) {
			this.TYPE = 4;
			CameraHelper.openImageSource(this);
			this.REQUESTCODE = 12323;
		} else if (i == R.id.btnSubmit) {
			// Each failed slot must have an upload response. For example, failIndexs [1, 3] with
			// paths holding only slot 1 stops at slot 3 with a toast; with no failed slots, submit
			// goes straight through.
			for (int k = 0; k < this.failIndexs.size(); k++) {
				if ((this.paths.size() == 0)
						|| (!this.paths.containsKey(this.failIndexs.get(k)))) {
					AppManager.showToast("请补全上传资料");
					return;
				}
			}
			new SubmitWithdrawTask(this).execute();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fastwithdrawaldetail);
		this.backButton = findViewById(R.id.img_back);
		this.backButton.setOnClickListener(this);
		this.titleView = findViewById(R.id.tv_title);
		this.titleView.setText("实时到账");
		this.priceView = findViewById(R.id.tv_price);
		this.timeView = findViewById(R.id.tv_time);
		this.cameraLayout1 = findViewById(R.id.lin_camera1);
		this.photoView1 = findViewById(R.id.img_1);
		this.cameraLayout1.setOnClickListener(this);
		this.cameraLayout2 = findViewById(R.id.lin_camera2);
		this.photoView2 = findViewById(R.id.img_2);
		this.cameraLayout2.setOnClickListener(this);
		this.cameraLayout3 = findViewById(R.id.lin_camera3);
		this.photoView3 = findViewById(R.id.img_3);
		this.cameraLayout3.setOnClickListener(this);
		this.cameraLayout4 = findViewById(R.id.lin_camera4);
		this.photoView4 = findViewById(R.id.img_4);
		this.cameraLayout4.setOnClickListener(this);
		this.submitButton = findViewById(R.id.btnSubmit);
		this.submitButton.setOnClickListener(this);
		this.failView1 = findViewById(R.id.tv_fail1);
		this.failView2 = findViewById(R.id.tv_fail2);
		this.failView3 = findViewById(R.id.tv_fail3);
		this.failView4 = findViewById(R.id.tv_fail4);
		this.detailView = findViewById(R.id.tv_detail);
		// Both collections must exist before the detail task starts, because its onResult and the
		// upload tasks write into them.
		this.paths = new HashMap<Integer, CardResponse>();
		this.failIndexs = new ArrayList<Integer>();

		Bundle extras = getIntent().getExtras();
		// Without order_no, orderNo stays null and is still sent with the detail request.
		if (extras.containsKey("order_no")) {
			this.orderNo = extras.getString("order_no");
		}
		new WithdrawDetailTask(this).execute();
	}
}

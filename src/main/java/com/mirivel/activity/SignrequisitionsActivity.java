/*
 * Shows a purchase slip for a card payment from values passed in the launching intent and, when
 * the go button is pressed, submits the payment with the signature area as an image. onCreate
 * fills the text views from the extras and from the current user, and loads a locally stored image
 * keyed by the trade number. The go button renders signLayout into signBitmap through captureView,
 * then starts SignPayTask. Its background pay() step encodes that bitmap as PNG, stores it as the
 * card's signature and calls requestPay. onPostExecute picks the next screen from the result.
 */
package com.mirivel.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.CardInfo2;
import com.mirivel.model.PayResult2;
import com.mirivel.util.AppManager;
import com.mirivel.util.ImageEncoder;
import com.mirivel.util.LocationHolder;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;

public class SignrequisitionsActivity extends ExActivity {
	private TextView titleView;// 标题
	private TextView orderNoView;
	private TextView cardNoView;
	private TextView timeView;
	private TextView priceView;
	private ImageView signImage;
	private TextView finishButton;
	private TextView goButton;
	private String price;
	private String tradeNo;
	private int payType;
	LinearLayout signLayout;
    private TextView posIdView;
    private TextView phoneView;
	/**
	 * A task opens a new dialog only when this screen's is not showing.
	 */
	private ProgressDialog progressDialog;
	@SuppressWarnings("deprecation")
	private ApiService payClient;
	Bitmap signBitmap;
	private CardInfo2 cardInfo;
	 private  Context context;
	/**
	 * 生成Bitmap
	 */
	public static Bitmap captureView(View view)
	{
		// Measuring with UNSPECIFIED specs lets the view report its own desired size before the
		// drawing cache is built from its current layout.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		// When no drawing cache is available, the view is drawn by hand, but only if it already
		// has a laid-out size; a zero width or height yields null.
		if (bitmap == null)
		{
			if (view.getWidth() <=0 || view.getHeight() <= 0)
			{
				return null;
			}

			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The background, or a white fill, is painted first so that transparent parts of the
			// view sit on an opaque backdrop once view.draw paints the content.
			Drawable bgDrawable =view.getBackground();
			if (bgDrawable!=null)
			{
				bgDrawable.draw(canvas);
			}
			else
			{
				canvas.drawColor(Color.WHITE);
			}

			view.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * 签购单付款任务
	 */
	final class SignPayTask extends AsyncTask {

		@Override
		protected void onPostExecute(Object result) {
			// The raw AsyncTask hands the result over as Object. It is null when pay() caught an
			// exception.
			PayResult2 payResult = (PayResult2) result;
			super.onPostExecute(payResult);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// A null result and code -1 are handled the same way: a load-failure toast appears and
			// this screen stays open.
			if (payResult == null || payResult.getCode() == -1) {
				AppManager.INSTANCE.showToast(getResources().getString(
						R.string.load_fail), "");
			} else {
				if (payResult.isSuccess()) {
					Bundle data = new Bundle();
					data.putString("result", getResources()
							.getString(R.string.cswpierpay));
					data.putString("suceessdetail", "支付成功");
					data.putInt("type", payType);
					// Every activity except home is finished before screen 45 opens, so Back does
					// not lead back to this slip.
					AppManager.INSTANCE.finishActivitiesExceptHome();
					AppManager.INSTANCE.goToActivity(
							45, data);
				} else {
					// Code 29 opens screen 5 with no data and leaves this screen in place. Any
					// other failure opens screen 45 with the server message and SORF set to false.
					if (payResult.getCode() == 29) {
						AppManager.INSTANCE.goToActivity(
								5, null);
					} else {
						Bundle data = new Bundle();
						data.putString("suceessdetail", "支付失败");
						data.putString("detail", payResult.getMessage());
						data.putBoolean("SORF", false);// 失败显示
						data.putString("result", getResources()
								.getString(R.string.cswpierpay));
						AppManager.INSTANCE.goToActivity(
								45, data);
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = ProgressDialog.show(context, "",
						"请稍后");
				// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
				progressDialog.setCancelable(false);

			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			return pay();
		}

		private PayResult2 pay() {
			// If signBitmap is null, the stream stays empty and an empty byte array is still
			// encoded and sent as the signature.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (signBitmap != null) 
			{
				signBitmap.compress(CompressFormat.PNG, 100, baos);
			}else
			{
				Log.e("SignPay", "--无法转成bitmap------------");
			}
			PayResult2 payResult = null;
			// The client is created on first use, on the background thread, and kept for later
			// taps.
			if (payClient == null) {
				payClient = new ApiClient();
			}
			try {
				String signature = ImageEncoder.encode(baos.toByteArray());

				cardInfo.setSignature(signature);
				// With no known location, the location argument is just ","; otherwise it is
				// latitude and longitude joined by a comma, e.g. 31.2 and 121.5 give "31.2,121.5".
				if (LocationHolder.location == null) {
					payResult = payClient.requestPay("PAY_IPOS", cardInfo,
							tradeNo, ",");
				} else {
					payResult = payClient.requestPay("PAY_IPOS", cardInfo,
							tradeNo, LocationHolder.location.getLatitude()
									+ "," + LocationHolder.location.getLongitude());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return payResult;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signrequisitions);
		context = this;

		ImageView backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleView = findViewById(R.id.tv_title);
		titleView.setText("签购单");
		orderNoView = findViewById(R.id.tv_orderno);
		cardNoView = findViewById(R.id.tv_card_no);
		timeView = findViewById(R.id.tv_time);
		priceView = findViewById(R.id.tv_price);
		signImage = findViewById(R.id.img_sign);
		finishButton = findViewById(R.id.btnfinish);
		signLayout = findViewById(R.id.lin_signPic);
		posIdView = findViewById(R.id.tv_posId);
		phoneView = findViewById(R.id.tv_phone);
		
		finishButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		goButton = findViewById(R.id.btnGo);
		goButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				// The area is captured again on every tap, so each payment uses the layout as it
				// is at that moment.
				signBitmap =SignrequisitionsActivity.captureView(signLayout);
				/**
				 * 做支付操作
				 */
				new SignPayTask().execute();
			}
		});
		// Each extra is optional and a missing one leaves its field null or 0. cardInfo is
		// dereferenced just below and in pay(), so the intent is expected to carry "cardinfo".
		Bundle bundle = getIntent().getExtras();
		if(bundle.containsKey("pric"))
		{
			price = bundle.getString("pric");
		}
		if(bundle.containsKey("trade_no"))
		{
			tradeNo = bundle.getString("trade_no");
		}
		if(bundle.containsKey("cardinfo"))
		{
			cardInfo = (CardInfo2)bundle.getSerializable("cardinfo");
		}
		if(bundle.containsKey("type"))
		{
			payType = bundle.getInt("type");
		}
		orderNoView.setText(tradeNo);
		cardNoView.setText(cardInfo.getCardNo());
		timeView.setText(AppManager.INSTANCE.nowDateTime());
		priceView.setText(price+"元");
		signImage.setImageBitmap(AppManager.INSTANCE.loadLocalImage(tradeNo));
		posIdView.setText(AppManager.INSTANCE.getUser().getPosId());
		// Appending "" gives setText a String, whatever type getPhone returns.
		phoneView.setText(AppManager.INSTANCE.getUser().getPhone()+"");
		
        
	}
}

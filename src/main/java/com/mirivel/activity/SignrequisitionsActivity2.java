/*
 * Shows a purchase slip with a transaction type for a card payment, lets the user save the slip to
 * the gallery, and submits the payment with the signature area as an image. onCreate tiles a
 * voucher background vertically and centres it with equal side margins, then fills the views from
 * the intent extras and the current user. The finish and go buttons share signBitmap: whichever is
 * tapped first captures signLayout through captureView, and later taps reuse that bitmap. The
 * finish button hands it to saveBitmap, which writes a JPEG on a worker thread and registers it
 * with the gallery. The go button starts SignPayTask, which sends the bitmap as the signature, as
 * in the other slip screen.
 */
package com.mirivel.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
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
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;

public class SignrequisitionsActivity2 extends ExActivity {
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
	 private TextView txnTypeView;
	 /**
	  * This default label is shown when the intent has no "txn_type" extra.
	  */
	 private String txnType = "账户充值";
	 
	 /**
	  * 生成Bitmap
	  */
	 public static Bitmap captureView(View view)
	 {
		 // Measuring with UNSPECIFIED specs lets the view report its own desired size before the
		 // drawing cache is built.
		 view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				 MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		 view.setDrawingCacheEnabled(true);
		 view.buildDrawingCache();
		 Bitmap bitmap = view.getDrawingCache();
		 if (bitmap == null)
		 {
			 // The manual fallback needs a laid-out size; with a zero width or height nothing can
			 // be drawn and null is returned.
			 if (view.getWidth() <=0 || view.getHeight() <= 0)
			 {
				 return null;
			 }

			 bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			 Canvas canvas = new Canvas(bitmap);
			 // The background, or white, is painted first so the view's transparent areas end up
			 // opaque in the bitmap.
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
	  * 保存到相册
	  */
	 public final void saveBitmap(final Bitmap bitmap)
	 {
		 // Compressing and writing the file run on a new thread to keep them off the UI thread.
		 // Only the final toast is posted back to it.
		 new Thread(new Runnable()
		 {

			 @Override
			 public void run() 
			 {

				 // When no SD card is mounted nothing is written and no toast is shown.
				 if (AppManager.INSTANCE.isSdCardMounted()) {
					 File sdcardDir = new File(
							 AppManager.INSTANCE.DEFAULT_DATA_BIG_IMAGEPATH);
					 // mkdir creates only the last path element, so the parent directories must
					 // already exist.
					 if (!sdcardDir.exists()) {
						 sdcardDir.mkdir();
					 }

					 // The millisecond timestamp in the name keeps repeated saves from overwriting
					 // one another, unless two land in the same millisecond.
					 String fileName = System.currentTimeMillis()+".jpg";
					 File file = new File(sdcardDir, fileName);
					 FileOutputStream fOut = null;
					 try {
						 fOut = new FileOutputStream(file);

						 // JPEG keeps no alpha channel, and quality 100 is the least lossy
						 // setting.
						 bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

					 } catch (FileNotFoundException e) {
						 // With no file there is nothing to add to the gallery, and no success toast.
						 e.printStackTrace();
						 return;
					 }
					 finally 
					 {
						 // This finally block runs on both paths, including the early return, so
						 // the stream is flushed and closed before the gallery insert reads the
						 // file.
						 try {
							 if(fOut != null)
							 {
								 fOut.flush();
								 fOut.close();
							 }
						 } catch (IOException e) 
						 {
							 e.printStackTrace();
						 }
					 }

					 try {
						 // The file's image is inserted into MediaStore with fileName as its
						 // title. A failure here is only printed, and the broadcast and toast
						 // still follow.
						 MediaStore.Images.Media.insertImage(context.getContentResolver(),
								 file.getAbsolutePath(), fileName, null);
					 } catch (FileNotFoundException e) {
						 e.printStackTrace();
					 }

					 // 最后通知图库更新
					 context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							 Uri.parse("file://" + file.getAbsolutePath())));
					 
					 // The toast is shown through runOnUiThread because it touches the UI from the
					 // worker thread.
					 runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							AppManager.INSTANCE.showToast("签购单保存成功");
							
						}
					});
				 }
			 }
		 }).start();


	 }

	 /**
	  * 签购单付款任务
	  */
	 final class SignPayTask extends AsyncTask {

		 @Override
		 protected void onPostExecute(Object result) {
			 // The result arrives as Object from the raw AsyncTask and is null when pay() caught
			 // an exception.
			 PayResult2 payResult = (PayResult2) result;
			 super.onPostExecute(payResult);

			 if (progressDialog != null && progressDialog.isShowing()) {
				 progressDialog.dismiss();
			 }

			 // A null result and code -1 both show the load-failure toast and keep this screen
			 // open.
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
					 // Every activity except home is closed before screen 45 opens, so Back does
					 // not return to this slip.
					 AppManager.INSTANCE.finishActivitiesExceptHome();
					 AppManager.INSTANCE.goToActivity(
							 45, data);
				 } else {
					 // Code 29 opens screen 5 without data. Any other failure opens screen 45 with
					 // the server message and SORF false.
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
				 // The user cannot dismiss the dialog; only onPostExecute closes it.
				 progressDialog.setCancelable(false);

			 }
		 }

		 @Override
		 protected Object doInBackground(Object... params) {
			 return pay();
		 }

		 private PayResult2 pay() {
			 // A null signBitmap leaves the stream empty, and an empty array is still encoded as
			 // the signature.
			 ByteArrayOutputStream baos = new ByteArrayOutputStream();
			 if (signBitmap != null) 
			 {
				 signBitmap.compress(CompressFormat.PNG, 100, baos);
			 }else
			 {
				 Log.e("SignPay", "--无法转成bitmap------------");
			 }
			 PayResult2 payResult = null;
			 // The client is built on first use on the worker thread and reused by later tasks.
			 if (payClient == null) {
				 payClient = new ApiClient();
			 }
			 try {
				 String signature = ImageEncoder.encode(baos.toByteArray());

				 cardInfo.setSignature(signature);
				 // Without a location the argument is just ","; otherwise it is latitude and
				 // longitude joined by a comma, e.g. "31.2,121.5".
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
		 setContentView(R.layout.signrequisitions2);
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
		 txnTypeView = findViewById(R.id.tv_txntype);
		 LinearLayout linearLayout = findViewById(R.id.lin_bg);
		 // The voucher bitmap's width fixes the slip's width, and its vertical tiling lets the
		 // background grow with the content.
		 Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.voucher_bg2);
		 BitmapDrawable background = new BitmapDrawable(bitmap);  
		 background.setTileModeY(TileMode.REPEAT ); 
		 linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		 linearLayout.setBackgroundDrawable(background); 
		 int wPx = bitmap.getWidth();//bg 宽 px
		 int width = AppManager.widthPixels;
		 // Margins centre the slip, e.g. a 1080 px wide screen and a 720 px bitmap give (1080 -
		 // 720) / 2 = 180 px on each side. A bitmap wider than the screen gives a negative margin.
		 int margin = (width - wPx)/2; 
		 LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)linearLayout.getLayoutParams();
		 params.setMargins(margin, 0, margin, 0);
		 linearLayout.setLayoutParams(params);
		 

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
				 
				 // The area is captured only while signBitmap is null, so later saves and payments
				 // reuse the first capture. A null capture is retried on the next tap.
				 if(signBitmap == null)
				 {
					 signBitmap =SignrequisitionsActivity2.captureView(signLayout);
				 }
				 saveBitmap(signBitmap);
				 
			 }
		 });
		 
		 goButton = findViewById(R.id.btnGo);
		 goButton.setOnClickListener(new OnClickListener()
		 {

			 @Override
			 public void onClick(View v) 
			 {
				 // This is the same capture-once rule as the finish button, so a slip that was
				 // saved first is paid with the bitmap that was saved.
				 if(signBitmap == null)
				 {
					 signBitmap =SignrequisitionsActivity2.captureView(signLayout);
				 }
				 /**
				  * 做支付操作
				  */
				 new SignPayTask().execute();
			 }
		 });
		 // Each extra is optional and a missing one keeps its default. cardInfo is dereferenced
		 // below and in pay(), so "cardinfo" is expected to be present.
		 Bundle bundle = getIntent().getExtras();
		 if(bundle.containsKey("pric"))
		 {
			 price = bundle.getString("pric");
		 }
		 if(bundle.containsKey("trade_no"))
		 {
			 tradeNo = bundle.getString("trade_no");
		 }
		 if(bundle.containsKey("txn_type"))
		 {
			 txnType = bundle.getString("txn_type");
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
		 txnTypeView.setText(txnType);
		 cardNoView.setText(cardInfo.getCardNo());
		 timeView.setText(AppManager.INSTANCE.nowDateTime());
		 priceView.setText(price+"元");
		 // The shown image is loaded from local storage by trade number. tradeNo stays null if
		 // "trade_no" was not passed.
		 signImage.setImageBitmap(AppManager.INSTANCE.loadLocalImage(tradeNo));
		 posIdView.setText(AppManager.INSTANCE.getUser().getPosId());
		 // Appending "" turns the phone value into a String for setText.
		 phoneView.setText(AppManager.INSTANCE.getUser().getPhone()+"");


	 }
}

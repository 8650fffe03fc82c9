/*
 * Captures a handwritten signature for a payment on a full-screen MyView pad. onCreate sets up a
 * black, round-capped stroke, reads the payment extras and shows the price. Pressing OK with a
 * signature opens a confirm dialog: confirm runs SaveSignatureTask and cancel clears the pad. The
 * task saves the signature under the trade number on a background thread. It then forwards the
 * same extras, including pay type, to screen 74, or to 98 when the app_key resource matches one of
 * two values.
 */
package com.mirivel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.model.CardInfo2;
import com.mirivel.util.AppManager;
import com.mirivel.widget.MyView;

public class SignatureActivity extends ExActivity implements View.OnClickListener {
	private TextView priceView;
	private TextView backView;
	private TextView okView;
	private Paint paint = null;
	MyView signView = null;

	private String price; // 金额
	private String tradeNo; // 流水号
	private String txnType; // 交易类型名称
	private int payType;
	private CardInfo2 cardInfo;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;

		case R.id.tv_ok:
			if (signView.hasSignature()) {
				// The negative button carries the confirm label and starts the save, while the
				// positive one carries the cancel label and clears the pad.
				new AlertDialog.Builder(this).setMessage("是否确认签名").setNegativeButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new SaveSignatureTask().execute();
						dialog.dismiss();
					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						signView.clear();
						dialog.dismiss();
					}
				}).show();
			} else {
				AppManager.showToast("请在空白区域手写签名!!!");
			}
			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.signature);
		signView = findViewById(R.id.myView);
		priceView = findViewById(R.id.tv_price);
		backView = findViewById(R.id.tv_back);
		okView = findViewById(R.id.tv_ok);
		backView.setOnClickListener(this);
		okView.setOnClickListener(this);
		paint = new Paint();
		paint.setAntiAlias(true); // 消除锯齿
		paint.setDither(true); // 保留加工位图精确度
		paint.setColor(Color.BLACK);// 画笔颜色
		paint.setStyle(Paint.Style.STROKE);// 描边
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);// 画笔样式
		// Stroke width is in pixels, so its size on screen varies with display density.
		paint.setStrokeWidth(12);// 画笔笔头大小px
		signView.setPaint(paint);

		// Extras must be present; each key is checked, so a missing one leaves its field null or
		// 0.
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("pric")) {
			price = bundle.getString("pric");
		}
		if (bundle.containsKey("trade_no")) {
			tradeNo = bundle.getString("trade_no");
		}
		if (bundle.containsKey("txn_type")) {
			txnType = bundle.getString("txn_type");
		}
		if (bundle.containsKey("cardinfo")) {
			cardInfo = (CardInfo2) bundle.getSerializable("cardinfo");
		}
		if (bundle.containsKey("type")) {
			payType = bundle.getInt("type");
		}
		// An absent price shows the text "null".
		priceView.setText(price + "");
	}

	final class SaveSignatureTask extends AsyncTask {
		public Object doInBackground(Object[] params) {
			// The signature is stored under tradeNo, so tradeNo should be set before OK is
			// pressed.
			signView.saveSignature(tradeNo);
			return null;
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute((Void) result);
			Bundle bundle = new Bundle();
			bundle.putString("pric", price);
			bundle.putSerializable("cardinfo", cardInfo);
			bundle.putString("trade_no", tradeNo);
			bundle.putString("txn_type", txnType);
			bundle.putInt("type", payType);
			// Both app_key comparisons ignore case; any other key leads to 74.
			if (!"100123".equalsIgnoreCase(getResources().getString(R.string.app_key)) && !"100085".equalsIgnoreCase(getResources().getString(R.string.app_key))) {
				AppManager.INSTANCE.goToActivity(74, bundle);
			} else {
				AppManager.INSTANCE.goToActivity(98, bundle);
			}
		}
	}

}

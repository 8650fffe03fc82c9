/*
 * Shows the user's account: phone, two balances and csNumber, with rows that route to other
 * screens through AppManager.goToActivity. AccountInfoTask loads the account by user id when the
 * screen opens and again when certain child screens return. A successful reply fills the views,
 * the shared user object and its bank card, and stores bankCardId for the withdraw row. A reply
 * with code 29 starts screen 5 for request 2336, and onActivityResult reloads once that returns
 * 2320. The change button clears credentials, saves a LoginRecord, then moves to screen 92 and
 * closes.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.data.LocalDatabase;
import com.mirivel.model.AccountInfo;
import com.mirivel.model.BankCard;
import com.mirivel.model.LoginRecord;
import com.mirivel.util.AppConfig;
import com.mirivel.util.AppManager;
import com.mirivel.util.UserPreferences;
import com.mirivel.widget.ActivityTask;

import org.json.JSONException;

public class AccountActivity extends ExActivity {
	private ImageView backButton;
	private TextView phoneText;
	private TextView balanceText;
	private TextView balance2Text;
	private LinearLayout rechargeLayout;
	private LinearLayout withdrawLayout;
	private LinearLayout accountsLayout;
	private LinearLayout membAccountsLayout;
	private LinearLayout changePwLayout;
	private TextView csNumberText;
	private TextView changeCsButton;
	private LinearLayout huiyLine;
	private ApiService apiService;
	/**
	 * Set only by a successful AccountInfoTask and null until then, so before a load succeeds the
	 * withdraw row with auth status 4 goes to screen 66.
	 */
	String bankCardId;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2336 is the request code used when a load returns code 29, and only a result of 2320
		// reloads.
		if (requestCode == 2336) {
			if (resultCode == 2320) {
				new AccountInfoTask(this).execute();
			}
		}
		else if(requestCode==819){
		    new AccountInfoTask(this).execute();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		
		TextView title = findViewById(R.id.tv_title);
		title.setText("账户信息");
		backButton = findViewById(R.id.img_back);
		phoneText = findViewById(R.id.tvPhone);
		balanceText = findViewById(R.id.tvPrice);
		balance2Text = findViewById(R.id.tvPrice2);
		rechargeLayout = findViewById(R.id.btnRecharge);
		withdrawLayout = findViewById(R.id.btnWithdraw);
		accountsLayout = findViewById(R.id.btnAccounts);
		membAccountsLayout = findViewById(R.id.MembAccounts);
		huiyLine= findViewById(R.id.huiyline);
		changePwLayout = findViewById(R.id.btnChangezfpw);
		
		changeCsButton = findViewById(R.id.tv_changecsbtn);
		changeCsButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(AccountActivity.this)
                .setTitle("提示")
                .setMessage("更换刷卡头后,只能使用新卡头,如要使用原来的刷卡头,须重新绑定,你确定要更换刷卡头吗?")
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without keepLogin, the saved username, password and login type are wiped
                        // along with the static AppConfig session fields. With keepLogin they
                        // stay.
                        UserPreferences db = new UserPreferences(AccountActivity.this);
                        if (!AppConfig.keepLogin) {
                            db.setUsername("");
                            db.setPassword("");
                            db.setLoginType(-1);
                    
                            AppConfig.token = null;
                            AppConfig.userId = null;
                            AppConfig.loginType = -1;
                        }

                        // Name, password and ReaderBinding are cleared on the user before the
                        // record is built. The saved record therefore holds an empty name and
                        // password but keeps the token, deviceId and csNumber.
                        AppManager.INSTANCE.getUser().setUserName("");
                        AppManager.INSTANCE.getUser().setPassword("");
                        AppManager.INSTANCE.getUser().setReaderBinding("");
                        LoginRecord data = new LoginRecord();
                        data.setUserName(AppManager.INSTANCE.getUser().getUserName());
                        data.setPassword(AppManager.INSTANCE.getUser().getPassword());
                        data.setToken(AppManager.INSTANCE.getUser().getToken());
                        data.setDeviceId(AppManager.INSTANCE.getUser().getDeviceId());
                        data.setCsNumber(AppManager.INSTANCE.getUser().getCsNumber());
                        LocalDatabase database = new LocalDatabase(AccountActivity.this);
                        database.saveUser(data);
                        // The dialog closes on its own after a button tap; finishing here removes
                        // this screen once screen 92 has been started.
                        AppManager.INSTANCE.goToActivity(92, null);
                        
                        AccountActivity.this.finish();
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), null)
                .show();
                
                    
            }
        });
		// Boolean.valueOf yields true only for "true" in any letter case, so any other resource
		// value leaves the member accounts row and huiyLine visible.
		if (Boolean.valueOf(getResources().getString(R.string.AccountActivity_one))==true) {   
		    membAccountsLayout.setVisibility(View.GONE);
		    huiyLine.setVisibility(View.GONE);
        }
		csNumberText = findViewById(R.id.tv_csnumber);
		
		csNumberText.setText(AppManager.INSTANCE.getUser().getCsNumber());
		rechargeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.INSTANCE.goToActivity(77, null);			
			}	
		});
		
		withdrawLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Auth statuses 1, 2 and 3 all open screen 13. Status 4 depends on the card id, and
				// any other status ignores the tap.
				if (AppManager.INSTANCE.getUser().getAuthStatus() == 3) {
				    AppManager.INSTANCE.goToActivity(13, null);
				} else if (AppManager.INSTANCE.getUser().getAuthStatus() == 4) {
					if (bankCardId == null || bankCardId.equals("")) {
						AppManager.INSTANCE.goToActivity(66, null);
					} else {
						AppManager.INSTANCE.goToActivity(99, null);
					} 
				} else if (AppManager.INSTANCE.getUser().getAuthStatus() == 2) {
				    AppManager.INSTANCE.goToActivity(13, null);
				} else if (AppManager.INSTANCE.getUser().getAuthStatus() == 1) {
				    AppManager.INSTANCE.goToActivity(13, null);
				}
			}	
		});
		accountsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("goAct", 40) ;
				bundle.putString("title", "账户帐务明细");
				AppManager.INSTANCE.goToActivity(35, bundle);	
			}	
		});
		backButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				AccountActivity.this.finish();
			}	
		}); 
		changePwLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AppManager.INSTANCE.goToActivity(64, null);
            }
        });		
		membAccountsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requested for a result so the account reloads when that screen returns; see
				// onActivityResult.
				AppManager.INSTANCE.goToActivityForResult(75, null, 0x333);	
			}	
		});
		new AccountInfoTask(this).execute();
	}
	
	private final class AccountInfoTask extends ActivityTask {
		public AccountInfoTask(Activity activity) {
			super(activity);
		}

		@Override
		public final Object doInBackground(Object[] params) {
			return loadAccount();
		}

		@Override
		public final void onResult(Object result){
			AccountInfo accountInfo = (AccountInfo) result;
			// loadAccount returns null when getAccountInfo throws, so a failed request and a reply
			// with code -1 both show load_fail.
			if(accountInfo == null || accountInfo.code == -1) {
				AppManager.showToast(getString(R.string.load_fail));
				return;
			}
			if (accountInfo.code == 0) { 
				bankCardId=accountInfo.getBankCardId();
			    phoneText.setText(accountInfo.getPhone());
				balanceText.setText("￥" + accountInfo.getBalance());
				balance2Text.setText("￥" + accountInfo.getBalance2());
				// The shared user may have no BankCard yet; one is created first so the four card
				// setters below never run on null.
				if (AppManager.INSTANCE.getUser().getBankCard() == null) {
				    AppManager.INSTANCE.getUser().setBankCard(new BankCard());
				}
				// update user info
				AppManager.INSTANCE.getUser().getBankCard().setBankNo(accountInfo.getBankNo());
				AppManager.INSTANCE.getUser().getBankCard().setBankName(accountInfo.getBankName());
				AppManager.INSTANCE.getUser().getBankCard().setBankCardId(accountInfo.getBankCardId());
				AppManager.INSTANCE.getUser().getBankCard().setBankType(accountInfo.getBankType());
				AppManager.INSTANCE.getUser().setCsNumber(accountInfo.getCsNumber());
				AppManager.INSTANCE.getUser().setUserName(accountInfo.getUserName());
				AppManager.INSTANCE.getUser().setUserId(accountInfo.getUserId());
                AppManager.INSTANCE.getUser().setUserType(accountInfo.getUserType());
                AppManager.INSTANCE.getUser().setUserLevel(accountInfo.getUserLevel());
			} else if (accountInfo.code == 29) {
				// Request code 2336 brings control back to onActivityResult, which reloads only if
				// the result is 2320.
				AppManager.INSTANCE.goToActivityForResult(5, new Bundle(), 2336);
			} else {
				AppManager.showToast(accountInfo.msg);
			}
		}

		private AccountInfo loadAccount()
		{
			AccountInfo accountInfo = null;
			if (apiService == null)
				apiService = new ApiClient();
			try {
				// String concatenation turns the user id into text; a null id would be sent as
				// "null".
				accountInfo = apiService.getAccountInfo(
						"" + AppManager.INSTANCE.getUser().getUserId());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			return accountInfo;
		}
	}
}

/*
 * Runs the first step of a password reset: the user requests a code by SMS for an 11-digit phone
 * number, then submits that code for verification. SendCodeTask and VerifyCodeTask both reach the
 * server through one lazily created ApiService, and the submit button's tag records whether a code
 * has been sent (0 before, 1 after a successful send). After a successful send, ResendTimer counts
 * down on the get-code button and then re-enables it. After a successful verification, the code
 * and phone number are passed on in a Bundle to screen 19.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.ApiResponse;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;

import org.json.JSONException;

// 忘记密码
public class ForgetPWActivity extends ExActivity
{
    EditText phoneEdit;
    private EditText idNumberEdit;
    EditText codeEdit;
    TextView submitButton;
    private TextView getCodeButton;
    
    /**
     * A new timer is created on each successful send and cancelled in onDestroy.
     */
    private ResendTimer resendTimer;     // 倒计时定时器
    
    private ApiService api;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pw); 
        
        ((TextView) findViewById(R.id.tv_title)).setText("找回密码");
        ( (ImageView)findViewById(R.id.img_back) ).setOnClickListener(
        		new View.OnClickListener()
        		{
					@Override
					public void onClick(View v)
					{
						finish();
					}
        		}
        );
        submitButton = findViewById(R.id.btnSubmit);
        // Tag 0 means no code has been sent yet; SendCodeTask sets it to 1 on a successful send,
        // and nothing in this class sets it back.
        submitButton.setTag(0);
        submitButton.setOnClickListener(
        		new View.OnClickListener()
        		{
					@Override
					public void onClick(View v)
					{
						// The tag is unboxed from Integer, so it must hold an Integer, as set
						// above and in SendCodeTask.
						if ( (Integer) submitButton.getTag() == 0 )
          		      {
          		        AppManager.showToast("请先获取验证码", "");
      	                return;
          		      }
          	        // Only an empty code is rejected here; its format is left to the server.
          	        if ((codeEdit.getText().toString().trim().equals(""))
          	            || (codeEdit.getText().toString().trim().length() == 0))
          	        {
          	        	AppManager.showToast("请填写验证码", "");
      	                return;
          	        }
          		      
          		     new VerifyCodeTask(ForgetPWActivity.this).execute();
					}
        		}
        	);
        phoneEdit = findViewById(R.id.edTel);
        idNumberEdit = findViewById(R.id.edIdN);
        codeEdit = findViewById(R.id.edYZM);
        getCodeButton = findViewById(R.id.tv_getYZM);
        getCodeButton.setOnClickListener(
        		new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Any trimmed length other than 11, including empty, is rejected; only the
						// length is checked, not whether the characters are digits.
						if ((phoneEdit.getText().toString().trim().equals(""))
								|| (phoneEdit.getText().toString().trim().length() == 0)
								|| (phoneEdit.getText().toString().trim().length() != 11))
						{
							AppManager.showToast("请正确填写手机号码", "");
						}
						else
						{
							// The number is passed as a String array because doInBackground casts
							// its arguments back to String[].
							new SendCodeTask(ForgetPWActivity.this).execute(new String[]{phoneEdit.getText().toString().trim()});
						}
					}
				}
        	);
        
    }
    
    @Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancelling stops further ticks from updating the button after the activity is gone.
		if (resendTimer != null)
		{
			resendTimer.cancel();
		}
	}
    
    // 重发短信计时器
    final class ResendTimer extends CountDownTimer
    {
		long secondsLeft = 0;

		public ResendTimer()
		{
			// The countdown shown is the whole seconds left minus 2, so it starts near 60,
			// matching the "60" set on the button just before start.
			super(62000, 1000);  // 第一个参数是总时长（毫秒），第二个是时间间隔
		}

		@Override
		public void onFinish()
		{
			// Restores the button when the tick at 0 was skipped.
			getCodeButton.setClickable(true);
			getCodeButton.setText("获取验证码");
			getCodeButton.setBackgroundResource(R.drawable.btn_get_password);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			// Example: 45300 ms left gives 45 - 2 = 43. Below 2000 ms the value is negative and
			// the tick changes nothing.
			secondsLeft = millisUntilFinished / 1000 - 2;
			if (secondsLeft >= 0)
			{
				getCodeButton.setText("" + secondsLeft);
				// At 0 the timer is cancelled here and the button restored, so onFinish does not
				// run.
				if (resendTimer != null && secondsLeft == 0)
				{
					resendTimer.cancel();
					getCodeButton.setClickable(true);
					getCodeButton.setText("获取验证码");
					getCodeButton.setBackgroundResource(R.drawable.btn_get_password);
				}
			}
		}
	}
    
  final class SendCodeTask extends ActivityTask
  {
  	public SendCodeTask(Activity activity)
  	{
  		super(activity);
  	}
  	@Override
    public Object doInBackground(Object... args)
    {
    	return sendCode( (String[]) args );
    }
    @Override
    public void onTaskResult(Object result)
    {
    	ApiResponse resp = (ApiResponse)result;
        if ((resp == null) || (resp.code == -1))
        {
        	AppManager.showToast(getString(R.string.load_fail));
        }
        else
        {
          // On success the submit flag becomes 1 so verification is allowed. The get-code button
          // is disabled, shows 60 and gets the second background, and a new timer starts.
          if (resp.code == 0)
          {
        	  submitButton.setTag(1);
      		  getCodeButton.setClickable(false);
      		  getCodeButton.setText("60");
      		  getCodeButton.setBackgroundResource(R.drawable.btn_get_password2);
      		  resendTimer = new ResendTimer();
      		  resendTimer.start();
          } else if (resp.code == 29)
          {
        	  // Code 29 sends the user to screen 5; any other code shows the server's message.
        	  AppManager.INSTANCE.goToActivity(5, null);
          } else
          {
        	  AppManager.showToast(resp.msg);
          }
        }
    }
  								// 发送电话到后台服务器
  	  private ApiResponse sendCode(String... telNo)
  	  {
  			ApiResponse resp = null;
  			// The same api field is used by VerifyCodeTask, so whichever task runs first creates
  			// the client.
  			if (api == null)
  			{
  				api = new ApiClient();
  			}
  			try
  			{
				// Only the first array element is sent. Exceptions are printed and leave resp
				// null, which onTaskResult reports as a load failure.
				resp = api.sendResetCode(telNo[0]);
			} catch (JSONException e)
			{
				e.printStackTrace();
			} catch (ApiException e)
			{
				e.printStackTrace();
			}
  			return resp;
  	  }
  }
  
  final class VerifyCodeTask extends ActivityTask
  {
	  	public VerifyCodeTask(Activity activity)
	  	{
	  		super(activity);
	  	}
	  	@Override
	    public Object doInBackground(Object... args)
	    {
        	return verifyCode();
	    }
	    @Override
	    public void onTaskResult(Object result)
	    {
	    	ApiResponse resp = (ApiResponse)result;
	        if ((resp == null) || (resp.code == -1))
	        {
	        	AppManager.showToast(getString(R.string.load_fail));
	        }
	        else
	        {
	          if (resp.getCode() == 0)
	          {
	        	  // The trimmed code goes under "yzm" and the trimmed phone number under
	        	  // "memberId", the same keys ForgetPW2Activity reads from its extras.
	        	  Bundle b = new Bundle();
	        	  b.putString("yzm", codeEdit.getText().toString().trim());
	        	  b.putString("memberId", phoneEdit.getText().toString().trim());
	              AppManager.INSTANCE.goToActivity(19, b);
	          } else if (resp.code == 29)
	          {
	        	  AppManager.INSTANCE.goToActivity(5, null);
	          } else
	          {
	        	  AppManager.showToast(resp.msg);
	          }
	        }
	    }
	    					
	  	  private ApiResponse verifyCode()
	  	  {
	  		    ApiResponse resp = null;
	  			if (api == null)
	  			{
	  				api = new ApiClient();
	  			}
	  			try
	  			{
					// Code and phone are read from the fields at call time, so the number sent is
					// whatever is in the phone field now.
					resp = api.verifyResetCode(codeEdit.getText().toString().trim(), phoneEdit.getText().toString().trim());
				} catch (JSONException e)
				{
					e.printStackTrace();
				} catch (ApiException e)
				{
					e.printStackTrace();
				}
		  		return resp;
	  	  }
	    }
  
}

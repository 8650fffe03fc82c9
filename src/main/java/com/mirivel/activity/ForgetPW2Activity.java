/*
 * Lets the user set a new password after a reset code has been checked. It reads a member id and
 * code from the launching intent's extras and validates the two password fields. It then runs
 * ResetPasswordTask, whose doInBackground sends the code, the id and the trimmed password through
 * a lazily created ApiClient, and whose onTaskResult acts on the response code. The task reads the
 * activity's fields and edit text directly, so it depends on onCreate having set them.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.api.ApiClient;
import com.mirivel.model.ApiResponse;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;

import org.json.JSONException;

// 重置密码
public class ForgetPW2Activity extends ExActivity
{
	/**
	 * Stays null when the matching extra ("memberId" here, "yzm" for verifyCode) is absent; both
	 * values are passed to the server unchanged.
	 */
	private String memberId;
	private String verifyCode;
	
    EditText passwordEdit;
    EditText confirmEdit;
    private ApiService api;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pw2); 
        Bundle extras = this.getIntent().getExtras();
        if (extras.containsKey("memberId"))
        {
        	memberId = extras.getString("memberId");
        }
        if (extras.containsKey("yzm"))
        {
        	verifyCode = extras.getString("yzm");
        }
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
        
        passwordEdit = findViewById(R.id.edPW);
        confirmEdit = findViewById(R.id.edPW2);
        ( (TextView)findViewById(R.id.btnSubmit) ).setOnClickListener(
        		new View.OnClickListener()
        		{
					@Override
					public void onClick(View v)
					{
          	        // Checks run in order and stop at the first failure: empty after trimming,
          	        // shorter than 6 characters, then different from the confirmation field. For
          	        // example "abc12" fails the length check and no task starts.
          	        if ((passwordEdit.getText().toString().trim().equals(""))
          	            || (passwordEdit.getText().toString().trim().length() == 0))
          	        {
          	        	AppManager.showToast("请填写新密码", "");
      	                return;
          	        }
          	        if (passwordEdit.getText().toString().trim().length() < 6)
          	        {
          	        	AppManager.showToast("密码长度不符", "");
      	                return;
          	        }
          	        if (!passwordEdit.getText().toString().trim().equals(confirmEdit.getText().toString().trim()))
          	        {
          	        	AppManager.showToast("两次输入密码不一致", "");
      	                return;
          	        }
          		     new ResetPasswordTask(ForgetPW2Activity.this).execute();
					}
        		}
        	);
        
    }
    
    final class ResetPasswordTask extends ActivityTask
    {
	  	public ResetPasswordTask(Activity activity)
	  	{
	  		super(activity);
	  	}
	  	@Override
	    public Object doInBackground(Object... args)
	    {
        	return submitNewPassword();
	    }
	    @Override
	    public void onTaskResult(Object result)
	    {
	    	ApiResponse resp = (ApiResponse)result;
	        // A null response comes from an exception caught in submitNewPassword; it and code -1
	        // both show the generic load-failure text.
	        if ((resp == null) || (resp.code == -1))
	        {
	        	AppManager.showToast(getString(R.string.load_fail));
	        }
	        else
	        {
	          if (resp.code == 0)
	          {
	        	  AppManager.showToast("密码设置成功");
	        	  // On success the activity registered at index 18 in iAllActi, if there is one,
	        	  // is closed along with this one.
	        	  Activity a = AppManager.INSTANCE.iAllActi.get(18);
	        	  if (a != null)
	        	  {
	        		  a.finish();
	        	  }
	        	  finish();
	          } else if (resp.code == 29)
	          {
	        	  // Code 29 sends the user to screen 5 instead of showing a message; any other
	        	  // code shows the server's msg.
	        	  AppManager.INSTANCE.goToActivity(5, null);
	          } else
	          {
	        	  AppManager.showToast(resp.msg);
	          }
	        }
	    }
      								// 提交新密码到后台服务器
  	  private ApiResponse submitNewPassword()
  	  {
  		    ApiResponse resp = null;
  			// The client is created on first use and kept in the api field for later submits.
  			if (api == null)
  			{
  				api = new ApiClient();
  			}
  			try
  			{
				// The password is read and trimmed at call time; a JSONException or ApiException
				// is only printed, leaving resp null.
				resp = api.resetPassword(verifyCode, memberId, passwordEdit.getText().toString().trim());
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

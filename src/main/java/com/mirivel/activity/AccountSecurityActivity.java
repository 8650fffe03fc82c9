/*
 * Builds the account security screen: the header gets a fixed title and a back arrow that finishes
 * the activity. Three rows each call AppManager.goToActivity with their own fixed code and no
 * extras bundle.
 */
package com.mirivel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.util.AppManager;

public class AccountSecurityActivity extends ExActivity {

    private ImageView backButton;
    private TextView titleView;

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.accountsecurity);
        backButton = findViewById(R.id.img_back);
        titleView = findViewById(R.id.tv_title);
        titleView.setText("账户安全");
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AccountSecurityActivity.this.finish();
            }
        });

        // This activity neither starts these targets for a result nor overrides onActivityResult,
        // so it keeps no state from them.
        final LinearLayout btndlpassword = findViewById(R.id.btndlpassword);
        final LinearLayout btnlookforpassword = findViewById(R.id.btnlookforpassword);
        final LinearLayout btnzfpassword = findViewById(R.id.btnzfpassword);

        btnlookforpassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppManager.INSTANCE.goToActivity(18, null);
            }
        });

        btndlpassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppManager.INSTANCE.goToActivity(34, null);
            }
        });

        btnzfpassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppManager.INSTANCE.goToActivity(64, null);
            }
        });
    }
}

/*
 * Shows the fast-withdrawal rules by filling each rule TextView from a format string resource and
 * its argument resources, hides one rule block by a resource flag, and closes on the back button.
 */
package com.mirivel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;

public class FastdrawalruleActivity extends ExActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private TextView rule1View;
    private TextView rule2View;
    private TextView rule3View;
    private TextView rule4View;
    private TextView rule5View;
    private TextView rule7View;
    private TextView rule8View;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fastdrawalrule);
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        rule1View = findViewById(R.id.tv_rule1);
        rule2View = findViewById(R.id.tv_rule2);
        rule3View = findViewById(R.id.tv_rule3);
        rule4View = findViewById(R.id.tv_rule4);
        rule5View = findViewById(R.id.tv_rule5);
        rule7View = findViewById(R.id.tv_rule7);
        rule8View = findViewById(R.id.tv_rule8);
        LinearLayout rule3_layout = findViewById(R.id.lin_rule3);
        titleView.setText("快速提款交易规则");
        // Each rule string is a format pattern whose placeholders take the matching numbered
        // resources; rule4 takes four arguments, and rule7 is set as plain text without
        // formatting.
        rule1View.setText(String.format(getResources().getString(R.string.rule1),
                getResources().getString(R.string.rule1_1)));
        rule2View.setText(String.format(getResources().getString(R.string.rule2),
                getResources().getString(R.string.rule2_1)));
        rule3View.setText(String.format(getResources().getString(R.string.rule3),
                getResources().getString(R.string.rule3_1)));
        rule4View.setText(String.format(getResources().getString(R.string.rule4),
                getResources().getString(R.string.rule4_1), getResources()
                        .getString(R.string.rule4_2), getResources()
                        .getString(R.string.rule4_3), getResources().getString(
                        R.string.rule4_4)));
        rule5View.setText(String.format(getResources().getString(R.string.rule5),
                getResources().getString(R.string.rule5_1)));
        rule7View.setText(getResources().getString(R.string.rule7));
        // rule8View shows rule6 filled with rule6_1, the same resource FastWithdrawalActivity uses
        // as the minimum single amount, so the shown minimum and the checked one come from one
        // value.
        rule8View.setText(String.format(getResources().getString(R.string.rule6),
                getResources().getString(R.string.rule6_1)));
        // Boolean.valueOf yields true only for "true" in any letter case, so any other rule3_0
        // value hides the rule3 block.
        Boolean isshow = Boolean.valueOf(getResources().getString(R.string.rule3_0));
        if (!isshow) {
            rule3_layout.setVisibility(View.GONE);
        }
    }

}

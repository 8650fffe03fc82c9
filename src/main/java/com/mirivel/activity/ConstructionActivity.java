/*
 * Shows a placeholder screen whose title comes from the optional "title" intent extra, with a back
 * button that closes it.
 */
package com.mirivel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;

public class ConstructionActivity extends ExActivity {

    /**
     * Stays empty when there are no extras or no "title" key, which leaves the title blank.
     */
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.construction);
        ImageView backButton = findViewById(R.id.img_back);
        TextView titleText = this.findViewById(R.id.tv_title);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Bundle myBundle = this.getIntent().getExtras();
        // Activities can be started with no extras, so the bundle is checked before reading the
        // key.
        if (myBundle != null) {
            if (myBundle.containsKey("title")) {
                title = myBundle.getString("title");
            }
        }
        titleText.setText(title);
    }

}

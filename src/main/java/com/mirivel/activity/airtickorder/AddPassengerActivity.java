/*
 * Checks that the trimmed name and ID number are not empty, stores them as an AirPerson through
 * saveAirPerson and closes with result 290. The ID number is kept as typed, with no length or
 * checksum test.
 */
package com.mirivel.activity.airtickorder;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;
import com.mirivel.data.LocalDatabase;
import com.mirivel.model.AirPerson;
import com.mirivel.util.AppManager;

/**
 * Adds a passenger (name and ID card number) to LocalDatabase, where AddAirticketPersonActivity
 * reads it back with getPassengers; the caller reloads on request 290.
 */
public class AddPassengerActivity extends ExActivity implements View.OnClickListener {
    private EditText nameInput;
    private EditText identityInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addpassenger);
        ((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.xinzendjr));
        findViewById(R.id.img_back).setOnClickListener(this);
        nameInput = findViewById(R.id.edName);
        identityInput = findViewById(R.id.edIdentity);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                return;
            case R.id.btnSubmit:
                // Name is checked before the ID number, so when both are blank only the name toast
                // shows.
                if (nameInput.getText().toString().trim().length() == 0) {
                    AppManager.showToast("请输入姓名");
                    return;
                }
                if (identityInput.getText().toString().trim().length() == 0) {
                    AppManager.showToast("请输入证件号码");
                    return;
                }
                AirPerson person = new AirPerson();
                person.setName(nameInput.getText().toString().trim());
                person.setIdentity(identityInput.getText().toString().trim());
                // Only the name and identity are set here. The AirPerson's other fields keep
                // whatever defaults the model gives them.
                new LocalDatabase(this).saveAirPerson(person);
                // The result carries no data, only the signal that a passenger was added. Leaving
                // through back returns the default cancelled result instead.
                setResult(290);
                finish();
                return;
            default:
                return;
        }
    }
}

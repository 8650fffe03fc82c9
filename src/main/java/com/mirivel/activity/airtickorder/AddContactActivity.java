/*
 * Checks that the trimmed name and phone are not empty, builds an AirPerson from the three trimmed
 * fields and saves it locally. It then closes with result 290 so the opener can refresh. E-mail
 * may be left blank and is then saved as an empty string.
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
 * Adds an order contact (name, phone, e-mail) to LocalDatabase, where AddAirticketPersonActivity
 * reads it back with getContacts; the caller reloads on request 290.
 */
public class AddContactActivity extends ExActivity implements View.OnClickListener {
    private EditText nameInput;
    private EditText telInput;
    private EditText emailInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addcontact);
        ((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.xinzenlxr));
        findViewById(R.id.img_back).setOnClickListener(this);
        nameInput = findViewById(R.id.edName);
        telInput = findViewById(R.id.edTel);
        emailInput = findViewById(R.id.edEmail);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                return;
            case R.id.btnSubmit:
                // Name is checked before phone, and the first blank field stops the save with its
                // own toast. Neither phone nor e-mail gets a format check.
                if (nameInput.getText().toString().trim().length() == 0) {
                    AppManager.showToast("请输入姓名");
                    return;
                }
                if (telInput.getText().toString().trim().length() == 0) {
                    AppManager.showToast("请输入手机号码");
                    return;
                }
                AirPerson person = new AirPerson();
                person.setName(nameInput.getText().toString().trim());
                person.setTel(telInput.getText().toString().trim());
                person.setEmail(emailInput.getText().toString().trim());
                // A new LocalDatabase is created for each save. Nothing on this screen checks for
                // an existing contact with the same details.
                new LocalDatabase(this).saveContact(person);
                // The result is set without an intent, so only the signal goes back. Leaving
                // through back returns the default cancelled result instead.
                setResult(290);
                finish();
                return;
            default:
                return;
        }
    }
}

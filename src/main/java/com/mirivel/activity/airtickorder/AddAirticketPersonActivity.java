/*
 * Lets the user check boarding passengers (personType 0, several allowed) or a single contact (any
 * other type) from records in LocalDatabase, and hands the choice back to the calling screen.
 * onCreate reads the earlier choice from the intent, sets the texts for the mode and starts
 * LoadPersonsTask. That task reloads the list for the mode, marks the records whose id matches the
 * earlier choice and gives the list to PassengerAdapter. Row taps flip the selected flag on the
 * model objects, and submit collects those flags into result 275 (passenger list) or 305 (one
 * contact). The add action opens another screen with request code 290, and on its return the
 * current checks are kept as the earlier choice before the list reloads.
 */
package com.mirivel.activity.airtickorder;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;
import com.mirivel.adapter.PassengerAdapter;
import com.mirivel.data.LocalDatabase;
import com.mirivel.model.AirPerson;
import com.mirivel.util.AppManager;

import java.util.ArrayList;

public class AddAirticketPersonActivity extends ExActivity implements View.OnClickListener {
    private TextView addTextView;
    /**
     * Contacts loaded by LoadPersonsTask when personType is not 0; it stays null until the first
     * load has run.
     */
    ArrayList<AirPerson> contactList;
    private Context context;
    private Intent intent;
    private TextView frequentTextView;
    private ImageView backButton;
    private LinearLayout addLayout;
    private LocalDatabase dataStore;
    private Bundle extras;
    private TextView submitButton;
    /**
     * From the "persontype" extra, default 0; 0 selects passenger mode and any other value selects
     * contact mode for every branch below.
     */
    int personType;
    private PassengerAdapter personAdapter;
    ListView personList;
    /**
     * Passengers loaded by LoadPersonsTask in mode 0; the selected flags on its elements are what
     * submit reads.
     */
    ArrayList<AirPerson> passengerList;
    private TextView titleView;
    /**
     * The earlier chosen contact, matched by id against contactList on each load.
     */
    private AirPerson airPerson;
    /**
     * The earlier chosen passengers, matched by id against passengerList on each load; null means
     * nothing is pre-checked.
     */
    private ArrayList<AirPerson> passengers;
    /**
     * Position in contactList of the single checked contact, or -1 when none is checked; set by
     * the load task and by row taps.
     */
    int selectedIndex = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 290 is the request code both "add" launches use, so any return from an add screen
        // reloads the list from LocalDatabase. resultCode is not checked, so a cancelled add also
        // reloads. The reload marks the current checks, so they are kept as the earlier choice.
        if (requestCode == 290) {
            // If the first load has not filled passengerList yet, passengers keeps the value read
            // in onCreate.
            if (this.personType == 0 && this.passengerList != null) {
                this.passengers = new ArrayList<AirPerson>();
                for (AirPerson person : this.passengerList) {
                    if (person.isSelected()) {
                        this.passengers.add(person);
                    }
                }
            } else if (this.personType != 0) {
                // A selectedIndex of -1 sets airPerson to null, so the reload then marks no
                // contact.
                this.airPerson = this.selectedIndex != -1 ? this.contactList.get(this.selectedIndex) : null;
            }
            // A new task object is made here because an AsyncTask instance can be executed only
            // once.
            new LoadPersonsTask().execute();
        }
    }

    @Override
    public void onClick(View view) {
        Bundle bundle;
        switch (view.getId()) {
            case R.id.btnSubmit:
                if (this.personType == 0) {
                    // With no passengers stored at all, a toast is shown and the screen stays
                    // open.
                    if (this.passengerList == null || this.passengerList.size() <= 0) {
                        AppManager.INSTANCE.showToast("请新增登机人", "");
                        return;
                    }
                    // Only checked rows are copied; for example, 7 loaded with 3 checked returns a
                    // list of 3.
                    ArrayList<AirPerson> arrayList = new ArrayList();
                    for (int i = 0; i < this.passengerList.size(); i++) {
                        if (this.passengerList.get(i).isSelected()) {
                            arrayList.add(this.passengerList.get(i));
                        }
                    }
                    // More than 5 checked shows a toast and returns without finishing, so the
                    // checks stay as they are.
                    if (arrayList.size() > 5) {
                        AppManager.INSTANCE.showToast("登机人最多只能选5个", "");
                        return;
                    } else if (arrayList.size() <= 0) {
                        AppManager.INSTANCE.showToast("请选择登机人", "");
                        return;
                    } else {
                        Intent intent = new Intent();
                        // The list travels as a Serializable extra, the same form onCreate reads
                        // back with getSerializableExtra.
                        intent.putExtra("dengjirenlist", arrayList);
                        setResult(275, intent);
                        finish();
                        return;
                    }
                } else if (this.selectedIndex != -1) {
                    Intent intent = new Intent();
                    intent.putExtra("airperson", this.contactList.get(this.selectedIndex));
                    setResult(305, intent);
                    finish();
                    return;
                } else {
                    AppManager.INSTANCE.showToast("请选择联系人", "");
                    return;
                }
            case R.id.lin_xinzeng:
                if (this.personType == 0) {
                    bundle = new Bundle();
                    // The "trian" extra is passed on unchanged to the add screen, as it also picks
                    // the alternate texts in onCreate.
                    if (this.extras != null && this.extras.containsKey("trian")) {
                        bundle.putString("trian", this.extras.getString("trian"));
                    }
                    bundle.putInt("neworedit", 0);
                    AppManager.INSTANCE.goToActivityForResult(25, bundle, 290);
                    return;
                }
                bundle = new Bundle();
                bundle.putInt("neworedit", 0);
                // Both modes launch with request code 290, which onActivityResult uses to reload.
                AppManager.INSTANCE.goToActivityForResult(21, bundle, 290);
                return;
            case R.id.img_back:
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addairticketperson);
        this.context = this;
        this.intent = getIntent();
        this.personType = this.intent.getIntExtra("persontype", 0);
        // Null when the caller sent no list; the load task then skips the pre-check step.
        this.passengers = (ArrayList) this.intent.getSerializableExtra("dengjirenlist");
        this.extras = this.intent.getExtras();
        if (this.extras != null && this.extras.containsKey("airperson")) {
            this.airPerson = (AirPerson) this.extras.getSerializable("airperson");
        }
        this.backButton = findViewById(R.id.img_back);
        this.backButton.setOnClickListener(this);
        this.titleView = findViewById(R.id.tv_title);
        this.addTextView = findViewById(R.id.tv_xinzeng);
        this.frequentTextView = findViewById(R.id.tv_cangyong);
        this.addLayout = findViewById(R.id.lin_xinzeng);
        this.submitButton = findViewById(R.id.btnSubmit);
        this.addLayout.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        if (this.personType == 0) {
            this.titleView.setText(getResources().getString(R.string.addperson));
            this.addTextView.setText(getResources().getString(R.string.xinzendjr));
            this.frequentTextView.setText(getResources().getString(R.string.changyperson));
            // Re-reads the same extras already stored above, so the "trian" check sees the same
            // bundle.
            this.extras = this.intent.getExtras();
            if (this.extras != null && this.extras.containsKey("trian")) {
                this.titleView.setText(getResources().getString(R.string.addperson_1));
                this.addTextView.setText(getResources().getString(R.string.xinzendjr_1));
                this.frequentTextView.setText(getResources().getString(R.string.changyperson_1));
            }
        } else {
            this.titleView.setText(getResources().getString(R.string.xuanqulianxir));
            this.addTextView.setText(getResources().getString(R.string.xinzenlxr));
            this.frequentTextView.setText(getResources().getString(R.string.cangyonglxr));
        }
        this.personList = findViewById(R.id.lv_personlist);
        this.dataStore = new LocalDatabase(this.context);
        this.personAdapter = new PassengerAdapter(this);
        this.personList.setAdapter(this.personAdapter);
        // The adapter gets the mode before any data, since the list stays empty until
        // LoadPersonsTask finishes.
        this.personAdapter.setPersonType(this.personType);
        new LoadPersonsTask().execute();
        this.personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The check icon of the tapped row; only this view is updated in passenger mode.
                ImageView imageView = view.findViewById(R.id.img_icon3);
                if (AddAirticketPersonActivity.this.personType == 0) {
                    // passengers: several may be checked
                    if (AddAirticketPersonActivity.this.passengerList.get(position).isSelected()) {
                        // Only the tapped row's icon changes; other rows keep their state.
                        imageView.setVisibility(View.INVISIBLE);
                        AddAirticketPersonActivity.this.passengerList.get(position).setSelected(false);
                        return;
                    }
                    imageView.setVisibility(View.VISIBLE);
                    AddAirticketPersonActivity.this.passengerList.get(position).setSelected(true);
                } else if (AddAirticketPersonActivity.this.contactList.get(position).isSelected()) {
                    imageView.setVisibility(View.INVISIBLE);
                    AddAirticketPersonActivity.this.selectedIndex = -1;
                    AddAirticketPersonActivity.this.contactList.get(position).setSelected(false);
                } else {
                    // contacts: only one may be checked, so clear the others first
                    for (int i = 0; i < AddAirticketPersonActivity.this.contactList.size(); i++) {
                        AddAirticketPersonActivity.this.contactList.get(i).setSelected(false);
                        // getChildAt returns null past the children currently laid out, so those
                        // rows are skipped here while their model flag is still cleared above.
                        View child = adapterView.getChildAt(i);
                        if (child != null) {
                            child.findViewById(R.id.img_icon3).setVisibility(View.INVISIBLE);
                        }
                    }
                    AddAirticketPersonActivity.this.contactList.get(position).setSelected(true);
                    AddAirticketPersonActivity.this.selectedIndex = position;
                    imageView.setVisibility(View.VISIBLE);
                    AddAirticketPersonActivity.this.personList.setTag(Integer.valueOf(position));
                }
            }
        });
    }

    /**
     * doInBackground always returns null; the loaded lists are written into the activity's fields,
     * and onPostExecute reads them from there.
     */
    private final class LoadPersonsTask extends AsyncTask<Void, Void, ArrayList<AirPerson>> {
        private LoadPersonsTask() {
        }

        @Override
        protected final ArrayList<AirPerson> doInBackground(Void... params) {
            if (AddAirticketPersonActivity.this.personType == 0) {
                // Each load replaces passengerList with new objects and loses earlier taps, which
                // is why onActivityResult copies the checked ones into passengers first.
                AddAirticketPersonActivity.this.passengerList = (ArrayList) AddAirticketPersonActivity.this.dataStore.getPassengers();
                int i;
                int j;
                // mark the passengers that were already chosen
                if (AddAirticketPersonActivity.this.passengers != null) {
                    // Every stored passenger is compared with every earlier choice by getId,
                    // stopping at the first match; with 10 stored and 2 chosen, at most 20
                    // comparisons.
                    for (i = 0; i < AddAirticketPersonActivity.this.passengerList.size(); i++) {
                        for (j = 0; j < AddAirticketPersonActivity.this.passengers.size(); j++) {
                            if (AddAirticketPersonActivity.this.passengers.get(j).getId() == AddAirticketPersonActivity.this.passengerList.get(i).getId()) {
                                AddAirticketPersonActivity.this.passengerList.get(i).setSelected(true);
                                break;
                            }
                        }
                    }
                }
            } else {
                AddAirticketPersonActivity.this.contactList = (ArrayList) AddAirticketPersonActivity.this.dataStore.getContacts();
                // mark the contact that was already chosen
                if (AddAirticketPersonActivity.this.airPerson != null) {
                    for (int i = 0; i < AddAirticketPersonActivity.this.contactList.size(); i++) {
                        if (AddAirticketPersonActivity.this.contactList.get(i).getId() == AddAirticketPersonActivity.this.airPerson.getId()) {
                            AddAirticketPersonActivity.this.contactList.get(i).setSelected(true);
                            // selectedIndex is set to the match, so submit works even when the
                            // user taps nothing.
                            AddAirticketPersonActivity.this.selectedIndex = i;
                            break;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(ArrayList<AirPerson> arrayList) {
            super.onPostExecute(arrayList);
            // onPostExecute runs on the UI thread, so the adapter receives the list that the
            // background step filled.
            if (AddAirticketPersonActivity.this.personType == 0) {
                AddAirticketPersonActivity.this.personAdapter.setData(AddAirticketPersonActivity.this.passengerList);
            } else {
                AddAirticketPersonActivity.this.personAdapter.setData(AddAirticketPersonActivity.this.contactList);
            }
        }
    }
}

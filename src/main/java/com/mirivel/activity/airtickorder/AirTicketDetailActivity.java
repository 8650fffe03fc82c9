/*
 * Shows a submitted air ticket order with its number, contact, outbound flight, an optional return
 * flight and the total, and offers two ways to pay. onCreate binds the views, then reads every
 * value from intent extras and fills each flight block only when its ticket and that ticket's
 * cabin are present. Both payment taps pass the order number and amount to another screen; the
 * card path also sends a fixed transaction type text.
 */
package com.mirivel.activity.airtickorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;
import com.mirivel.model.AirPerson;
import com.mirivel.model.AirTicket;
import com.mirivel.util.AppManager;

import java.util.ArrayList;

public class AirTicketDetailActivity extends ExActivity implements View.OnClickListener {
    private TextView backCityView;
    private TextView backDateView;
    private TextView backPassengersView;
    private TextView backPriceView;
    private TextView backTimeView;
    private TextView backType1View;
    private TextView backType2View;
    private ImageView backButton;
    private LinearLayout backLayout;
    /**
     * The return flight, read from the "double_back" extra only when type is non-zero.
     */
    private AirTicket doubleBackTicket;
    private TextView contactNameView;
    private TextView goCityView;
    private TextView goDateView;
    private TextView goPassengersView;
    private TextView goPriceView;
    private TextView goTimeView;
    private TextView goType1View;
    private TextView goType2View;
    /**
     * The total as a string from the "money" extra; it is shown as is and passed unchanged to both
     * payment screens.
     */
    private String money;
    private TextView orderNumberView;
    private LinearLayout payByAccountLayout;
    private LinearLayout payByCardLayout;
    private ArrayList<AirPerson> passengers;
    private AirPerson airPerson;
    private String orderNumber;
    private TextView titleView;
    /**
     * From the "type" extra, default 0; 0 shows only the outbound block and any other value also
     * shows the return block.
     */
    private int type;
    private TextView totalPriceView;
    private AirTicket singleTicket;

    @Override
    public void onClick(View v) {
        Bundle extras;
        switch (v.getId()) {
            // Card payment sends order number, amount and a fixed txn_type; account payment below
            // sends only the first two.
            case R.id.lin_shuakapay:
                extras = new Bundle();
                extras.putString("trade_no", this.orderNumber);
                extras.putString("pric", this.money);
                extras.putString("txn_type", "飞机票");
                AppManager.INSTANCE.goToActivity(24, extras);
                return;
            case R.id.lin_zhanghupay:
                extras = new Bundle();
                extras.putString("trade_no", this.orderNumber);
                extras.putString("pric", this.money);
                AppManager.INSTANCE.goToActivity(23, extras);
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
        setContentView(R.layout.airticketdetailsubmit);
        this.backButton = findViewById(R.id.img_back);
        this.backButton.setOnClickListener(this);
        this.titleView = findViewById(R.id.tv_title);
        this.titleView.setText(getResources().getString(R.string.orderdetail));
        this.orderNumberView = findViewById(R.id.tv_dindanhao_value);
        this.contactNameView = findViewById(R.id.tv_lianxiname);
        this.goCityView = findViewById(R.id.tv_go_city);
        this.goType1View = findViewById(R.id.tv_go_type_1);
        this.goType2View = findViewById(R.id.tv_go_type_2);
        this.goDateView = findViewById(R.id.tv_go_date);
        this.goTimeView = findViewById(R.id.tv_go_time);
        this.goPassengersView = findViewById(R.id.tv_go_dengjiren);
        this.goPriceView = findViewById(R.id.tv_go_danjia);
        this.backLayout = findViewById(R.id.lin_back);
        this.backCityView = findViewById(R.id.tv_back_city);
        this.backType1View = findViewById(R.id.tv_back_type_1);
        this.backType2View = findViewById(R.id.tv_back_type_2);
        this.backDateView = findViewById(R.id.tv_back_date);
        this.backTimeView = findViewById(R.id.tv_back_time);
        this.backPassengersView = findViewById(R.id.tv_back_dengjiren);
        this.backPriceView = findViewById(R.id.tv_back_danjia);
        this.totalPriceView = findViewById(R.id.tv_totalprices);
        this.payByCardLayout = findViewById(R.id.lin_shuakapay);
        this.payByAccountLayout = findViewById(R.id.lin_zhanghupay);
        this.payByCardLayout.setOnClickListener(this);
        this.payByAccountLayout.setOnClickListener(this);
        Intent intent = getIntent();
        this.type = intent.getIntExtra("type", 0);
        this.orderNumber = intent.getStringExtra("ordernumber");
        this.singleTicket = (AirTicket) intent.getSerializableExtra("singleticket");
        this.airPerson = (AirPerson) intent.getSerializableExtra("airperson");
        this.passengers = (ArrayList) intent.getSerializableExtra("dengjirenlist");
        this.money = intent.getStringExtra("money");
        if (this.type != 0) {
            this.doubleBackTicket = (AirTicket) intent.getSerializableExtra("double_back");
        }
        // Without an order number the view keeps its layout text.
        if (this.orderNumber != null) {
            this.orderNumberView.setText(this.orderNumber);
        }
        if (this.airPerson != null) {
            this.contactNameView.setText(this.airPerson.getName());
        }
        // A null money value shows as empty text, since TextView treats null as an empty string.
        this.totalPriceView.setText(this.money);
        // The cabin is checked because the price line below reads both fares from it.
        if (!(this.singleTicket == null || this.singleTicket.getCabin() == null)) {
            this.goCityView.setText(this.singleTicket.getDepartureAirport().getName() + "机场 - " + this.singleTicket.getArrivalAirport().getName() + "机场");
            this.goType1View.setText(this.singleTicket.getFlightNumber());
            this.goType2View.setText(this.singleTicket.getPlaneType());
            // date and time are separated by a space
            String[] departureParts = this.singleTicket.getDepartureTime().split(" ");
            String[] arrivalParts = this.singleTicket.getArrivalTime().split(" ");
            // The part before the space is the date and the part after is the time; for example
            // "<date> 08:30" and "<date> 10:45" give a time text of "08:30-10:45".
            this.goDateView.setText(departureParts[0]);
            this.goTimeView.setText(departureParts[1] + "-" + arrivalParts[1]);
            if (this.passengers != null) {
                String passenger = "";
                for (int i = 0; i < this.passengers.size(); i++) {
                    // Each name is followed by "/" and the last one is cut off; for example names
                    // A and B build "A/B/" and display "A/B".
                    passenger = passenger + this.passengers.get(i).getName() + "/";
                }
                this.goPassengersView.setText(passenger.substring(0, passenger.lastIndexOf("/")));
            }
            // The price line combines this flight's ticket price and fuel tax from its cabin with
            // the ticket's airport fee.
            this.goPriceView.setText("机票价:￥ " + this.singleTicket.getCabin().getTicketPrice() + "; 机建:￥ " + this.singleTicket.getAirportFee() + "; 燃油:￥" + this.singleTicket.getCabin().getFuelTax());
        }
        // The return block is shown only for a non-zero type, even when its ticket
        // or cabin is missing, in which case its fields keep their layout text.
        this.backLayout.setVisibility(View.GONE);
        if (this.type != 0) {
            this.backLayout.setVisibility(View.VISIBLE);
            if (!(this.doubleBackTicket == null || this.doubleBackTicket.getCabin() == null)) {
                this.backCityView.setText(this.doubleBackTicket.getDepartureAirport().getName() + "机场 - " + this.doubleBackTicket.getArrivalAirport().getName() + "机场");
                this.backType1View.setText(this.doubleBackTicket.getFlightNumber());
                this.backType2View.setText(this.doubleBackTicket.getPlaneType());
                String[] backDepartureParts = this.doubleBackTicket.getDepartureTime().split(" ");
                String[] backArrivalParts = this.doubleBackTicket.getArrivalTime().split(" ");
                this.backDateView.setText(backDepartureParts[0]);
                this.backTimeView.setText(backDepartureParts[1] + "-" + backArrivalParts[1]);
                // The return block lists the same passenger list as the outbound block, joined the
                // same way.
                String bpassenger = "";
                if (this.passengers != null) {
                    for (int i = 0; i < this.passengers.size(); i++) {
                        bpassenger = bpassenger + this.passengers.get(i).getName() + "/";
                    }
                    this.backPassengersView.setText(bpassenger.substring(0, bpassenger.lastIndexOf("/")));
                }
                // The return price line uses the return ticket's own cabin and airport fee.
                this.backPriceView.setText("机票价:￥ " + this.doubleBackTicket.getCabin().getTicketPrice() + "; 机建:￥ " + this.doubleBackTicket.getAirportFee() + "; 燃油:￥" + this.doubleBackTicket.getCabin().getFuelTax());
            }
        }
    }
}

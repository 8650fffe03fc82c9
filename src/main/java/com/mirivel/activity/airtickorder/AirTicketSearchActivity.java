/*
 * Keeps the whole booking in fields: trip type, both cities and dates, the current flight list,
 * the chosen tickets, the passengers and the contact. A search fills one shared list with outbound
 * flights. On a return trip, tapping an outbound flight at once searches the reverse route and
 * refills the same list with return flights, and pickingBack tells the tap handler which ticket to
 * set. onActivityResult sorts picker returns by result code, then by request code. BookTask sends
 * the gathered choices and opens the detail screen with the trade number and amount from the
 * reply.
 */
package com.mirivel.activity.airtickorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;
import com.mirivel.activity.SelectCityActivity;
import com.mirivel.activity.SelectDateActivity;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.AirPerson;
import com.mirivel.model.AirTicket;
import com.mirivel.model.CityInfo;
import com.mirivel.model.CityList;
import com.mirivel.model.FlightList;
import com.mirivel.model.TransferResult;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

/**
 * Air-ticket search and booking: one way or return, cities from SelectCityActivity (result 336),
 * dates from SelectDateActivity (result 368), a flight picked from the server's list for each leg,
 * passengers (275) and a contact (305) from AddAirticketPersonActivity, then the order is booked
 * and shown in AirTicketDetailActivity.
 */
public class AirTicketSearchActivity extends ExActivity implements View.OnClickListener {
    /**
     * Shared by the labels and by the date strings sent to searchFlights, so the server receives
     * yyyy-MM-dd.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private TextView goCityView, arriveCityView, goDateView, backDateView, tipView, passengerView, contactView;
    private View backDateLayout;
    /**
     * Holds one display line per entry in flights, in the same order, so a row position indexes
     * flights directly.
     */
    private ArrayAdapter<String> flightAdapter;
    private ApiService apiClient;
    /** 0 one way, 1 return. */
    private int type;
    private CityInfo goCity, arriveCity;
    private Date goDate, backDate;
    /**
     * Starts empty and is replaced as a whole by each successful search, and the adapter is
     * rebuilt from it at the same time.
     */
    private ArrayList<AirTicket> flights = new ArrayList<AirTicket>();
    /** True while the list shows the return flights. */
    private boolean pickingBack;
    /**
     * goTicket is the outbound choice. backTicket is cleared whenever a new outbound flight is
     * picked or a new search starts, so it belongs to the current goTicket.
     */
    private AirTicket goTicket, backTicket;
    /**
     * Null until AddAirticketPersonActivity returns a list. The current value, possibly null, is
     * sent along whenever that screen is opened.
     */
    private ArrayList<AirPerson> passengers;
    private AirPerson contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.airticketsearch);
        ((TextView) findViewById(R.id.tv_title)).setText("飞机票");
        int[] clickable = { R.id.img_back, R.id.tv_single, R.id.tv_double, R.id.lin_gocity, R.id.lin_arrivecity, R.id.lin_godate,
                R.id.lin_backdate, R.id.btnSearch, R.id.lin_passenger, R.id.lin_contact, R.id.btnSubmit };
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
        goCityView = findViewById(R.id.tv_gocity);
        arriveCityView = findViewById(R.id.tv_arrivecity);
        goDateView = findViewById(R.id.tv_godate);
        backDateView = findViewById(R.id.tv_backdate);
        backDateLayout = findViewById(R.id.lin_backdate);
        backDateLayout.setVisibility(View.GONE);
        tipView = findViewById(R.id.tv_flighttip);
        passengerView = findViewById(R.id.tv_passenger);
        contactView = findViewById(R.id.tv_contact);
        Calendar cal = Calendar.getInstance();
        // Default dates: departure is the day after today, and the return is two days after that.
        // From day D this gives D+1 and D+3.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        goDate = cal.getTime();
        cal.add(Calendar.DAY_OF_MONTH, 2);
        backDate = cal.getTime();
        goDateView.setText(format.format(goDate));
        backDateView.setText(format.format(backDate));
        flightAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView flightList = findViewById(R.id.lv_flights);
        flightList.setAdapter(flightAdapter);
        flightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AirTicket ticket = flights.get(position);
                // SearchTask sets pickingBack from its back flag. After a return search, a tap
                // therefore fills the return leg, and the tip names both flights.
                if (pickingBack) {
                    backTicket = ticket;
                    tipView.setText("去程 " + goTicket.getFlightNumber() + "，返程 " + ticket.getFlightNumber());
                } else {
                    // Picking an outbound flight drops any return pick, since the listed return
                    // flights belonged to the earlier outbound choice.
                    goTicket = ticket;
                    backTicket = null;
                    tipView.setText("去程 " + ticket.getFlightNumber());
                    // On a return trip the list is reloaded at once with reverse-route flights for
                    // backDate. A one-way trip stops here with goTicket set.
                    if (type == 1) {
                        new SearchTask(AirTicketSearchActivity.this, true).execute();
                    }
                }
            }
        });
        // The city list is the airports the server flies between; it is loaded once.
        if (AppManager.INSTANCE.allCitys == null) {
            // Only a successful reply stores the list, so after a failure the next visit to this
            // screen asks again.
            new CitiesTask(this).execute();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                return;
            case R.id.tv_single:
            case R.id.tv_double:
                // Switching to one way hides the return date row but keeps backDate and any
                // backTicket. The submit check and BookTask ignore them while type is 0.
                type = v.getId() == R.id.tv_single ? 0 : 1;
                backDateLayout.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
                return;
            case R.id.lin_gocity:
            case R.id.lin_arrivecity:
                intent = new Intent(this, SelectCityActivity.class);
                // citychange is 0 for the departure row and 1 for the arrival row. Request codes 1
                // and 2 route the result in onActivityResult.
                intent.putExtra("citychange", v.getId() == R.id.lin_gocity ? 0 : 1);
                startActivityForResult(intent, v.getId() == R.id.lin_gocity ? 1 : 2);
                return;
            case R.id.lin_godate:
            case R.id.lin_backdate:
                intent = new Intent(this, SelectDateActivity.class);
                intent.putExtra("airticket", v.getId() == R.id.lin_godate ? 0 : 1);
                // Request 3 is the departure date and request 4 the return date, and the airticket
                // extra is 0 or 1 to match.
                startActivityForResult(intent, v.getId() == R.id.lin_godate ? 3 : 4);
                return;
            case R.id.btnSearch:
                if (goCity == null) {
                    AppManager.showToast("请选择出发城市");
                } else if (arriveCity == null) {
                    AppManager.showToast("请选择到达城市");
                } else if (goCity.getCode().equals(arriveCity.getCode())) {
                    AppManager.showToast("出发城市与到达城市不能相同");
                } else if (type == 1 && backDate.before(goDate)) {
                    AppManager.showToast("返程日期不能早于出发日期");
                } else {
                    // Both picks are cleared before the new list arrives, so submit cannot book a
                    // flight from an earlier search.
                    goTicket = null;
                    backTicket = null;
                    new SearchTask(this, false).execute();
                }
                return;
            case R.id.lin_passenger:
                intent = new Intent(this, AddAirticketPersonActivity.class);
                intent.putExtra("persontype", 0);
                intent.putExtra("dengjirenlist", passengers);
                startActivityForResult(intent, 5);
                return;
            case R.id.lin_contact:
                intent = new Intent(this, AddAirticketPersonActivity.class);
                intent.putExtra("persontype", 1);
                if (contact != null) {
                    intent.putExtra("airperson", contact);
                }
                startActivityForResult(intent, 6);
                return;
            case R.id.btnSubmit:
                // Checks run in order: outbound flight, return flight on return trips, at least
                // one passenger, then the contact. Each failure stops with its own toast.
                if (goTicket == null) {
                    AppManager.showToast("请选择航班");
                } else if (type == 1 && backTicket == null) {
                    AppManager.showToast("请选择返程航班");
                } else if (passengers == null || passengers.size() == 0) {
                    AppManager.showToast("请选择登机人");
                } else if (contact == null) {
                    AppManager.showToast("请选择联系人");
                } else {
                    new BookTask(this).execute();
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code selects the kind of value: 336 city, 368 date, 275 passengers, 305
        // contact. Any other result, such as a cancel, changes nothing.
        if (resultCode == 336) {
            CityInfo city = (CityInfo) data.getSerializableExtra("city");
            // Only request 1 means departure; any other request returning a city is taken as the
            // arrival. The date branch below works the same way, with request 3 as departure.
            if (requestCode == 1) {
                goCity = city;
                goCityView.setText(city.getCity());
            } else {
                arriveCity = city;
                arriveCityView.setText(city.getCity());
            }
        } else if (resultCode == 368) {
            Date date = (Date) data.getSerializableExtra("date");
            if (requestCode == 3) {
                goDate = date;
                goDateView.setText(format.format(date));
            } else {
                backDate = date;
                backDateView.setText(format.format(date));
            }
        } else if (resultCode == 275) {
            passengers = (ArrayList<AirPerson>) data.getSerializableExtra("dengjirenlist");
            // Names are joined with slashes and the trailing slash is cut off: passengers A and B
            // give "A/B".
            String names = "";
            for (AirPerson p : passengers) {
                names = names + p.getName() + "/";
            }
            passengerView.setText(names.substring(0, names.length() - 1));
        } else if (resultCode == 305) {
            contact = (AirPerson) data.getSerializableExtra("airperson");
            contactView.setText(contact.getName());
        }
    }

    private final class CitiesTask extends ActivityTask {
        public CitiesTask(Activity activity) {
            super(activity);
        }

        @Override
        public Object doInBackground(Object... params) {
            if (apiClient == null) {
                apiClient = new ApiClient();
            }
            try {
                return apiClient.getAirCities();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onResult(Object result) {
            CityList list = (CityList) result;
            // A null reply and code -1 both show the load-failure toast. Code 0 stores the cities,
            // 29 opens screen 5, and anything else shows the server's text.
            if (list == null || list.code == -1) {
                AppManager.showToast(getString(R.string.load_fail));
            } else if (list.code == 0) {
                AppManager.INSTANCE.allCitys = (ArrayList<CityInfo>) list.getCitys();
            } else if (list.code == 29) {
                AppManager.INSTANCE.goToActivity(5, null);
            } else {
                AppManager.showToast(list.msg);
            }
        }
    }

    /** The flights of the outbound leg, or with back the return leg (arrival city to departure city). */
    private final class SearchTask extends ActivityTask {
        private boolean back;

        public SearchTask(Activity activity, boolean back) {
            super(activity);
            this.back = back;
        }

        @Override
        public Object doInBackground(Object... params) {
            if (apiClient == null) {
                apiClient = new ApiClient();
            }
            try {
                // The return leg swaps the cities and uses backDate, so a trip from A to B
                // searches B to A.
                return back ? apiClient.searchFlights(arriveCity.getCode(), goCity.getCode(), format.format(backDate))
                        : apiClient.searchFlights(goCity.getCode(), arriveCity.getCode(), format.format(goDate));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onResult(Object result) {
            FlightList list = (FlightList) result;
            if (list == null || list.code == -1) {
                AppManager.showToast(getString(R.string.load_fail));
            } else if (list.code == 0) {
                // pickingBack changes only on a successful reply. If a return search fails, the
                // outbound list stays, and a tap picks an outbound flight again and retries the
                // return search.
                pickingBack = back;
                flights = list.getFlights();
                flightAdapter.clear();
                for (AirTicket t : flights) {
                    // Each time is taken to be a date, a space and a time of day, and only the
                    // part after the first space is shown. The row also gives the flight number,
                    // the two airport names and the cabin price.
                    flightAdapter.add(t.getFlightNumber() + "  " + t.getDepartureTime().split(" ")[1] + "-" + t.getArrivalTime().split(" ")[1]
                            + "  " + t.getDepartureAirport().getName() + "-" + t.getArrivalAirport().getName() + "  ￥" + t.getCabin().getTicketPrice());
                }
                // With no flights the adapter is still cleared, so flights from an earlier list
                // cannot be picked.
                tipView.setText(flights.size() == 0 ? "没有符合条件的航班" : back ? "请选择返程航班" : "请选择去程航班");
            } else if (list.code == 29) {
                AppManager.INSTANCE.goToActivity(5, null);
            } else {
                AppManager.showToast(list.msg);
            }
        }
    }

    private final class BookTask extends ActivityTask {
        public BookTask(Activity activity) {
            super(activity);
        }

        @Override
        public Object doInBackground(Object... params) {
            if (apiClient == null) {
                apiClient = new ApiClient();
            }
            try {
                // The return ticket is sent only when type is 1, so a backTicket left over from an
                // earlier return search is ignored after switching to one way.
                return apiClient.bookFlight(goTicket, type == 1 ? backTicket : null, passengers, contact);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onResult(Object result) {
            TransferResult order = (TransferResult) result;
            if (order == null || order.code == -1) {
                AppManager.showToast(getString(R.string.load_fail));
            } else if (order.isSuccess()) {
                // The detail screen gets the tickets and people chosen on this screen, and only
                // the trade number and amount from the reply. backTicket is passed as it stands,
                // alongside type.
                Intent intent = new Intent(AirTicketSearchActivity.this, AirTicketDetailActivity.class);
                intent.putExtra("ordernumber", order.getTradeNo());
                intent.putExtra("singleticket", goTicket);
                intent.putExtra("double_back", backTicket);
                intent.putExtra("dengjirenlist", passengers);
                intent.putExtra("airperson", contact);
                intent.putExtra("money", order.getAmount());
                intent.putExtra("type", type);
                // This screen stays open under the detail screen, and nothing here clears the
                // choices after booking.
                startActivity(intent);
            } else if (order.code == 29) {
                AppManager.INSTANCE.goToActivity(5, null);
            } else {
                AppManager.showToast(order.msg);
            }
        }
    }
}

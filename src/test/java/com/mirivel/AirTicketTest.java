/*
 * Robolectric tests of the air-ticket flow from the home screen: choosing cities and a date,
 * searching flights, adding passengers and contacts, creating an order on StubServer and paying it
 * from the account. city opens the city list, clicks a row and hands the result back to the search
 * screen. pick lays out a person list so one of its rows can be clicked. The return date is chosen
 * by sending the date screen's handler the same message CalendarPickerView posts on a day tap, so
 * no calendar cell is touched.
 */
package com.mirivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivel.activity.AccountPayActivity;
import com.mirivel.activity.CSwiperActivity;
import com.mirivel.activity.Home2Activity;
import com.mirivel.activity.SelectCityActivity;
import com.mirivel.activity.SelectDateActivity;
import com.mirivel.activity.SuccessPayActivity;
import com.mirivel.activity.airtickorder.AddAirticketPersonActivity;
import com.mirivel.activity.airtickorder.AddContactActivity;
import com.mirivel.activity.airtickorder.AddPassengerActivity;
import com.mirivel.activity.airtickorder.AirTicketDetailActivity;
import com.mirivel.activity.airtickorder.AirTicketSearchActivity;
import com.mirivel.stub.StubServer;
import com.mirivel.util.AppManager;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AirTicketTest extends AppTestBase {

	static AirTicketSearchActivity search() throws Exception {
		WithdrawTest.member(); // the home items want a bound card; the balance pays the order
		// Dropping the shared city list means the city screen does not start from a list left by
		// an earlier test.
		AppManager.INSTANCE.allCitys = null;
		start(Home2Activity.class, null).onItemClick(18); // the "飞机票" tile
		return next(AirTicketSearchActivity.class);
	}

	/** Picks the city at this position of the grouped list (hot cities first: 北京, 上海, 广州). */
	static void city(AirTicketSearchActivity s, int row, int position) {
		click(s, row);
		SelectCityActivity c = next(SelectCityActivity.class);
		shadowOf((ListView) c.findViewById(R.id.citys_list)).performItemClick(position);
		resultTo(c, s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void pick(Activity a, int position) {
		ListView l = a.findViewById(R.id.lv_personlist);
		// Gives the list a size and runs layout so its rows exist before performItemClick.
		l.measure(480, 800);
		l.layout(0, 0, 480, 800);
		shadowOf(l).performItemClick(position);
	}

	@Test
	public void searchBookAndPayAReturnTrip() throws Exception {
		AirTicketSearchActivity s = search();
		city(s, R.id.lin_gocity, 0);
		city(s, R.id.lin_arrivecity, 1);
		click(s, R.id.tv_double);
		click(s, R.id.lin_backdate);
		SelectDateActivity d = next(SelectDateActivity.class);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 5);
		// Message 352 carrying a Date five days ahead stands in for a tap in the calendar.
		d.handler.sendMessage(Message.obtain(d.handler, 352, day.getTime()));
		idle();
		resultTo(d, s);
		click(s, R.id.btnSearch);
		ListView flights = s.findViewById(R.id.lv_flights);
		// The stub returns two flights. The first click picks the outbound flight, after which the
		// tip asks for the return flight, and the second click picks the return flight.
		assertEquals(2, flights.getAdapter().getCount());
		shadowOf(flights).performItemClick(0);
		idle();
		assertEquals("请选择返程航班", text(s, R.id.tv_flighttip));
		shadowOf(flights).performItemClick(0);
		click(s, R.id.btnSubmit);
		assertEquals("请选择登机人", ShadowToast.getTextOfLatestToast());

		click(s, R.id.lin_passenger);
		AddAirticketPersonActivity people = next(AddAirticketPersonActivity.class);
		click(people, R.id.btnSubmit);
		assertEquals("请新增登机人", ShadowToast.getTextOfLatestToast());
		click(people, R.id.lin_xinzeng);
		AddPassengerActivity p = next(AddPassengerActivity.class);
		type(p, R.id.edName, "李四");
		type(p, R.id.edIdentity, "110105199001011234");
		click(p, R.id.btnSubmit);
		resultTo(p, people);
		// A newly added passenger is listed but not selected until it is picked.
		click(people, R.id.btnSubmit);
		assertEquals("请选择登机人", ShadowToast.getTextOfLatestToast());
		pick(people, 0);
		click(people, R.id.btnSubmit);
		resultTo(people, s);
		assertEquals("李四", text(s, R.id.tv_passenger));
		click(s, R.id.btnSubmit);
		assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());

		click(s, R.id.lin_contact);
		AddAirticketPersonActivity contacts = next(AddAirticketPersonActivity.class);
		click(contacts, R.id.btnSubmit);
		assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
		click(contacts, R.id.lin_xinzeng);
		AddContactActivity c = next(AddContactActivity.class);
		type(c, R.id.edName, "王五");
		type(c, R.id.edTel, "13700137000");
		click(c, R.id.btnSubmit);
		resultTo(c, contacts);
		// The contact picked at row 0 must stay selected after a newer one is added above it; the
		// detail screen later shows this first contact.
		pick(contacts, 0);
		click(contacts, R.id.lin_xinzeng); // a newer contact comes first in the reloaded list
		AddContactActivity other = next(AddContactActivity.class);
		type(other, R.id.edName, "赵六");
		type(other, R.id.edTel, "13700137001");
		click(other, R.id.btnSubmit);
		resultTo(other, contacts);
		click(contacts, R.id.btnSubmit);
		resultTo(contacts, s);

		click(s, R.id.btnSubmit);
		AirTicketDetailActivity detail = next(AirTicketDetailActivity.class);
		String no = text(detail, R.id.tv_dindanhao_value);
		// The total, route, return flight and contact on screen must match the order the stub
		// stored.
		assertEquals("2700.00", text(detail, R.id.tv_totalprices));
		assertEquals("首都机场 - 虹桥机场", text(detail, R.id.tv_go_city));
		assertEquals("MU5102", text(detail, R.id.tv_back_type_1));
		assertEquals("王五", text(detail, R.id.tv_lianxiname));
		JSONObject order = StubServer.order(no);
		assertEquals("AIR", order.getString("type"));
		assertEquals("2700.00", order.getString("amount"));
		assertEquals("李四", order.getJSONArray("passengers").getJSONObject(0).getString("name"));

		// Card payment only opens the swiper with the order number, price and type as extras; the
		// test then returns to the detail screen to pay from the account.
		click(detail, R.id.lin_shuakapay);
		CSwiperActivity card = next(CSwiperActivity.class);
		assertEquals(no, card.getIntent().getStringExtra("trade_no"));
		assertEquals("2700.00", card.getIntent().getStringExtra("pric"));
		assertEquals("飞机票", card.getIntent().getStringExtra("txn_type"));
		click(detail, R.id.lin_zhanghupay);
		AccountPayActivity account = next(AccountPayActivity.class);
		type(account, R.id.edPassword, "abc123");
		click(account, R.id.btnSubmit);
		next(SuccessPayActivity.class);
		// The stub marks the order paid once the account password is accepted.
		assertTrue(StubServer.order(no).getBoolean("paid"));
	}

	@Test
	public void aRouteWithNoFlightsAndTheSameCityTwice() throws Exception {
		AirTicketSearchActivity s = search();
		click(s, R.id.btnSearch);
		assertEquals("请选择出发城市", ShadowToast.getTextOfLatestToast());
		city(s, R.id.lin_gocity, 0);
		// Row 0 twice makes departure and arrival the same city.
		city(s, R.id.lin_arrivecity, 0);
		click(s, R.id.btnSearch);
		assertEquals("出发城市与到达城市不能相同", ShadowToast.getTextOfLatestToast());
		// Rows 2 and 1 form a route for which the stub has no flights.
		city(s, R.id.lin_arrivecity, 2);
		city(s, R.id.lin_gocity, 1);
		click(s, R.id.btnSearch);
		assertEquals(0, ((ListView) s.findViewById(R.id.lv_flights)).getAdapter().getCount());
		assertEquals("没有符合条件的航班", text(s, R.id.tv_flighttip));
	}

	@Test
	public void aLocatedNameHoldingTwoCitiesGivesOneGpsRow() throws Exception {
		AirTicketSearchActivity s = search();
		// The located name contains two city names, but only one GPS row is added, so row 1 is the
		// first hot city and the departure shows it.
		AppManager.cityName = "广州市越秀区北京路";
		city(s, R.id.lin_gocity, 1); // the GPS row (广州), then the hot cities
		// Reset so that later tests see no located city.
		AppManager.cityName = "";
		assertEquals("北京", text(s, R.id.tv_gocity));
	}

	@Test
	public void theLetterIndexWaitsForTheCityList() throws Exception {
		AppManager.INSTANCE.allCitys = null;
		SelectCityActivity c = start(SelectCityActivity.class, null);
		// A touch at the top of the index before any city list exists must leave the list empty.
		c.findViewById(R.id.citys_bladeview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(0, ((ListView) c.findViewById(R.id.citys_list)).getCount());
	}
}

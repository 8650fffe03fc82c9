/*
 * Loads the bundled reference file once into a list of split records, then answers bank, province,
 * city and card-prefix queries by scanning that list. Each query calls open() first, so callers
 * need no set-up order. Each record is a line cut at "|", and its first field names the kind: bank
 * rows carry an id, a name and a comma list of prefixes; province rows carry an id and a name;
 * city rows carry a province code, a city code and a name. The same object also owns the "config"
 * preferences.
 */
package com.mirivel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirivel.model.BankInfo;
import com.mirivel.model.CityInfo;
import com.mirivel.model.ProvinceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The bundled bank, province and city reference data (assets/banks.txt), plus the app's
 * settings store (prefs).
 */
public class BankNameLookup {

	public final SharedPreferences prefs;
	private final Context context;
	/**
	 * Null until open() runs, and never reloaded after that. If reading fails partway, it keeps
	 * only the lines read before the error.
	 */
	private ArrayList<String[]> records;

	public BankNameLookup(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public void setSdk(int sdk) {
		prefs.edit().putInt("sdk", sdk).commit();
	}

	/**
	 * Reads the reference data once; the lookups call it themselves.
	 */
	public synchronized BankNameLookup open() {
		if (records == null) {
			ArrayList<String[]> list = new ArrayList<String[]>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("banks.txt"), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.length() > 0 && !line.startsWith("#")) {
						list.add(line.split("\\|"));
					}
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			records = list;
		}
		return this;
	}

	public ArrayList<BankInfo> getBankList() {
		ArrayList<BankInfo> list = new ArrayList<BankInfo>();
		for (String[] r : open().records) {
			if (r[0].equals("bank")) {
				BankInfo bank = new BankInfo();
				bank.setId(Integer.parseInt(r[1]));
				bank.setName(r[2]);
				list.add(bank);
			}
		}
		return list;
	}

	public ArrayList<ProvinceInfo> getProvinceList() {
		ArrayList<ProvinceInfo> list = new ArrayList<ProvinceInfo>();
		for (String[] r : open().records) {
			if (r[0].equals("province")) {
				ProvinceInfo province = new ProvinceInfo();
				province.setId(Integer.parseInt(r[1]));
				province.setName(r[2]);
				list.add(province);
			}
		}
		return list;
	}

	public ArrayList<CityInfo> getCitiesByProvince(int provinceCode) {
		ArrayList<CityInfo> list = new ArrayList<CityInfo>();
		for (String[] r : open().records) {
			if (r[0].equals("city") && Integer.parseInt(r[1]) == provinceCode) {
				CityInfo city = new CityInfo();
				city.setProvinceCode(provinceCode);
				city.setCode(r[2]);
				city.setCity(r[3]);
				list.add(city);
			}
		}
		return list;
	}

	/**
	 * The name of the bank whose card prefix (BIN) starts the number, or "" when none does.
	 */
	public String lookupBankName(String cardNumber) {
		String number = cardNumber.trim();
		String name = "";
		int matched = 0;
		for (String[] r : open().records) {
			if (r[0].equals("bank")) {
				for (String bin : r[3].split(",")) {
					// Keeps the longest matching prefix across all bank rows, and a later match of
					// equal length does not replace an earlier one. Example: prefixes 62 and 6228
					// against 622848… give the bank of 6228, since 4 > 2.
					if (bin.length() > matched && number.startsWith(bin)) {
						name = r[2];
						matched = bin.length();
					}
				}
			}
		}
		return name;
	}
}

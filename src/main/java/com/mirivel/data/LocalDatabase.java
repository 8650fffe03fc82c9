/*
 * Keeps the app's local records in one private SQLite database: a single signed-in user row,
 * boarding passengers, contacts, remitters, credit cards, bank cards with a branch code per
 * member, and a chosen column list. The constructor picks the database name from a boolean
 * resource, deletes a second named database and creates each table if it is absent. Each later
 * method opens the same database by name, does one read or write, then closes it, so no handle is
 * kept between calls. Most saves update a row matched on one or two key columns and insert a new
 * row when the update changed nothing. Reads look up cursor columns by name and copy them into
 * model objects.
 */
package com.mirivel.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivel.R;
import com.mirivel.model.AirPerson;
import com.mirivel.model.BankCard;
import com.mirivel.model.ColumnItem;
import com.mirivel.model.HkPerson;
import com.mirivel.model.User;

import java.util.ArrayList;
import java.util.List;

// 本地数据库
public final class LocalDatabase implements RecordStore {

	/**
	 * Held for the object's lifetime; every method uses it to open the database by name, and the
	 * constructor also uses it to delete one.
	 */
	private Context context;
	/**
	 * Name of the database the constructor deletes. Both constructor branches leave it at the same
	 * value.
	 */
	private String DATABASE_NAME = "dcpaimi"; // 弃用数据库
	/**
	 * Database opened by every method. The constructor sets it in both branches, so the value
	 * given here is always replaced.
	 */
	private String dbName = "dcvspos";

	/**
	 * The constructor must finish before any other method runs, because it chooses dbName and
	 * creates the tables those methods query. Reads and writes fail with a missing-table error if
	 * the tables do not exist.
	 */
	public LocalDatabase(Context context) {
		this.context = context;
		// Boolean.valueOf returns true only for the text "true" in any letter case. Any other
		// resource value selects the second database name.
		if (Boolean.valueOf(context.getResources().getString(
				R.string.DatabaseImpl_one))) {
			dbName = "dcvspos";
		} else {
			dbName = "dclianyi";
			DATABASE_NAME = "dcpaimi";
		}
		// 删除弃用数据库
		context.deleteDatabase(DATABASE_NAME);

		// Every table below uses CREATE TABLE IF NOT EXISTS. Running the constructor again keeps
		// existing rows, and it does not add columns to a table that an earlier build created with
		// fewer columns.
		SQLiteDatabase mDatabase = context.openOrCreateDatabase(dbName,
				Context.MODE_PRIVATE, null);
		// 创建用户信息 表
		mDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS lyj_user"
						+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "member_id LONG, " + "phone LONG, "
						+ "name VARCHAR, " + "uid VARCHAR, "
						+ "token VARCHAR, " + "city_id INTEGER, "
						+ "city_name VARCHAR, " + "sex INTEGER, "
						+ "address VARCHAR, " + "state INTEGER, "
						+ "headUrl VARCHAR, " + "status_msg VARCHAR, " // 状态信息
						+ "memo VARCHAR,"
						+ "status1 INTEGER, "
						+ "status2 INTEGER,"
						+ "status3 INTEGER, "
						+ "status4 INTEGER,"
						+ "str1 VARCHAR, "
						+ "str2 VARCHAR,"
						+ "str3 VARCHAR, "
						+ "str4 VARCHAR,"
						+ "time LONG, " + "expires_in LONG, "
						+ "activation INTEGER," + "pos_id VARCHAR, "
						+ "term_id VARCHAR, " + "term_mac VARCHAR,"
						+ "isSave INTEGER"
						+ ");");
		// 添加登机旅客表数据
		mDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS ljy_dengjipeople"
						+ "( id INTEGER PRIMARY KEY AUTOINCREMENT,  "
						+ "name VARCHAR, "
						+ "identity VARCHAR," // 身份证
						+ "time VARCHAR, "
						+ "logout VARCHAR,"
						+ "tel VARCHAR,"
						+ "isSelect INTEGER,"
						+ "IDtype INTEGER, " // 证件类型
						+ "passengerType INTEGER," // 乘机人类型
						+ "status3 INTEGER, " // 暂时没用
						+ "status4 INTEGER," // 暂时没用
						+ "str1 VARCHAR, " // 暂时没用
						+ "str2 VARCHAR," // 暂时没用
						+ "str3 VARCHAR, " // 暂时没用
						+ "str4 VARCHAR" // 暂时没用
						+ ");");
		// 创建联系人信息
		mDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS ljy_lianxipeople"
						+ "( id INTEGER PRIMARY KEY AUTOINCREMENT,  "
						+ "name VARCHAR, "
						+ "identity VARCHAR,"
						+ "time VARCHAR, "
						+ "logout VARCHAR,"
						+ "email VARCHAR,"
						+ "tel VARCHAR,"
						+ "status1 INTEGER, " // 暂时没用
						+ "status2 INTEGER," // 暂时没用
						+ "status3 INTEGER, "
						+ "status4 INTEGER,"
						+ "str1 VARCHAR, "
						+ "str2 VARCHAR," // 暂时没用
						+ "str3 VARCHAR, "
						+ "str4 VARCHAR"
						+ ");");
		// 创建 汇款人信息
		mDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS lyj_zzhkperson"
						+ "( id INTEGER PRIMARY KEY AUTOINCREMENT,  "
						+ "name VARCHAR, "
						+ "identity VARCHAR," // 没用
						+ "cardnumber VARCHAR,"
						+ "tel VARCHAR,"
						+ "status1 INTEGER, " // 暂时没用
						+ "status2 INTEGER," // 暂时没用
						+ "str1 VARCHAR, " // 暂时没用
						+ "str2 VARCHAR" // 暂时没用
						+ ");");
		// 创建信用卡信息
		mDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS lyj_xyk"
						+ "( id INTEGER PRIMARY KEY AUTOINCREMENT,  "
						+ "name VARCHAR, "
						+ "cardholder VARCHAR,"
						+ "cardnumber VARCHAR,"
						+ "tel VARCHAR," // 没用
						+ "status1 INTEGER, " // 暂时没用
						+ "status2 INTEGER," // 暂时没用
						+ "str1 VARCHAR, " // 暂时没用
						+ "str2 VARCHAR" // 暂时没用
						+ ");");
		// 创建 银行卡信息
		mDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS lyj_bdk"
						+ "( id INTEGER PRIMARY KEY AUTOINCREMENT,  "
						+ "name VARCHAR, "
						+ "cardholder VARCHAR,"
						+ "member_id VARCHAR,"
						+ "cardnumber VARCHAR,"
						+ "status1 INTEGER, "
						+ "status2 INTEGER,"
						+ "str1 VARCHAR, "
						+ "str2 VARCHAR"
						+ ");");

		// 创建 银行卡信息（含支行代码）
		mDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS lyj_bdk2"
						+ "( id INTEGER PRIMARY KEY AUTOINCREMENT,  "
						+ "name VARCHAR, "
						+ "cardholder VARCHAR,"
						+ "member_id VARCHAR,"
						+ "cardnumber VARCHAR,"
						+ "bank_branch_code VARCHAR," // 银行支行代码
						+ "status1 INTEGER, "
						+ "status2 INTEGER,"
						+ "str1 VARCHAR, "
						+ "str2 VARCHAR"
						+ ");");

		// 列选择信息
		mDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS lyj_col"
						+ "( id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "img_id INTEGER,"
						+ "moduleName VARCHAR,"
						+ "columnnid INTEGER"
						+ ");");

		// Only this local handle is closed. Later calls reopen the database by dbName rather than
		// keeping a field.
		mDatabase.close();

	}

	/**
	 * Returns the single user row with id 1. If that row is absent, it returns a fresh User
	 * with default fields. A column missing from an older table makes getColumnIndex return -1,
	 * and the read throws.
	 */
	public User getUser() {
		User userBean = new User();
		SQLiteDatabase mDatabase = context.openOrCreateDatabase(dbName,
				Context.MODE_PRIVATE, null);
		if (mDatabase != null) {
			// 查询 用户表
			String SQL_SELECT = "lyj_user";
			// saveUser writes only the row with id 1, and this query reads that row. The id is
			// bound as the text "1", and SQLite compares it with the integer key by type affinity.
			Cursor cursor = mDatabase.query(SQL_SELECT, null, "id = ?",
					new String[] { "1" }, null, null, null);
			// On a fresh cursor, moveToNext moves to the first row. It returns false when the
			// table has no row with id 1, and the default User is then returned.
			if (cursor != null && cursor.moveToNext()) {
				int memberIdIndex = cursor.getColumnIndex("member_id");
				int phoneIndex = cursor.getColumnIndex("phone");
				int nameIndex = cursor.getColumnIndex("name");
				int uidIndex = cursor.getColumnIndex("uid");
				int tokenIndex = cursor.getColumnIndex("token");
				int cityIdIndex = cursor.getColumnIndex("city_id");
				int cityNameIndex = cursor.getColumnIndex("city_name");
				int sexIndex = cursor.getColumnIndex("sex");
				int addressIndex = cursor.getColumnIndex("address");
				int timeIndex = cursor.getColumnIndex("time");
				int expiresInIndex = cursor.getColumnIndex("expires_in");
				int posIdIndex = cursor.getColumnIndex("pos_id");
				int termIdIndex = cursor.getColumnIndex("term_id");
				int termMacIndex = cursor.getColumnIndex("term_mac");
				int isSaveIndex = cursor.getColumnIndex("isSave");
				int status1Index = cursor.getColumnIndex("status1");
				int status2Index = cursor.getColumnIndex("status2");
				int status3Index = cursor.getColumnIndex("status3");
				int status4Index = cursor.getColumnIndex("status4");
				int str1Index = cursor.getColumnIndex("str1");
				int str2Index = cursor.getColumnIndex("str2");
				int str3Index = cursor.getColumnIndex("str3");
				int str4Index = cursor.getColumnIndex("str4");
				int stateIndex = cursor.getColumnIndex("state");
				int headUrlIndex = cursor.getColumnIndex("headUrl");
				int statusMsgIndex = cursor.getColumnIndex("status_msg");
				int memoIndex = cursor.getColumnIndex("memo");

				// This replaces the User made at the top of the method. Columns such as activation
				// are not read, so those fields keep whatever the User constructor gives them.
				userBean = new User();
				userBean.setMemberId(cursor.getLong(memberIdIndex));
				userBean.setPhone(cursor.getLong(phoneIndex));
				userBean.setName(cursor.getString(nameIndex));
				userBean.setUserId(cursor.getString(uidIndex));
				userBean.setToken(cursor.getString(tokenIndex));
				userBean.setCityId(cursor.getInt(cityIdIndex));
				userBean.setCityName(cursor.getString(cityNameIndex));
				userBean.setSex(cursor.getInt(sexIndex));
				userBean.setAddress(cursor.getString(addressIndex));
				userBean.setTime(cursor.getLong(timeIndex));
				userBean.setExpiresIn(cursor.getLong(expiresInIndex));
				userBean.setPosId(cursor.getString(posIdIndex));
				userBean.setTermId(cursor.getString(termIdIndex));
				userBean.setTermMac(cursor.getString(termMacIndex));
				userBean.setIsSave(cursor.getInt(isSaveIndex));

				userBean.setState(cursor.getInt(stateIndex));
				userBean.setHeadUrl(cursor.getString(headUrlIndex));
				
				userBean.setStatus1(cursor.getInt(status1Index));
				userBean.setStatus2(cursor.getInt(status2Index));
				userBean.setStatus3(cursor.getInt(status3Index));
				userBean.setStatus4(cursor.getInt(status4Index));
				userBean.setStr1(cursor.getString(str1Index));
				userBean.setStr2(cursor.getString(str2Index));
				userBean.setStr3(cursor.getString(str3Index));
				userBean.setStr4(cursor.getString(str4Index));
				
				userBean.setStatusMsg(cursor.getString(statusMsgIndex));
				userBean.setMemo(cursor.getString(memoIndex));

			}
			// The cursor is closed before the database. Closing the database first would leave the
			// cursor over a closed connection.
			cursor.close();
			mDatabase.close();
		}
		return userBean;
	}

	/**
	 * Creates or rewrites the single user row. getUser reads the stored fields back, except
	 * activation, which neither method touches.
	 */
	public void saveUser(User user) {
		SQLiteDatabase mDatabase = context.openOrCreateDatabase(dbName,
				Context.MODE_PRIVATE, null);
		if (mDatabase != null) {
			ContentValues values = new ContentValues();
			// userValues is filled field by field and then copied into values with putAll. Only
			// values is passed to update and insert.
			ContentValues userValues = new ContentValues();
			// The fixed id 1 keeps the table to the one row getUser reads. Because the key is
			// given explicitly, the insert path also creates id 1 instead of taking the next
			// autoincrement value.
			userValues.put("id", 1);
			userValues.put("member_id", user.getMemberId());
			userValues.put("phone", user.getPhone());
			userValues.put("name", user.getName());
			userValues.put("uid", user.getUserId());
			userValues.put("token", user.getToken());
			userValues.put("city_id", user.getCityId());
			userValues.put("city_name", user.getCityName());
			userValues.put("sex", user.getSex());
			userValues.put("address", user.getAddress());
			userValues.put("time", user.getTime());
			userValues.put("expires_in", user.getExpiresIn());
			userValues.put("pos_id", user.getPosId());
			userValues.put("term_id", user.getTermId());
			userValues.put("term_mac", user.getTermMac());
			userValues.put("state", user.getState());
			userValues.put("headUrl", user.getHeadUrl());
			userValues.put("status_msg", user.getStatusMsg());
			userValues.put("memo", user.getMemo());
			userValues.put("isSave", user.getIsSave());
			userValues.put("status1", user.getStatus1());
			userValues.put("status2", user.getStatus2());
			userValues.put("status3", user.getStatus3());
			userValues.put("status4", user.getStatus4());
			userValues.put("str1", user.getStr1());
			userValues.put("str2", user.getStr2());
			userValues.put("str3", user.getStr3());
			userValues.put("str4", user.getStr4());
			values.putAll(userValues);
			// update returns the number of rows changed. Zero means no row 1 exists yet, for
			// example on first login after install, so the same values are inserted.
			long ret = mDatabase.update("lyj_user", values, "id=?",
					new String[] { "1" });
			if (ret == 0) {
				mDatabase.insert("lyj_user", null, values);
			}
			mDatabase.close();
		}
	}
	
	/**
	 * Upserts a credit card keyed by card number. If card number X is saved with holder A and then
	 * with holder B, one row remains and it holds B. The tel column is not written.
	 */
	public void saveCreditCard(BankCard bankcard) {
		SQLiteDatabase mDatabase = context.openOrCreateDatabase(dbName,
				Context.MODE_PRIVATE, null);
		if (mDatabase != null) {
			ContentValues values = new ContentValues();
			values.put("name", bankcard.getName());
			values.put("cardnumber", bankcard.getCardNumber());
			values.put("cardholder", bankcard.getCardHolder());
			long ret = mDatabase.update("lyj_xyk", values, "cardnumber=?",
					new String[] { String.valueOf(bankcard.getCardNumber()) });
			if (ret == 0) {
				mDatabase.insert("lyj_xyk", null, values);
			}
			mDatabase.close();
		}
	}

	/**
	 * Upserts a remitter in lyj_zzhkperson keyed by card number, writing name, card number and
	 * tel. A second save with the same card number overwrites the name and tel instead of adding a
	 * row.
	 */
	public void saveHkPerson(HkPerson hkPerson) {
		SQLiteDatabase mDatabase = context.openOrCreateDatabase(dbName,
				Context.MODE_PRIVATE, null);
		if (mDatabase != null) {
			ContentValues values = new ContentValues();
			values.put("name", hkPerson.getName());
			values.put("cardnumber", hkPerson.getCardNumber());
			values.put("tel", hkPerson.getTel());
			long ret = mDatabase.update("lyj_zzhkperson", values, "cardnumber=?",
					new String[] { String.valueOf(hkPerson.getCardNumber()) });
			if (ret == 0) {
				mDatabase.insert("lyj_zzhkperson", null, values);
			}
			mDatabase.close();
		}
	}
	
	/**
	 * Upserts a boarding passenger keyed by row id. If the id matches no row, for example a new
	 * person whose id was never set, a row is inserted with a fresh autoincrement id, and the id
	 * held by the object is not stored. passengerType is not written here, so inserted rows leave
	 * it empty.
	 */
	public void saveAirPerson(AirPerson person) {
		SQLiteDatabase mDatabase = context.openOrCreateDatabase(dbName,
				Context.MODE_PRIVATE, null);
		if (mDatabase != null) {
			ContentValues values = new ContentValues();
			values.put("name", person.getName());
			values.put("IDtype", person.getIdType());
			values.put("identity", person.getIdentity());
			long ret = mDatabase.update("ljy_dengjipeople", values, "id=?",
					new String[] { String.valueOf(person.getId()) });
			if (ret == 0) {
				mDatabase.insert("ljy_dengjipeople", null, values);
			}
			mDatabase.close();
		}
	}

	/**
	 * Same upsert as saveAirPerson, but on the contacts table, writing name, tel and email keyed
	 * by row id.
	 */
	public void saveContact(AirPerson person) {
		SQLiteDatabase mDatabase = context.openOrCreateDatabase(dbName,
				Context.MODE_PRIVATE, null);
		if (mDatabase != null) {
			ContentValues values = new ContentValues();
			values.put("name", person.getName());
			values.put("tel", person.getTel());
			values.put("email", person.getEmail());
			long ret = mDatabase.update("ljy_lianxipeople", values, "id=?",
					new String[] { String.valueOf(person.getId()) });
			if (ret == 0) {
				mDatabase.insert("ljy_lianxipeople", null, values);
			}
			mDatabase.close();
		}
	}
	
	/**
	 * Writes a contact the same way as saveContact but returns the update count. The result is the
	 * number of existing rows changed, and it is 0 when the row was inserted instead or the
	 * database did not open. The long count is cast to int.
	 */
	public int updateContact(AirPerson person) {
		SQLiteDatabase mDatabase = context.openOrCreateDatabase(dbName,
				Context.MODE_PRIVATE, null);
		long ret = 0;
		if (mDatabase != null) {
			ContentValues values = new ContentValues();
			values.put("name", person.getName());
			values.put("tel", person.getTel());
			values.put("email", person.getEmail());
			ret = mDatabase.update("ljy_lianxipeople", values, "id=?",
					new String[] { String.valueOf(person.getId()) });
			if (ret == 0) {
				mDatabase.insert("ljy_lianxipeople", null, values);
			}
			mDatabase.close();
		}
		return (int)ret;
	}
	

	/**
	 * Replaces the whole column list. The DELETE runs before beginTransaction, so it commits on
	 * its own; the inserts in the loop commit together at endTransaction.
	 */
	public void saveColumns(ArrayList<ColumnItem> columnList) {
		SQLiteDatabase mDatabase = context.openOrCreateDatabase(dbName,
				Context.MODE_PRIVATE, null);
		if (mDatabase != null) {
			mDatabase
					.execSQL("DELETE FROM " + "lyj_col" + ";");
			// 采用事务处理
			mDatabase.beginTransaction(); // 手动设置开始事务
			// 数据插入操作循环
			// Because the table was just cleared, the update can only match a column id written
			// earlier in this same loop. A later duplicate therefore overwrites the earlier one,
			// leaving one row per column id.
			for (int i = 0; i < columnList.size(); i++) {
				// Each item is written with its module name, column id and image id. The column id
				// is turned into text with + "" for the update's where clause.
				ColumnItem column = columnList.get(i);
				ContentValues values = new ContentValues();
				values.put("moduleName", column.getModuleName());
				values.put("columnnid", column.getColumnId());
				values.put("img_id", column.getImgId());
				long ret = mDatabase.update("lyj_col", values, "columnnid=?",
						new String[] { columnList.get(i).getColumnId() + "" });
				if (ret == 0) {
					mDatabase.insert("lyj_col", null, values);
				}
			}
			// 再调用 setTransactionSuccessful
			// 否则EndTransaction时会回滚
			mDatabase.setTransactionSuccessful();
			// 结束事务 有两个作用： 是提交事务
			// 二是把内存缓冲区写入到磁盘上
			mDatabase.endTransaction();
			mDatabase.close();
		}
	}

	/**
	 * Returns every boarding passenger, newest first, because the ids grow with each insert and
	 * the query sorts by id desc. The list is empty when the table has no rows. Only id, name,
	 * identity, ID type and passenger type are read into each AirPerson.
	 */
	public List<AirPerson> getPassengers() {
		List<AirPerson> list = new ArrayList<AirPerson>();
		SQLiteDatabase mDatabase = context.openOrCreateDatabase(dbName,
				Context.MODE_PRIVATE, null);
		if (mDatabase != null) {
			// 查询 登机人信息表
			String SQL_SELECT = "ljy_dengjipeople";
			Cursor cursor = mDatabase.query(SQL_SELECT, null, null, null, null, null,
					"id desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					AirPerson person = new AirPerson();
					int idIndex = cursor.getColumnIndex("id");
					int nameIndex = cursor.getColumnIndex("name");
					int identityIndex = cursor.getColumnIndex("identity");
					int idTypeIndex = cursor.getColumnIndex("IDtype");
					int passengerTypeIndex = cursor.getColumnIndex("passengerType");

					// Each person carries its row id, so passing it back to saveAirPerson updates
					// this row instead of inserting a new one.
					person.setId(cursor.getInt(idIndex));
					person.setName(cursor.getString(nameIndex));
					person.setIdType(cursor.getInt(idTypeIndex));
					person.setPassengerType(cursor.getInt(passengerTypeIndex));
					person.setIdentity(cursor.getString(identityIndex));

					list.add(person);
				}
			}
			cursor.close();
			mDatabase.close();
		}
		return list;
	}
	
	/**
	 * Reads the saved column list. The query gives no ORDER BY, so the order is whatever SQLite
	 * returns for the table rather than an order the code sets.
	 */
	public ArrayList<ColumnItem> getColumns() {
		ArrayList<ColumnItem> list = new ArrayList<ColumnItem>();
		SQLiteDatabase mDatabase = context.openOrCreateDatabase(dbName,
				Context.MODE_PRIVATE, null);
		if (mDatabase != null) {
			// 查询 列选择表
			String SQL_SELECT = "lyj_col";
			Cursor cursor = mDatabase.query(SQL_SELECT, null, null, null, null, null,
					null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int moduleNameIndex = cursor.getColumnIndex("moduleName");
					int imgIdIndex = cursor.getColumnIndex("img_id");
					int columnIdIndex = cursor.getColumnIndex("columnnid");

					ColumnItem column = new ColumnItem();
					column.setColumnId(cursor.getInt(columnIdIndex));
					column.setImgId(cursor.getInt(imgIdIndex));
					column.setModuleName(cursor.getString(moduleNameIndex));

					list.add(column);
				}
			}
			cursor.close();
			mDatabase.close();
		}
		return list;
	}
	
	/**
	 * Returns remitters newest first by id. Only id, name and card number are read, so the stored
	 * tel is not copied into the HkPerson.
	 */
	public List<HkPerson> getHkPersons() {
		List<HkPerson> list = new ArrayList<HkPerson>();
		SQLiteDatabase mDatabase = context.openOrCreateDatabase(dbName,
				Context.MODE_PRIVATE, null);
		if (mDatabase != null) {
			// 查询 汇款人信息表
			String SQL_SELECT = "lyj_zzhkperson";
			Cursor cursor = mDatabase.query(SQL_SELECT, null, null, null, null, null,
					"id desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					HkPerson person = new HkPerson();
					int idIndex = cursor.getColumnIndex("id");
					int nameIndex = cursor.getColumnIndex("name");
					int cardNumberIndex = cursor.getColumnIndex("cardnumber");

					person.setId(cursor.getInt(idIndex));
					person.setName(cursor.getString(nameIndex));
					person.setCardNumber(cursor.getString(cardNumberIndex));

					list.add(person);
				}
			}
			cursor.close();
			mDatabase.close();
		}
		return list;
	}
	
	/**
	 * Returns credit cards newest first by id, with id, name, card number and holder; the tel
	 * column is not read.
	 */
	public List<BankCard> getCreditCards() {
		List<BankCard> list = new ArrayList<BankCard>();
		SQLiteDatabase mDatabase = context.openOrCreateDatabase(dbName,
				Context.MODE_PRIVATE, null);
		if (mDatabase != null) {
			// 查询 信用卡信息表
			String SQL_SELECT = "lyj_xyk";
			Cursor cursor = mDatabase.query(SQL_SELECT, null, null, null, null, null,
					"id desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					BankCard card = new BankCard();
					int idIndex = cursor.getColumnIndex("id");
					int nameIndex = cursor.getColumnIndex("name");
					int cardNumberIndex = cursor.getColumnIndex("cardnumber");
					int cardHolderIndex = cursor.getColumnIndex("cardholder");

					card.setId(cursor.getInt(idIndex));
					card.setCardHolder(cursor.getString(cardHolderIndex));
					card.setName(cursor.getString(nameIndex));
					card.setCardNumber(cursor.getString(cardNumberIndex));

					list.add(card);
				}
			}
			cursor.close();
			mDatabase.close();
		}
		return list;
	}


	/**
	 * Returns contacts newest first by id. The row id is set on each person so that updateContact
	 * or saveContact can later match it.
	 */
	public List<AirPerson> getContacts() {
		List<AirPerson> list = new ArrayList<AirPerson>();
		SQLiteDatabase mDatabase = context.openOrCreateDatabase(dbName,
				Context.MODE_PRIVATE, null);
		if (mDatabase != null) {
			// 查询 联系人信息表
			String SQL_SELECT = "ljy_lianxipeople";
			Cursor cursor = mDatabase.query(SQL_SELECT, null, null, null, null, null,
					"id desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					AirPerson person = new AirPerson();
					int idIndex = cursor.getColumnIndex("id");
					int nameIndex = cursor.getColumnIndex("name");
					int telIndex = cursor.getColumnIndex("tel");
					int emailIndex = cursor.getColumnIndex("email");

					person.setId(cursor.getInt(idIndex));
					person.setName(cursor.getString(nameIndex));
					person.setTel(cursor.getString(telIndex));
					person.setEmail(cursor.getString(emailIndex));

					list.add(person);
				}
			}
			cursor.close();
			mDatabase.close();
		}
		return list;
	}

	/**
	 * Reads lyj_bdk2, the table that has a branch code, and returns only the cards whose member_id
	 * equals the given text, newest first. A member with no saved cards gets an empty list.
	 */
	@Override
	public List<BankCard> findRecords(String memberId) {
		List<BankCard> list = new ArrayList<BankCard>();
		SQLiteDatabase mDatabase = context.openOrCreateDatabase(dbName,
				Context.MODE_PRIVATE, null);
		if (mDatabase != null) {
			// 查询 银行卡信息表
			String SQL_SELECT = "lyj_bdk2";
			Cursor cursor = mDatabase.query(SQL_SELECT, null, "member_id=?",
					new String[] { memberId }, null, null, "id desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					BankCard card = new BankCard();
					int idIndex = cursor.getColumnIndex("id");
					int nameIndex = cursor.getColumnIndex("name");
					int cardNumberIndex = cursor.getColumnIndex("cardnumber");
					int cardHolderIndex = cursor.getColumnIndex("cardholder");
					int bankBranchCodeIndex = cursor.getColumnIndex("bank_branch_code");
							
					card.setId(cursor.getInt(idIndex));
					card.setCardHolder(cursor.getString(cardHolderIndex));
					card.setName(cursor.getString(nameIndex));
					card.setCardNumber(cursor.getString(cardNumberIndex));
					// Rows first saved without a branch code, and never updated with one, give
					// null here.
					card.setBankBranchCode(cursor.getString(bankBranchCodeIndex));

					list.add(card);
				}
			}
			cursor.close();
			mDatabase.close();
		}
		return list;
	}

	/**
	 * Cards are keyed by card number together with member, so the same card number can be stored
	 * once per member. A card without a branch code, such as the login account, keeps the stored one.
	 */
	@Override
	public void saveRecord(BankCard bank, String memberId) {
		// Upserts into the same table that findRecords and deleteRecord use, so a card saved here
		// is returned by findRecords for the same memberId.
		SQLiteDatabase mDatabase = context.openOrCreateDatabase(dbName,
				Context.MODE_PRIVATE, null);
		if (mDatabase != null) {
			ContentValues values = new ContentValues();
			values.put("member_id", memberId);
			values.put("name", bank.getName());
			values.put("cardholder", bank.getCardHolder());
			values.put("cardnumber", bank.getCardNumber());
			// Leaving the key out of ContentValues makes update skip that column, so a stored code
			// survives. On the insert path the column stays null.
			if (bank.getBankBranchCode() != null) {
				values.put("bank_branch_code", bank.getBankBranchCode()); // 银行支行代码
			}
			// The match uses both keys. For example, member "7" saves card X, and then member "8"
			// saves card X; the update matches no row for "8", so a second row is inserted. Saving
			// X again for "7" changes only the first row.
			long ret = mDatabase.update("lyj_bdk2", values,
					"cardnumber=? and member_id=?",
					new String[] { String.valueOf(bank.getCardNumber()), memberId });
			if (ret == 0) {
				mDatabase.insert("lyj_bdk2", null, values);
			}
			mDatabase.close();
		}
	}
	
	@Override
	public void deleteRecord(BankCard bank, String memberId) {
		SQLiteDatabase mDatabase = context.openOrCreateDatabase(dbName,
				Context.MODE_PRIVATE, null);
		if (mDatabase != null) {
			mDatabase.delete("lyj_bdk2",
					"cardnumber=? and member_id=?",
					new String[] { String.valueOf(bank.getCardNumber()), memberId });
			mDatabase.close();
		}
	}

}

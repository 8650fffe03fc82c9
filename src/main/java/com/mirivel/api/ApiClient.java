/*
 * Turns each ApiService method into one JSON POST and maps the reply onto a model object. A public
 * method passes its arguments as alternating name/value pairs: call builds the JSON body, request
 * sends it with the shared Token and Duid headers, and call copies code and msg into the result
 * before the method reads its own fields through s and list. When the server can't be reached,
 * call hands back an empty object, so field reads give nulls, zeros and empty lists. login is the
 * only method that writes into the app-wide User, and the token it stores there is what request
 * sends on every later call.
 */
package com.mirivel.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mirivel.R;
import com.mirivel.model.AccountInfo;
import com.mirivel.model.AirPerson;
import com.mirivel.model.AirTicket;
import com.mirivel.model.AlertItem;
import com.mirivel.model.AmountInfo;
import com.mirivel.model.ApiResponse;
import com.mirivel.model.AppConfig;
import com.mirivel.model.AuthItem;
import com.mirivel.model.BalanceResult;
import com.mirivel.model.BankCard;
import com.mirivel.model.BankCard2;
import com.mirivel.model.BillInfo;
import com.mirivel.model.BillItem;
import com.mirivel.model.BillItem2;
import com.mirivel.model.BillPage;
import com.mirivel.model.BillQueryResult;
import com.mirivel.model.BranchInfo;
import com.mirivel.model.CardInfo2;
import com.mirivel.model.CardQueryResult;
import com.mirivel.model.CardResponse;
import com.mirivel.model.CityInfo;
import com.mirivel.model.CityList;
import com.mirivel.model.CompanyList;
import com.mirivel.model.CreditPage;
import com.mirivel.model.FlightList;
import com.mirivel.model.NoticeResponse;
import com.mirivel.model.PayResult;
import com.mirivel.model.PayResult2;
import com.mirivel.model.OrderResult;
import com.mirivel.model.BillDetailResult;
import com.mirivel.model.ProvinceListResponse;
import com.mirivel.model.SubmitResult;
import com.mirivel.model.TransactionItem;
import com.mirivel.model.TransactionPage;
import com.mirivel.model.TransferResult;
import com.mirivel.model.User;
import com.mirivel.model.VersionInfo;
import com.mirivel.model.WithdrawDetailResponse;
import com.mirivel.model.WithdrawalPage;
import com.mirivel.model.WithdrawalRecord;
import com.mirivel.util.AppManager;

/**
 * JSON over HTTP: each call is POST {server}/api/{method} with the named arguments as a JSON object,
 * the reply is {"code":..,"msg":..,...}. The session token issued at login is kept on the user and
 * sent in the "Token" header. Unreachable server: code -1.
 */
public class ApiClient implements ApiService {

    /** The server address; read from R.string.server_url when not set (tests set it). */
    public static String baseUrl;

    /**
     * Fills the static field on first use, so a value assigned before the first call wins. Because
     * call appends "api/" plus the method name directly, the address must end with a slash.
     */
    public static String baseUrl() {
        if (baseUrl == null) {
            baseUrl = AppManager.getContext().getString(R.string.server_url);
        }
        return baseUrl;
    }

    /** The reply body of a GET or POST, or null when the server can't be reached. */
    static String request(String url, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may take up to 15 s and reading up to 30 s. A timeout throws
            // SocketTimeoutException, which is an IOException, so it ends as a null reply, just
            // like an unreachable server.
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            // The token is read from the app-wide User that login fills, so every call after a
            // successful login is authenticated without passing the token around. While it is null
            // the header is left out.
            String token = AppManager.INSTANCE.getUser().getToken();
            if (token != null) {
                c.setRequestProperty("Token", token);
            }
            // The static AppManager.DUID goes out as a second header whenever it is set.
            if (AppManager.DUID != null) {
                c.setRequestProperty("Duid", AppManager.DUID);
            }
            // A non-null body makes this a POST with a UTF-8 JSON payload, and a null body leaves
            // the default GET. call always passes a body, so every API call in this class is a
            // POST.
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream os = c.getOutputStream();
                // The text is encoded explicitly as UTF-8 to match the charset declared in the
                // Content-Type header.
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            // HttpURLConnection throws IOException here for HTTP error statuses (400 and above).
            // Such replies therefore also come back as null and are reported as code -1, without
            // the server's own message.
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies in 4 KB chunks until read stops returning bytes, so the whole body is
            // buffered in memory before it is decoded.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            // Decoding only after all chunks are collected keeps multi-byte characters intact even
            // when they are split across a chunk boundary.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Only IOException is caught, and MalformedURLException is one. A badly formed server
            // address therefore also reads as unreachable.
            return null;
        }
    }

    /** Posts the named arguments (name, value, name, value, ...) and fills r's code and msg. */
    private JSONObject call(ApiResponse r, String method, Object... args) throws JSONException {
        JSONObject body = new JSONObject();
        // args must alternate name and value. A non-String name throws ClassCastException, and an
        // odd count throws ArrayIndexOutOfBoundsException on the last name. For example, call(r,
        // "verifyCode", "phone", p, "sms_code", c) sends two keys, and call(r, "logout") sends {}.
        for (int i = 0; i < args.length; i += 2) {
            // A Java null is replaced by JSONObject.NULL so the key still goes out as an explicit
            // JSON null, because org.json's put with null would remove the key instead.
            body.put((String) args[i], args[i + 1] == null ? JSONObject.NULL : args[i + 1]);
        }
        // The address is the base followed by api/ and the method name, so the method login posts
        // to the base plus api/login.
        String reply = request(baseUrl() + "api/" + method, body.toString());
        // A reply that isn't a JSON object makes the constructor throw JSONException to the
        // caller. Only a missing reply is turned into a result.
        JSONObject o = reply == null ? null : new JSONObject(reply);
        // -1 marks no reply. A reply without an integer code throws JSONException from getInt.
        r.code = o == null ? -1 : o.getInt("code");
        // msg is null when the key is absent or there was no reply.
        r.msg = o == null ? null : o.optString("msg", null);
        // An empty object is returned instead of null so the callers' field reads need no null
        // check. Every field then reads as absent.
        return o == null ? new JSONObject() : o;
    }

    /**
     * For calls whose reply carries nothing but code and msg. Any other fields the server sends
     * are dropped.
     */
    private ApiResponse plain(String method, Object... args) throws JSONException {
        ApiResponse r = new ApiResponse();
        call(r, method, args);
        return r;
    }

    /**
     * isNull is checked first because optString turns a JSON null into the text "null". This way s
     * returns Java null both for a missing key and for an explicit null.
     */
    private static String s(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key, null);
    }

    /**
     * A missing key, or a value that isn't an array, yields a fresh empty array, so the parsing
     * loops run zero times.
     */
    private static JSONArray list(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    /**
     * Keys the image URLs by their integer slot written as text, so {1→a, 3→b} becomes {"1": a's
     * URL, "3": b's URL}. A null map gives {}. Every map value must be non-null, or getImageUrl
     * throws NullPointerException.
     */
    private static JSONObject uploads(HashMap<Integer, CardResponse> map) throws JSONException {
        JSONObject o = new JSONObject();
        if (map != null) {
            for (Map.Entry<Integer, CardResponse> e : map.entrySet()) {
                // An entry whose URL is null drops out here, because org.json's put with a null
                // value removes the key.
                o.put(String.valueOf(e.getKey()), e.getValue().getImageUrl());
            }
        }
        return o;
    }

    // --- login, registration, passwords ---

    @Override
    public AppConfig login(String phone, String password) throws JSONException, ApiException {
        // AppConfig doubles as the response, so code and msg sit on the same object as the profile
        // fields.
        AppConfig r = new AppConfig();
        JSONObject o = call(r, "login", "phone", phone, "password", password);
        // On any failure, including -1 for no reply, the result carries only code and msg, and the
        // signed-in user is left as it was.
        if (r.code != 0) {
            return r;
        }
        r.setUserId(s(o, "user_id"));
        r.setNickName(s(o, "nickname"));
        r.setRealName(s(o, "real_name"));
        r.setName(s(o, "name"));
        r.setIdNumber(s(o, "id_number"));
        r.setCity(s(o, "city"));
        // optInt gives 0 when status, sign_state or auth_status is missing.
        r.setStatus(o.optInt("status"));
        r.setEmail(s(o, "email"));
        r.setAddress(s(o, "address"));
        r.setHeadUrl(s(o, "head_url"));
        r.setSignState(o.optInt("sign_state"));
        r.setToken(s(o, "token"));
        r.setSessionKey(s(o, "session_key"));
        r.setAuthStatus(o.optInt("auth_status"));
        r.setAuthStatusText(s(o, "auth_status_text"));
        r.setAuthStatusDetail(s(o, "auth_status_detail"));
        // phone is required. getString throws JSONException when it is missing, and parseLong
        // throws NumberFormatException unless the value is plain decimal digits that fit in a
        // long; a leading + or spaces fail.
        r.setPhone(Long.parseLong(o.getString("phone")));
        r.setMobile(s(o, "mobile"));
        r.setUserName(s(o, "user_name"));
        r.setCsNumber(s(o, "cs_number"));
        r.setBalance(s(o, "balance"));
        BankCard card = null;
        // optString returns "" for a missing key, so a missing card number and an empty one both
        // leave card null.
        if (o.optString("card_no").length() > 0) {
            card = new BankCard();
            card.setCardNumber(s(o, "card_no"));
            card.setCardHolder(s(o, "card_holder"));
            card.setBankName(s(o, "bank_name"));
            card.setBankCode(s(o, "bank_code"));
            card.setBankCardId(s(o, "bank_card_id"));
            card.setBankType(s(o, "bank_type"));
        }
        // The same BankCard instance is stored as both account and bank card, and it is given to
        // the user below too, so a change made through one reference shows through the others.
        r.setAccount(card);
        r.setBankCard(card);
        // The session belongs to the app, not to the screen: the signed-in user gets it at once.
        User user = AppManager.INSTANCE.getUser();
        // Copying the token here is what authenticates later calls, because request reads it from
        // this user.
        user.setToken(r.getToken());
        user.setSessionKey(r.getSessionKey());
        user.setPhone(r.getPhone());
        user.setMobile(r.getMobile());
        user.setUserName(r.getUserName());
        user.setName(r.getName());
        user.setAuthStatus(r.getAuthStatus());
        user.setAuthStatusText(r.getAuthStatusText());
        user.setAuthStatusDetail(r.getAuthStatusDetail());
        user.setCsNumber(r.getCsNumber());
        // pos_id is copied from the reply straight to the user and is never put on the returned
        // result.
        user.setPosId(s(o, "pos_id"));
        // Passes null when the reply held no card number.
        user.setBankCard(card);
        return r;
    }

    @Override
    public ApiResponse register(String phone, String password, String idNumber, String name) throws JSONException, ApiException {
        return plain("register", "phone", phone, "password", password, "id_number", idNumber, "name", name);
    }

    @Override
    public ApiResponse verifyCode(String phone, String smsCode) throws JSONException, ApiException {
        return plain("verifyCode", "phone", phone, "sms_code", smsCode);
    }

    @Override
    public ApiResponse sendResetCode(String phone) throws JSONException, ApiException {
        return plain("sendResetCode", "phone", phone);
    }

    /**
     * The SMS code comes before the phone here, the reverse of verifyCode. Both are Strings, so a
     * swapped call still compiles.
     */
    @Override
    public ApiResponse verifyResetCode(String smsCode, String phone) throws JSONException, ApiException {
        return plain("verifyResetCode", "sms_code", smsCode, "phone", phone);
    }

    @Override
    public ApiResponse resetPassword(String smsCode, String phone, String newPassword) throws JSONException, ApiException {
        return plain("resetPassword", "sms_code", smsCode, "phone", phone, "new_password", newPassword);
    }

    /**
     * newPassword comes before oldPassword, in this method and in changePayPassword. Both are
     * Strings, so a swapped call still compiles.
     */
    @Override
    public ApiResponse changePassword(String userId, String newPassword, String oldPassword) throws JSONException, ApiException {
        return plain("changePassword", "user_id", userId, "new_password", newPassword, "old_password", oldPassword);
    }

    @Override
    public ApiResponse changePayPassword(String userId, String newPassword, String oldPassword) throws JSONException, ApiException {
        return plain("changePayPassword", "user_id", userId, "new_password", newPassword, "old_password", oldPassword);
    }

    @Override
    public ApiResponse logout() throws JSONException, ApiException {
        return plain("logout");
    }

    @Override
    public ApiResponse bindDevice(String posId, int sdkType) throws JSONException, ApiException {
        // sdk_type goes out as a JSON number, while the other arguments in this class are Strings
        // or JSON objects.
        return plain("bindDevice", "pos_id", posId, "sdk_type", sdkType);
    }

    // --- account ---

    private AccountInfo account(String method, Object... args) throws JSONException {
        // Shared by five account calls that differ only in method name and in the one key they
        // send. Fields are read even when code is not 0, and then they come out null.
        AccountInfo r = new AccountInfo();
        JSONObject o = call(r, method, args);
        r.setUserId(s(o, "user_id"));
        r.setUserName(s(o, "user_name"));
        r.setUserType(s(o, "user_type"));
        r.setUserLevel(s(o, "user_level"));
        r.setPhone(s(o, "phone"));
        r.setName(s(o, "name"));
        r.setRealName(s(o, "real_name"));
        r.setNickname(s(o, "nickname"));
        r.setIdNumber(s(o, "id_number"));
        r.setEmail(s(o, "email"));
        r.setAddress(s(o, "address"));
        r.setBalance(s(o, "balance"));
        r.setBalance2(s(o, "balance2"));
        r.setCsNumber(s(o, "cs_number"));
        r.setCardNo(s(o, "card_no"));
        r.setCardHolder(s(o, "card_holder"));
        r.setCardName(s(o, "card_name"));
        r.setBankName(s(o, "bank_name"));
        r.setBankCode(s(o, "bank_code"));
        r.setBankCardId(s(o, "bank_card_id"));
        r.setBankType(s(o, "bank_type"));
        // bank_no is read from the same card_no key as cardNo, so the two always hold the same
        // value.
        r.setBankNo(s(o, "card_no"));
        r.setAccountId(s(o, "account_id"));
        r.setAccountName(s(o, "account_name"));
        r.setMemberNo(s(o, "member_no"));
        return r;
    }

    @Override
    public AccountInfo getAccountInfo(String userId) throws JSONException, ApiException {
        return account("getAccountInfo", "user_id", userId);
    }

    @Override
    public AccountInfo fetchAccountInfo(String userId) throws JSONException, ApiException {
        return account("fetchAccountInfo", "user_id", userId);
    }

    @Override
    public AccountInfo loadAccountInfo(String userId) throws JSONException, ApiException {
        return account("loadAccountInfo", "user_id", userId);
    }

    @Override
    public AccountInfo queryBalance(String userId) throws JSONException, ApiException {
        return account("queryBalance", "user_id", userId);
    }

    @Override
    public AccountInfo queryMember(String memberNo) throws JSONException, ApiException {
        return account("queryMember", "member_no", memberNo);
    }

    @Override
    public AmountInfo getWithdrawableAmount() throws JSONException, ApiException {
        AmountInfo r = new AmountInfo();
        JSONObject o = call(r, "getWithdrawableAmount");
        // The amount is read only on success, so after a failure it stays unset rather than being
        // taken from an error reply.
        if (r.code == 0) {
            r.setAmount(s(o, "amount"));
        }
        return r;
    }

    // --- orders and payment ---

    private OrderResult order(String method, Object... args) throws JSONException {
        // Returns the server's trade number. This is the kind of value that pay, confirmWithdraw
        // and requestPay take as tradeNo.
        OrderResult r = new OrderResult();
        JSONObject o = call(r, method, args);
        r.setTradeNo(s(o, "trade_no"));
        return r;
    }

    /**
     * Like order, but also reads back the amount the server reports.
     */
    private TransferResult transfer(String method, Object... args) throws JSONException {
        TransferResult r = new TransferResult();
        JSONObject o = call(r, method, args);
        r.setTradeNo(s(o, "trade_no"));
        r.setAmount(s(o, "amount"));
        return r;
    }

    /**
     * Payment calls report only code and msg, so nothing else is read.
     */
    private PayResult2 paid(String method, Object... args) throws JSONException {
        PayResult2 r = new PayResult2();
        call(r, method, args);
        return r;
    }

    @Override
    public OrderResult createOrder(String amount, String type, String extra, String subject, String memberNo) throws JSONException, ApiException {
        return order("createOrder", "amount", amount, "type", type, "extra", extra, "subject", subject, "member_no", memberNo);
    }

    @Override
    public PayResult2 pay(String payType, String userId, String tradeNo, String payPassword, String location) throws JSONException, ApiException {
        return paid("pay", "pay_type", payType, "user_id", userId, "trade_no", tradeNo, "pay_password", payPassword, "location", location);
    }

    @Override
    public OrderResult withdraw(AccountInfo account, String amount, String type, String extra, String subject, String userId)
            throws JSONException, ApiException {
        // Reads the account id, account name, card number and bank name from account, so account
        // must be non-null.
        return order("withdraw", "account_id", account.getAccountId(), "account_name", account.getAccountName(), "card_no",
                account.getCardNo(), "bank_name", account.getBankName(), "amount", amount, "type", type, "extra", extra,
                "subject", subject, "user_id", userId);
    }

    @Override
    public PayResult2 confirmWithdraw(String payType, String userId, String tradeNo, String payPassword, String location)
            throws JSONException, ApiException {
        return paid("confirmWithdraw", "pay_type", payType, "user_id", userId, "trade_no", tradeNo, "pay_password", payPassword,
                "location", location);
    }

    @Override
    public TransferResult createWithdrawOrder(String amount, String accountId, String type, String accountName, String cardNo,
            String extra, String userId, String payerId, String operatorId, String loginName, String mobile) throws JSONException, ApiException {
        // This method has eleven String parameters, and their positions differ from those of
        // quickWithdraw. For example, accountName is fourth here but second there.
        return transfer("createWithdrawOrder", "amount", amount, "account_id", accountId, "type", type, "account_name", accountName,
                "card_no", cardNo, "extra", extra, "user_id", userId, "payer_id", payerId, "operator_id", operatorId,
                "login_name", loginName, "mobile", mobile);
    }

    @Override
    public TransferResult quickWithdraw(String amount, String accountName, String type, String bankCode, String cardNo,
            String creditCardId, String userId, String payerId, String operatorId, String userName, String mobile)
            throws JSONException, ApiException {
        return transfer("quickWithdraw", "amount", amount, "account_name", accountName, "type", type, "bank_code", bankCode,
                "card_no", cardNo, "credit_card_id", creditCardId, "user_id", userId, "payer_id", payerId, "operator_id", operatorId,
                "user_name", userName, "mobile", mobile);
    }

    @Override
    public TransferResult submitTransfer(String amount, String accountNo, String bankName, String bankCode, String name,
            String idNumber, String bankCardNumber, String imgUrl1, String imgUrl2, String imgUrl3, String imgUrl4, String way)
            throws JSONException, ApiException {
        // The way parameter goes out under the key type.
        return transfer("submitTransfer", "amount", amount, "account_no", accountNo, "bank_name", bankName, "bank_code", bankCode,
                "name", name, "id_number", idNumber, "bank_card_number", bankCardNumber, "img_url1", imgUrl1, "img_url2", imgUrl2,
                "img_url3", imgUrl3, "img_url4", imgUrl4, "type", way);
    }

    @Override
    public OrderResult recharge(String amount, String type, String extra, String subject, String userId) throws JSONException, ApiException {
        return order("recharge", "amount", amount, "type", type, "extra", extra, "subject", subject, "user_id", userId);
    }

    /**
     * Puts each CardInfo2 value under its own key. org.json drops keys whose value is null, so
     * unset card fields are absent from the object, not sent as the JSON nulls that call sends for
     * null arguments.
     */
    private static JSONObject card(CardInfo2 c) throws JSONException {
        return new JSONObject().put("card_no", c.getCardNo()).put("pos_id", c.getPosId()).put("entry_mode", c.getEntryMode())
                .put("track_data", c.getTrackData()).put("track_header", c.getTrackHeader()).put("enc_track2", c.getEncTrack2())
                .put("enc_track3", c.getEncTrack3()).put("ic_data", c.getIcData()).put("random_number", c.getRandomNumber())
                .put("card_seq_no", c.getCardSeqNo()).put("expiry_date", c.getExpiryDate()).put("condition_code", c.getConditionCode())
                .put("card_type", c.getCardType()).put("pin", c.getPin()).put("pin_block", c.getPinBlock()).put("enc_pin", c.getEncPin())
                .put("encrypted_password", c.getEncryptedPassword()).put("signature", c.getSignature());
    }

    @Override
    public PayResult2 requestPay(String payType, CardInfo2 card, String tradeNo, String location) throws JSONException, ApiException {
        // The card goes out nested as an object under the key card, not as flat fields.
        return paid("requestPay", "pay_type", payType, "card", card(card), "trade_no", tradeNo, "location", location);
    }

    @Override
    public BalanceResult queryBalance(CardInfo2 card) throws JSONException, ApiException {
        BalanceResult r = new BalanceResult();
        // Shares its name with the String queryBalance overload but posts to queryCardBalance.
        JSONObject o = call(r, "queryCardBalance", "card", card(card));
        // Read as a double and narrowed to float. A missing or non-numeric balance gives 0, and so
        // does a failed call, so code tells the two apart.
        r.setBalance((float) o.optDouble("balance", 0));
        // A fixed fallback message fills msg whenever the server sent none, even on success or
        // with no reply, so msg is never null on this result.
        if (r.msg == null) {
            r.msg = "查询失败";
        }
        return r;
    }

    // --- withdrawals and uploads ---

    private CardResponse upload(String method, Object... args) throws JSONException {
        // image_url is read whatever the code, so after a failure it is null.
        CardResponse r = new CardResponse();
        JSONObject o = call(r, method, args);
        r.setImageUrl(s(o, "image_url"));
        return r;
    }

    @Override
    public CardResponse uploadCard(String image, String userId, String fileName, String purpose) throws JSONException, ApiException {
        return upload("uploadCard", "image", image, "user_id", userId, "file_name", fileName, "purpose", purpose);
    }

    @Override
    public CardResponse uploadCardImage(String image, String userId, String fileName, String imageType, String purpose)
            throws JSONException, ApiException {
        return upload("uploadCardImage", "image", image, "user_id", userId, "file_name", fileName, "image_type", imageType,
                "purpose", purpose);
    }

    @Override
    public WithdrawDetailResponse getWithdrawDetail(String orderNo) throws JSONException, ApiException {
        // Four fixed slots are read, whatever the reply holds. Missing statuses read as 0 and
        // missing texts and URLs as null.
        WithdrawDetailResponse r = new WithdrawDetailResponse();
        JSONObject o = call(r, "getWithdrawDetail", "order_no", orderNo);
        r.setAmount(s(o, "amount"));
        r.setTime(s(o, "time"));
        r.setReason(s(o, "reason"));
        r.setFail1Status(o.optInt("fail1_status"));
        r.setFail1Text(s(o, "fail1_text"));
        r.setPhoto1Url(s(o, "photo1_url"));
        r.setFail2Status(o.optInt("fail2_status"));
        r.setFail2Text(s(o, "fail2_text"));
        r.setPhoto2Url(s(o, "photo2_url"));
        r.setFail3Status(o.optInt("fail3_status"));
        r.setFail3Text(s(o, "fail3_text"));
        r.setPhoto3Url(s(o, "photo3_url"));
        r.setFail4Status(o.optInt("fail4_status"));
        r.setFail4Text(s(o, "fail4_text"));
        r.setPhoto4Url(s(o, "photo4_url"));
        return r;
    }

    @Override
    public ApiResponse submitWithdraw(String orderNo, HashMap<Integer, CardResponse> reuploads) throws JSONException, ApiException {
        // Sends only the slots present in the map, each as its slot number mapped to an image URL,
        // via uploads.
        return plain("submitWithdraw", "order_no", orderNo, "uploads", uploads(reuploads));
    }

    @Override
    public WithdrawalPage queryWithdrawals(String status, String gmtEnd, String gmtStart, String page, String pageSize, String way)
            throws JSONException, ApiException {
        WithdrawalPage r = new WithdrawalPage();
        // Paging values and dates go out as strings, exactly as passed. gmtEnd comes before
        // gmtStart in this parameter list.
        JSONObject o = call(r, "queryWithdrawals", "status", status, "gmt_end", gmtEnd, "gmt_start", gmtStart, "page", page,
                "page_size", pageSize, "way", way);
        ArrayList<WithdrawalRecord> items = new ArrayList<WithdrawalRecord>();
        JSONArray a = list(o, "records");
        for (int i = 0; i < a.length(); i++) {
            JSONObject e = a.getJSONObject(i);
            WithdrawalRecord w = new WithdrawalRecord();
            w.setOrderNo(s(e, "order_no"));
            w.setAmount(s(e, "amount"));
            w.setStatus(e.optInt("status"));
            w.setStatusMsg(s(e, "status_msg"));
            w.setTime(s(e, "time"));
            items.add(w);
        }
        r.setRecords(items);
        // total_count is the server's own figure, not the size of the list just read, and it is 0
        // when missing.
        r.setTotalCount(o.optInt("total_count"));
        return r;
    }

    // --- bills ---

    @Override
    public ProvinceListResponse getProvinceList(String bizType) throws JSONException, ApiException {
        ProvinceListResponse r = new ProvinceListResponse();
        JSONObject o = call(r, "getProvinceList", "biz_type", bizType);
        r.setProvinces(strings(list(o, "provinces")));
        return r;
    }

    /**
     * Each element is converted to its text form, so numbers in the array also come out as
     * Strings.
     */
    private static ArrayList<String> strings(JSONArray a) throws JSONException {
        ArrayList<String> l = new ArrayList<String>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.getString(i));
        }
        return l;
    }

    @Override
    public CityList getCityList(String bizType, String province) throws JSONException, ApiException {
        CityList r = new CityList();
        JSONObject o = call(r, "getCityList", "biz_type", bizType, "province", province);
        r.setCitys(strings(list(o, "citys")));
        return r;
    }

    @Override
    public CompanyList getCompanyList(String bizType, String province, String city, String uniqueKey) throws JSONException, ApiException {
        CompanyList r = new CompanyList();
        JSONObject o = call(r, "getCompanyList", "biz_type", bizType, "province", province, "city", city, "unique_key", uniqueKey);
        // Names and codes arrive as two separate arrays and are copied independently. Their
        // lengths are never compared.
        r.setCompanys(strings(list(o, "companys")));
        r.setCompanysCodes(strings(list(o, "companys_codes")));
        return r;
    }

    @Override
    public BillQueryResult fetchAccountFields(String bizType, String chargeInst, String uniqueKey) throws JSONException, ApiException {
        BillQueryResult r = new BillQueryResult();
        JSONObject o = call(r, "fetchAccountFields", "biz_type", bizType, "charge_inst", chargeInst, "unique_key", uniqueKey);
        // The session key from this step is kept on the result only. Unlike login's, it isn't
        // copied to the user.
        r.setSessionKey(s(o, "session_key"));
        ArrayList<BillQueryResult.Field> fields = new ArrayList<BillQueryResult.Field>();
        JSONArray a = list(o, "fields");
        for (int i = 0; i < a.length(); i++) {
            BillQueryResult.Field f = new BillQueryResult.Field();
            f.setKey(s(a.getJSONObject(i), "key"));
            f.setTitle(s(a.getJSONObject(i), "title"));
            f.setValue(s(a.getJSONObject(i), "value"));
            fields.add(f);
        }
        r.setFields(fields);
        return r;
    }

    @Override
    public BillDetailResult fetchBillDetail(List<BillQueryResult.Field> fields, String bizType, String captcha, String city,
            String chargeInst, String province, String uniqueKey) throws JSONException, ApiException {
        JSONArray a = new JSONArray();
        // fields must be non-null. Each entry goes back with its key, title and value, and a null
        // value leaves that key out of the entry.
        for (BillQueryResult.Field f : fields) {
            a.put(new JSONObject().put("key", f.getKey()).put("title", f.getTitle()).put("value", f.getValue()));
        }
        BillDetailResult r = new BillDetailResult();
        JSONObject o = call(r, "fetchBillDetail", "fields", a, "biz_type", bizType, "captcha", captcha, "city", city,
                "charge_inst", chargeInst, "province", province, "unique_key", uniqueKey);
        // With no bill object in the reply, billInfo is left unset, which is also what a failed
        // call gives.
        JSONObject b = o.optJSONObject("bill");
        if (b != null) {
            BillInfo bill = new BillInfo();
            bill.setCityName(s(b, "city_name"));
            bill.setChargeUnit(s(b, "charge_unit"));
            ArrayList<BillItem2> items = new ArrayList<BillItem2>();
            JSONArray l = list(b, "bill_list");
            for (int i = 0; i < l.length(); i++) {
                JSONObject e = l.getJSONObject(i);
                BillItem2 item = new BillItem2();
                item.setOwner(s(e, "owner"));
                item.setAccountNumber(s(e, "account_number"));
                item.setBillDate(s(e, "bill_date"));
                item.setAmount(s(e, "amount"));
                items.add(item);
            }
            bill.setBillItems(items);
            r.setBillInfo(bill);
        }
        return r;
    }

    @Override
    public OrderResult createPayOrder(String totalAmount, String billDates, BillInfo bill, String type, String chargeInst,
            String extra, String phone, String bizType) throws JSONException, ApiException {
        List<?> items = bill.getBillItems();
        // Only the first bill item's account number is sent. An empty list puts null, which
        // removes the key, so account_number is left out.
        JSONObject b = new JSONObject().put("city_name", bill.getCityName()).put("charge_unit", bill.getChargeUnit())
                .put("account_number", items.isEmpty() ? null : ((BillItem2) items.get(0)).getAccountNumber());
        return order("createPayOrder", "total_amount", totalAmount, "bill_dates", billDates, "bill", b, "type", type,
                "charge_inst", chargeInst, "extra", extra, "phone", phone, "biz_type", bizType);
    }

    /**
     * This pay takes six Strings, posts to payOrder and returns an OrderResult with a trade
     * number. The five-String pay posts to pay and returns PayResult2.
     */
    @Override
    public OrderResult pay(String amount, String type, String extra, String subject, String cardNumber, String telNumber)
            throws JSONException, ApiException {
        // telNumber goes out under the key tel.
        return order("payOrder", "amount", amount, "type", type, "extra", extra, "subject", subject, "card_number", cardNumber,
                "tel", telNumber);
    }

    @Override
    public PayResult submitPayment(String address, String amount, String fee, String name, String tel) throws JSONException, ApiException {
        PayResult r = new PayResult();
        JSONObject o = call(r, "submitPayment", "address", address, "amount", amount, "fee", fee, "name", name, "tel", tel);
        r.setTradeNo(s(o, "trade_no"));
        return r;
    }

    // --- credit cards, real name, bank card ---

    @Override
    public CreditPage getCreditList(String userId) throws JSONException, ApiException {
        CreditPage r = new CreditPage();
        JSONObject o = call(r, "getCreditList", "user_id", userId);
        ArrayList<BankCard2> cards = new ArrayList<BankCard2>();
        JSONArray a = list(o, "creditlist");
        for (int i = 0; i < a.length(); i++) {
            JSONObject e = a.getJSONObject(i);
            BankCard2 c = new BankCard2();
            c.setCardId(s(e, "card_id"));
            c.setCardNo(s(e, "card_no"));
            c.setStatus(e.optInt("status"));
            c.setStatusMsg(s(e, "status_msg"));
            c.setCreateTime(s(e, "create_time"));
            cards.add(c);
        }
        r.setCreditlist(cards);
        r.setItems(o.optInt("items"));
        r.setPage(o.optInt("page"));
        r.setPageSize(o.optInt("page_size"));
        // markSuccess runs only when code is 0. The list and paging fields are filled either way
        // and are empty or 0 when there was no reply.
        if (r.code == 0) {
            r.markSuccess();
        }
        return r;
    }

    @Override
    public CardQueryResult queryCard(String cardId) throws JSONException, ApiException {
        CardQueryResult r = new CardQueryResult();
        // Reads the card's own fields, then each authorisation item's code, text, status and image
        // URL from the lists array.
        JSONObject o = call(r, "queryCard", "card_id", cardId);
        r.setCardId(s(o, "card_id"));
        r.setCardNo(s(o, "card_no"));
        r.setMemberId(s(o, "member_id"));
        r.setCreateTime(s(o, "create_time"));
        r.setStatus(o.optInt("status"));
        r.setStatusMsg(s(o, "status_msg"));
        ArrayList<AuthItem> items = new ArrayList<AuthItem>();
        JSONArray a = list(o, "lists");
        for (int i = 0; i < a.length(); i++) {
            JSONObject e = a.getJSONObject(i);
            AuthItem item = new AuthItem();
            item.setCode(s(e, "code"));
            item.setText(s(e, "text"));
            item.setStatus(e.optInt("status"));
            item.setImageUrl(s(e, "image_url"));
            items.add(item);
        }
        r.setLists(items);
        if (r.code == 0) {
            r.markSuccess();
        }
        return r;
    }

    @Override
    public ApiResponse submitCreditCard(String cardId, HashMap<Integer, CardResponse> uploads) throws JSONException, ApiException {
        return plain("submitCreditCard", "card_id", cardId, "uploads", uploads(uploads));
    }

    @Override
    public ApiResponse submitRealNameAuth(String selfiePic, String idPic, String selfieCardPic, String idCardPic, String phone)
            throws JSONException, ApiException {
        // All four pictures and the phone go out as Strings in this one request.
        return plain("submitRealNameAuth", "selfie_pic", selfiePic, "id_pic", idPic, "selfie_card_pic", selfieCardPic,
                "id_card_pic", idCardPic, "phone", phone);
    }

    @Override
    public SubmitResult bindBankCard(BankCard card, String userId) throws JSONException, ApiException {
        SubmitResult r = new SubmitResult();
        // Only five card fields are sent. The bank code, type and card id are left out of this
        // request.
        JSONObject c = new JSONObject().put("card_no", card.getCardNumber()).put("card_holder", card.getCardHolder())
                .put("card_name", card.getCardName()).put("bank_name", card.getBankName())
                .put("bank_branch_code", card.getBankBranchCode());
        // The result gets code and msg from call, and no other reply field is read.
        call(r, "bindBankCard", "card", c, "user_id", userId);
        return r;
    }

    // --- statements ---

    @Override
    public ArrayList<BranchInfo> searchBranches(String bankCode, String province, String city, String name) throws JSONException, ApiException {
        ApiResponse r = new ApiResponse();
        // The request runs and the array is read before the code check, because call is what fills
        // r.code.
        JSONArray a = list(call(r, "searchBranches", "bank_code", bankCode, "province", province, "city", city, "name", name), "branches");
        // Failure, including no reply, returns null instead of a list. Success with no branches
        // returns an empty list, so callers must tell the two apart.
        if (r.code != 0) {
            return null;
        }
        ArrayList<BranchInfo> branches = new ArrayList<BranchInfo>();
        for (int i = 0; i < a.length(); i++) {
            BranchInfo b = new BranchInfo();
            b.setBranchName(s(a.getJSONObject(i), "branch_name"));
            b.setBranchCode(s(a.getJSONObject(i), "branch_code"));
            branches.add(b);
        }
        return branches;
    }

    @Override
    public TransferResult createTransferOrder(String amount, String cardNo, String name, String idNumber) throws JSONException, ApiException {
        return transfer("createTransferOrder", "amount", amount, "card_no", cardNo, "name", name, "id_number", idNumber);
    }

    @Override
    public TransactionPage queryTransactions(String gmtStart, String gmtEnd, String page, String pageSize) throws JSONException, ApiException {
        // gmtStart comes before gmtEnd here, the opposite of the parameter order in
        // queryWithdrawals.
        TransactionPage r = new TransactionPage();
        JSONObject o = call(r, "queryTransactions", "gmt_start", gmtStart, "gmt_end", gmtEnd, "page", page, "page_size", pageSize);
        ArrayList<TransactionItem> items = new ArrayList<TransactionItem>();
        JSONArray a = list(o, "items");
        for (int i = 0; i < a.length(); i++) {
            JSONObject e = a.getJSONObject(i);
            TransactionItem t = new TransactionItem();
            t.setTradeNo(s(e, "trade_no"));
            t.setAmount(s(e, "amount"));
            t.setStatusMsg(s(e, "status_msg"));
            t.setTime(s(e, "time"));
            items.add(t);
        }
        r.setItems(items);
        r.setTotalCount(o.optInt("total_count"));
        return r;
    }

    @Override
    public BillPage getBillPage(String userId, String gmtStart, String gmtEnd, String page, String pageSize) throws JSONException, ApiException {
        BillPage r = new BillPage();
        JSONObject o = call(r, "getBillPage", "user_id", userId, "gmt_start", gmtStart, "gmt_end", gmtEnd, "page", page,
                "page_size", pageSize);
        ArrayList<BillItem> items = new ArrayList<BillItem>();
        JSONArray a = list(o, "bills");
        for (int i = 0; i < a.length(); i++) {
            JSONObject e = a.getJSONObject(i);
            BillItem b = new BillItem();
            // The bill's title is read from the subject key.
            b.setTitle(s(e, "subject"));
            b.setAmount(s(e, "amount"));
            b.setTime(s(e, "time"));
            items.add(b);
        }
        r.setBills(items);
        r.setTotalCount(o.optInt("total_count"));
        return r;
    }

    // --- notices and version ---

    private NoticeResponse notices(String method, String appKey) throws JSONException {
        // Shared by getNotice and getNoticeList, which differ only in the method name they post
        // to.
        NoticeResponse r = new NoticeResponse();
        JSONObject o = call(r, method, "app_key", appKey);
        ArrayList<AlertItem> items = new ArrayList<AlertItem>();
        JSONArray a = list(o, "notices");
        for (int i = 0; i < a.length(); i++) {
            AlertItem item = new AlertItem();
            item.setTitle(s(a.getJSONObject(i), "title"));
            item.setContent(s(a.getJSONObject(i), "content"));
            items.add(item);
        }
        r.setNotices(items);
        return r;
    }

    // --- air tickets ---

    @Override
    public CityList getAirCities() throws JSONException, ApiException {
        CityList r = new CityList();
        // The same setCitys gets CityInfo objects here, while getCityList passes it plain strings.
        JSONArray a = list(call(r, "getAirCities"), "citys");
        ArrayList<CityInfo> citys = new ArrayList<CityInfo>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject e = a.getJSONObject(i);
            CityInfo c = new CityInfo();
            c.setCode(s(e, "code"));
            c.setCity(s(e, "city"));
            c.setFirstPY(s(e, "first_py"));
            c.setAllPY(s(e, "all_py"));
            // hot defaults to false when it is missing.
            c.setHot(e.optBoolean("hot"));
            citys.add(c);
        }
        r.setCitys(citys);
        return r;
    }

    @Override
    public FlightList searchFlights(String fromCity, String toCity, String date) throws JSONException, ApiException {
        FlightList r = new FlightList();
        // Flights are appended to the list that getFlights returns, so a new FlightList must
        // already hold a non-null list.
        JSONArray a = list(call(r, "searchFlights", "from", fromCity, "to", toCity, "date", date), "flights");
        for (int i = 0; i < a.length(); i++) {
            JSONObject e = a.getJSONObject(i);
            AirTicket t = new AirTicket();
            t.setFlightNumber(s(e, "flight_no"));
            t.setPlaneType(s(e, "plane_type"));
            t.setDepartureTime(s(e, "departure_time"));
            t.setArrivalTime(s(e, "arrival_time"));
            t.setAirportFee(s(e, "airport_fee"));
            // Only the airport names are read, and each flight gets exactly one cabin, holding the
            // ticket price and fuel tax.
            AirTicket.Airport from = new AirTicket.Airport(), to = new AirTicket.Airport();
            from.setName(s(e, "departure_airport"));
            to.setName(s(e, "arrival_airport"));
            t.setDepartureAirport(from);
            t.setArrivalAirport(to);
            AirTicket.Cabin cabin = new AirTicket.Cabin();
            cabin.setTicketPrice(s(e, "ticket_price"));
            cabin.setFuelTax(s(e, "fuel_tax"));
            t.setCabin(cabin);
            r.getFlights().add(t);
        }
        return r;
    }

    @Override
    public TransferResult bookFlight(AirTicket go, AirTicket back, List<AirPerson> passengers, AirPerson contact)
            throws JSONException, ApiException {
        JSONArray people = new JSONArray();
        // passengers must be non-null. Each passenger goes out with only name, id type and
        // identity.
        for (AirPerson p : passengers) {
            people.put(new JSONObject().put("name", p.getName()).put("id_type", p.getIdType()).put("identity", p.getIdentity()));
        }
        // When back is null, back_flight and back_time go out as empty strings rather than JSON
        // null. contact must be non-null and is sent with only its name and tel.
        return transfer("bookFlight", "go_flight", go.getFlightNumber(), "go_time", go.getDepartureTime(),
                "back_flight", back == null ? "" : back.getFlightNumber(), "back_time", back == null ? "" : back.getDepartureTime(),
                "passengers", people, "contact", new JSONObject().put("name", contact.getName()).put("tel", contact.getTel()));
    }

    @Override
    public NoticeResponse getNotice(String appKey) throws JSONException, ApiException {
        return notices("getNotice", appKey);
    }

    @Override
    public NoticeResponse getNoticeList(String appKey) throws JSONException, ApiException {
        return notices("getNoticeList", appKey);
    }

    @Override
    public VersionInfo checkVersion(String appKey, String versionName) throws JSONException, ApiException {
        VersionInfo r = new VersionInfo();
        JSONObject o = call(r, "checkVersion", "app_key", appKey, "version_name", versionName);
        r.setVersion(s(o, "version"));
        // up_to_date maps to latest. Both booleans default to false, so a failed check reads as
        // not latest and not forced.
        r.setLatest(o.optBoolean("up_to_date"));
        r.setForceUpdate(o.optBoolean("force_update"));
        r.setDescription(s(o, "description"));
        r.setDownloadUrl(s(o, "download_url"));
        return r;
    }

}

/*
 * Declares the backend operations as blocking calls that take strings or model objects and return
 * one model type per operation: sign-in and password changes, account lookups, orders, payments,
 * withdrawals, card and image uploads, bill queries, transfers, flights, notices and version
 * checks. Every method declares both JSONException and ApiException, so each call site has to
 * handle both. Some calls consume types that others produce: fetchBillDetail takes the Field list
 * of the type fetchAccountFields returns, and submitWithdraw and submitCreditCard take maps of the
 * CardResponse type that uploadCard and uploadCardImage return.
 */
package com.mirivel.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

import com.mirivel.model.AccountInfo;
import com.mirivel.model.AirPerson;
import com.mirivel.model.AirTicket;
import com.mirivel.model.AmountInfo;
import com.mirivel.model.ApiResponse;
import com.mirivel.model.AppConfig;
import com.mirivel.model.BalanceResult;
import com.mirivel.model.BankCard;
import com.mirivel.model.BillInfo;
import com.mirivel.model.BillPage;
import com.mirivel.model.BillQueryResult;
import com.mirivel.model.BranchInfo;
import com.mirivel.model.CardInfo2;
import com.mirivel.model.CardQueryResult;
import com.mirivel.model.CardResponse;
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
import com.mirivel.model.TransactionPage;
import com.mirivel.model.TransferResult;
import com.mirivel.model.VersionInfo;
import com.mirivel.model.WithdrawDetailResponse;
import com.mirivel.model.WithdrawalPage;

/**
 * The app's backend calls. Each runs on a worker thread and blocks; a transport failure comes back
 * as a result with code -1.
 */
public interface ApiService {

    /**
     * Unlike the other account calls, sign-in returns AppConfig rather than a plain ApiResponse.
     */
    AppConfig login(String phone, String password) throws JSONException, ApiException;

    ApiResponse register(String phone, String password, String idNumber, String name) throws JSONException, ApiException;

    ApiResponse verifyCode(String phone, String smsCode) throws JSONException, ApiException;

    ApiResponse sendResetCode(String phone) throws JSONException, ApiException;

    /**
     * Takes the code before the phone, the reverse of verifyCode; both are plain strings, so a
     * swapped call still compiles.
     */
    ApiResponse verifyResetCode(String smsCode, String phone) throws JSONException, ApiException;

    ApiResponse resetPassword(String smsCode, String phone, String newPassword) throws JSONException, ApiException;

    /**
     * The new password comes before the old one here and in changePayPassword; swapping them still
     * compiles but sends the wrong values.
     */
    ApiResponse changePassword(String userId, String newPassword, String oldPassword) throws JSONException, ApiException;

    ApiResponse changePayPassword(String userId, String newPassword, String oldPassword) throws JSONException, ApiException;

    ApiResponse logout() throws JSONException, ApiException;

    ApiResponse bindDevice(String posId, int sdkType) throws JSONException, ApiException;

    AccountInfo getAccountInfo(String userId) throws JSONException, ApiException;

    /**
     * getAccountInfo, fetchAccountInfo, loadAccountInfo and the String form of queryBalance share
     * one signature, so only the method name picks the backend call.
     */
    AccountInfo fetchAccountInfo(String userId) throws JSONException, ApiException;

    AccountInfo loadAccountInfo(String userId) throws JSONException, ApiException;

    AccountInfo queryBalance(String userId) throws JSONException, ApiException;

    AccountInfo queryMember(String memberNo) throws JSONException, ApiException;

    AmountInfo getWithdrawableAmount() throws JSONException, ApiException;

    OrderResult createOrder(String amount, String type, String extra, String subject, String memberNo) throws JSONException, ApiException;

    /**
     * This five-string pay returns PayResult2, while the six-string pay further down returns
     * OrderResult; which one runs depends only on the argument count.
     */
    PayResult2 pay(String payType, String userId, String tradeNo, String payPassword, String location) throws JSONException, ApiException;

    /**
     * Takes the whole AccountInfo rather than its separate fields, alongside the same amount,
     * type, extra and subject strings that createOrder and recharge take.
     */
    OrderResult withdraw(AccountInfo account, String amount, String type, String extra, String subject, String userId) throws JSONException, ApiException;

    PayResult2 confirmWithdraw(String payType, String userId, String tradeNo, String payPassword, String location) throws JSONException, ApiException;

    /**
     * createWithdrawOrder and quickWithdraw each take eleven strings in different orders
     * (accountName is fourth here, second there), so arguments must be matched by position with
     * care.
     */
    TransferResult createWithdrawOrder(String amount, String accountId, String type, String accountName, String cardNo, String extra,
            String userId, String payerId, String operatorId, String loginName, String mobile) throws JSONException, ApiException;

    TransferResult quickWithdraw(String amount, String accountName, String type, String bankCode, String cardNo, String creditCardId,
            String userId, String payerId, String operatorId, String userName, String mobile) throws JSONException, ApiException;

    CardResponse uploadCard(String image, String userId, String fileName, String purpose) throws JSONException, ApiException;

    /**
     * Twelve positional strings including four image URLs; nothing in the types stops a value
     * landing in the wrong slot.
     */
    TransferResult submitTransfer(String amount, String accountNo, String bankName, String bankCode, String name, String idNumber,
            String bankCardNumber, String imgUrl1, String imgUrl2, String imgUrl3, String imgUrl4, String way) throws JSONException, ApiException;

    WithdrawDetailResponse getWithdrawDetail(String orderNo) throws JSONException, ApiException;

    ApiResponse submitWithdraw(String orderNo, HashMap<Integer, CardResponse> uploads) throws JSONException, ApiException;

    /**
     * Takes gmtEnd before gmtStart, unlike queryTransactions and getBillPage; page and pageSize
     * are passed as text.
     */
    WithdrawalPage queryWithdrawals(String status, String gmtEnd, String gmtStart, String page, String pageSize, String way) throws JSONException, ApiException;

    OrderResult recharge(String amount, String type, String extra, String subject, String userId) throws JSONException, ApiException;

    /**
     * Takes a CardInfo2 where the five-string pay takes userId and payPassword.
     */
    PayResult2 requestPay(String payType, CardInfo2 card, String tradeNo, String location) throws JSONException, ApiException;

    /**
     * Overload of queryBalance: a CardInfo2 argument returns BalanceResult, a String argument
     * returns AccountInfo.
     */
    BalanceResult queryBalance(CardInfo2 card) throws JSONException, ApiException;

    ProvinceListResponse getProvinceList(String bizType) throws JSONException, ApiException;

    /**
     * Province, city and company lists take a growing prefix of bizType, province, city and
     * uniqueKey.
     */
    CityList getCityList(String bizType, String province) throws JSONException, ApiException;

    CompanyList getCompanyList(String bizType, String province, String city, String uniqueKey) throws JSONException, ApiException;

    BillQueryResult fetchAccountFields(String bizType, String chargeInst, String uniqueKey) throws JSONException, ApiException;

    /**
     * After the field list the strings are in alphabetical order, not the bizType, province, city
     * order of getCompanyList.
     */
    BillDetailResult fetchBillDetail(List<BillQueryResult.Field> fields, String bizType, String captcha, String city, String chargeInst,
            String province, String uniqueKey) throws JSONException, ApiException;

    OrderResult createPayOrder(String totalAmount, String billDates, BillInfo bill, String type, String chargeInst, String extra,
            String phone, String bizType) throws JSONException, ApiException;

    OrderResult pay(String amount, String type, String extra, String subject, String cardNumber, String telNumber) throws JSONException, ApiException;

    PayResult submitPayment(String address, String amount, String fee, String name, String tel) throws JSONException, ApiException;

    CreditPage getCreditList(String userId) throws JSONException, ApiException;

    CardQueryResult queryCard(String cardId) throws JSONException, ApiException;

    CardResponse uploadCardImage(String image, String userId, String fileName, String imageType, String purpose) throws JSONException, ApiException;

    /**
     * Same shape as submitWithdraw: an identifier plus the map of upload results.
     */
    ApiResponse submitCreditCard(String cardId, HashMap<Integer, CardResponse> uploads) throws JSONException, ApiException;

    ApiResponse submitRealNameAuth(String selfiePic, String idPic, String selfieCardPic, String idCardPic, String phone) throws JSONException, ApiException;

    SubmitResult bindBankCard(BankCard card, String userId) throws JSONException, ApiException;

    /** The matching branches of the bank, or null when the server can't be reached or refuses. */
    ArrayList<BranchInfo> searchBranches(String bankCode, String province, String city, String name) throws JSONException, ApiException;

    TransferResult createTransferOrder(String amount, String cardNo, String name, String idNumber) throws JSONException, ApiException;

    /**
     * gmtStart comes before gmtEnd here and in getBillPage.
     */
    TransactionPage queryTransactions(String gmtStart, String gmtEnd, String page, String pageSize) throws JSONException, ApiException;

    BillPage getBillPage(String userId, String gmtStart, String gmtEnd, String page, String pageSize) throws JSONException, ApiException;

    CityList getAirCities() throws JSONException, ApiException;

    FlightList searchFlights(String fromCity, String toCity, String date) throws JSONException, ApiException;

    /**
     * Takes the outbound and return tickets, the passenger list and one contact.
     */
    TransferResult bookFlight(AirTicket go, AirTicket back, List<AirPerson> passengers, AirPerson contact) throws JSONException, ApiException;

    NoticeResponse getNotice(String appKey) throws JSONException, ApiException;

    /**
     * Same signature as getNotice; only the name selects the call.
     */
    NoticeResponse getNoticeList(String appKey) throws JSONException, ApiException;

    VersionInfo checkVersion(String appKey, String versionName) throws JSONException, ApiException;

}

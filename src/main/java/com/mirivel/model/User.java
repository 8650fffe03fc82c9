/*
 * Holds the logged-in user's profile, credentials, reader binding and status flags as plain fields
 * with getters and setters. Beyond that there is only one derived value, a null-guarded bank-card
 * number. Several accessor pairs read and write one field, so a write through one name changes
 * what the other name returns: account/bankCard, token/accountToken, user_name/loginName,
 * isSave/remember and city_name/city. Numeric fields start at 0 and object fields at null until
 * something sets them. A caller therefore cannot tell an unset int from a reply that carried 0.
 */
package com.mirivel.model;

/**
 * The logged-in user. LocalDatabase keeps one row of it, AppManager holds it in memory, and the
 * login reply (AppConfig) and the saved login (LoginRecord) are kinds of it. Where callers use
 * several names for one value, the names share one field.
 */
public class User extends ApiResponse {

    private static final long serialVersionUID = 3320978117264413950L;

    /**
     * Backs both the account and the bankCard accessors, so either setter replaces the card the
     * other getter returns. getBankCardNumber reads through it.
     */
    private BankCard account;

    /**
     * All of these stay null until set. token, user_name and city_name each back two accessor
     * names. pos_id holds the bound reader's serial, which SwipePayTask compares with the first 14
     * characters of the connected reader's CSN before it allows a swipe.
     */
    private String token, session_key, uid, mobile, name, real_name, id_number, nick_name,
            user_name, password, email, address, auth_status_text, auth_status_detail, headUrl,
            city_name, device_id, cs_number, reader_binding, balance, user_type, user_level, pos_id,
            term_id, term_mac, status_msg, memo, str1, str2, str3, str4;

    /**
     * These default to 0 when a reply or row leaves them out. phone is kept apart from the String
     * mobile, and nothing here keeps the two in step.
     */
    private long member_id, phone, login_time, time, expires_in;

    /**
     * isSave backs both getIsSave and getRemember. auth_status takes the 1–4 codes described at
     * getAuthStatus. Every other int here reads 0 until set.
     */
    private int auth_status, head_type, isSave, city_id, status, sign_state, login_state, sex,
            state, status1, status2, status3, status4;

    /**
     * The settlement account from the login reply, which is the bound bank card (bankCard) too.
     * getAccount().length() is the length of its account number.
     */
    public final BankCard getAccount() {
        return account;
    }

    public final void setAccount(BankCard value) {
        this.account = value;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String value) {
        this.token = value;
    }

    /**
     * The same value as getToken.
     */
    public final String getAccountToken() {
        return token;
    }

    public final void setAccountToken(String value) {
        // Overwrites the same field that setToken writes, so the last of the two calls wins.
        this.token = value;
    }

    public final String getSessionKey() {
        return session_key;
    }

    public final void setSessionKey(String value) {
        this.session_key = value;
    }

    /**
     * Kept in the uid column.
     */
    public final String getUserId() {
        return uid;
    }

    public final void setUserId(String value) {
        // Stores into uid, the only field behind getUserId and setUserId.
        this.uid = value;
    }

    public final long getMemberId() {
        return member_id;
    }

    public final void setMemberId(long value) {
        this.member_id = value;
    }

    /**
     * Returns the same object as getAccount.
     */
    public final BankCard getBankCard() {
        return account;
    }

    /**
     * Replaces the card that getAccount returns, and that getBankCardNumber reads from.
     */
    public final void setBankCard(BankCard value) {
        this.account = value;
    }

    public final long getPhone() {
        return phone;
    }

    /**
     * Stored separately from setMobile. Setting one leaves the other unchanged.
     */
    public final void setPhone(long value) {
        this.phone = value;
    }

    public final String getMobile() {
        return mobile;
    }

    public final void setMobile(String value) {
        this.mobile = value;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final String getRealName() {
        return real_name;
    }

    public final void setRealName(String value) {
        this.real_name = value;
    }

    public final String getIdNumber() {
        return id_number;
    }

    public final void setIdNumber(String value) {
        this.id_number = value;
    }

    public final String getNickName() {
        return nick_name;
    }

    public final void setNickName(String value) {
        this.nick_name = value;
    }

    public final String getUserName() {
        return user_name;
    }

    public final void setUserName(String value) {
        this.user_name = value;
    }

    /**
     * The same value as getUserName.
     */
    public final String getLoginName() {
        return user_name;
    }

    public final void setLoginName(String value) {
        // Writes user_name, so getUserName returns this value afterwards.
        this.user_name = value;
    }

    public final String getPassword() {
        return password;
    }

    public final void setPassword(String value) {
        this.password = value;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String value) {
        this.email = value;
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String value) {
        this.address = value;
    }

    /**
     * 1 not submitted, 2 pending, 3 rejected, 4 approved.
     */
    public final int getAuthStatus() {
        return auth_status;
    }

    /**
     * No range check is made: a value outside 1–4 is stored as given.
     */
    public final void setAuthStatus(int value) {
        this.auth_status = value;
    }

    public final String getAuthStatusText() {
        return auth_status_text;
    }

    public final void setAuthStatusText(String value) {
        this.auth_status_text = value;
    }

    public final String getAuthStatusDetail() {
        return auth_status_detail;
    }

    public final void setAuthStatusDetail(String value) {
        this.auth_status_detail = value;
    }

    public final int getHeadType() {
        return head_type;
    }

    public final void setHeadType(int value) {
        this.head_type = value;
    }

    public final String getHeadUrl() {
        return headUrl;
    }

    public final void setHeadUrl(String value) {
        this.headUrl = value;
    }

    public final int getIsSave() {
        return isSave;
    }

    /**
     * Shares its field with setRemember, so the last of the two calls wins.
     */
    public final void setIsSave(int value) {
        this.isSave = value;
    }

    /**
     * The remember flag (1 = on) is kept in the isSave column, so it is the same value as
     * getIsSave.
     */
    public final int getRemember() {
        return isSave;
    }

    public final void setRemember(int value) {
        // Writes isSave, so getIsSave returns this value afterwards.
        this.isSave = value;
    }

    public final String getCityName() {
        return city_name;
    }

    public final void setCityName(String value) {
        this.city_name = value;
    }

    /**
     * The same value as getCityName.
     */
    public final String getCity() {
        return city_name;
    }

    public final void setCity(String value) {
        // Writes city_name, the field getCityName also returns. It is unrelated to city_id.
        this.city_name = value;
    }

    public final int getCityId() {
        return city_id;
    }

    public final void setCityId(int value) {
        this.city_id = value;
    }

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int value) {
        this.status = value;
    }

    public final int getSignState() {
        return sign_state;
    }

    public final void setSignState(int value) {
        this.sign_state = value;
    }

    public final String getDeviceId() {
        return device_id;
    }

    public final void setDeviceId(String value) {
        this.device_id = value;
    }

    public final String getCsNumber() {
        return cs_number;
    }

    public final void setCsNumber(String value) {
        this.cs_number = value;
    }

    public final String getReaderBinding() {
        return reader_binding;
    }

    public final void setReaderBinding(String value) {
        this.reader_binding = value;
    }

    public final int getLoginState() {
        return login_state;
    }

    public final void setLoginState(int value) {
        this.login_state = value;
    }

    public final long getLoginTime() {
        return login_time;
    }

    public final void setLoginTime(long value) {
        this.login_time = value;
    }

    public final String getBalance() {
        return balance;
    }

    public final void setBalance(String value) {
        this.balance = value;
    }

    public final String getUserType() {
        return user_type;
    }

    public final void setUserType(String value) {
        this.user_type = value;
    }

    public final String getUserLevel() {
        return user_level;
    }

    public final void setUserLevel(String value) {
        this.user_level = value;
    }

    public final String getPosId() {
        return pos_id;
    }

    public final void setPosId(String value) {
        // SwipePayTask's payment mode refuses any reader whose 14-character serial differs from
        // this value.
        this.pos_id = value;
    }

    public final String getTermId() {
        return term_id;
    }

    public final void setTermId(String value) {
        this.term_id = value;
    }

    public final String getTermMac() {
        return term_mac;
    }

    public final void setTermMac(String value) {
        this.term_mac = value;
    }

    public final int getSex() {
        return sex;
    }

    public final void setSex(int value) {
        this.sex = value;
    }

    public final int getState() {
        return state;
    }

    public final void setState(int value) {
        this.state = value;
    }

    public final long getTime() {
        return time;
    }

    public final void setTime(long value) {
        this.time = value;
    }

    public final long getExpiresIn() {
        return expires_in;
    }

    public final void setExpiresIn(long value) {
        this.expires_in = value;
    }

    public final String getStatusMsg() {
        return status_msg;
    }

    public final void setStatusMsg(String value) {
        this.status_msg = value;
    }

    public final String getMemo() {
        return memo;
    }

    public final void setMemo(String value) {
        this.memo = value;
    }

    public final int getStatus1() {
        return status1;
    }

    public final void setStatus1(int value) {
        this.status1 = value;
    }

    public final int getStatus2() {
        return status2;
    }

    public final void setStatus2(int value) {
        this.status2 = value;
    }

    public final int getStatus3() {
        return status3;
    }

    public final void setStatus3(int value) {
        this.status3 = value;
    }

    public final int getStatus4() {
        return status4;
    }

    public final void setStatus4(int value) {
        this.status4 = value;
    }

    public final String getStr1() {
        return str1;
    }

    public final void setStr1(String value) {
        this.str1 = value;
    }

    public final String getStr2() {
        return str2;
    }

    public final void setStr2(String value) {
        this.str2 = value;
    }

    public final String getStr3() {
        return str3;
    }

    public final void setStr3(String value) {
        this.str3 = value;
    }

    public final String getStr4() {
        return str4;
    }

    public final void setStr4(String value) {
        this.str4 = value;
    }

    /**
     * The card number of the bound bank card, or null when none is bound.
     */
    public final String getBankCardNumber() {
        // Returns null instead of throwing when no card object is set. Otherwise it defers to the
        // card's own number getter.
        return account == null ? null : account.getCardNumber();
    }

}

/*
 * Extends ApiResponse with mutable String fields, each read and written through final accessors
 * that do no checks or conversion. A field left unset reads as null. Several fields look alike but
 * stay independent: name, real_name, user_name, nickname, card_holder and account_name are
 * separate values, as are card_no and bank_card_id, and setting one never fills another.
 */
package com.mirivel.model;

/**
 * The user's account as the server reports it: profile, bound card and balance. The card number is
 * one value read as getCardNo, getCardNumber and getAccountNo, and the phone is read as getPhone
 * and getMobile.
 */
public final class AccountInfo extends ApiResponse {

    /**
     * Java serialization compares this value with the one in a stream; changing it makes
     * previously serialized instances fail to load.
     */
    private static final long serialVersionUID = 6846010772907625434L;

    /**
     * Every field is a String, amounts included, so numeric checks happen only where callers parse
     * them.
     */
    private String account_id, account_name, card_no, phone, balance, balance2, address,
            bank_card_id, bank_code, bank_name, bank_no, bank_type, card_holder, card_name,
            cs_number, email, id_number, real_name, nickname, member_no, name, user_id, user_name,
            user_type, user_level;

    public final String getAccountId() {
        return account_id;
    }

    public final void setAccountId(String value) {
        this.account_id = value;
    }

    public final String getAccountName() {
        return account_name;
    }

    public final void setAccountName(String value) {
        this.account_name = value;
    }

    public final String getCardNo() {
        return card_no;
    }

    public final String getCardNumber() {
        return card_no;
    }

    public final String getAccountNo() {
        return card_no;
    }

    /**
     * The only writer of card_no, so it changes what getCardNo, getCardNumber and getAccountNo all
     * return.
     */
    public final void setCardNo(String value) {
        this.card_no = value;
    }

    public final String getPhone() {
        return phone;
    }

    public final String getMobile() {
        return phone;
    }

    /**
     * Likewise sets what both getPhone and getMobile return.
     */
    public final void setPhone(String value) {
        this.phone = value;
    }

    /**
     * Numeric text; callers parse it with Double.valueOf.
     */
    public final String getBalance() {
        // Returned unchecked, so a null or non-numeric value makes the caller's Double.valueOf
        // throw NullPointerException or NumberFormatException.
        return balance;
    }

    public final void setBalance(String value) {
        this.balance = value;
    }

    /**
     * A separate value from balance; setBalance leaves it unchanged and no code here derives one
     * from the other.
     */
    public final String getBalance2() {
        return balance2;
    }

    public final void setBalance2(String value) {
        this.balance2 = value;
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String value) {
        this.address = value;
    }

    /**
     * bank_card_id is kept apart from card_no; neither setter touches the other.
     */
    public final String getBankCardId() {
        return bank_card_id;
    }

    public final void setBankCardId(String value) {
        this.bank_card_id = value;
    }

    public final String getBankCode() {
        return bank_code;
    }

    public final void setBankCode(String value) {
        this.bank_code = value;
    }

    public final String getBankName() {
        return bank_name;
    }

    public final void setBankName(String value) {
        this.bank_name = value;
    }

    public final String getBankNo() {
        return bank_no;
    }

    public final void setBankNo(String value) {
        this.bank_no = value;
    }

    public final String getBankType() {
        return bank_type;
    }

    public final void setBankType(String value) {
        this.bank_type = value;
    }

    public final String getCardHolder() {
        return card_holder;
    }

    public final void setCardHolder(String value) {
        this.card_holder = value;
    }

    public final String getCardName() {
        return card_name;
    }

    public final void setCardName(String value) {
        this.card_name = value;
    }

    public final String getCsNumber() {
        return cs_number;
    }

    public final void setCsNumber(String value) {
        this.cs_number = value;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String value) {
        this.email = value;
    }

    public final String getIdNumber() {
        return id_number;
    }

    public final void setIdNumber(String value) {
        this.id_number = value;
    }

    public final String getRealName() {
        return real_name;
    }

    public final void setRealName(String value) {
        this.real_name = value;
    }

    public final String getNickname() {
        return nickname;
    }

    public final void setNickname(String value) {
        this.nickname = value;
    }

    /**
     * member_no is distinct from user_id; queryMember in ApiService takes a member number, while
     * the account calls take a user id.
     */
    public final String getMemberNo() {
        return member_no;
    }

    public final void setMemberNo(String value) {
        this.member_no = value;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final String getUserId() {
        return user_id;
    }

    public final void setUserId(String value) {
        this.user_id = value;
    }

    public final String getUserName() {
        return user_name;
    }

    public final void setUserName(String value) {
        this.user_name = value;
    }

    /**
     * user_type and user_level are free text, with no enum or range enforced here.
     */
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

}

/*
 * Declares finding, saving and deleting BankCard records, with each operation scoped by an owner
 * string.
 */
package com.mirivel.data;

import com.mirivel.model.BankCard;

import java.util.List;

public interface RecordStore {

    List<BankCard> findRecords(final String owner);

    void saveRecord(final BankCard bankCard, final String owner);

    void deleteRecord(final BankCard bankCard, final String owner);

}

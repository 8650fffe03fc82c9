// Stand-in for the audio-jack reader SDK (com.newland.mtype.module.external.me11): what the
// reader returns when a card is swiped or inserted.
package com.newland.mtype.module.external.me11;

import com.newland.mtype.ModuleType;

public class ME11SwipResult {
    /** The card account as the stripe gives it, F-padded to whole bytes. */
    public static class Account {
        private final String acctNo;

        public Account(String acctNo) {
            this.acctNo = acctNo;
        }

        public String getAcctNo() {
            return acctNo;
        }
    }

    private final ModuleType[] readModels;
    private final byte[] extInfo;
    private final Account account;

    /** extInfo: 8 bytes the reader makes up for this read, then track 2 (D for '=', F-padded). */
    public ME11SwipResult(ModuleType[] readModels, byte[] extInfo, Account account) {
        this.readModels = readModels;
        this.extInfo = extInfo;
        this.account = account;
    }

    public ModuleType[] getReadModels() {
        return readModels;
    }

    public byte[] getExtInfo() {
        return extInfo;
    }

    public Account getAccount() {
        return account;
    }
}

// Stand-in for the audio-jack reader SDK (com.newland.mtype.module.common.emv): the issuer's
// answer handed back to the chip.
package com.newland.mtype.module.common.emv;

public class SecondIssuanceRequest {
    String authorisationResponseCode;

    public void setAuthorisationResponseCode(String code) {
        authorisationResponseCode = code;
    }
}

/*
 * Exposes six string fields through getters only. With no constructor or setters, the class never
 * assigns them itself, so each one can be null.
 */
package ru.velrefen.domain.models;

/**
 * Платёжные реквизиты управляющей компании.
 */
public class CompanyPaymentInfo {
    private String bankName;
    private String bankBic;
    private String correspondentBillNumber;
    private String ratedBillNumber;
    private String paymentReceiver;
    private String itn;

    public String getBankName() {
        return bankName;
    }

    public String getBankBic() {
        return bankBic;
    }

    public String getCorrespondentBillNumber() {
        return correspondentBillNumber;
    }

    public String getRatedBillNumber() {
        return ratedBillNumber;
    }

    public String getPaymentReceiver() {
        return paymentReceiver;
    }

    public String getItn() {
        return itn;
    }
}

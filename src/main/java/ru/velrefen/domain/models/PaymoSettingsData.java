/*
 * Mutable request body assembled through setters before a payment call. The one-argument
 * constructor fills only paymentType, and the no-argument constructor leaves every field null or
 * false. paymentType, billId, ls and all recipient and payer requisites have setters only, so
 * callers can write them but nothing in this class reads them back. The remaining fields have both
 * getters and setters.
 */
package ru.velrefen.domain.models;

import ru.velrefen.domain.models.request.PaymentToken;

/**
 * Тело запросов платёжного виджета и оплаты Google Pay. sum - в копейках. Реквизиты
 * получателя (pay*) и плательщика (payer*) заполняются для оплаты по свободным реквизитам.
 */
public class PaymoSettingsData {

    /**
     * Six payment kinds. The chosen one is held in paymentType and is set either by the
     * constructor or by setPaymentType.
     */
    public enum PaymentTypes {
        PERSONAL_ACCOUNT,
        COMMON_UTILITIES,
        COMMON_REPAIRS,
        COMMON_BY_ACCOUNTS,
        BILL,
        OPEN_REQUISITES
    }

    /**
     * Held in its own field, separate from PaymentTypes. Nothing in this class ties a service type
     * to a particular payment type.
     */
    public enum ServiceTypes {
        REPAIR,
        UTILITIES,
        UTILITIES_WITH_INSURANCE
    }
    private PaymentTypes paymentType;
    private ServiceTypes serviceType;
    private Long configurationItemId;
    private Long billId;
    /**
     * Boxed Long, so null means no sum was set, unlike the primitive rebill, which defaults to
     * false. In kopecks, 150.50 roubles is 15050.
     */
    private Long sum;
    private boolean rebill;
    private String email;
    private String phone;
    private String tenantToken;
    private String appVersion;
    private String platform;
    /**
     * Null until setPaymentToken is called; the token object is stored by reference.
     */
    private PaymentToken paymentToken;
    private String paymoPaymentMD;
    /**
     * Kept as a string, so leading zeros in an account number are preserved.
     */
    private String ls;
    private String payBik;
    private String payName;
    private String payAccount;
    private String payDestination;
    private String payInn;
    private String payKpp;
    private String payerName;
    private String payerAddress;
    private String payBank;
    private String payKor;
    /**
     * Free-form string; this class applies no format to the period.
     */
    private String payPeriod;

    /**
     * paymentType stays null here, so callers set it afterwards through setPaymentType.
     */
    public PaymoSettingsData() {
    }

    public PaymoSettingsData(PaymentTypes paymentType) {
        this.paymentType = paymentType;
    }

    public void setPaymentType(PaymentTypes paymentType) {
        this.paymentType = paymentType;
    }

    public ServiceTypes getServiceType() {
        return serviceType;
    }

    public void setServiceType(ServiceTypes serviceType) {
        this.serviceType = serviceType;
    }

    public Long getConfigurationItemId() {
        return configurationItemId;
    }

    public void setConfigurationItemId(Long configurationItemId) {
        this.configurationItemId = configurationItemId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getSum() {
        return sum;
    }

    /**
     * Accepts null, which clears a sum set earlier.
     */
    public void setSum(Long sum) {
        this.sum = sum;
    }

    public boolean getRebill() {
        return rebill;
    }

    /**
     * Plain boolean: an object that never calls this setter carries false.
     */
    public void setRebill(boolean rebill) {
        this.rebill = rebill;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTenantToken() {
        return tenantToken;
    }

    public void setTenantToken(String tenantToken) {
        this.tenantToken = tenantToken;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public PaymentToken getPaymentToken() {
        return paymentToken;
    }

    /**
     * Replaces any earlier token; null removes it.
     */
    public void setPaymentToken(PaymentToken paymentToken) {
        this.paymentToken = paymentToken;
    }

    public String getPaymoPaymentMD() {
        return paymoPaymentMD;
    }

    public void setPaymoPaymentMD(String paymoPaymentMD) {
        this.paymoPaymentMD = paymoPaymentMD;
    }

    public void setLs(String ls) {
        this.ls = ls;
    }

    public void setPayBik(String payBik) {
        this.payBik = payBik;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public void setPayAccount(String payAccount) {
        this.payAccount = payAccount;
    }

    public void setPayDestination(String payDestination) {
        this.payDestination = payDestination;
    }

    public void setPayInn(String payInn) {
        this.payInn = payInn;
    }

    public void setPayKpp(String payKpp) {
        this.payKpp = payKpp;
    }

    public void setPayerName(String payerName) {
        this.payerName = payerName;
    }

    public void setPayerAddress(String payerAddress) {
        this.payerAddress = payerAddress;
    }

    public void setPayBank(String payBank) {
        this.payBank = payBank;
    }

    public void setPayKor(String payKor) {
        this.payKor = payKor;
    }

    public void setPayPeriod(String payPeriod) {
        this.payPeriod = payPeriod;
    }
}

/*
 * Holds registration options as an Android Parcelable value object, so they can be passed between
 * components inside a Parcel. CREATOR calls the protected Parcel constructor, which reads fields
 * in exactly the order writeToParcel writes them: one string, a nested parcelable, five booleans
 * as single bytes, then nine strings. Six string fields and the Boolean flag have setters, while
 * the rest are read-only after unparceling. The contact type is kept as raw text and is turned
 * into the nested enum only when read, falling back to NONE.
 */
package ru.velrefen.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistrationSettings implements Parcelable {
    private String url;
    private ConfigurationItem defaultConfigurationItem;
    private boolean accountSystemEnable;
    private boolean isClientRegistrationEnable;
    private boolean isRegistrationRestrictedByAddresses;
    private boolean isDefaultAddressRegistrationEnable;
    private boolean isRequestFlatNumberEnable;
    private String noticeMessage;
    /**
     * Raw name of a ContactType constant. getContactType maps it, so any other text, including
     * null, reads as NONE.
     */
    private String contactType;
    private String contactValue;
    private String termsOfUseUrl;
    private String privacyPolicyUrl;
    private String processingOfPersonalDataUrl;
    private String clientId; //ESIA
    private String esiaGatewayUrl; //ESIA
    private String esiaRedirectUrl; //ESIA
    /**
     * Nullable wrapper that starts as false. The setter accepts null, which isLsDefineApiUri then
     * reports as false.
     */
    private Boolean isLsDefineApiUri = false;

    /**
     * Reads must mirror writeToParcel one for one. Adding, removing or reordering a field in only
     * one of the two shifts every later read and corrupts the object. The ConfigurationItem class
     * loader is passed so that the nested parcelable can be recreated.
     */
    protected RegistrationSettings(Parcel in) {
        url = in.readString();
        defaultConfigurationItem = in.readParcelable(ConfigurationItem.class.getClassLoader());
        // Each boolean travels as one byte, and any non-zero byte reads as true.
        accountSystemEnable = in.readByte() != 0;
        isClientRegistrationEnable = in.readByte() != 0;
        isRegistrationRestrictedByAddresses = in.readByte() != 0;
        isDefaultAddressRegistrationEnable = in.readByte() != 0;
        isRequestFlatNumberEnable = in.readByte() != 0;
        noticeMessage = in.readString();
        contactType = in.readString();
        contactValue = in.readString();
        termsOfUseUrl = in.readString();
        privacyPolicyUrl = in.readString();
        processingOfPersonalDataUrl = in.readString();
        clientId = in.readString();
        esiaGatewayUrl = in.readString();
        esiaRedirectUrl = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<RegistrationSettings> CREATOR = new Creator<RegistrationSettings>() {
        @Override
        public RegistrationSettings createFromParcel(Parcel in) {
            return new RegistrationSettings(in);
        }

        @Override
        public RegistrationSettings[] newArray(int size) {
            return new RegistrationSettings[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        // The flags value is handed on to the nested item's own writeToParcel.
        dest.writeParcelable(defaultConfigurationItem, flags);
        // True is written as 1 and false as 0, which matches the non-zero check on read.
        dest.writeByte((byte) (accountSystemEnable ? 1 : 0));
        dest.writeByte((byte) (isClientRegistrationEnable ? 1 : 0));
        dest.writeByte((byte) (isRegistrationRestrictedByAddresses ? 1 : 0));
        dest.writeByte((byte) (isDefaultAddressRegistrationEnable ? 1 : 0));
        dest.writeByte((byte) (isRequestFlatNumberEnable ? 1 : 0));
        dest.writeString(noticeMessage);
        dest.writeString(contactType);
        dest.writeString(contactValue);
        dest.writeString(termsOfUseUrl);
        dest.writeString(privacyPolicyUrl);
        dest.writeString(processingOfPersonalDataUrl);
        dest.writeString(clientId);
        dest.writeString(esiaGatewayUrl);
        dest.writeString(esiaRedirectUrl);
    }

    public boolean isAccountSystemEnable() {
        return accountSystemEnable;
    }

    public boolean isClientRegistrationEnable() {
        return isClientRegistrationEnable;
    }

    public boolean isRegistrationRestrictedByAddresses() {
        return isRegistrationRestrictedByAddresses;
    }

    public boolean isDefaultAddressRegistrationEnable() {
        return isDefaultAddressRegistrationEnable;
    }

    public boolean isRequestFlatNumberEnable() {
        return isRequestFlatNumberEnable;
    }

    public boolean isLsDefineApiUri() {
        // Unboxing a null Boolean would throw, so null is reported as false instead.
        return isLsDefineApiUri != null ? isLsDefineApiUri : false;
    }

    public void setLsDefineApiUri(Boolean lsDefineApiUri) {
        isLsDefineApiUri = lsDefineApiUri;
    }

    public String getUrl() {
        return url;
    }

    public ConfigurationItem getDefaultConfigurationItem() {
        return defaultConfigurationItem;
    }

    public String getNoticeMessage() {
        return noticeMessage;
    }

    /**
     * valueOf needs an exact, case-sensitive constant name. For example, "EMAIL" gives EMAIL,
     * while "email", an unknown name or null throws, and the catch turns that into NONE.
     */
    public ContactType getContactType() {
        try {
            return ContactType.valueOf(contactType);
        } catch (Exception e) {
            return ContactType.NONE;
        }
    }

    public String getContactValue() {
        return contactValue;
    }

    public String getTermsOfUseUrl() {
        return termsOfUseUrl;
    }

    public void setTermsOfUseUrl(String termsOfUseUrl) {
        this.termsOfUseUrl = termsOfUseUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public String getProcessingOfPersonalDataUrl() {
        return processingOfPersonalDataUrl;
    }

    public void setProcessingOfPersonalDataUrl(String processingOfPersonalDataUrl) {
        this.processingOfPersonalDataUrl = processingOfPersonalDataUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getEsiaGatewayUrl() {
        return esiaGatewayUrl;
    }

    public void setEsiaGatewayUrl(String esiaGatewayUrl) {
        this.esiaGatewayUrl = esiaGatewayUrl;
    }

    public String getEsiaRedirectUrl() {
        return esiaRedirectUrl;
    }

    public void setEsiaRedirectUrl(String esiaRedirectUrl) {
        this.esiaRedirectUrl = esiaRedirectUrl;
    }

    @Override
    public String toString() {
        // Debug text listing every field. String fields are wrapped in single quotes, so a null
        // string shows as 'null' and an empty one as ''.
        return "RegistrationSettings{" +
                "url='" + url + '\'' +
                ", defaultConfigurationItem=" + defaultConfigurationItem +
                ", accountSystemEnable=" + accountSystemEnable +
                ", isClientRegistrationEnable=" + isClientRegistrationEnable +
                ", isRegistrationRestrictedByAddresses=" + isRegistrationRestrictedByAddresses +
                ", isDefaultAddressRegistrationEnable=" + isDefaultAddressRegistrationEnable +
                ", isRequestFlatNumberEnable=" + isRequestFlatNumberEnable +
                ", noticeMessage='" + noticeMessage + '\'' +
                ", contactType='" + contactType + '\'' +
                ", contactValue='" + contactValue + '\'' +
                ", termsOfUseUrl='" + termsOfUseUrl + '\'' +
                ", privacyPolicyUrl='" + privacyPolicyUrl + '\'' +
                ", processingOfPersonalDataUrl='" + processingOfPersonalDataUrl + '\'' +
                ", clientId='" + clientId + '\'' +
                ", esiaGatewayUrl='" + esiaGatewayUrl + '\'' +
                ", esiaRedirectUrl='" + esiaRedirectUrl + '\'' +
                ", isLsDefineApiUri=" + isLsDefineApiUri +
                '}';
    }

    /**
     * Allowed contact kinds. NONE also stands for a missing or unrecognised stored value.
     */
    public enum ContactType {
        PHONE, EMAIL, NONE
    }
}

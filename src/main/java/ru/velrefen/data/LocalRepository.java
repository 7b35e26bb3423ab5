/*
 * Acts as a single process-wide access point for local values. Session and user data are stored
 * and read through SharedPreferencesHelper, and build settings come through BuildConfigHelper. The
 * repository keeps no state of its own besides the shared instance. The constructor is private, so
 * callers use getInstance. Saving an endpoint also refreshes analytics and the Retrofit setup.
 */
package ru.velrefen.data;

import java.util.List;

import ru.velrefen.app.retrofit.RetrofitManager;
import ru.velrefen.domain.models.Toggle;
import ru.velrefen.domain.models.ToggleType;
import ru.velrefen.helpers.AnalyticsHelper;

public class LocalRepository {
    /**
     * volatile makes a fully built instance visible to other threads under the double-checked
     * locking in getInstance.
     */
    private static volatile LocalRepository INSTANCE;

    public static LocalRepository getInstance() {
        // The field is copied to a local so the usual path reads the volatile field only once. The
        // second check inside the lock means two racing threads still create one instance.
        LocalRepository localRepository = INSTANCE;
        if (localRepository == null) {
            synchronized (LocalRepository.class) {
                localRepository = INSTANCE;
                if (localRepository == null)
                    INSTANCE = localRepository = new LocalRepository();
            }
        }
        return localRepository;
    }

    private LocalRepository() {
    }

    public void setPinCode(String pinCode) {
        SharedPreferencesHelper.setPinCode(pinCode);
    }

    public String getPinCode() {
        return SharedPreferencesHelper.getPinCode();
    }

    public void setEndpoint(String endpoint) {
        // The endpoint is saved first, then passed to analytics, and only then is Retrofit
        // reinitialised.
        SharedPreferencesHelper.setEndpoint(endpoint);
        AnalyticsHelper.setEndpoint(endpoint);
        RetrofitManager.initRetrofit();
    }

    public String getEndpoint() {
        return SharedPreferencesHelper.getEndpoint();
    }

    /**
     * The phone and password are handed together to SharedPreferencesHelper.
     */
    public void setRegistered(String phone, String password) {
        SharedPreferencesHelper.setRegistered(phone, password);
    }

    public void setAuthToken(String token) {
        SharedPreferencesHelper.setAuthToken(token);
    }

    public void setTmpAuthToken(String token) {
        SharedPreferencesHelper.setTmpAuthToken(token);
    }

    public boolean isRegistered() {
        return SharedPreferencesHelper.isRegistered();
    }

    public String getAuthToken() {
        return SharedPreferencesHelper.getAuthToken();
    }

    public String getTmpAuthToken() {
        return SharedPreferencesHelper.getTmpAuthToken();
    }

    public void setIsChatOpened(boolean isOpened) {
        SharedPreferencesHelper.setIsChatOpened(isOpened);
    }

    public boolean getIsChatOpened() {
        return SharedPreferencesHelper.getIsChatOpened();
    }

    public String getUserPhone() {
        return SharedPreferencesHelper.getUserPhone();
    }

    public boolean getIsHideAdditionalServices() {
        return SharedPreferencesHelper.getIsHideAdditionalServices();
    }

    public void setHideAdditionalServices() {
        SharedPreferencesHelper.setHideAdditionalServices();
    }

    public void saveUserBaseConfigurationItemId(String configurationItemId) {
        SharedPreferencesHelper.saveUserBaseConfigurationItemId(configurationItemId);
    }

    public String getUserBaseConfigurationItemId() {
        return SharedPreferencesHelper.getUserBaseConfigurationItemId();
    }

    public void clear() {
        // Only preference values are cleared. Build settings come from resources and are
        // unaffected.
        SharedPreferencesHelper.clear();
    }

    public boolean isShowPlanDateDoneRequest() {
        return BuildConfigHelper.isShowPlanDateDoneRequest();
    }

    public boolean isShowAddressInRequest() {
        return BuildConfigHelper.isShowAddressInRequest();
    }

    /**
     * Returns a Boolean, boxed from the primitive, so it is never null here.
     */
    public Boolean isShowMessageNotDebt() {
        return BuildConfigHelper.isShowMessageNotDebt();
    }

    public boolean isShowPriceService() {
        return BuildConfigHelper.isShowPriceService();
    }

    public boolean isShowServiceSmallCategory() {
        return BuildConfigHelper.isShowServiceSmallCategory();
    }

    public boolean isShowPhotoInRequest() {
        return BuildConfigHelper.isShowPhotoInRequest();
    }

    public boolean isShowCommentInRequest() {
        return BuildConfigHelper.isShowCommentInRequest();
    }

    public boolean isShowSubjectInRequest() {
        return BuildConfigHelper.isShowSubjectInRequest();
    }

    public boolean isHcsRepairPaymentsAvailable() {
        return BuildConfigHelper.isHcsRepairPaymentsAvailable();
    }

    public boolean isRequestKppAddTransportEnabled() {
        return BuildConfigHelper.isRequestKppAddTransportEnabled();
    }

    public boolean isUseServerServiceColor() {
        return BuildConfigHelper.isUseServerServiceColor();
    }

    public boolean isPoweredByVisible() {
        return BuildConfigHelper.isPoweredByVisible();
    }

    public boolean isUseRoundTransformation() {
        return BuildConfigHelper.isUseRoundTransformation();
    }

    public boolean isShowScanQrButtonOnStart() {
        return BuildConfigHelper.isShowScanQrButtonOnStart();
    }

    public boolean isShowRateAppButton() {
        return BuildConfigHelper.isShowRateAppButton();
    }

    public boolean checkMeterNewWithLastValue() {
        return BuildConfigHelper.checkMeterNewWithLastValue();
    }

    public boolean isEditProfileAvailable() {
        return BuildConfigHelper.isEditProfileAvailable();
    }

    public String getPolicyUrl() {
        return BuildConfigHelper.getPolicyUrl();
    }

    /**
     * Always returns false as a Boolean, with no lookup.
     */
    public Boolean isMoe() {
        return false;
    }

    public void saveToggleList(List<Toggle> toggleList) {
        // Saves each toggle separately. An empty list saves nothing.
        for (Toggle toggle : toggleList) {
            SharedPreferencesHelper.saveToggle(toggle);
        }
    }

    /**
     * Reads back the flag saved per toggle type by saveToggleList.
     */
    public boolean getToggleEnabled(ToggleType toggleType){
        return SharedPreferencesHelper.getToggleEnabled(toggleType);
    }

    public void setPrefRequestPermissionFirst(boolean permissionFirst) {
        SharedPreferencesHelper.setPrefRequestPermissionFirst(permissionFirst);
    }

    /**
     * Returns a Boolean taken straight from SharedPreferencesHelper.
     */
    public Boolean getAvailableRouter() {
        return SharedPreferencesHelper.getAvailableRouter();
    }

    public void setAvailableRouter(boolean availableRouter) {
        SharedPreferencesHelper.setAvailableRouter(availableRouter);
    }

    /**
     * Pairs with setPrefRequestPermissionFirst and returns the helper's value unchanged.
     */
    public Boolean getPrefRequestPermissionFirst() {
        return SharedPreferencesHelper.getPrefRequestPermissionFirst();
    }
}

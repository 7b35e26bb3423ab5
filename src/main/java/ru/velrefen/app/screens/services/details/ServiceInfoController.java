/*
 * Loads, in a fixed chain, the user's info, a configuration item, the service and, for calendar
 * services, its time slots, then shows the view either the service description or a new-request
 * screen. onTakeView starts the chain, and each stage skips its network call when its field is
 * already filled, so a view that is taken again reuses what was loaded. The chosen day and time
 * live in currentDatesTimeSlot and currentTimeSlot and are folded into the timeSlot string used by
 * fast orders. onCreateRequestClicked picks fast payment, fast ticket creation, a KPP screen or
 * the ordinary request screen, and the invoice and request id kept from fast orders are read later
 * by the success callbacks.
 */
package ru.velrefen.app.screens.services.details;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.models.ConfigurationItemInfoModel;
import ru.velrefen.data.models.FileModel;
import ru.velrefen.data.models.RequestModel;
import ru.velrefen.data.models.ServiceModel;
import ru.velrefen.data.models.UserModel;
import ru.velrefen.domain.interactor.FileModelOperations;
import ru.velrefen.domain.interactor.RequestModelOperations;
import ru.velrefen.domain.interactor.ServiceModelOperations;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.DateRequest;
import ru.velrefen.domain.models.DatesTimeSlot;
import ru.velrefen.domain.models.Invoice;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.RequestIdFastOrder;
import ru.velrefen.domain.models.Service;
import ru.velrefen.domain.models.TimeSlot;
import ru.velrefen.domain.models.user.UserInfo;
import ru.velrefen.helpers.AnalyticsHelper;
import ru.velrefen.helpers.analytics.AppEvent;
import ru.velrefen.modern.helpers.DatesHelper;

public class ServiceInfoController<V extends ServiceInfoViewOperations> extends BaseController<V>
        implements ServiceInfoControllerOperations<V> {
    /**
     * Filled only by the getTimesSlots callback; setSelectedDate iterates it, so it needs the
     * slots loaded first.
     */
    private List<DatesTimeSlot> timeSlots;
    private String source;
    /**
     * The value -1 means no id was given; loadService and openNewRequestScreen then fall back to
     * systemServiceName.
     */
    private long serviceId = -1;
    private Service service;

    private TimeSlot currentTimeSlot;
    private DatesTimeSlot currentDatesTimeSlot;

    private String systemServiceName;

    //Для заявки на быстрый платеж
    private Invoice createdInvoice;

    private ConfigurationItem cachedConfigurationItem;
    private UserInfo userInfo;

    /**
     * Request form of the chosen slot: the day's date, a literal "T", then the start time.
     * ticketFastCreate checks it for null to decide whether the order carries a slot.
     */
    private String timeSlot = null;
    /**
     * Taken from the last fast-create result; showAdvertisement only opens it when it is
     * non-empty.
     */
    private String bonusBeforePayServiceUrl = null;

    /**
     * Id of the last fast-created request, opened later by onSuccessDialogShowRequestClicked.
     */
    private int requestId;

    private final FileModelOperations fileModel;
    private final RequestModelOperations requestModel;
    private final UserModel mUserModel;
    private final ServiceModelOperations serviceModel;
    private final ConfigurationItemInfoModel configurationItemInfoModel;

    /**
     * Each controller builds its own model instances, so nothing loaded here is shared with other
     * controllers through these fields.
     */
    ServiceInfoController() {
        fileModel = new FileModel();
        requestModel = new RequestModel();
        mUserModel = new UserModel();
        serviceModel = new ServiceModel();
        configurationItemInfoModel = new ConfigurationItemInfoModel();
    }

    @Override
    public void onTakeView(V view, boolean restored) {
        super.onTakeView(view, restored);

        // User info is fetched once; the loading dialog shown here is hidden in showService at the
        // end of the chain.
        if (userInfo == null) {
            if (isViewAttached()) {
                getView().showLoadingDialog();
            }

            mUserModel.getUserInfo(userInfo -> {
                // The lambda parameter shadows the field, so "this." is needed to store the
                // result.
                this.userInfo = userInfo;
                loadConfigurationItems();
            }, this::handleError);
        } else {
            loadConfigurationItems();
        }
    }

    @Override
    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void setAddress(ConfigurationItem item) {
        cachedConfigurationItem = item;
    }

    @Override
    public void setSelectedDate(int year, int month, int day) {
        // Only a date that is in the loaded slot list and has times changes the selection. Any
        // other date leaves the current day and time as they are.
        DatesHelper.getDateRequest(year, month, day);
        // This string is compared with each slot's getDate(), so both must use the same date
        // format.
        var date = DatesHelper.getSimple(year, month, day);

        for (DatesTimeSlot datesTimeSlot : timeSlots) {
            if (datesTimeSlot.getDate().equals(date) && !datesTimeSlot.getTimes().isEmpty()) {
                initCalendar(datesTimeSlot);
                break;
            }
        }
    }

    @Override
    public void clickTime() {
        // Needs initCalendar to have run, since currentDatesTimeSlot and currentTimeSlot are only
        // set there.
        getView().openTimePicker(currentDatesTimeSlot.getTimes(), currentTimeSlot);
    }

    /**
     * Makes the day current and picks its first time as the default, so the day must have at least
     * one time; both callers check that before calling. A first slot from "10:00" to "11:00" gives
     * the label "10:00-11:00".
     */
    private void initCalendar(DatesTimeSlot dateTimes) {
        currentDatesTimeSlot = dateTimes;
        var dateRequest = DatesHelper.getDateRequest(dateTimes.getDate());

        var da = dateTimes.getTimes().get(0);
        // Must follow the assignment above, because initTimeSlotForRequest reads the date from
        // currentDatesTimeSlot.
        initTimeSlotForRequest(da);
        var time = da.getFrom() + "-" + da.getTo();
        currentTimeSlot = da;

        getView().initCalendar(dateRequest, time, timeSlots);
    }

    @Override
    public void initTimeSlotForRequest(String time) {
        // Same format as the private TimeSlot overload below, but takes the start time as a ready
        // string.
        timeSlot = currentDatesTimeSlot.getDate() + "T" + time;
    }

    @Override
    public void setSelectTime(TimeSlot timeSlot) {
        // Only the time changes; the day stays the one set by initCalendar.
        initTimeSlotForRequest(timeSlot.getFrom());
        currentTimeSlot = timeSlot;
    }

    @Override
    public void showAdvertisement() {
        if (bonusBeforePayServiceUrl != null && !bonusBeforePayServiceUrl.isEmpty()) {
            getView().showMustUrl(bonusBeforePayServiceUrl);
        }
    }

    private void initTimeSlotForRequest(TimeSlot timeSlot) {
        this.timeSlot = currentDatesTimeSlot.getDate() + "T" + timeSlot.getFrom();
    }

    @Override
    public void setServiceId(long id) {
        this.serviceId = id;
    }

    @Override
    public void setSystemServiceName(String systenServiceName) {
        this.systemServiceName = systenServiceName;
    }

    /**
     * An address passed in through setAddress wins; otherwise the basic configuration item from
     * the model is used.
     */
    private void loadConfigurationItems() {
        if (cachedConfigurationItem == null) {
            configurationItemInfoModel.loadConfigurationItems(items -> {
                cachedConfigurationItem = items.getBasicConfigurationItem();
                loadService();
            }, this::handleError);
        } else {
            loadService();
        }
    }

    private void loadService() {
        // A service already loaded is reused; otherwise it is fetched by id, or by system name
        // when no id was set. If neither is set, the chain ends here without reaching showService.
        if (service == null) {
            if (serviceId != -1) {
                serviceModel.getServiceFullInfo(serviceId, service -> {
                    this.service = service;
                    checkCalendar(this.service);
                }, this::handleError);
            } else {
                if (!TextUtils.isEmpty(systemServiceName)) {
                    serviceModel.getSystemServiceInfo(systemServiceName, service -> {
                        this.service = service;
                        checkCalendar(this.service);
                    }, this::handleError);
                }
            }
        } else {
            checkCalendar(service);
        }
    }

    private void checkCalendar(Service service) {
        // Calendar services are shown only after their slots arrive, from the getTimesSlots
        // callback.
        if (service.isWithCalendar()) {
            getTimesSlots(service.getId());
        } else {
            showService();
        }
    }

    private void showService() {
        if (isViewAttached()) {
            getView().hideLoadingDialog();
        }

        if (service != null) {
            // Compared case-insensitively with a localized string resource, so the match depends
            // on the app's language.
            boolean isQuestionsOnly = App.getContext()
                    .getString(R.string.common_questions)
                    .equalsIgnoreCase(systemServiceName);

            //Открываем только экран заявок, так как услуга не содержит своего описания
            if (!service.hasImportantDescription() || !service.hasDescription() || isQuestionsOnly) {
                // Opened read-only, unlike the editable screen opened from onCreateRequestClicked.
                openNewRequestScreen(false);
            } else {//Открываем экран услуги
                if (isViewAttached()) {
                    getView().showServiceInfo(service);

                    // userInfo is loaded before the chain starts in onTakeView, so it is set by
                    // the time this runs.
                    var debtorInfo = userInfo.getDebtorInfo();
                    if (debtorInfo != null && debtorInfo.isDebtor() && service.isBlockedForDebtors())
                        getView().showDebtInfo();
                }
            }
        }
    }

    private void getTimesSlots(Long id) {
        // The requested window runs from now to the same calendar day three months later.
        var startDay = Calendar.getInstance();
        var endDay = Calendar.getInstance();
        endDay.add(Calendar.MONTH, 3);

        var startDateStr = DatesHelper.getDateForRequestDetail(startDay.getTime());
        var endDateStr = DatesHelper.getDateForRequestDetail(endDay.getTime());

        serviceModel.getTimeSlots(id, startDateStr, endDateStr, timeSlots -> {
            this.timeSlots = timeSlots;
            // The service is shown first, then the first day that has times becomes the default.
            // If no day has times, initCalendar is not called and no day or time is selected.
            showService();

            for (DatesTimeSlot datesTimeSlot : timeSlots) {
                if (!datesTimeSlot.getTimes().isEmpty()) {
                    initCalendar(datesTimeSlot);
                    break;
                }
            }
        }, this::handleError);

    }

    @Override
    public void onShowFullDescriptionClicked() {
        if (service != null) {
            getView().showServiceInfo(service);
        }
    }

    @Override
    public Service getService() {
        return service;
    }

    @Override
    public void onCreateRequestClicked(int quantity) {
        // The checks run in order, so a service that is both fast-payment and fast-creation takes
        // the fast-payment path.
        if (service != null) {
            AnalyticsHelper.trackEvent(new AppEvent.ServiceAddToCard());

            if (service.isFastPayment()) {
                ticketFastPay(quantity);
            } else if (service.isFastTicketCreation()) {
                ticketFastCreate(quantity);
            } else if (service.isKpp()) {
                getView().openKppRequestScreen(serviceId, cachedConfigurationItem);
            } else {
                openNewRequestScreen(true);
            }
        }
    }

    private void openNewRequestScreen(boolean canEdit) {
        if (isViewAttached()) {
            if (serviceId != -1) {
                getView().openNewRequestScreen(serviceId, canEdit);
            } else if (!TextUtils.isEmpty(systemServiceName)) {
                getView().openNewRequestScreen(systemServiceName, canEdit);
            }
        }
    }

    /**
     * Does nothing without a configuration item; the order is sent with an all-null DateRequest
     * when the service has no calendar or no day was chosen.
     */
    private void ticketFastPay(int quantity) {
        if (cachedConfigurationItem != null) {
            if (isViewAttached()) getView().showLoadingDialog();

            sendOrderRequestToGA();

            var timeSlot = new DateRequest(null, null, null);
            if (service.isWithCalendar() && currentDatesTimeSlot != null) {
                // currentTimeSlot is set together with currentDatesTimeSlot in initCalendar, so it
                // is non-null here whenever the day is.
                timeSlot = new DateRequest(currentDatesTimeSlot.getDate(),
                        currentTimeSlot.getFrom(), currentTimeSlot.getTo());
            }

            requestModel.fastPayRequest(service.getId(), quantity, timeSlot,
                    result -> {
                        // Kept so onSuccessPayment can open this invoice; the payment balance is
                        // the invoice sum.
                        createdInvoice = result;
                        var paymentInfo = new PaymentInfo();
                        paymentInfo.setServiceType(PaymentInfo.Type.INVOICE);
                        paymentInfo.setBalance(createdInvoice.getSum());

                        if (isViewAttached()) {
                            getView().hideLoadingDialog();
                            getView().showPayScreen(paymentInfo, result);
                        }
                    }, this::handleError);
        }
    }

    private void ticketFastCreate(int quantity) {
        // Unlike fast payment, this path also needs the user info to be loaded.
        if (userInfo != null && cachedConfigurationItem != null) {
            if (isViewAttached()) getView().showLoadingDialog();

            sendOrderRequestToGA();

            var timeSlot = new DateRequest(null, null, null);
            if (service.isWithCalendar() && currentDatesTimeSlot != null) {
                timeSlot = new DateRequest(currentDatesTimeSlot.getDate(),
                        currentTimeSlot.getFrom(), currentTimeSlot.getTo());
            }

            List<RequestIdFastOrder> list = new ArrayList<>(1);
            // The check uses the timeSlot field (the request string), while the local timeSlot is
            // the DateRequest added to the order.
            if (this.timeSlot != null) {
                list.add(new RequestIdFastOrder(service.getId(), quantity, timeSlot));
            } else {
                list.add(new RequestIdFastOrder(service.getId(), quantity));
            }

            requestModel.fastCreateRequest(cachedConfigurationItem.getId(), list,
                    result -> {
                        requestId = result.getId();
                        // A result without bonus info clears the URL, so a link from an earlier
                        // order is not shown again.
                        bonusBeforePayServiceUrl = result.getBonusBeforePayInfo() == null ? null : result.getBonusBeforePayInfo().getUrl();

                        if (isViewAttached()) {
                            getView().hideLoadingDialog();
                            getView().onFastRequestCreate(result.getId());
                        }
                    }, this::handleError);
        }
    }

    @Override
    public void onContractOfferClicked() {
        if (service != null && service.needsShowContractOfferLink() && getView() != null) {
            getView().openContractOffer(service.getContractOfferUrl());
        }
    }

    @Override
    public void onImageClicked(AttachedFile file) {
        if (getView() != null) {
            getView().showLoadingDialog();
        }

        // The file is downloaded first and opened only if the view is still attached when the
        // result arrives.
        fileModel.downloadFile(file.getUrl(), file.getName(), result -> {
            if (isViewAttached()) {
                getView().hideLoadingDialog();
                getView().openImage(result);
            }
        }, this::handleError);
    }

    @Override
    public void onSuccessDialogShowRequestClicked() {
        if (getView() != null) {
            getView().openRequestScreen(requestId);
        }
    }

    @Override
    public void onSuccessPayment() {
        // The invoice is cleared after use, so a repeated call opens nothing.
        if (createdInvoice != null) {
            if (getView() != null) {
                getView().openSuccessInvoiceScreen(createdInvoice.getId());
            }
            createdInvoice = null;
        }
    }

    private void sendOrderRequestToGA() {
        // A price above zero is reported as a paid-service order, zero or less as a free one.
        AnalyticsHelper.sendEvent("Каталог услуг",
                service.getPrice() > 0 ? "service_is_free: Оформлена заявка на платную услугу" : "service_is_free: Оформлена заявка на бесплатную услугу",
                service.getName());

        // A second, source-specific event is sent only for the four known sources; any other
        // source sends nothing more.
        if (!TextUtils.isEmpty(source)) {
            switch (source) {
                case "SOURCE_MAIN":
                    AnalyticsHelper.sendEvent("Главный экран", "main_popular: Оформление популярной услуги",
                            service.getName());
                    break;
                case "SOURCE_SERVICES_LIST":
                    AnalyticsHelper.sendEvent("Каталог услуг", "service_catalog: Оформление услуги из каталога",
                            service.getName());
                    break;
                case "SOURCE_SEARCH":
                    AnalyticsHelper.sendEvent("Каталог услуг", "service_search: Оформление услуги из поиска",
                            service.getName());
                    break;
                case "SOURCE_NEWS":
                    AnalyticsHelper.sendEvent("Меню 'Новости'", "news_additional: Оформлена заявка по ДУ",
                            service.getName());
                    break;
            }
        }
    }
}

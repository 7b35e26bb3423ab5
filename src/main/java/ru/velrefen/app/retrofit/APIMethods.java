/*
 * Declares the backend's HTTP endpoints as a Retrofit service interface, where each method ties an
 * HTTP verb and URL to how its arguments become path segments, query parameters, headers, JSON
 * bodies or multipart parts. Retrofit generates the implementation at runtime from these
 * annotations, so callers get an instance from a configured Retrofit object. They then execute or
 * enqueue each returned Call, or subscribe to the RxJava Observable and Single results. The
 * endpoints cover login and registration, tickets and comments, payments and invoices, news,
 * documents, receipts, meters and instance lookup.
 */
package ru.velrefen.app.retrofit;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import ru.velrefen.data.models.CountInfo;
import ru.velrefen.domain.models.AccountData;
import ru.velrefen.domain.models.AccountPaymentStatus;
import ru.velrefen.domain.models.AccountReceipts;
import ru.velrefen.domain.models.AddCommentData;
import ru.velrefen.domain.models.AddressesSuggestions;
import ru.velrefen.domain.models.Advert;
import ru.velrefen.domain.models.AdvertCategoriesResultResponse;
import ru.velrefen.domain.models.AdvertCategory;
import ru.velrefen.domain.models.AdvertComment;
import ru.velrefen.domain.models.AdvertNotificationsEnabled;
import ru.velrefen.domain.models.AisAccounts;
import ru.velrefen.domain.models.AppLink;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.domain.models.AutoPayment;
import ru.velrefen.domain.models.AutoPaymentStartStopRequest;
import ru.velrefen.domain.models.CheckAddressData;
import ru.velrefen.domain.models.CheckOwnerData;
import ru.velrefen.domain.models.CheckVersionResult;
import ru.velrefen.domain.models.CheckVersionResultNew;
import ru.velrefen.domain.models.CompanyPaymentInfo;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.ConfigurationItems;
import ru.velrefen.domain.models.ConfigurationItemsList;
import ru.velrefen.domain.models.ConfirmCode;
import ru.velrefen.domain.models.DatesTimeSlot;
import ru.velrefen.domain.models.Debts;
import ru.velrefen.domain.models.DetailPayment;
import ru.velrefen.domain.models.Document;
import ru.velrefen.domain.models.EditCommentData;
import ru.velrefen.domain.models.EditCounterData;
import ru.velrefen.domain.models.EsiaAuth;
import ru.velrefen.domain.models.FileParams;
import ru.velrefen.domain.models.FindAccountsData;
import ru.velrefen.domain.models.FoundAccount;
import ru.velrefen.domain.models.GetConfirmationCodeData;
import ru.velrefen.domain.models.HouseInfo;
import ru.velrefen.domain.models.Instance;
import ru.velrefen.domain.models.InstanceLs;
import ru.velrefen.domain.models.Invoice;
import ru.velrefen.domain.models.LegalName;
import ru.velrefen.domain.models.LoginData;
import ru.velrefen.domain.models.NewCounterData;
import ru.velrefen.domain.models.NewKppRequestServerModel;
import ru.velrefen.domain.models.PageInfo;
import ru.velrefen.domain.models.Payment;
import ru.velrefen.domain.models.PaymentGooglePay;
import ru.velrefen.domain.models.PaymentStatistics;
import ru.velrefen.domain.models.PaymentTerminalCommission;
import ru.velrefen.domain.models.PaymoSettingsData;
import ru.velrefen.domain.models.PersonalAccount;
import ru.velrefen.domain.models.PersonalAccountReceipt;
import ru.velrefen.domain.models.Properties;
import ru.velrefen.domain.models.QrPayment;
import ru.velrefen.domain.models.RateInfo;
import ru.velrefen.domain.models.RbsCommonSettingsData;
import ru.velrefen.domain.models.RbsSettingsData;
import ru.velrefen.domain.models.ReceiveReceiptByMailData;
import ru.velrefen.domain.models.RegisterTenantInfo;
import ru.velrefen.domain.models.RegistrationSettings;
import ru.velrefen.domain.models.Request;
import ru.velrefen.domain.models.RequestComment;
import ru.velrefen.domain.models.RequestCreateData;
import ru.velrefen.domain.models.RequestIdFastOrder;
import ru.velrefen.domain.models.RequestIdFastOrderList;
import ru.velrefen.domain.models.RequestRegistrationData;
import ru.velrefen.domain.models.RequestsNotification;
import ru.velrefen.domain.models.ResponseRbs;
import ru.velrefen.domain.models.ResponseToggle;
import ru.velrefen.domain.models.ReviewData;
import ru.velrefen.domain.models.Service;
import ru.velrefen.domain.models.SumCorrectness;
import ru.velrefen.domain.models.Tariff;
import ru.velrefen.domain.models.TenantStatus;
import ru.velrefen.domain.models.TicketRateInfoBody;
import ru.velrefen.domain.models.Token;
import ru.velrefen.domain.models.TransportServerModel;
import ru.velrefen.domain.models.TurnoverStatement;
import ru.velrefen.domain.models.UnauthorizedPaymoWidgetUrl;
import ru.velrefen.domain.models.VerificationData;
import ru.velrefen.domain.models.meters.ConfigurationItemList;
import ru.velrefen.domain.models.meters.Meter;
import ru.velrefen.domain.models.meters.MeterInfo;
import ru.velrefen.domain.models.meters.MeterNewValue;
import ru.velrefen.domain.models.meters.MeterValue;
import ru.velrefen.domain.models.request.ConfirmPhoneRequest;
import ru.velrefen.domain.models.request.EmailRequest;
import ru.velrefen.domain.models.request.EsiaAuthRequest;
import ru.velrefen.domain.models.request.FilterTimeSlot;
import ru.velrefen.domain.models.request.LoginRequest;
import ru.velrefen.domain.models.request.NewPassword;
import ru.velrefen.domain.models.request.PasswordRequest;
import ru.velrefen.domain.models.request.SetAutoPaymentEmail;
import ru.velrefen.domain.models.request.SetReceiveTypeForReceiptsRequest;
import ru.velrefen.domain.models.request.UpdateUserNameRequest;
import ru.velrefen.domain.models.user.DeviceAddress;
import ru.velrefen.domain.models.user.User;
import ru.velrefen.domain.models.user.UserInfo;
import ru.velrefen.modern.domain.data.network.dto.registration.CheckConfirmCodeRequest;
import ru.velrefen.modern.domain.data.network.dto.registration.RegistrationSettingsDto;
import ru.velrefen.modern.domain.data.network.dto.registration.SendConfirmationCodeRequest;
import ru.velrefen.modern.domain.data.network.dto.registration.SendConfirmationCodeResponse;
import ru.velrefen.modern.domain.data.network.dto.request.UpdatePhoneRequest;
import ru.velrefen.repository.models.FastTicketResponse;

/**
 * Генерируемые методы для работы по апи
 */

public interface APIMethods {

    String TMP_AUTH_TOKEN_HEADER = "X-Authorization";
    String TENANT_TOKEN_HEADER = "X-Auth-Tenant-Token";

    /**
     * Java picks between the two login overloads by the static type of the argument. A LoginData
     * body goes to the original endpoint and its response is read as a String, while a
     * LoginRequest body goes to the v2 endpoint and is read as a Token.
     */
    @POST("api/tenants-registration/login")
    Call<String> login(@Body LoginData data);

    @POST("api/tenants-registration/v2/login")
    Call<Token> login(@Body LoginRequest loginData);

    /**
     * register and newRegister send the same RegisterTenantInfo body to different endpoints. Only
     * the v2 full endpoint answers with a Token; this one returns the created User.
     */
    @POST("api/tenants-registration/register")
    Call<User> register(@Body RegisterTenantInfo info);

    @POST("api/tenants-registration/v2/full/register")
    Call<Token> newRegister(@Body RegisterTenantInfo info);

    @GET("api/api/publiccomments?sort=id,desc")
    Call<PageInfo<RequestComment>> getRequestComments(@Query("ticketId") long ticketId, @Query("page") int page, @Query("size") int size);

    @POST("api/tenants-registration/send_external_system_registration_email")
    Call<ResponseBody> sendRequestConnection(@Body RequestRegistrationData data);

    @POST("api/tenants-registration/v2/registration-request")
    Call<ResponseBody> sendNewRequestConnection(@Body RequestRegistrationData data);

    @GET("api/api/clients")
    Call<UserInfo> getUser();

    @POST("/api/api/users/esia/bind")
    Call<ResponseBody> bindEsia(@Body EsiaAuthRequest esiaAuthRequest);

    @POST("api/v2/esia/auth")
    Call<EsiaAuth> authEsia(@Body EsiaAuthRequest esiaAuthRequest);

    @POST("/api/api/users/esia/unbind")
    Call<ResponseBody> unbindEsia();

    @Multipart
    @POST("api/api/clients/tickets/service-ticket")
    Call<Request> createRequest(@Part List<MultipartBody.Part> serviceFiles, @Part List<MultipartBody.Part> repairFiles, @Part(value = "ticket") RequestCreateData data);

    /**
     * Same multipart shape as createRequest, but with a single file list and a
     * NewKppRequestServerModel sent as the "ticket" part to the reception-ticket endpoint.
     */
    @Multipart
    @POST("api/api/clients/tickets/reception-ticket")
    Call<Request> createKppRequest(@Part List<MultipartBody.Part> files, @Part(value = "ticket") NewKppRequestServerModel data);

    /**
     * The tenant id fills the path segment, and the single part is sent exactly as the caller
     * built it, including its form name and file name.
     */
    @Multipart
    @POST("api/api/tenants/image/{tenantId}")
    Call<User> uploadMyPhoto(@Path("tenantId") long id, @Part MultipartBody.Part filePart);

    @GET("api/api/tariffs")
    Call<List<Tariff>> getTariffs();

    @GET("api/api/client/information/v2/debt")
    Call<Debts> getDebtsCounters();

    @GET("api/api/tariffs/{id}")
    Call<Tariff> getTariffDescription(@Path("id") long serviceId);

    @GET("api/api/users/payment_statistics")
    Call<PaymentStatistics> getPaymentStatistics(@Query("itemId") long itemId);

    //payments
    @GET("api/api/payments?sort=id,desc")
    Call<PageInfo<Payment>> getUtilitiesAndTicketsPayments(@Query("personalAccountId") long itemId, @Query("page") int page, @Query("size") int size, @Query("serviceTypes") List<String> serviceTypes);

    /**
     * The earlier payments query takes serviceTypes as a list, which Retrofit repeats once per
     * element, for example serviceTypes=A&serviceTypes=B. Here it is one String, so at most one
     * value is sent, and a null serviceType is left out of the URL.
     */
    @GET("api/api/payments?sort=id,desc")
    Call<PageInfo<Payment>> getPayments(@Query("personalAccountId") long itemId, @Query("serviceTypes") String serviceType, @Query("page") int page, @Query("size") int size);

    /**
     * The RBS order methods return a cold Observable, so no request is sent until subscription,
     * and each new subscription sends the request again. They need an RxJava 2 call adapter
     * registered on the Retrofit instance.
     */
    @POST("api/api/clients/payments/utilities/rbs")
    Observable<ResponseRbs> getRbsCreateOrderForUtilitiesPayment(@Body RbsSettingsData settings);

    @POST("api/api/clients/payments/utilities-with-insurance/rbs")
    Observable<ResponseRbs> getRbsCreateOrderForUtilitiesWithInsurancePayment(@Body RbsSettingsData settings);

    @POST("api/api/clients/payments/repair/rbs")
    Observable<ResponseRbs> getRbsCreateOrderForRepairsPayment(@Body RbsSettingsData settings);

    /**
     * The three common variants post an RbsCommonSettingsData body instead of RbsSettingsData, to
     * account-common, repair-common and utilities-common endpoints.
     */
    @POST("api/api/clients/payments/account-common/rbs")
    Observable<ResponseRbs> getRbsCreateOrderCommonByAccountsPayment(@Body RbsCommonSettingsData body);

    @POST("api/api/clients/payments/repair-common/rbs")
    Observable<ResponseRbs> getRbsCreateOrderCommonRepairsPayment(@Body RbsCommonSettingsData body);

    @POST("api/api/clients/payments/utilities-common/rbs")
    Observable<ResponseRbs> getRbsCreateOrderCommonUtilitiesPayment(@Body RbsCommonSettingsData body);

    @GET("api/api/properties")
    Call<Properties> getProperties();

    /**
     * The parameter named body is really the configuration item id placed in the path. The repair
     * variant below differs only in its final path segment.
     */
    @GET("api/api/clients/payments_terminal_for_item/{configurationItemId}/utilities")
    Observable<PaymentTerminalCommission> getPaymentTerminalForItemUtilities(@Path("configurationItemId") long body);

    @GET("api/api/clients/payments_terminal_for_item/{configurationItemId}/repair")
    Observable<PaymentTerminalCommission> getPaymentTerminalForItemRepair(@Path("configurationItemId") long body);

    @GET("api/api/clients/payments_terminal/free")
    Observable<PaymentTerminalCommission> getPaymentTerminalFree();

    /**
     * The float is turned into text with its normal string form, so a sum of 150.5 is sent as
     * ?sum=150.5. The result is read as a Float, which needs a converter that can parse a bare
     * number.
     */
    @GET("api/api/clients/payments_terminal/{terminalId}/calculate-sum")
    Call<Float> getCommission(@Path("terminalId") long terminalId, @Query("sum") float sum);

    //qrpayments
    @GET("api/api/payments?serviceTypes=OPEN_REQUISITES&sort=id,desc")
    Call<PageInfo<QrPayment>> getQrPayments(@Query("page") int page, @Query("size") int size);

    /**
     * googlePay and its non-tokenized callback post the same PaymoSettingsData type and both read
     * a PaymentGooglePay. getPaymoWidget further down posts that type too but returns the raw
     * body.
     */
    @POST("api/api/xpay/payment_google_pay")
    Call<PaymentGooglePay> googlePay(@Body PaymoSettingsData params);

    @POST("api/api/xpay/non_tokenized_google_pay_payment_finish_callback")
    Call<PaymentGooglePay> googlePayNonTokenizedCardCallback(@Body PaymoSettingsData params);
    //end qrpayments

    //tickets
    @GET("api/api/tickets/search")
    Call<PageInfo<Request>> searchRequests(@Query("query") String query);

    /**
     * Repeated states parameters ask for several ticket states at once. This list and the one in
     * completedRequests do not overlap, so a ticket in one of the listed states appears in only
     * one of the two pages.
     */
    @GET("api/api/clients/tickets?states=WAIT_TO_ASSIGN&states=ASSIGNED&states=IN_PROGRESS&states=REJECTED&states=WAIT&sort=ctime,desc")
    Call<PageInfo<Request>> actualRequests(@Query("page") int page, @Query("size") int size);

    /**
     * Only SOLVED and CLOSED tickets, newest ctime first, paged by the caller's page and size.
     */
    @GET("api/api/clients/tickets?states=SOLVED&states=CLOSED&sort=ctime,desc")
    Call<PageInfo<Request>> completedRequests(@Query("page") int page, @Query("size") int size);

    @GET("api/api/clients/tickets/{requestId}")
    Call<Request> requestInfo(@Path("requestId") long requestId);

    @GET("api/api/tickets/{ticketId}/files")
    Call<List<AttachedFile>> getPhotosByRequestId(@Path("ticketId") long ticketId);

    /**
     * Filters with notRated=true against the general tickets path, not the clients path used by
     * the actual and completed lists.
     */
    @GET("api/api/tickets?notRated=true&sort=ctime,desc")
    Call<PageInfo<Request>> unratedRequests(@Query("page") int page, @Query("size") int size);

    /**
     * The requestId fills the path and RateInfo is the JSON body. The server's updated Request is
     * returned.
     */
    @POST("api/api/tickets/{requestId}/rate")
    Call<Request> setRequestRating(@Path("requestId") long requestId, @Body RateInfo body);

    @POST("api/api/publiccomments")
    Call<RequestComment> createComment(@Body RequestComment body);

    @GET("api/api/client/information/notifies/count")
    Call<List<RequestsNotification>> getRequestsNotifications();

    /**
     * A POST that carries its arguments as ticket_id and notify_type query parameters instead of a
     * body. It returns the notification counts that are left.
     */
    @POST("api/api/client/information/notifies/reset")
    Call<List<RequestsNotification>> resetRequestNotification(@Query("ticket_id") long requestId, @Query("notify_type") String notifyType);

    /**
     * The response is read as a raw ResponseBody, so the caller must close it after use.
     */
    @POST("api/api/client/information/ticket-rate-info")
    Call<ResponseBody> setUnratedRequestNotificationEnabled(@Body TicketRateInfoBody body);

    /**
     * Attaches one file to an existing public comment through its id in the path. The comment has
     * to be created with createComment first so that an id exists.
     */
    @Multipart
    @POST("api/api/publiccomments/file/{ticketCommentId}")
    Call<RequestComment> uploadRequestAttachedFile(@Path("ticketCommentId") long commentId, @Part MultipartBody.Part file);

    //billings
    @GET("api/api/billing/count?statuses=PAYMENT_WAITING")
    Call<CountInfo> getPaymentWaitingCount();

    /**
     * Paged invoice list. getBilling reads one invoice by id, and getRequestInvoices below returns
     * a page without page or size parameters.
     */
    @GET("api/api/billing")
    Call<PageInfo<Invoice>> getBillings(@Query("page") int page, @Query("size") int size);

    @GET("api/api/billing/{id}")
    Call<Invoice> getBilling(@Path("id") long id);

    @GET("api/api/billing/ticket/{id}")
    Call<PageInfo<Invoice>> getRequestInvoices(@Path("id") long requestId);

    /**
     * The target state is fixed in the path, so this call can only move an invoice to
     * ON_REJECTED_BY_CLIENT.
     */
    @POST("api/api/billing/{invoiceId}/state/ON_REJECTED_BY_CLIENT")
    Call<Invoice> rejectInvoice(@Path("invoiceId") long invoiceId);

    /**
     * ticketFastPay reads a single Invoice for one RequestIdFastOrder. fastPayHcuServices posts a
     * list-wrapping body and reads one Invoice per created entry.
     */
    @POST("api/api/tickets/fast_create_with_pay")
    Call<Invoice> ticketFastPay(@Body RequestIdFastOrder body);

    @POST("api/api/tickets/fast_create_with_product_count_with_pay")
    Call<List<Invoice>> fastPayHcuServices(@Body RequestIdFastOrderList body);
    //external services

    @GET("api/api/services/client-services?forUtilities=true")
    Call<Service> servicesForUtilities();

    /**
     * The two services overloads share the path. The second also sends categoryId, which narrows
     * the result to that category.
     */
    @GET("api/api/services/client-services")
    Call<Service> services(@Query("clientItemId") long clientItemId);

    @GET("api/api/services/client-services")
    Call<Service> services(@Query("clientItemId") long clientItemId, @Query("categoryId") long categoryId);

    /**
     * Search is scoped to a client item id, and the query text is URL-encoded by Retrofit.
     */
    @GET("api/api/services/client-services/search")
    Call<List<Service>> searchServices(@Query("clientItemId") long clientItemId, @Query("query") String query);

    @GET("api/api/services/client-services/popular")
    Call<List<Service>> popularServices();

    @GET("api/api/services/client-services/{serviceId}")
    Call<Service> service(@Path("serviceId") long serviceId);

    /**
     * Path values are URL-encoded by default, so a name such as "a b" is sent as a%20b and a slash
     * inside it becomes %2F.
     */
    @GET("api/api/services/client-services/system/{serviceName}")
    Call<Service> systemServiceInfo(@Path("serviceName") String serviceName);

    @GET("api/api/configurations/files-params")
    Call<FileParams> getFileParams();

    //profile
    @POST("api/api/client/information/update-phone")
    Call<ResponseBody> updatePhone(@Body UpdatePhoneRequest params);

    /**
     * The v2 send-code endpoint returns a typed response. The older getOldConfirmationCode
     * endpoint further down returns only a raw body.
     */
    @POST("api/tenants-registration/v2/code/send")
    Call<SendConfirmationCodeResponse> sendConfirmationCode(@Body SendConfirmationCodeRequest params);

    /**
     * Posts a DeviceAddress for the tenant id in the path and reads back the updated User.
     */
    @POST("api/api/tenants/{id}")
    Call<User> saveUserInfo(@Path("id") long id, @Body DeviceAddress body);

    /**
     * updateEmail and cancelUpdateEmail post the same EmailRequest type to separate endpoints, and
     * both return a raw body the caller must close.
     */
    @POST("api/api/client/information/update-email")
    Call<ResponseBody> updateEmail(@Body EmailRequest params);

    /**
     * The trailing slash is kept in the request URL exactly as written.
     */
    @DELETE("api/api/clients/")
    Call<ResponseBody> deleteProfile();

    /**
     * Several configuration-item endpoints follow, each with its own result type: the info list,
     * the item map, the item list, the clients list, a single item by id, and the first item able
     * to use a service.
     */
    @GET("api/api/client/information/configuration-items/info/list")
    Call<List<ConfigurationItem>> getHouseInfoConfigurationItems();

    @POST("api/api/client/information/cancel-update-email")
    Call<ResponseBody> cancelUpdateEmail(@Body EmailRequest email);

    @GET("api/api/client/information/configuration-items")
    Call<ConfigurationItems> getConfigurationItems();

    @GET("api/api/client/information/configuration-items/list")
    Call<ConfigurationItemsList> getConfigurationItemsList();

    /**
     * Returns debt blocks as a list of AccountPaymentStatus, unlike getDebtsCounters, which reads
     * the v2 debt summary.
     */
    @GET("api/api/client/information/debt/blocks")
    Call<List<AccountPaymentStatus>> getDebts();

    @GET("api/api/clients/configuration-items")
    Call<ConfigurationItemList> getConfigurationItemList();

    @GET("api/api/configuration-items/{id}")
    Call<ConfigurationItem> getConfigurationItemInfo(@Path("id") long id);

    @GET("api/api/configuration-items/first_able_for_service/{serviceId}")
    Call<ConfigurationItem> getConnectedConfigurationItem(@Path("serviceId") long serviceId);

    /**
     * The item id fills the path and the result is read as HouseInfo.
     */
    @GET("api/api/client/information/configuration-items/{itemId}/info")
    Call<HouseInfo> getHouseInfo(@Path("itemId") long itemId);
    //end profile

    @GET("api/api/personal_account/charge-details/{id}")
    Call<DetailPayment> getDetailPayment(@Path("id") long personalAccountId, @Query("date") String date);

    //news
    @GET("api/api/news?archival=false&sort=id,desc")
    Call<PageInfo<Advert>> getNews(@Query("categoryId") Long categoryId, @Query("page") int page, @Query("size") int size);

    /**
     * Reads one news category by id; getCategories near the end of the news block returns all of
     * them.
     */
    @GET("api/api/news/categories/{categoryId}")
    Call<AdvertCategory> getCategory(@Path("categoryId") long categoryId);

    @GET("api/api/news/{advertId}")
    Call<Advert> advertInfo(@Path("advertId") long advertId);

    /**
     * Posts an AdvertNotificationsEnabled body for the news id and returns the updated Advert.
     */
    @POST("api/api/news/{newsId}/toggle-notifications")
    Call<Advert> advertToggleNotifications(@Path("newsId") long newsId, @Body AdvertNotificationsEnabled body);

    /**
     * Comments are sorted newest first by creationDate and paged by the caller.
     */
    @GET("api/api/news-comments?sort=creationDate,desc")
    Call<PageInfo<AdvertComment>> newsComments(@Query("newsId") long newsId, @Query("page") int page, @Query("size") int size);

    @POST("api/api/news-comments/{commentId}")
    @Multipart
    Call<AdvertComment> editAdvertComment(@Path("commentId") long commentId, @Part List<MultipartBody.Part> serviceFiles, @Part(value = "comment") EditCommentData data);

    /**
     * Deletion is a POST to a remove path, not an HTTP DELETE, and only a raw body comes back.
     */
    @POST("api/api/news-comments/remove/{commentId}")
    Call<ResponseBody> deleteAdvertComment(@Path("commentId") long commentId);

    /**
     * Same multipart layout as editAdvertComment but with no comment id, so the server creates a
     * new comment.
     */
    @POST("api/api/news-comments")
    @Multipart
    Call<AdvertComment> addComment(@Part List<MultipartBody.Part> serviceFiles, @Part(value = "comment") AddCommentData body);

    /**
     * Uses the news path without paging and reads a plain list of Advert.
     */
    @GET("api/api/news")
    Call<List<Advert>> searchAdverts(@Query("query") String query);

    @GET("api/api/news/categories")
    Call<AdvertCategoriesResultResponse> getCategories();
    //end news

    @GET("api/api/configurations/check_version")
    Call<CheckVersionResult> checkVersion(@Query("applicationVersion") String app_version, @Query("osType") String os_type, @Query("osVersion") String os_version);

    /**
     * Returns a cold RxJava Single, and the leading slash resolves against the host root. The
     * argument named login is sent as the instanceName query parameter.
     */
    @GET("/instances/mobile-app")
    Single<CheckVersionResultNew> checkVersionNew(@Query("instanceName") String login);

    @POST("api//tenants-registration/v2/password/set")
    Call<ResponseBody> setNewPassword(@Body NewPassword newPassword);

    /**
     * setShortEmail and setShortPassword each return a Token, for the short registration flow.
     */
    @POST("api/tenants-registration/v2/short/email")
    Call<Token> setShortEmail(@Body EmailRequest params);

    @POST("api/tenants-registration/v2/short/password")
    Call<Token> setShortPassword(@Body PasswordRequest params);

    /**
     * Loads toggle flags as one ResponseToggle from the mobile path.
     */
    @GET("api/mobile/toggles")
    Call<ResponseToggle> loadToggles();

    //documents
    @GET("api/api/documents/files?sort=viewedByClient,asc&sort=creationDate,desc")
    Call<PageInfo<Document>> getUserFiles(@Query("query") String query, @Query("page") int page, @Query("size") int size);

    @GET
    @Streaming
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

    /**
     * Posts VerificationData; checkAccountSum further down sends the same type to a registration
     * endpoint and reads a SumCorrectness.
     */
    @POST("api/api/client/information/auto-verification")
    Call<ResponseBody> autoVerification(@Body VerificationData data);

    @GET("api/api/configurations/mobile-app-link")
    Call<AppLink> getAppLink();

    /**
     * Resends receipts for the personal account in the path to the address in the EmailRequest
     * body.
     */
    @POST("api/api/personal_account/{id}/receipt/resend-email")
    Call<ResponseBody> resendEmailForReceipts(@Path("id") long id, @Body EmailRequest params);

    /**
     * receiveReceiptByMail below posts to this same receive_by_mail path with a different body
     * type and reads a raw body instead of a PersonalAccount.
     */
    @POST("api/api/personal_account/{id}/receipt/receive_by_mail")
    Call<PersonalAccount> setReceiveTypeForReceipts(@Path("id") long id, @Body SetReceiveTypeForReceiptsRequest params);

    //new receipts
    @GET("api/api/personal_account/receipts/{id}?sort=id,desc")
    Call<PageInfo<PersonalAccountReceipt>> getReceipts(@Path("id") long id, @Query("serviceType") String serviceType, @Query("page") int page, @Query("size") int size);

    @POST("api/api/personal_account/{personalAccountId}/receipt/receive_by_mail")
    Call<ResponseBody> receiveReceiptByMail(@Path("personalAccountId") long personalAccountId, @Body ReceiveReceiptByMailData receiptData);

    /**
     * The leading slash resolves against the host root. The date and serviceType go as query text
     * exactly as the caller formats them, and one receipt is returned instead of a page.
     */
    @GET("/api/api/personal_account/receipts_by_period/{personalAccountId}")
    Call<PersonalAccountReceipt> getReceiptsByPeriod(@Path("personalAccountId") long personalAccountId, @Query("date") String date, @Query("serviceType") String serviceType);

    /**
     * Reads receipts for one personal account through the configuration-items information path.
     */
    @GET("api/api/client/information/configuration-items/receipts")
    Call<AccountReceipts> getAccountReceipts(@Query("personalAccountId") long personalAccountId);

    /**
     * Start and stop post the same AutoPaymentStartStopRequest type and both read back the
     * AutoPayment state.
     */
    @POST("api/api/payment/auto/start")
    Call<AutoPayment> startAutoPayment(@Body AutoPaymentStartStopRequest startStopRequest);

    @POST("api/api/payment/auto/stop")
    Call<AutoPayment> stopAutoPayment(@Body AutoPaymentStartStopRequest startStopRequest);

    /**
     * Posts a SetAutoPaymentEmail body to change the e-mail for automatic payments.
     */
    @POST("api/api/payment/auto/change-email")
    Call<AutoPayment> setAutoPaymentEmail(@Body SetAutoPaymentEmail startStopRequest);

    @POST("api/tenants-registration/code")
    Call<ResponseBody> getOldConfirmationCode(@Body GetConfirmationCodeData params);

    /**
     * Checks a code through the v2 endpoint and reads a ConfirmCode.
     */
    @POST("api/tenants-registration/v2/code/check")
    Call<ConfirmCode> checkConfirmationCode(@Body CheckConfirmCodeRequest checkCodeRequest);

    /**
     * getStatus and getStatusEmail call the same endpoint and differ only in whether the value
     * goes as phone or email.
     */
    @GET("api/tenants-registration/v2/tenant/status")
    Call<TenantStatus> getStatus(@Query("phone") String data);

    @GET("api/tenants-registration/v2/tenant/status")
    Call<TenantStatus> getStatusEmail(@Query("email") String data);

    /**
     * The same AccountData body either checks an account during registration (findAccount) or
     * attaches it to the signed-in tenant (addPersonalAccount).
     */
    @POST("api/tenants-registration/v2/account/check")
    Call<FoundAccount> findAccount(@Body AccountData account);

    @POST("api/api/tenants/import/configuration-item")
    Call<ResponseBody> addPersonalAccount(@Body AccountData account);

    /**
     * checkAddress and checkOwner both read a ConfigurationItem, from the v2 address check and the
     * older owner check.
     */
    @POST("api/tenants-registration/v2/address/check")
    Call<ConfigurationItem> checkAddress(@Body CheckAddressData address);

    @POST("api/tenants-registration/check")
    Call<ConfigurationItem> checkOwner(@Body CheckOwnerData data);

    @POST("api/tenants-registration/check-account-sum")
    Call<SumCorrectness> checkAccountSum(@Body VerificationData data);

    /**
     * Posts FindAccountsData and reads the matches as AisAccounts.
     */
    @POST("api/tenants-registration/find-account")
    Call<AisAccounts> findAccounts(@Body FindAccountsData data);

    /**
     * Relative instance paths without the api prefix. They resolve against whichever base URL the
     * Retrofit instance using them was built with.
     */
    @GET("instances")
    Call<ArrayList<Instance>> getInstanceList();

    /**
     * The token goes as the X-Auth-Token header, and Retrofit leaves a header out when its value
     * is null.
     */
    @GET("instances/by-brand")
    Call<Instance> getInstanceByBrand(@Header("X-Auth-Token") String token, @Query("brand") String brand);

    /**
     * Looks up an instance by the lsNumber and brandName query values.
     */
    @GET("instances/connect-info-by-ls")
    Call<InstanceLs> getInstanceByLs(@Query("lsNumber") String lsNumber, @Query("brandName") String brandName);

    /**
     * Each registration-settings pair has a header-and-instanceName variant on the instances path
     * and a no-argument variant on the tenants-registration path. The first pair reads
     * RegistrationSettingsDto and the second reads RegistrationSettings.
     */
    @GET("instances/settings-by-name")
    Call<RegistrationSettingsDto> getModernRouterRegistrationSettings(@Header("X-Auth-Token") String token, @Query("instanceName") String instanceName);

    @GET("api/tenants-registration/registration-settings")
    Call<RegistrationSettingsDto> getModernRegistrationSettings();

    /**
     * The overload with a token and instance name calls instances/settings-by-name; the
     * no-argument overload below calls the registration-settings endpoint.
     */
    @GET("instances/settings-by-name")
    Call<RegistrationSettings> getRegistrationSettings(@Header("X-Auth-Token") String token, @Query("instanceName") String instanceName);

    @GET("api/tenants-registration/registration-settings")
    Call<RegistrationSettings> getRegistrationSettings();

    /**
     * Returns every instance tied to the phone for the given brand.
     */
    @GET("phones/instance")
    Call<List<Instance>> getInstancesByPhone(@Query("phone") String query, @Query("brandName") String brandName);

    /**
     * size caps how many suggestions come back for the query text.
     */
    @GET("v2/addresses")
    Call<AddressesSuggestions> getAddressesSuggestions(@Header("X-Auth-Token") String token, @Query("brandName") String brandName, @Query("query") String query, @Query("size") int size);

    /**
     * The parameter named brandName is sent as the instanceName query parameter.
     */
    @GET("instances/registration-items")
    Call<PageInfo<ConfigurationItem>> getRegistrationAddresses(@Header("X-Auth-Token") String token, @Query("instanceName") String brandName, @Query("page") int page, @Query("size") int size);

    /**
     * Review files go as prebuilt parts and the ReviewData as the "review" part.
     */
    @Multipart
    @POST("api/api/client/information/review")
    Call<ResponseBody> addReview(@Part List<MultipartBody.Part> reviewFiles, @Part(value = "review") ReviewData data);

    //new calendar
    @POST("api/api/calendars/services/{serviceId}/reserves/available")
    Call<List<DatesTimeSlot>> getTimeSlots(@Path("serviceId") long serviceId, @Body FilterTimeSlot body);

    /**
     * The response is read as a String, so a converter that handles plain strings is needed.
     */
    @POST("api/api/client/information/confirm-phone")
    Call<String> confirmPhone(@Body ConfirmPhoneRequest params);

    @POST("api/api/client/information/update-name")
    Call<ResponseBody> updateUserName(@Body UpdateUserNameRequest request);

    /**
     * Cities, then streets, then the instance each take more of the address: streets add city, and
     * getInstanceByAddress adds street, number and housing.
     */
    @GET("addresses/cities")
    Call<List<String>> getCitiesVariants(@Query("brandName") String brandName, @Query("query") String query);

    @GET("addresses/streets")
    Call<List<String>> getStreetsVariants(@Query("city") String city, @Query("brandName") String brandName, @Query("query") String query);

    @GET("addresses/instance")
    Call<Instance> getInstanceByAddress(@Query("city") String city, @Query("street") String street, @Query("number") String number, @Query("housing") String housing, @Query("brandName") String brandName);

    /**
     * The plate text goes as the carNumber query parameter, URL-encoded.
     */
    @GET("api/api/cars/by-number")
    Call<TransportServerModel> getTransportInfo(@Query("carNumber") String carNumber);

    /**
     * Creates a meter from NewCounterData; the editCounter overloads post either NewCounterData or
     * EditCounterData to the same update path.
     */
    @POST("api/api/v2/client/meters")
    Call<Meter> createNewCounter(@Body NewCounterData body);

    /**
     * Each meter type becomes its own meterTypes parameter, and an empty list sends none.
     */
    @GET("api/api/clients/meters/for-item/{itemId}")
    Call<List<MeterInfo>> getMeters(@Path("itemId") long configurationItemId, @Query("meterTypes") List<String> meterTypes);

    @POST("api/api/v2/client/meters/{meterId}/update")
    Call<Meter> editCounter(@Path("meterId") long meterId, @Body NewCounterData body);

    /**
     * Deletion is a POST to a delete path and returns only a raw body.
     */
    @POST("api/api/v2/client/meters/{meterId}/delete")
    Call<ResponseBody> deleteCounter(@Path("meterId") long meterId);

    @POST("api/api/v2/client/meters/{meterId}/update")
    Call<Meter> editCounter(@Path("meterId") long meterId, @Body EditCounterData data);

    /**
     * Paged history of readings for one meter.
     */
    @GET("api/api/clients/meters/{meterId}/values")
    Call<PageInfo<MeterValue>> getMeterValueList(@Path("meterId") long meterId, @Query("page") int page, @Query("size") int size);

    /**
     * The meter id is a boxed Long, and Retrofit throws IllegalArgumentException when a path value
     * is null. The boolean is sent as true or false.
     */
    @POST("api/api/clients/meters/{meterId}/values")
    Call<ResponseBody> sendMeterValues(@Path("meterId") Long meterId, @Query("withOptionalCheck") boolean withOptionalCheck, @Body MeterNewValue data);

    /**
     * A null debtType is left out of the query, which leaves only the account and paging filters.
     */
    @GET("api/api/clients/personal-accounts/{personalAccountId}/turnover-statements")
    Call<PageInfo<TurnoverStatement>> getOperationHistory(@Path("personalAccountId") long personalAccountId, @Query("page") int page, @Query("size") int size, @Query("debtType") String debtType);

    @GET("api/company/legal_name")
    Call<LegalName> getLegalName();

    /**
     * itemId goes as a query parameter next to the JSON body, and one FastTicketResponse comes
     * back for each created entry.
     */
    @POST("api/api/v3/tickets/fast_create_with_product_count")
    Call<List<FastTicketResponse>> ticketFastCreate(@Query("itemId") long itemId, @Body RequestIdFastOrderList body);

    /**
     * The utilities and repair key lookups differ only in path, and both read a
     * PaymentTerminalCommission for the item.
     */
    @GET("api/api/configurations/paymo_keys")
    Call<PaymentTerminalCommission> getHCSPaymoInfo(@Query("itemId") long itemId);

    @GET("api/api/configurations/paymo_keys_repair")
    Call<PaymentTerminalCommission> getRepairPaymoInfo(@Query("itemId") long itemId);

    /**
     * Returns the widget response as a raw ResponseBody, which the caller must read and close.
     */
    @POST("api/payment/payment_widget")
    Call<ResponseBody> getPaymoWidget(@Body PaymoSettingsData data);

    /**
     * The argument is sent as the value of the Secret-Key header.
     */
    @GET("instances/paymo")
    Call<UnauthorizedPaymoWidgetUrl> getUnauthorizedPaymoWidgetUrl(@Header("Secret-Key") String token);

    /**
     * Reads the company's payment details as a CompanyPaymentInfo.
     */
    @GET("api/api/company/payment_info")
    Call<CompanyPaymentInfo> getCompanyPaymentInfo();

}

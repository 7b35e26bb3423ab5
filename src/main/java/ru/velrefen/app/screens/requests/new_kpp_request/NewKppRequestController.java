/*
 * Drives the screen that builds and submits a new request for one service. When a view attaches,
 * it starts loading the basic configuration item, properties, user profile and file parameters. It
 * then gets the service by numeric id or by system name, fills the shared NewKppRequestModel from
 * it, and loads the address list. Once addresses arrive, it picks the selected address and renders
 * the form. User edits to dates, visitors, transports, addresses and photos change that one model
 * object and redraw the form. createRequest submits the model; if the view is detached when the
 * call succeeds, the success steps are stored and replayed on the next attach.
 */
package ru.velrefen.app.screens.requests.new_kpp_request;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.models.ConfigurationItemInfoModel;
import ru.velrefen.data.models.KppRequestModel;
import ru.velrefen.data.models.PropertiesModel;
import ru.velrefen.data.models.ServiceModel;
import ru.velrefen.data.models.UserModel;
import ru.velrefen.domain.interactor.KppRequestModelOperations;
import ru.velrefen.domain.interactor.PropertiesModelOperations;
import ru.velrefen.domain.interactor.ServiceModelOperations;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.ConfigurationItems;
import ru.velrefen.domain.models.ConfigurationItemsList;
import ru.velrefen.domain.models.FileParams;
import ru.velrefen.domain.models.NewKppRequestModel;
import ru.velrefen.domain.models.ObjectDynamicField;
import ru.velrefen.domain.models.Properties;
import ru.velrefen.domain.models.Service;
import ru.velrefen.domain.models.Transport;
import ru.velrefen.domain.models.Visitor;
import ru.velrefen.domain.models.adapter_items.AddressSelector;
import ru.velrefen.domain.models.user.UserInfo;
import ru.velrefen.helpers.AnalyticsHelper;
import ru.velrefen.helpers.StringsHelper;

public class NewKppRequestController<V extends NewKppRequestViewOperations> extends BaseController<V>
    implements NewKppRequestControllerOperations<V> {
  private final KppRequestModelOperations requestModel;
  private final PropertiesModelOperations propertiesModel;
  private final ServiceModelOperations serviceModel;
  private final ConfigurationItemInfoModel configurationItemInfoModel;

  // Состояние формы создания заявки
  private final NewKppRequestModel newNewKppRequestModel;
  private final Resources resources = App.getContext().getResources();
  private ObjectDynamicField lastClickedDynamicImage;
  private String newPhotoPath;
  private String source;
  /**
   * -1 marks that no numeric id was given, so loadService falls back to systemServiceName.
   */
  private long serviceId = -1;
  private String systemServiceName;
  /**
   * Fallback returned by getSelectedItem while the address list is still empty.
   */
  private ConfigurationItem baseConfigurationItem = null;
  private final ArrayList<ConfigurationItem> cachedConfigurationItems = new ArrayList<>();
  /**
   * Id of the address the user picked; it is kept so the same address can be found again after the
   * list reloads. It is 0 until selectAddress is called.
   */
  private long cachedConfigurationItemId = 0;
  /**
   * Index into cachedConfigurationItems; showAddress resets any value outside the list to 0.
   */
  private int selectedAddressInd = 0;
  private Service service;
  private UserInfo userInfo;
  /**
   * Counted apart from the model's visitor list and read only by canAddNewVisitor.
   */
  private int countVisitors = 0;
  private Visitor editedVisitor;
  private Transport editedTransport;
  private String bonusBeforePayServiceUrl = null;
  /**
   * Success steps saved when creation finishes while no view is attached; onTakeView runs them
   * once.
   */
  private Runnable pendingSuccess = null;

  public NewKppRequestController(){
    newNewKppRequestModel = new NewKppRequestModel();
    requestModel = new KppRequestModel();
    propertiesModel = new PropertiesModel();
    serviceModel = new ServiceModel();
    configurationItemInfoModel = new ConfigurationItemInfoModel();
  }

  @Override
  public void onTakeView(V view, boolean viewAttached) {
    super.onTakeView(view, viewAttached);
    loadBaseConfigurationItem();
    propertiesModel.getProperties(this::onPropertiesLoaded, e -> handleError(e, true, null));
    loadProfile();
    propertiesModel.getFileParams(this::onFileParamsLoaded, e -> handleError(e, true, null));
    if (isRestoring()) {
      if (newNewKppRequestModel.getService() == null) {
        getView().showLoadingDialog();
      } else {
        onServiceLoaded(newNewKppRequestModel.getService());
      }
      if (newNewKppRequestModel.isCreationLoading()) {
        showNewRequestLoading();
      }
    } else {
      if (newNewKppRequestModel.getService() == null) {
        loadService();
      } else {
        onServiceLoaded(newNewKppRequestModel.getService());
      }
    }
    if (pendingSuccess != null) {
      // The field is cleared before running, so a later attach cannot deliver the same success
      // twice.
      Runnable success = pendingSuccess;
      pendingSuccess = null;
      success.run();
    }
  }

  // Параметры файлов не используются
  private void onFileParamsLoaded(FileParams fileParams) {
  }

  private void onPropertiesLoaded(Properties properties) {
    bonusBeforePayServiceUrl = properties.getBonusBeforePayServiceUrl();
  }

  private void loadProfile() {
    UserModel userModel = new UserModel();
    userModel.getUserInfo(this::onProfileLoaded, e -> handleError(e, true, null));
  }

  private void loadBaseConfigurationItem(){
    // Uses a fresh local instance, not the configurationItemInfoModel field.
    ConfigurationItemInfoModel configurationItemInfoModel = new ConfigurationItemInfoModel();
    configurationItemInfoModel.loadConfigurationItems(this::onConfigurationItemDataLoaded,
        e -> handleError(e, true, null));
  }

  /**
   * Only the basic item is kept; the full address list comes from onAddressesLoaded.
   */
  private void onConfigurationItemDataLoaded(ConfigurationItems defaultAddress){
    baseConfigurationItem = defaultAddress.getBasicConfigurationItem();
  }

  private void onProfileLoaded(UserInfo profile) {
    this.userInfo = profile;
  }

  @Override
  public void setSource(String source) {
    this.source = source;
  }

  @Override
  public void setServiceId(long id) {
    serviceId = id;
  }

  @Override
  public void setSystemServiceName(String serviceName) {
    systemServiceName = serviceName;
  }

  @Override
  public void selectAddress(ConfigurationItem configurationItem) {
    cachedConfigurationItemId = configurationItem.getId();
    int ind = -1;
    for (int i = 0; i < cachedConfigurationItems.size(); i++) {
      if (configurationItem.getId() == cachedConfigurationItems.get(i).getId()) {
        ind = i;
        break;
      }
    }
    // Redraws only when the index changes, so picking the current address again does nothing.
    if (selectedAddressInd != ind) {
      selectedAddressInd = ind;
      showAddress();
    }
  }



  @Override
  public void onAddressInputClicked() {
    if (isViewAttached()) {
      getView().showDropDownAddressDialog(cachedConfigurationItems);
    }
  }



  @Override
  public Service getService() {
    return service;
  }

  @Override
  public boolean canAddNewVisitor() {
    // Returns true unless the flavour_matreshka string resource equals "CityBusiness". In that
    // case it returns false exactly when countVisitors is 3, so with 2 visitors one more may be
    // added.
    return !"CityBusiness".equals(resources.getString(R.string.flavour_matreshka))
        || countVisitors != 3;
  }

  @Override
  public void setWhenDate(Date date) {
    newNewKppRequestModel.setWhenDate(date);
    if (isViewAttached()) {
      getView().showRequestInfo(newNewKppRequestModel);
    }
  }

  @Override
  public void setFromDate(Date date) {
    newNewKppRequestModel.setFromDate(date);
    if (isViewAttached()) {
      getView().showRequestInfo(newNewKppRequestModel);
    }
  }

  @Override
  public void setToDate(Date date) {
    newNewKppRequestModel.setToDate(date);
    if (isViewAttached()) {
      getView().showRequestInfo(newNewKppRequestModel);
    }
  }

  @Override
  public void setMultiUsed(boolean multiUsed) {
    newNewKppRequestModel.setMultiUsed(multiUsed);
    if (isViewAttached()) {
      getView().showRequestInfo(newNewKppRequestModel);
    }
  }

  @Override
  public void onEditVisitorSelected(Visitor visitor) {
    // Keeps the very object held in the model, so editVisitor can change that entry in place.
    editedVisitor = visitor;
    if (isViewAttached()) {
      getView().onEditVisitorClickListener(visitor);
    }
  }

  @Override
  public void addVisitor(Visitor visitor) {
    newNewKppRequestModel.addVisitor(visitor);
    if (isViewAttached()) {
      getView().showRequestInfo(newNewKppRequestModel);
    }
    countVisitors++;
  }

  @Override
  public void editVisitor(Visitor visitor) {
    if (editedVisitor != null) {
      // Copies the new values into the existing list entry instead of replacing it. If no visitor
      // was selected, only the form is redrawn.
      editedVisitor.copy(visitor);
      editedVisitor = null;
    }
    if (isViewAttached()) {
      getView().showRequestInfo(newNewKppRequestModel);
    }
  }

  @Override
  public void deleteVisitor(Visitor visitor) {
    // Removes only the first visitor equal to the argument, matched with equals.
    Iterator<Visitor> iterator = newNewKppRequestModel.getVisitors().iterator();
    while(iterator.hasNext()){
      if(iterator.next().equals(visitor)){
        iterator.remove();
        break;
      }
    }

    if (isViewAttached()) {
      getView().showRequestInfo(newNewKppRequestModel);
    }
    countVisitors--;
  }

  @Override
  public void onEditTransportSelected(Transport transport) {
    // Kept so editTransport updates this exact model entry.
    editedTransport = transport;
    if (isViewAttached()) {
      getView().onEditTransportClickListener(transport);
    }
  }

  @Override
  public void addTransport(Transport transport) {
    newNewKppRequestModel.addTransport(transport);
    if (isViewAttached()) {
      getView().showRequestInfo(newNewKppRequestModel);
    }
  }

  @Override
  public void editTransport(Transport transport) {
    if (editedTransport != null) {
      editedTransport.copy(transport);
      editedTransport = null;
    }
    if (isViewAttached()) {
      getView().showRequestInfo(newNewKppRequestModel);
    }
  }

  @Override
  public void deleteTransport(Transport transport) {
    // Removes only the first equal transport; the others stay.
    Iterator<Transport> iterator = newNewKppRequestModel.getTransports().iterator();
    while(iterator.hasNext()){
      if(iterator.next().equals(transport)){
        iterator.remove();
        break;
      }
    }
    if (isViewAttached()) {
      getView().showRequestInfo(newNewKppRequestModel);
    }
  }

  @Override
  public void showAdvertisement() {
    // Shows nothing when no URL was loaded or the URL is empty. The value may come from properties
    // or from a created request.
    if (bonusBeforePayServiceUrl != null && bonusBeforePayServiceUrl.length() != 0) {
      getView().showMustUrl(bonusBeforePayServiceUrl);
    }
  }

  public ConfigurationItem getSelectedItem() {
    // Once the list has items, this depends on showAddress having kept selectedAddressInd in
    // range.
    if (!cachedConfigurationItems.isEmpty()) {
      return cachedConfigurationItems.get(selectedAddressInd);
    } else {
      return baseConfigurationItem;
    }
  }

  private void showRequestInfo() {
    if (isViewAttached()) {
      // Keeps the sending dialog up while creation is running, so a redraw does not hide it early.
      if (!newNewKppRequestModel.isCreationLoading()) {
        getView().hideLoadingDialog();
      }
      getView().showRequestInfo(newNewKppRequestModel);
    }
    // An open-request analytics event is sent on every call, which means on every address list
    // load.
    sendOpenRequestToGA();
  }

  private void showNewRequestLoading() {
    if (isViewAttached()) {
      getView().showLoadingDialog(App.getContext().getString(R.string.request_sending));
    }
  }

  @Override
  public void setSubject(String subject) {
    newNewKppRequestModel.setSubject(subject);
  }

  @Override
  public void addDynamicPhoto(Uri data) {
    // Ignores URIs with an empty path, and photos picked when no dynamic field was clicked first.
    // The file gets a randomly generated name.
    if(!TextUtils.isEmpty(data.getPath())) {
      if(lastClickedDynamicImage != null) {
        AttachedFile attachedFile = new AttachedFile(data);
        attachedFile.setFileName(StringsHelper.generateRandomFileName(data));
        lastClickedDynamicImage.setAttachedPhotoFile(attachedFile);
        if (isViewAttached()) {
          getView()
              .updateObjectDynamicField(lastClickedDynamicImage);
        }
      }
    }
  }

  @Override
  public void setNewPhotoPath(String newPhotoPath) {
    this.newPhotoPath = newPhotoPath;
  }

  @Override
  public void setLastClickedDynamicImage(ObjectDynamicField objectDynamicField) {
    lastClickedDynamicImage = objectDynamicField;
  }

  @Override
  public void removeDynamicImage(ObjectDynamicField objectDynamicField) {
    objectDynamicField.setAttachedPhotoFile(null);
    if (isViewAttached()) {
      getView().updateObjectDynamicField(objectDynamicField);
    }
  }

  @Override
  public String getNewPhotoPath() {
    return newPhotoPath;
  }

  @Override
  public void createRequest() {
    // A request with no guests is never sent; the view shows an error message instead.
    if (newNewKppRequestModel.hasGuests()) {
      showNewRequestLoading();
      sendOrderRequestToGA();
      innerCreateRequest();
    } else {
      if (isViewAttached()){
        getView().showErrorKppMessage();
      }
    }
  }

  private void loadService() {
    // A service that is already loaded is reused without a network call. Otherwise the numeric id
    // is tried first, then the system name. If neither is set, nothing loads.
    if (service == null) {
      if (serviceId != -1) {
        if (isViewAttached()) {
          getView().showLoadingDialog();
        }
        serviceModel.getServiceFullInfo(serviceId, this::onServiceLoaded, this::handleError);
      } else if (!TextUtils.isEmpty(systemServiceName)) {
        if (isViewAttached()) {
          getView().showLoadingDialog();
        }
        serviceModel
            .getSystemServiceInfo(systemServiceName, this::onServiceLoaded, this::handleError);
      }
    } else {
      onServiceLoaded(service);
    }
  }

  private void onServiceLoaded(Service service) {
    // Reached for fresh, restored and cached services alike, so the model is filled again and the
    // addresses reloaded each time.
    this.service = service;
    initRequest(service);
    configurationItemInfoModel
        .loadConfigurationItemsList(this::onAddressesLoaded, this::handleError);
  }

  /**
   * Copies service data into the form model. Dynamic fields are built from the service before they
   * are validated, and the pass flags are copied last.
   */
  private void initRequest(Service service){
    newNewKppRequestModel.setSubject(service.getName());
    newNewKppRequestModel.setService(service);
    newNewKppRequestModel.setServiceId(service.getId());
    newNewKppRequestModel.setServiceName(service.getName());
    newNewKppRequestModel.setPrice(service.getPrice());
    newNewKppRequestModel.createDynamicFieldsFromService();
    newNewKppRequestModel.validateRequestDynamicFields();
    newNewKppRequestModel.setReusablePassAllowed(service.isReusablePassAllowed());
    newNewKppRequestModel.setCarPassAllowed(service.isCarPassAllowed());
  }

  private void onAddressesLoaded(ConfigurationItemsList configurationItemsList) {
    // Replaces the cache as a whole, then finds the remembered address again before rendering.
    cachedConfigurationItems.clear();
    cachedConfigurationItems.addAll(configurationItemsList.getConfigurationItems());
    updateSelectedAddressIndAfterLoadList(configurationItemsList.getConfigurationItems());
    showAddress();
    showRequestInfo();
  }

  /**
   * Поиск выбранного Address после загрузки списка адресов
   *
   * @param configurationItems загруженный список адресов
   */
  private void updateSelectedAddressIndAfterLoadList(
      List<ConfigurationItem> configurationItems) {
    //поиск выбранного адреса после загрузки списка
    for (int i = 0; i < configurationItems.size(); i++) {
      // There is no break, so the last match wins. With no match, selectedAddressInd keeps its old
      // value, and showAddress clamps it if needed.
      if (configurationItems.get(i).getId() == cachedConfigurationItemId) {
        selectedAddressInd = i;
      }
    }
  }

  private void showAddress() {
    // Example: after the list shrinks from 3 to 1 item, index 2 becomes 0.
    if (selectedAddressInd < 0 || selectedAddressInd >= cachedConfigurationItems.size())
      selectedAddressInd = 0;
    ConfigurationItem configurationItem = getSelectedItem();
    // The model always holds the address that is on screen.
    newNewKppRequestModel.setItem(configurationItem);
    if (isViewAttached()) {
      // A selectable address is shown only when there is more than one; one or none gets the
      // single-address view.
      if (cachedConfigurationItems.size() > 1) {
        getView().showAddress(new AddressSelector(configurationItem));
      } else {
        getView().showSingleAddress(configurationItem);
      }
    }
  }

  private void innerCreateRequest() {
    // The flag lets a re-attached view show the sending dialog again, and stops showRequestInfo
    // from hiding it.
    newNewKppRequestModel.setCreationLoading(true);
    requestModel.createRequest(
        newNewKppRequestModel,
        request -> {
          // The response's bonus URL replaces the one from properties, so showAdvertisement uses
          // the newer value.
          if (request.getBonusBeforePayInfo()!=null){
            bonusBeforePayServiceUrl = request.getBonusBeforePayInfo().getUrl();
          }
          if (isViewAttached()) {
            getView().hideLoadingDialog();
            getView().closeWithSuccess(request);
          } else {
            // No view is attached, so the dialog and the closing are deferred to the next
            // onTakeView.
            pendingSuccess = () -> {
              getView().hideLoadingDialog();
              getView().closeWithSuccess(request);
            };
          }
        }, error -> {
          handleError(error, true, null);
          // Clearing the flag lets later redraws hide the dialog. The user is then asked in a
          // yes/no dialog whether to repeat the creation.
          newNewKppRequestModel.setCreationLoading(false);
          if (isViewAttached()) {
            getView().hideLoadingDialog();
            getView().showYesNoDialog(App.getContext().getString(R.string.repeat_request_creation),
                App.getContext().getString(R.string.yes), App.getContext().getString(R.string.no),
                1212);
          }
        });
  }

  private void sendOpenRequestToGA() {
    // Only four known source values send an event; any other or empty source sends nothing.
    if (!TextUtils.isEmpty(source)) {
      switch (source) {
        case "SOURCE_NEWS":
          AnalyticsHelper.sendEvent("Меню 'Новости'",
              "news_additional: Переход к оформлению заявки по ДУ",
              newNewKppRequestModel.getService().getName());
          break;
        case "SOURCE_MAIN":
          AnalyticsHelper.sendEvent("Главный экран",
              "main_popular: Переход на оформление заявки по популярной услуге",
              newNewKppRequestModel.getService().getName());
          break;
        case "SOURCE_SERVICES_LIST":
          AnalyticsHelper.sendEvent("Каталог услуг",
              "service_catalog: Переход на оформление заявки из каталога услуг",
              newNewKppRequestModel.getService().getName());
          break;
        case "SOURCE_SEARCH":
          AnalyticsHelper.sendEvent("Каталог услуг",
              "service_search: Переход на оформление заявки из поиска услуги",
              newNewKppRequestModel.getService().getName());
          break;
      }
    }
  }

  private void sendOrderRequestToGA() {
    // A price above 0 sends the paid event and 0 sends the free one. Example: a price of 0 sends
    // the free event.
    AnalyticsHelper.sendEvent("Каталог услуг",
        newNewKppRequestModel.getService().getPrice() > 0 ?
            "service_is_free: Оформлена заявка на платную услугу" :
            "service_is_free: Оформлена заявка на бесплатную услугу",
        newNewKppRequestModel.getService().getName());

    if (!TextUtils.isEmpty(source)) {
      // This second event depends on the screen's source and uses the same four values as
      // sendOpenRequestToGA.
      switch (source) {
        case "SOURCE_NEWS":
          AnalyticsHelper.sendEvent("Меню 'Новости'",
              "news_additional: Оформлена заявка по ДУ",
              newNewKppRequestModel.getService().getName());
          break;
        case "SOURCE_MAIN":
          AnalyticsHelper.sendEvent("Главный экран",
              "main_popular: Оформление популярной услуги",
              newNewKppRequestModel.getService().getName());
          break;
        case "SOURCE_SERVICES_LIST":
          AnalyticsHelper.sendEvent("Каталог услуг",
              "service_catalog: Оформление услуги из каталога",
              newNewKppRequestModel.getService().getName());
          break;
        case "SOURCE_SEARCH":
          AnalyticsHelper.sendEvent("Каталог услуг",
              "service_search: Оформление услуги из поиска",
              newNewKppRequestModel.getService().getName());
          break;
      }
    }
  }
}

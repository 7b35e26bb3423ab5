/*
 * Resolves Android layout resource ids and root-view tags to the binding class that matches each
 * of the app's data-bound layouts. A layout id first passes through a sparse table that turns it
 * into a small dense key from 1 to 74. A switch on that key then checks the root view's tag string
 * and builds the binding for the view. A second table runs the other way, from tag string back to
 * layout resource id, and a third maps the binding variable ids 0 and 1 to their names. All three
 * tables are static and filled once in static initializers. After that they are only read, and no
 * instance state is kept. Layouts this module does not list get null or 0 back, and one further
 * mapper from the base adapters library is reported as a dependency.
 */
package ru.velrefen;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.velrefen.databinding.ActivityAccountInfoBindingImpl;
import ru.velrefen.databinding.ActivityAddAddressRequestFormBindingImpl;
import ru.velrefen.databinding.ActivityAddPersonalAccountBindingImpl;
import ru.velrefen.databinding.ActivityAddressEnterBindingImpl;
import ru.velrefen.databinding.ActivityAddressSelectingBindingImpl;
import ru.velrefen.databinding.ActivityAgreementBindingImpl;
import ru.velrefen.databinding.ActivityAisMainBindingImpl;
import ru.velrefen.databinding.ActivityAuthUserVerificationBindingImpl;
import ru.velrefen.databinding.ActivityCityAddressChooserBindingImpl;
import ru.velrefen.databinding.ActivityConfirmCode2BindingImpl;
import ru.velrefen.databinding.ActivityConfirmCodeBindingImpl;
import ru.velrefen.databinding.ActivityConnectionDataBindingImpl;
import ru.velrefen.databinding.ActivityConnectionRequestBindingImpl;
import ru.velrefen.databinding.ActivityDemonstrationBindingImpl;
import ru.velrefen.databinding.ActivityEnterFlatBindingImpl;
import ru.velrefen.databinding.ActivityForgotPasswordBindingImpl;
import ru.velrefen.databinding.ActivityFullScreenImageBindingImpl;
import ru.velrefen.databinding.ActivityInputPinCodeBindingImpl;
import ru.velrefen.databinding.ActivityLoginBindingImpl;
import ru.velrefen.databinding.ActivityLoginPasswordBindingImpl;
import ru.velrefen.databinding.ActivityPersonalDataBindingImpl;
import ru.velrefen.databinding.ActivityPersonalDataFullBindingImpl;
import ru.velrefen.databinding.ActivityPhoneBindingImpl;
import ru.velrefen.databinding.ActivityPhoneEsiaBindingImpl;
import ru.velrefen.databinding.ActivityPinCodeBindingImpl;
import ru.velrefen.databinding.ActivityQrRegistrationBindingImpl;
import ru.velrefen.databinding.ActivityQrScannerBindingImpl;
import ru.velrefen.databinding.ActivityReceiptTabBindingImpl;
import ru.velrefen.databinding.ActivityRegistrationAddressesBindingImpl;
import ru.velrefen.databinding.ActivityRegistrationDisabledBindingImpl;
import ru.velrefen.databinding.ActivityRegistrationInfoBindingImpl;
import ru.velrefen.databinding.ActivityRegistrationInfoEsiaBindingImpl;
import ru.velrefen.databinding.ActivityRequestConnectionBindingImpl;
import ru.velrefen.databinding.ActivityScanQrBindingImpl;
import ru.velrefen.databinding.ActivityServiceInfoBindingImpl;
import ru.velrefen.databinding.ActivitySetEmailBindingImpl;
import ru.velrefen.databinding.ActivitySetPasswordBindingImpl;
import ru.velrefen.databinding.ActivityTenantInfoBindingImpl;
import ru.velrefen.databinding.ActivityYourAddressBindingImpl;
import ru.velrefen.databinding.DialogMeterBindingImpl;
import ru.velrefen.databinding.DialogMeterSelectingAddressBindingImpl;
import ru.velrefen.databinding.DialogUnratedRequestsBindingImpl;
import ru.velrefen.databinding.FragmentAdvertsListBindingImpl;
import ru.velrefen.databinding.FragmentDetailingBindingImpl;
import ru.velrefen.databinding.FragmentMeterChangeNameBindingImpl;
import ru.velrefen.databinding.FragmentMeterHistoryBindingImpl;
import ru.velrefen.databinding.FragmentMeterInputBindingImpl;
import ru.velrefen.databinding.FragmentMetersBindingImpl;
import ru.velrefen.databinding.FragmentProfileBindingImpl;
import ru.velrefen.databinding.FragmentRequestChatBindingImpl;
import ru.velrefen.databinding.FragmentRequestInfoBindingImpl;
import ru.velrefen.databinding.FragmentRequestsListBindingImpl;
import ru.velrefen.databinding.FragmentSetRequestReviewBindingImpl;
import ru.velrefen.databinding.FragmentSubcategoryListBindingImpl;
import ru.velrefen.databinding.ItemDashboardAdvertBindingImpl;
import ru.velrefen.databinding.ItemDetailingBindingImpl;
import ru.velrefen.databinding.ItemDetailingInfoBindingImpl;
import ru.velrefen.databinding.ItemMeterCardBindingImpl;
import ru.velrefen.databinding.ItemMeterChangeNameBindingImpl;
import ru.velrefen.databinding.ItemMeterHistoryBindingImpl;
import ru.velrefen.databinding.ItemMeterHistoryValueBindingImpl;
import ru.velrefen.databinding.ItemRequestInfoControlsBindingImpl;
import ru.velrefen.databinding.ItemSubcategoryBindingImpl;
import ru.velrefen.databinding.ItemYearSeparatorPaddedBindingImpl;
import ru.velrefen.databinding.ScreenAdvertDetailsBindingImpl;
import ru.velrefen.databinding.WidgetBottomAccountsBindingImpl;
import ru.velrefen.databinding.WidgetBottomAutopaymentBindingImpl;
import ru.velrefen.databinding.WidgetBottomDeliverySettingsBindingImpl;
import ru.velrefen.databinding.WidgetBottomEditPhoneBindingImpl;
import ru.velrefen.databinding.WidgetBottomEditUserNameBindingImpl;
import ru.velrefen.databinding.WidgetBottomEmailAutopaymentBindingImpl;
import ru.velrefen.databinding.WidgetBottomIframeWebviewBindingImpl;
import ru.velrefen.databinding.WidgetBottomMonthsPickerBindingImpl;
import ru.velrefen.databinding.WidgetBottomPaymentBindingImpl;

/**
 * Subclass of the data binding library's mapper contract. The binding runtime calls it with a
 * layout id and an inflated view. Adding a layout means keeping four places in step: a constant
 * here, a put in the static block, a case in the single-view getDataBinder and an entry in
 * InnerLayoutIdLookup. The tag literal in the case must be exactly the key used in
 * InnerLayoutIdLookup.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Dense keys for the switch. They start at 1 because SparseIntArray.get returns 0 for a missing
   * key, so 0 has to mean "not one of ours." Activity layouts take 1 to 39, dialogs 40 to 42,
   * fragments 43 to 54, list items 55 to 64, the single screen layout 65 and bottom widgets 66 to
   * 74.
   */
  private static final int LAYOUT_ACTIVITYACCOUNTINFO = 1;

  private static final int LAYOUT_ACTIVITYADDADDRESSREQUESTFORM = 2;

  private static final int LAYOUT_ACTIVITYADDPERSONALACCOUNT = 3;

  private static final int LAYOUT_ACTIVITYADDRESSENTER = 4;

  private static final int LAYOUT_ACTIVITYADDRESSSELECTING = 5;

  private static final int LAYOUT_ACTIVITYAGREEMENT = 6;

  private static final int LAYOUT_ACTIVITYAISMAIN = 7;

  private static final int LAYOUT_ACTIVITYAUTHUSERVERIFICATION = 8;

  private static final int LAYOUT_ACTIVITYCITYADDRESSCHOOSER = 9;

  /**
   * confirm_code and confirm_code2 are separate layouts with separate keys, 10 and 11. Each has
   * its own tag literal and binding class, so the two are never confused even though one name is a
   * prefix of the other.
   */
  private static final int LAYOUT_ACTIVITYCONFIRMCODE = 10;

  /**
   * Any new constant must be positive and distinct from every other one. A duplicate value would
   * make two layouts fall into the same case, and the tag check there would then reject one of
   * them.
   */
  private static final int LAYOUT_ACTIVITYCONFIRMCODE2 = 11;

  private static final int LAYOUT_ACTIVITYCONNECTIONDATA = 12;

  private static final int LAYOUT_ACTIVITYCONNECTIONREQUEST = 13;

  private static final int LAYOUT_ACTIVITYDEMONSTRATION = 14;

  private static final int LAYOUT_ACTIVITYENTERFLAT = 15;

  private static final int LAYOUT_ACTIVITYFORGOTPASSWORD = 16;

  private static final int LAYOUT_ACTIVITYFULLSCREENIMAGE = 17;

  private static final int LAYOUT_ACTIVITYINPUTPINCODE = 18;

  private static final int LAYOUT_ACTIVITYLOGIN = 19;

  private static final int LAYOUT_ACTIVITYLOGINPASSWORD = 20;

  private static final int LAYOUT_ACTIVITYPERSONALDATA = 21;

  private static final int LAYOUT_ACTIVITYPERSONALDATAFULL = 22;

  private static final int LAYOUT_ACTIVITYPHONE = 23;

  private static final int LAYOUT_ACTIVITYPHONEESIA = 24;

  private static final int LAYOUT_ACTIVITYPINCODE = 25;

  private static final int LAYOUT_ACTIVITYQRREGISTRATION = 26;

  private static final int LAYOUT_ACTIVITYQRSCANNER = 27;

  private static final int LAYOUT_ACTIVITYRECEIPTTAB = 28;

  private static final int LAYOUT_ACTIVITYREGISTRATIONADDRESSES = 29;

  private static final int LAYOUT_ACTIVITYREGISTRATIONDISABLED = 30;

  private static final int LAYOUT_ACTIVITYREGISTRATIONINFO = 31;

  private static final int LAYOUT_ACTIVITYREGISTRATIONINFOESIA = 32;

  private static final int LAYOUT_ACTIVITYREQUESTCONNECTION = 33;

  private static final int LAYOUT_ACTIVITYSCANQR = 34;

  private static final int LAYOUT_ACTIVITYSERVICEINFO = 35;

  private static final int LAYOUT_ACTIVITYSETEMAIL = 36;

  private static final int LAYOUT_ACTIVITYSETPASSWORD = 37;

  private static final int LAYOUT_ACTIVITYTENANTINFO = 38;

  private static final int LAYOUT_ACTIVITYYOURADDRESS = 39;

  /**
   * The dialog group starts at 40, right after the last activity key, 39. The values need not stay
   * contiguous for the switch to work. They only need to be unique and above zero.
   */
  private static final int LAYOUT_DIALOGMETER = 40;

  private static final int LAYOUT_DIALOGMETERSELECTINGADDRESS = 41;

  private static final int LAYOUT_DIALOGUNRATEDREQUESTS = 42;

  /**
   * Fragment layouts take 43 through 54, twelve keys in all, each with a matching put and case
   * below.
   */
  private static final int LAYOUT_FRAGMENTADVERTSLIST = 43;

  private static final int LAYOUT_FRAGMENTDETAILING = 44;

  private static final int LAYOUT_FRAGMENTMETERCHANGENAME = 45;

  private static final int LAYOUT_FRAGMENTMETERHISTORY = 46;

  private static final int LAYOUT_FRAGMENTMETERINPUT = 47;

  private static final int LAYOUT_FRAGMENTMETERS = 48;

  private static final int LAYOUT_FRAGMENTPROFILE = 49;

  private static final int LAYOUT_FRAGMENTREQUESTCHAT = 50;

  private static final int LAYOUT_FRAGMENTREQUESTINFO = 51;

  private static final int LAYOUT_FRAGMENTREQUESTSLIST = 52;

  private static final int LAYOUT_FRAGMENTSETREQUESTREVIEW = 53;

  private static final int LAYOUT_FRAGMENTSUBCATEGORYLIST = 54;

  /**
   * List item layouts take 55 through 64. These are typically inflated many times, but every
   * inflation goes through the same lookup and tag check.
   */
  private static final int LAYOUT_ITEMDASHBOARDADVERT = 55;

  private static final int LAYOUT_ITEMDETAILING = 56;

  private static final int LAYOUT_ITEMDETAILINGINFO = 57;

  private static final int LAYOUT_ITEMMETERCARD = 58;

  private static final int LAYOUT_ITEMMETERCHANGENAME = 59;

  private static final int LAYOUT_ITEMMETERHISTORY = 60;

  private static final int LAYOUT_ITEMMETERHISTORYVALUE = 61;

  private static final int LAYOUT_ITEMREQUESTINFOCONTROLS = 62;

  private static final int LAYOUT_ITEMSUBCATEGORY = 63;

  private static final int LAYOUT_ITEMYEARSEPARATORPADDED = 64;

  /**
   * The single screen-prefixed layout takes 65, between the item group and the widget group.
   */
  private static final int LAYOUT_SCREENADVERTDETAILS = 65;

  /**
   * Bottom widget layouts take the last nine keys, 66 through 74.
   */
  private static final int LAYOUT_WIDGETBOTTOMACCOUNTS = 66;

  private static final int LAYOUT_WIDGETBOTTOMAUTOPAYMENT = 67;

  private static final int LAYOUT_WIDGETBOTTOMDELIVERYSETTINGS = 68;

  private static final int LAYOUT_WIDGETBOTTOMEDITPHONE = 69;

  private static final int LAYOUT_WIDGETBOTTOMEDITUSERNAME = 70;

  private static final int LAYOUT_WIDGETBOTTOMEMAILAUTOPAYMENT = 71;

  private static final int LAYOUT_WIDGETBOTTOMIFRAMEWEBVIEW = 72;

  private static final int LAYOUT_WIDGETBOTTOMMONTHSPICKER = 73;

  /**
   * The highest key, 74, equals the number of layouts and the initial capacity passed to both
   * lookup tables below.
   */
  private static final int LAYOUT_WIDGETBOTTOMPAYMENT = 74;

  /**
   * Maps an R.layout resource id to the dense key above. Its capacity of 74 holds every entry, so
   * the static block never has to grow it. A layout id that was never put reads back as 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(74);

  static {
    // Runs once, when the class is initialized. Static initializers run in textual order, so the
    // array declared above already exists here. The constants are compile-time values and are
    // inlined.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_account_info, LAYOUT_ACTIVITYACCOUNTINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_add_address_request_form, LAYOUT_ACTIVITYADDADDRESSREQUESTFORM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_add_personal_account, LAYOUT_ACTIVITYADDPERSONALACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_address_enter, LAYOUT_ACTIVITYADDRESSENTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_address_selecting, LAYOUT_ACTIVITYADDRESSSELECTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_agreement, LAYOUT_ACTIVITYAGREEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_ais_main, LAYOUT_ACTIVITYAISMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_auth_user_verification, LAYOUT_ACTIVITYAUTHUSERVERIFICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_city_address_chooser, LAYOUT_ACTIVITYCITYADDRESSCHOOSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_confirm_code, LAYOUT_ACTIVITYCONFIRMCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_confirm_code2, LAYOUT_ACTIVITYCONFIRMCODE2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_connection_data, LAYOUT_ACTIVITYCONNECTIONDATA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_connection_request, LAYOUT_ACTIVITYCONNECTIONREQUEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_demonstration, LAYOUT_ACTIVITYDEMONSTRATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_enter_flat, LAYOUT_ACTIVITYENTERFLAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_forgot_password, LAYOUT_ACTIVITYFORGOTPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_full_screen_image, LAYOUT_ACTIVITYFULLSCREENIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_input_pin_code, LAYOUT_ACTIVITYINPUTPINCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login_password, LAYOUT_ACTIVITYLOGINPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_personal_data, LAYOUT_ACTIVITYPERSONALDATA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_personal_data_full, LAYOUT_ACTIVITYPERSONALDATAFULL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_phone, LAYOUT_ACTIVITYPHONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_phone_esia, LAYOUT_ACTIVITYPHONEESIA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pin_code, LAYOUT_ACTIVITYPINCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_qr_registration, LAYOUT_ACTIVITYQRREGISTRATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_qr_scanner, LAYOUT_ACTIVITYQRSCANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_receipt_tab, LAYOUT_ACTIVITYRECEIPTTAB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_registration_addresses, LAYOUT_ACTIVITYREGISTRATIONADDRESSES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_registration_disabled, LAYOUT_ACTIVITYREGISTRATIONDISABLED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_registration_info, LAYOUT_ACTIVITYREGISTRATIONINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_registration_info_esia, LAYOUT_ACTIVITYREGISTRATIONINFOESIA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_request_connection, LAYOUT_ACTIVITYREQUESTCONNECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_scan_qr, LAYOUT_ACTIVITYSCANQR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_service_info, LAYOUT_ACTIVITYSERVICEINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_set_email, LAYOUT_ACTIVITYSETEMAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_set_password, LAYOUT_ACTIVITYSETPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tenant_info, LAYOUT_ACTIVITYTENANTINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_your_address, LAYOUT_ACTIVITYYOURADDRESS);
    // Dialog layouts are registered the same way as activities. The mapper does not care what kind
    // of container inflates the layout.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_meter, LAYOUT_DIALOGMETER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_meter_selecting_address, LAYOUT_DIALOGMETERSELECTINGADDRESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_unrated_requests, LAYOUT_DIALOGUNRATEDREQUESTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_adverts_list, LAYOUT_FRAGMENTADVERTSLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_detailing, LAYOUT_FRAGMENTDETAILING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_meter_change_name, LAYOUT_FRAGMENTMETERCHANGENAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_meter_history, LAYOUT_FRAGMENTMETERHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_meter_input, LAYOUT_FRAGMENTMETERINPUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_meters, LAYOUT_FRAGMENTMETERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_profile, LAYOUT_FRAGMENTPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_request_chat, LAYOUT_FRAGMENTREQUESTCHAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_request_info, LAYOUT_FRAGMENTREQUESTINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_requests_list, LAYOUT_FRAGMENTREQUESTSLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_set_request_review, LAYOUT_FRAGMENTSETREQUESTREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_subcategory_list, LAYOUT_FRAGMENTSUBCATEGORYLIST);
    // Item layouts start here. Each is registered by its resource id, which the binding runtime
    // passes in at every inflation.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_dashboard_advert, LAYOUT_ITEMDASHBOARDADVERT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_detailing, LAYOUT_ITEMDETAILING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_detailing_info, LAYOUT_ITEMDETAILINGINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_meter_card, LAYOUT_ITEMMETERCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_meter_change_name, LAYOUT_ITEMMETERCHANGENAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_meter_history, LAYOUT_ITEMMETERHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_meter_history_value, LAYOUT_ITEMMETERHISTORYVALUE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_request_info_controls, LAYOUT_ITEMREQUESTINFOCONTROLS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_subcategory, LAYOUT_ITEMSUBCATEGORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_year_separator_padded, LAYOUT_ITEMYEARSEPARATORPADDED);
    // Only one layout uses the screen prefix, and it maps to key 65.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.screen_advert_details, LAYOUT_SCREENADVERTDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_bottom_accounts, LAYOUT_WIDGETBOTTOMACCOUNTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_bottom_autopayment, LAYOUT_WIDGETBOTTOMAUTOPAYMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_bottom_delivery_settings, LAYOUT_WIDGETBOTTOMDELIVERYSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_bottom_edit_phone, LAYOUT_WIDGETBOTTOMEDITPHONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_bottom_edit_user_name, LAYOUT_WIDGETBOTTOMEDITUSERNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_bottom_email_autopayment, LAYOUT_WIDGETBOTTOMEMAILAUTOPAYMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_bottom_iframe_webview, LAYOUT_WIDGETBOTTOMIFRAMEWEBVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_bottom_months_picker, LAYOUT_WIDGETBOTTOMMONTHSPICKER);
    // Last registration, so the table now holds all 74 entries. A layout left out of this block
    // would be treated as foreign by both getDataBinder overloads, which would return null, even
    // if it had a case in the switch.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.widget_bottom_payment, LAYOUT_WIDGETBOTTOMPAYMENT);
  }

  /**
   * Builds the binding for a layout with a single root view. It converts layoutId to a dense key
   * and returns null if the key is 0. Otherwise it requires a non-null tag on the view and
   * dispatches on the key. The tag must equal the exact "layout/<name>_0" string for that layout,
   * or an IllegalArgumentException naming the layout and the tag actually found is thrown.
   * Example: R.layout.activity_login reads back 19, the switch lands on LAYOUT_ACTIVITYLOGIN, and
   * a tag of "layout/activity_login_0" yields a new ActivityLoginBindingImpl over that view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id that is not in the table, including one that belongs to another module, reads
    // back as 0 and never reaches the switch.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only positive keys are dispatched. A 0 skips both the tag check and the switch and ends at
    // the null return at the bottom.
    if(localizedLayoutId > 0) {
      // The tag is read once and reused in every case comparison and in the exception message.
      final Object tag = view.getTag();
      // A missing tag on a layout that is registered here is treated as a hard error, not as a
      // null result. Without this check the string comparisons below would all fail and throw a
      // less specific message.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // There is no default branch. Every value the table can return, 1 to 74, has its own case,
      // and each case either returns or throws, so none falls through to the next.
      switch(localizedLayoutId) {
        // Each case follows the same pattern. The literal is the receiver of equals, so a null tag
        // could not throw here, and a tag that is not a String simply fails the comparison and
        // goes to the throw.
        case  LAYOUT_ACTIVITYACCOUNTINFO: {
          // The "_0" suffix is part of the expected tag. The same literal appears as a key in
          // InnerLayoutIdLookup, which lets getLayoutId map this tag back to the layout.
          if ("layout/activity_account_info_0".equals(tag)) {
            return new ActivityAccountInfoBindingImpl(component, view);
          }
          // The thrown message includes the tag actually found, so a view inflated from a
          // different layout, or one whose tag was overwritten, shows up with its wrong value.
          throw new IllegalArgumentException("The tag for activity_account_info is invalid. Received: " + tag);
        }
        // The pattern repeats for every layout: compare the tag with that layout's literal, build
        // its BindingImpl from the component and view, or throw for that layout's name.
        case  LAYOUT_ACTIVITYADDADDRESSREQUESTFORM: {
          if ("layout/activity_add_address_request_form_0".equals(tag)) {
            return new ActivityAddAddressRequestFormBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_add_address_request_form is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYADDPERSONALACCOUNT: {
          if ("layout/activity_add_personal_account_0".equals(tag)) {
            return new ActivityAddPersonalAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_add_personal_account is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYADDRESSENTER: {
          if ("layout/activity_address_enter_0".equals(tag)) {
            return new ActivityAddressEnterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_address_enter is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYADDRESSSELECTING: {
          if ("layout/activity_address_selecting_0".equals(tag)) {
            return new ActivityAddressSelectingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_address_selecting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAGREEMENT: {
          if ("layout/activity_agreement_0".equals(tag)) {
            return new ActivityAgreementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_agreement is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAISMAIN: {
          if ("layout/activity_ais_main_0".equals(tag)) {
            return new ActivityAisMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_ais_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAUTHUSERVERIFICATION: {
          if ("layout/activity_auth_user_verification_0".equals(tag)) {
            return new ActivityAuthUserVerificationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_auth_user_verification is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCITYADDRESSCHOOSER: {
          if ("layout/activity_city_address_chooser_0".equals(tag)) {
            return new ActivityCityAddressChooserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_city_address_chooser is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCONFIRMCODE: {
          if ("layout/activity_confirm_code_0".equals(tag)) {
            return new ActivityConfirmCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_confirm_code is invalid. Received: " + tag);
        }
        // The literal here contains "code2" before "_0". A view tagged
        // "layout/activity_confirm_code_0" therefore fails this check and throws instead of being
        // bound as the code2 variant.
        case  LAYOUT_ACTIVITYCONFIRMCODE2: {
          if ("layout/activity_confirm_code2_0".equals(tag)) {
            return new ActivityConfirmCode2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_confirm_code2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCONNECTIONDATA: {
          if ("layout/activity_connection_data_0".equals(tag)) {
            return new ActivityConnectionDataBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_connection_data is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCONNECTIONREQUEST: {
          if ("layout/activity_connection_request_0".equals(tag)) {
            return new ActivityConnectionRequestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_connection_request is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEMONSTRATION: {
          if ("layout/activity_demonstration_0".equals(tag)) {
            return new ActivityDemonstrationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_demonstration is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYENTERFLAT: {
          if ("layout/activity_enter_flat_0".equals(tag)) {
            return new ActivityEnterFlatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_enter_flat is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFORGOTPASSWORD: {
          if ("layout/activity_forgot_password_0".equals(tag)) {
            return new ActivityForgotPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_forgot_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFULLSCREENIMAGE: {
          if ("layout/activity_full_screen_image_0".equals(tag)) {
            return new ActivityFullScreenImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_full_screen_image is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYINPUTPINCODE: {
          if ("layout/activity_input_pin_code_0".equals(tag)) {
            return new ActivityInputPinCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_input_pin_code is invalid. Received: " + tag);
        }
        // This is the case reached in the activity_login example above, through key 19.
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGINPASSWORD: {
          if ("layout/activity_login_password_0".equals(tag)) {
            return new ActivityLoginPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPERSONALDATA: {
          if ("layout/activity_personal_data_0".equals(tag)) {
            return new ActivityPersonalDataBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_personal_data is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPERSONALDATAFULL: {
          if ("layout/activity_personal_data_full_0".equals(tag)) {
            return new ActivityPersonalDataFullBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_personal_data_full is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPHONE: {
          if ("layout/activity_phone_0".equals(tag)) {
            return new ActivityPhoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_phone is invalid. Received: " + tag);
        }
        // The esia-suffixed layouts have keys and tags separate from their plain counterparts, for
        // example 24 for activity_phone_esia against 23 for activity_phone.
        case  LAYOUT_ACTIVITYPHONEESIA: {
          if ("layout/activity_phone_esia_0".equals(tag)) {
            return new ActivityPhoneEsiaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_phone_esia is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPINCODE: {
          if ("layout/activity_pin_code_0".equals(tag)) {
            return new ActivityPinCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pin_code is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYQRREGISTRATION: {
          if ("layout/activity_qr_registration_0".equals(tag)) {
            return new ActivityQrRegistrationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_qr_registration is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYQRSCANNER: {
          if ("layout/activity_qr_scanner_0".equals(tag)) {
            return new ActivityQrScannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_qr_scanner is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYRECEIPTTAB: {
          if ("layout/activity_receipt_tab_0".equals(tag)) {
            return new ActivityReceiptTabBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_receipt_tab is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREGISTRATIONADDRESSES: {
          if ("layout/activity_registration_addresses_0".equals(tag)) {
            return new ActivityRegistrationAddressesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_registration_addresses is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREGISTRATIONDISABLED: {
          if ("layout/activity_registration_disabled_0".equals(tag)) {
            return new ActivityRegistrationDisabledBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_registration_disabled is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREGISTRATIONINFO: {
          if ("layout/activity_registration_info_0".equals(tag)) {
            return new ActivityRegistrationInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_registration_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREGISTRATIONINFOESIA: {
          if ("layout/activity_registration_info_esia_0".equals(tag)) {
            return new ActivityRegistrationInfoEsiaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_registration_info_esia is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREQUESTCONNECTION: {
          if ("layout/activity_request_connection_0".equals(tag)) {
            return new ActivityRequestConnectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_request_connection is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSCANQR: {
          if ("layout/activity_scan_qr_0".equals(tag)) {
            return new ActivityScanQrBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_scan_qr is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSERVICEINFO: {
          if ("layout/activity_service_info_0".equals(tag)) {
            return new ActivityServiceInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_service_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETEMAIL: {
          if ("layout/activity_set_email_0".equals(tag)) {
            return new ActivitySetEmailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_set_email is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETPASSWORD: {
          if ("layout/activity_set_password_0".equals(tag)) {
            return new ActivitySetPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_set_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTENANTINFO: {
          if ("layout/activity_tenant_info_0".equals(tag)) {
            return new ActivityTenantInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tenant_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYYOURADDRESS: {
          if ("layout/activity_your_address_0".equals(tag)) {
            return new ActivityYourAddressBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_your_address is invalid. Received: " + tag);
        }
        // Dialog layouts are checked the same way. A dialog root without the expected tag throws
        // just like an activity would.
        case  LAYOUT_DIALOGMETER: {
          if ("layout/dialog_meter_0".equals(tag)) {
            return new DialogMeterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_meter is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGMETERSELECTINGADDRESS: {
          if ("layout/dialog_meter_selecting_address_0".equals(tag)) {
            return new DialogMeterSelectingAddressBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_meter_selecting_address is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGUNRATEDREQUESTS: {
          if ("layout/dialog_unrated_requests_0".equals(tag)) {
            return new DialogUnratedRequestsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_unrated_requests is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTADVERTSLIST: {
          if ("layout/fragment_adverts_list_0".equals(tag)) {
            return new FragmentAdvertsListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_adverts_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDETAILING: {
          if ("layout/fragment_detailing_0".equals(tag)) {
            return new FragmentDetailingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_detailing is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMETERCHANGENAME: {
          if ("layout/fragment_meter_change_name_0".equals(tag)) {
            return new FragmentMeterChangeNameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_meter_change_name is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMETERHISTORY: {
          if ("layout/fragment_meter_history_0".equals(tag)) {
            return new FragmentMeterHistoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_meter_history is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMETERINPUT: {
          if ("layout/fragment_meter_input_0".equals(tag)) {
            return new FragmentMeterInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_meter_input is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMETERS: {
          if ("layout/fragment_meters_0".equals(tag)) {
            return new FragmentMetersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_meters is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPROFILE: {
          if ("layout/fragment_profile_0".equals(tag)) {
            return new FragmentProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREQUESTCHAT: {
          if ("layout/fragment_request_chat_0".equals(tag)) {
            return new FragmentRequestChatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_request_chat is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREQUESTINFO: {
          if ("layout/fragment_request_info_0".equals(tag)) {
            return new FragmentRequestInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_request_info is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREQUESTSLIST: {
          if ("layout/fragment_requests_list_0".equals(tag)) {
            return new FragmentRequestsListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_requests_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSETREQUESTREVIEW: {
          if ("layout/fragment_set_request_review_0".equals(tag)) {
            return new FragmentSetRequestReviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_set_request_review is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSUBCATEGORYLIST: {
          if ("layout/fragment_subcategory_list_0".equals(tag)) {
            return new FragmentSubcategoryListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_subcategory_list is invalid. Received: " + tag);
        }
        // Item layouts such as this one are bound once for each inflated row. The same tag
        // equality is checked every time.
        case  LAYOUT_ITEMDASHBOARDADVERT: {
          if ("layout/item_dashboard_advert_0".equals(tag)) {
            return new ItemDashboardAdvertBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_dashboard_advert is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDETAILING: {
          if ("layout/item_detailing_0".equals(tag)) {
            return new ItemDetailingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_detailing is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDETAILINGINFO: {
          if ("layout/item_detailing_info_0".equals(tag)) {
            return new ItemDetailingInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_detailing_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMETERCARD: {
          if ("layout/item_meter_card_0".equals(tag)) {
            return new ItemMeterCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_meter_card is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMETERCHANGENAME: {
          if ("layout/item_meter_change_name_0".equals(tag)) {
            return new ItemMeterChangeNameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_meter_change_name is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMETERHISTORY: {
          if ("layout/item_meter_history_0".equals(tag)) {
            return new ItemMeterHistoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_meter_history is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMETERHISTORYVALUE: {
          if ("layout/item_meter_history_value_0".equals(tag)) {
            return new ItemMeterHistoryValueBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_meter_history_value is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMREQUESTINFOCONTROLS: {
          if ("layout/item_request_info_controls_0".equals(tag)) {
            return new ItemRequestInfoControlsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_request_info_controls is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSUBCATEGORY: {
          if ("layout/item_subcategory_0".equals(tag)) {
            return new ItemSubcategoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_subcategory is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMYEARSEPARATORPADDED: {
          if ("layout/item_year_separator_padded_0".equals(tag)) {
            return new ItemYearSeparatorPaddedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_year_separator_padded is invalid. Received: " + tag);
        }
        // The single screen layout, key 65, uses the same tag form as every other prefix.
        case  LAYOUT_SCREENADVERTDETAILS: {
          if ("layout/screen_advert_details_0".equals(tag)) {
            return new ScreenAdvertDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for screen_advert_details is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETBOTTOMACCOUNTS: {
          if ("layout/widget_bottom_accounts_0".equals(tag)) {
            return new WidgetBottomAccountsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_bottom_accounts is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETBOTTOMAUTOPAYMENT: {
          if ("layout/widget_bottom_autopayment_0".equals(tag)) {
            return new WidgetBottomAutopaymentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_bottom_autopayment is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETBOTTOMDELIVERYSETTINGS: {
          if ("layout/widget_bottom_delivery_settings_0".equals(tag)) {
            return new WidgetBottomDeliverySettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_bottom_delivery_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETBOTTOMEDITPHONE: {
          if ("layout/widget_bottom_edit_phone_0".equals(tag)) {
            return new WidgetBottomEditPhoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_bottom_edit_phone is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETBOTTOMEDITUSERNAME: {
          if ("layout/widget_bottom_edit_user_name_0".equals(tag)) {
            return new WidgetBottomEditUserNameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_bottom_edit_user_name is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETBOTTOMEMAILAUTOPAYMENT: {
          if ("layout/widget_bottom_email_autopayment_0".equals(tag)) {
            return new WidgetBottomEmailAutopaymentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_bottom_email_autopayment is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETBOTTOMIFRAMEWEBVIEW: {
          if ("layout/widget_bottom_iframe_webview_0".equals(tag)) {
            return new WidgetBottomIframeWebviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_bottom_iframe_webview is invalid. Received: " + tag);
        }
        case  LAYOUT_WIDGETBOTTOMMONTHSPICKER: {
          if ("layout/widget_bottom_months_picker_0".equals(tag)) {
            return new WidgetBottomMonthsPickerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_bottom_months_picker is invalid. Received: " + tag);
        }
        // Last case, key 74, matching the highest constant and the last put in the static block.
        case  LAYOUT_WIDGETBOTTOMPAYMENT: {
          if ("layout/widget_bottom_payment_0".equals(tag)) {
            return new WidgetBottomPaymentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_bottom_payment is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the lookup returned 0, because every registered key's case either returns
    // or throws. Null here tells the caller that this mapper does not handle the layout.
    return null;
  }

  /**
   * Multi-root variant, where view holds several root views. It returns null for a null or empty
   * array and for any layout id not in the table. For a registered layout it requires the first
   * view to carry a tag, and then still returns null, because no layout here has a multi-root
   * case.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
    // Checked before view[0] is read, so an empty array cannot cause an index error below.
    if(view == null || view.length == 0) {
      return null;
    }
    // Uses the same table as the single-view method. An unknown id reads as 0 and is rejected
    // here.
    if(INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) <= 0) {
      return null;
    }
    // Only the first root's tag is checked. A missing tag on a registered layout throws, as in the
    // single-view method.
    if(view[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    // The array path has no case for any layout, so even a correctly tagged registered layout ends
    // here with null.
    return null;
  }

  /**
   * Reverse lookup from a root-view tag string to its R.layout resource id, using
   * InnerLayoutIdLookup. It returns 0 for a null tag and for any tag not listed, so 0 again means
   * "not ours." Example: "layout/dialog_meter_0" returns R.layout.dialog_meter, while
   * "layout/dialog_meter_1" returns 0 because only "_0" keys exist.
   */
  @Override
  public int getLayoutId(String tag) {
    // Checked first, so a null tag returns 0 without touching the map.
    if (tag == null) {
      return 0;
    }
    // The Integer result is kept boxed so a missing key, which gives null, can be told apart
    // before unboxing. Unboxing null directly would throw a NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the name of a binding variable id through InnerBrLookup. Id 0 gives "_all" and id 1
   * gives "item". Any other id gives null, because SparseArray.get returns null for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // The first access here triggers InnerBrLookup's class initialization, which fills the array
    // before the lookup runs.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Reports the other mappers this one relies on. A new list is built on every call, holding one
   * new instance of the base adapters library's mapper.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single dependency added below, so the list does not grow.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class for the variable-id names. Java initializes a nested class on first use, so this
   * array is only built when convertBrIdToString is first called.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 2 matches the two entries put below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // Id 0 is paired with the name "_all".
      sKeys.put(0, "_all");
      // Id 1 is the only named variable here, "item". Any other id falls outside this table and
      // reads back as null.
      sKeys.put(1, "item");
    }
  }

  /**
   * Holder class for the tag-to-layout map used only by getLayoutId. It is initialized on first
   * use of that method, not when the outer class loads.
   */
  private static class InnerLayoutIdLookup {
    /**
     * With the default load factor of 0.75, HashMap rounds 74 up to a table of 128 slots with a
     * resize threshold of 96. All 74 entries therefore fit without rehashing.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(74);

    static {
      // Each key must equal, character for character, the tag literal checked in the matching
      // switch case. Then a tag accepted by getDataBinder maps back to the same layout id here.
      sKeys.put("layout/activity_account_info_0", R.layout.activity_account_info);
      sKeys.put("layout/activity_add_address_request_form_0", R.layout.activity_add_address_request_form);
      sKeys.put("layout/activity_add_personal_account_0", R.layout.activity_add_personal_account);
      sKeys.put("layout/activity_address_enter_0", R.layout.activity_address_enter);
      sKeys.put("layout/activity_address_selecting_0", R.layout.activity_address_selecting);
      sKeys.put("layout/activity_agreement_0", R.layout.activity_agreement);
      sKeys.put("layout/activity_ais_main_0", R.layout.activity_ais_main);
      sKeys.put("layout/activity_auth_user_verification_0", R.layout.activity_auth_user_verification);
      sKeys.put("layout/activity_city_address_chooser_0", R.layout.activity_city_address_chooser);
      sKeys.put("layout/activity_confirm_code_0", R.layout.activity_confirm_code);
      sKeys.put("layout/activity_confirm_code2_0", R.layout.activity_confirm_code2);
      sKeys.put("layout/activity_connection_data_0", R.layout.activity_connection_data);
      sKeys.put("layout/activity_connection_request_0", R.layout.activity_connection_request);
      sKeys.put("layout/activity_demonstration_0", R.layout.activity_demonstration);
      sKeys.put("layout/activity_enter_flat_0", R.layout.activity_enter_flat);
      sKeys.put("layout/activity_forgot_password_0", R.layout.activity_forgot_password);
      sKeys.put("layout/activity_full_screen_image_0", R.layout.activity_full_screen_image);
      sKeys.put("layout/activity_input_pin_code_0", R.layout.activity_input_pin_code);
      sKeys.put("layout/activity_login_0", R.layout.activity_login);
      sKeys.put("layout/activity_login_password_0", R.layout.activity_login_password);
      sKeys.put("layout/activity_personal_data_0", R.layout.activity_personal_data);
      sKeys.put("layout/activity_personal_data_full_0", R.layout.activity_personal_data_full);
      sKeys.put("layout/activity_phone_0", R.layout.activity_phone);
      sKeys.put("layout/activity_phone_esia_0", R.layout.activity_phone_esia);
      sKeys.put("layout/activity_pin_code_0", R.layout.activity_pin_code);
      sKeys.put("layout/activity_qr_registration_0", R.layout.activity_qr_registration);
      sKeys.put("layout/activity_qr_scanner_0", R.layout.activity_qr_scanner);
      sKeys.put("layout/activity_receipt_tab_0", R.layout.activity_receipt_tab);
      sKeys.put("layout/activity_registration_addresses_0", R.layout.activity_registration_addresses);
      sKeys.put("layout/activity_registration_disabled_0", R.layout.activity_registration_disabled);
      sKeys.put("layout/activity_registration_info_0", R.layout.activity_registration_info);
      sKeys.put("layout/activity_registration_info_esia_0", R.layout.activity_registration_info_esia);
      sKeys.put("layout/activity_request_connection_0", R.layout.activity_request_connection);
      sKeys.put("layout/activity_scan_qr_0", R.layout.activity_scan_qr);
      sKeys.put("layout/activity_service_info_0", R.layout.activity_service_info);
      sKeys.put("layout/activity_set_email_0", R.layout.activity_set_email);
      sKeys.put("layout/activity_set_password_0", R.layout.activity_set_password);
      sKeys.put("layout/activity_tenant_info_0", R.layout.activity_tenant_info);
      sKeys.put("layout/activity_your_address_0", R.layout.activity_your_address);
      // Dialog tags follow the same "layout/<name>_0" form as activity tags.
      sKeys.put("layout/dialog_meter_0", R.layout.dialog_meter);
      sKeys.put("layout/dialog_meter_selecting_address_0", R.layout.dialog_meter_selecting_address);
      sKeys.put("layout/dialog_unrated_requests_0", R.layout.dialog_unrated_requests);
      // Fragment tags begin here. Each maps to its R.layout id, which is also a key in
      // INTERNAL_LAYOUT_ID_LOOKUP.
      sKeys.put("layout/fragment_adverts_list_0", R.layout.fragment_adverts_list);
      sKeys.put("layout/fragment_detailing_0", R.layout.fragment_detailing);
      sKeys.put("layout/fragment_meter_change_name_0", R.layout.fragment_meter_change_name);
      sKeys.put("layout/fragment_meter_history_0", R.layout.fragment_meter_history);
      sKeys.put("layout/fragment_meter_input_0", R.layout.fragment_meter_input);
      sKeys.put("layout/fragment_meters_0", R.layout.fragment_meters);
      sKeys.put("layout/fragment_profile_0", R.layout.fragment_profile);
      sKeys.put("layout/fragment_request_chat_0", R.layout.fragment_request_chat);
      sKeys.put("layout/fragment_request_info_0", R.layout.fragment_request_info);
      sKeys.put("layout/fragment_requests_list_0", R.layout.fragment_requests_list);
      sKeys.put("layout/fragment_set_request_review_0", R.layout.fragment_set_request_review);
      sKeys.put("layout/fragment_subcategory_list_0", R.layout.fragment_subcategory_list);
      // Item layout tags begin here, in the same order as their registrations in the outer static
      // block.
      sKeys.put("layout/item_dashboard_advert_0", R.layout.item_dashboard_advert);
      sKeys.put("layout/item_detailing_0", R.layout.item_detailing);
      sKeys.put("layout/item_detailing_info_0", R.layout.item_detailing_info);
      sKeys.put("layout/item_meter_card_0", R.layout.item_meter_card);
      sKeys.put("layout/item_meter_change_name_0", R.layout.item_meter_change_name);
      sKeys.put("layout/item_meter_history_0", R.layout.item_meter_history);
      sKeys.put("layout/item_meter_history_value_0", R.layout.item_meter_history_value);
      sKeys.put("layout/item_request_info_controls_0", R.layout.item_request_info_controls);
      sKeys.put("layout/item_subcategory_0", R.layout.item_subcategory);
      sKeys.put("layout/item_year_separator_padded_0", R.layout.item_year_separator_padded);
      // The single screen-prefixed tag, paired with the layout that uses key 65 in the switch.
      sKeys.put("layout/screen_advert_details_0", R.layout.screen_advert_details);
      // Widget tags begin here, covering the same nine layouts as keys 66 through 74.
      sKeys.put("layout/widget_bottom_accounts_0", R.layout.widget_bottom_accounts);
      sKeys.put("layout/widget_bottom_autopayment_0", R.layout.widget_bottom_autopayment);
      sKeys.put("layout/widget_bottom_delivery_settings_0", R.layout.widget_bottom_delivery_settings);
      sKeys.put("layout/widget_bottom_edit_phone_0", R.layout.widget_bottom_edit_phone);
      sKeys.put("layout/widget_bottom_edit_user_name_0", R.layout.widget_bottom_edit_user_name);
      sKeys.put("layout/widget_bottom_email_autopayment_0", R.layout.widget_bottom_email_autopayment);
      sKeys.put("layout/widget_bottom_iframe_webview_0", R.layout.widget_bottom_iframe_webview);
      sKeys.put("layout/widget_bottom_months_picker_0", R.layout.widget_bottom_months_picker);
      // Last of the 74 entries, one for every layout registered in the outer table, so getLayoutId
      // and getDataBinder cover the same set of layouts.
      sKeys.put("layout/widget_bottom_payment_0", R.layout.widget_bottom_payment);
    }
  }
}

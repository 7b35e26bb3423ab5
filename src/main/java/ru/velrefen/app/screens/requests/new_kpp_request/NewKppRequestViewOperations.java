package ru.velrefen.app.screens.requests.new_kpp_request;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.NewKppRequestModel;
import ru.velrefen.domain.models.ObjectDynamicField;
import ru.velrefen.domain.models.Request;
import ru.velrefen.domain.models.Transport;
import ru.velrefen.domain.models.Visitor;
import ru.velrefen.domain.models.adapter_items.AddressSelector;

/**
 * View of the pass (KPP) request form.
 */
public interface NewKppRequestViewOperations extends MVC.ViewOperations {

    void showRequestInfo(NewKppRequestModel request);

    /**
     * Opens the editor for a visitor already on the request.
     */
    void onEditVisitorClickListener(Visitor visitor);

    void onEditTransportClickListener(Transport transport);

    void showMustUrl(String url);

    void updateObjectDynamicField(ObjectDynamicField objectDynamicField);

    /**
     * The request has no visitor yet.
     */
    void showErrorKppMessage();

    void showDropDownAddressDialog(List<ConfigurationItem> addresses);

    /**
     * The chosen address, with a button that opens the list of the user's addresses.
     */
    void showAddress(AddressSelector addressSelector);

    /**
     * The only address of the user.
     */
    void showSingleAddress(ConfigurationItem configurationItem);

    void closeWithSuccess(Request request);
}

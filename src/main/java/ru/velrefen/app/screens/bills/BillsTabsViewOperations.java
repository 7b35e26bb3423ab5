package ru.velrefen.app.screens.bills;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.ConfigurationItem;

public interface BillsTabsViewOperations extends MVC.ViewOperations {

    /**
     * The addresses tab shows only when isAddressesActive, the QR tab only when
     * isOpenRequisiteActive; the bills tab is always there.
     */
    void showTabs(boolean isAddressesActive, boolean isOpenRequisiteActive, boolean isDebtor,
                  ConfigurationItem baseConfigurationItem);
}

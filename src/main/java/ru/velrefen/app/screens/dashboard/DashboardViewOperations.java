/*
 * Contract for the dashboard screen's view, extending MVC.ViewOperations, through which the code
 * driving the screen renders data and starts navigation. It shows the loading state, the service
 * list, debts and debtor messages, unrated requests, adverts and the version-check result. It also
 * opens single or bulk payment details and the root, second and third category levels or service
 * info for a chosen service and configuration item.
 */
package ru.velrefen.app.screens.dashboard;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.Advert;
import ru.velrefen.domain.models.AutoPayment;
import ru.velrefen.domain.models.CheckVersionResultNew;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.DebtorInfo;
import ru.velrefen.domain.models.DebtsList;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.PaymentTerminalCommission;
import ru.velrefen.domain.models.Request;
import ru.velrefen.domain.models.Service;

public interface DashboardViewOperations extends MVC.ViewOperations {

	void showServices(List<Service> services);
	void showLoading();
	void hideLoading();

	void showDebts(DebtsList debtsList);
	void showMessageDebt(DebtorInfo debtorInfo);
	void showMessageNotDebt();
	void dismissMessageDebt();
	void dismissMessageNotDebt();
	void shareAppUrl(String url);
	void showPowered();

	void showRateAppLink();
	void showUnratedRequests(ArrayList<Request> requests);

	void allDebtsPayment();


	/**
	 * The bulk variant receives the terminal commission alongside the payment info, while the
	 * single variant receives the auto-payment type and the configuration item instead.
	 */
	void openBulkPaymentDetails(PaymentInfo paymentInfo, PaymentTerminalCommission commissionInfo);
	void openSinglePaymentDetails(PaymentInfo paymentInfo, AutoPayment paymentType, ConfigurationItem item);

	void showButtonSmartPayment();

	/**
	 * The four category and info methods share one shape: the service plus the selected
	 * configuration item, letting the view open the chosen level directly.
	 */
	void showRootCategory(Service service, ConfigurationItem selectedItem);

	void showCheckVersionResult(CheckVersionResultNew checkVersionResult);

	void showSecondLevelCategory(Service service, ConfigurationItem selectedItem);

	void showThirdLevelCategory(Service service, ConfigurationItem selectedItem);

	void showServiceInfo(Service service, ConfigurationItem selectedItem);

	void showAdverts(List<Advert> advertList);
	void updateMenu();
}

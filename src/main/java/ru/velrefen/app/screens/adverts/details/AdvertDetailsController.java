/*
 * Loads an advert, the advert categories and the user's verified flag for one attached view, and
 * keeps each result in a field that the view reads later. onTakeView starts the three asynchronous
 * requests independently. Each callback stores its result and then notifies the view only if a
 * view is attached, so results that arrive after detach are kept but not shown. setAdvertId must
 * be called before onTakeView or updateAdvert. The analytics senders read cachedAdvert, so they
 * expect an advert to have been loaded already.
 */
package ru.velrefen.app.screens.adverts.details;

import android.net.Uri;

import java.util.List;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.LocalRepository;
import ru.velrefen.data.models.AdvertModel;
import ru.velrefen.data.models.ServiceModel;
import ru.velrefen.data.models.UserModel;
import ru.velrefen.domain.interactor.AdvertModelOperations;
import ru.velrefen.domain.interactor.ServiceModelOperations;
import ru.velrefen.domain.models.Advert;
import ru.velrefen.domain.models.AdvertCategory;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Service;
import ru.velrefen.helpers.AnalyticsHelper;
import ru.velrefen.helpers.SHA1Helper;

class AdvertDetailsController<V extends AdvertDetailsViewOperations> extends BaseController<V>
		implements AdvertDetailsControllerOperations<V> {

	private long advertId;
	/**
	 * Set by each successful updateAdvert and returned by getAdvert.
	 */
	private Advert cachedAdvert;
	private List<AdvertCategory> categories;
	/**
	 * Holds the last non-null item from getConfigurationItem; showService passes it along, even
	 * when it is still null.
	 */
	private ConfigurationItem configurationItem;

	private AdvertModelOperations advertModel = new AdvertModel();
	private ServiceModelOperations serviceModel = new ServiceModel();

	/**
	 * Stays false until the user info arrives; categoriesClicked passes it to the picker.
	 */
	private boolean userVerified = false;

	@Override
	public void onTakeView(V view, boolean updateData) {
		super.onTakeView(view, updateData);

		loadUserInfo();
		updateAdvert();
		loadCategories();
	}

	private void loadUserInfo() {
		new UserModel().getUserInfo(
				userInfo -> {
					// A response with no user keeps the previous value.
					if (userInfo.getUser() != null)
						userVerified = userInfo.getUser().getIsVerified();
				},
				error -> {
					handleError(error);
					if (isViewAttached())
						getView().hideLoading();
				}
		);
	}

	@Override
	public void setAdvertId(long advertId) {
		this.advertId = advertId;
	}

	@Override
	public void updateAdvert() {
		if (isViewAttached())
			getView().showLoading();

		// On success the advert is stored before the analytics calls, because they read
		// cachedAdvert. hideLoading runs before showFullInfo.
		advertModel.getAdvert(advertId, advert -> {
			cachedAdvert = advert;
			sendOpenEventToGa();
			sendOpenWithServiceEventToGa();

			if (isViewAttached()) {
				getView().hideLoading();
				getView().showFullInfo(advert);
			}
		}, error -> {
			handleError(error);
			if (isViewAttached())
				getView().hideLoading();
		});
	}

	@Override
	public Advert getAdvert() {
		return cachedAdvert;
	}

	@Override
	public void sendOpenServiceEventToGa() {
		AnalyticsHelper.sendEvent("\u041c\u0435\u043d\u044e '\u041d\u043e\u0432\u043e\u0441\u0442\u0438'"
				, "news_additional: \u041e\u0442\u043a\u0440\u044b\u0442\u0430 \u0414\u0423 \u0438\u0437 \u043d\u043e\u0432\u043e\u0441\u0442\u0438"
				, cachedAdvert.getTitle() + " - " + cachedAdvert.getService().getName()
		);
	}

	@Override
	public void sendOpenFromPushEventToGa() {
		AnalyticsHelper.sendEvent("\u041c\u0435\u043d\u044e '\u041d\u043e\u0432\u043e\u0441\u0442\u0438'"
				, "news: \u041e\u0442\u043a\u0440\u044b\u0442\u0430 \u043d\u043e\u0432\u043e\u0441\u0442\u044c \u0438\u0437 \u043f\u0443\u0448\u0430 \u043e \u043d\u043e\u0432\u043e\u0441\u0442\u0438"
				, cachedAdvert.getTitle()
		);
	}

	@Override
	public void sendCommentsFromPushEventToGa() {
		AnalyticsHelper.sendEvent("\u041c\u0435\u043d\u044e '\u041d\u043e\u0432\u043e\u0441\u0442\u0438'"
				, "news: \u041e\u0442\u043a\u0440\u044b\u0442\u044b \u043a\u043e\u043c\u043c\u0435\u043d\u0442\u0430\u0440\u0438\u0438 \u043e \u043d\u043e\u0432\u043e\u0441\u0442\u0438 \u0438\u0437 \u043f\u0443\u0448\u0430"
				, cachedAdvert.getTitle()
		);
	}

	@Override
	public void redirectToVote(Uri uri) {
		if (uri != null) {
			// Example: for a path ending in "/vote/abc", "abc" plus the stored user phone is
			// hashed with SHA1Helper, and the hash replaces "abc" in the URL string.
			String hash = uri.getLastPathSegment();
			String newHash = SHA1Helper.getHash(hash + LocalRepository.getInstance().getUserPhone());
			String newUrl = uri.toString().replace(hash, newHash);

			if (isViewAttached())
				getView().showVoteUrl(newUrl);
		}
	}

	@Override
	public boolean hasCategories() {
		return categories != null && !categories.isEmpty();
	}

	@Override
	public void categoriesClicked() {
		if (isViewAttached())
			getView().showCategories(categories, userVerified);
	}

	private void loadCategories() {
		// A failed request is treated as an empty result: categories becomes null and the menu
		// item stays hidden.
		advertModel.getCategories(this::onCategoriesLoaded, error -> onCategoriesLoaded(null));
	}

	@Override
	public void getConfigurationItem(final long serviceId) {
		serviceModel.getConnectedConfigurationItem(serviceId,
				configurationItem -> {
					// A null item keeps the one stored earlier.
					if (configurationItem != null) {
						this.configurationItem = configurationItem;
					}
				}, this::handleError);
	}

	@Override
	public void showService(Service service) {
		getView().showRequest(service, configurationItem);
	}

	private void onCategoriesLoaded(List<AdvertCategory> categories) {
		this.categories = categories;
		if (hasCategories()) {
			// Example: [A, B] becomes [All, A, B], with All preselected. The list from the model
			// is changed in place. An empty or null list gets no All entry.
			AdvertCategory allCategories = new AdvertCategory(App.getContext().getString(R.string.advert_category_all));
			allCategories.setSelected(true);
			this.categories.add(0, allCategories);
		}
		if (isViewAttached())
			getView().updateCategoriesButton();
	}

	private void sendOpenEventToGa() {
		AnalyticsHelper.sendEvent("\u041c\u0435\u043d\u044e '\u041d\u043e\u0432\u043e\u0441\u0442\u0438'"
				, "news: \u041e\u0442\u043a\u0440\u044b\u0442\u0430 \u043d\u043e\u0432\u043e\u0441\u0442\u044c"
				, cachedAdvert.getTitle()
		);
	}

	private void sendOpenWithServiceEventToGa() {
		// Sent only for adverts that are linked to a service.
		if (cachedAdvert.getService() != null) {
			AnalyticsHelper.sendEvent("\u041c\u0435\u043d\u044e '\u041d\u043e\u0432\u043e\u0441\u0442\u0438'"
					, "news_additional: \u041e\u0442\u043a\u0440\u044b\u0442\u0430 \u043d\u043e\u0432\u043e\u0441\u0442\u044c \u043e \u0414\u0423"
					, cachedAdvert.getTitle()
			);
		}
	}

}

/*
 * Shows one advert, with its title and body rendered as HTML in two WebViews, while an
 * AdvertDetailsController fetches the data and calls back through AdvertDetailsViewOperations.
 * onCreate reads the advert id from the navigation bundle, sets up the description WebView, then
 * attaches the controller, which loads the advert and calls showFullInfo. The progress bar is
 * hidden only after the description page has finished loading, which webViewLoaded tracks. A
 * bottom sliding panel holds either an iframe fragment for the advert's button or the category
 * picker. Picking a category finishes this screen and returns that category as the result.
 */
package ru.velrefen.app.screens.adverts.details;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.List;
import java.util.Locale;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens.adverts.categories.AdvertsCategoriesBottomFragment;
import ru.velrefen.app.screens.adverts.comments.AdvertCommentsActivity;
import ru.velrefen.app.screens.adverts.list.AdvertsListFragment;
import ru.velrefen.app.screens.fullscreenimage.FullScreenImageActivity;
import ru.velrefen.app.screens.ifame.IFrameFragment;
import ru.velrefen.app.screens.main.MainActivity;
import ru.velrefen.app.screens.requests.new_kpp_request.NewKppRequestActivity;
import ru.velrefen.app.screens.requests.new_request.NewRequestActivity;
import ru.velrefen.app.screens.services.details.ServiceInfoActivity;
import ru.velrefen.databinding.ScreenAdvertDetailsBinding;
import ru.velrefen.domain.models.Advert;
import ru.velrefen.domain.models.AdvertCategory;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Service;
import ru.velrefen.helpers.AnalyticsHelper;
import ru.velrefen.helpers.CustomWebViewClient;
import ru.velrefen.helpers.ScreensHelper;
import ru.velrefen.modern.helpers.DatesHelper;

public class AdvertDetailsActivity extends AppActivity implements AdvertDetailsViewOperations, AdvertsCategoriesBottomFragment.CategorySelectionListener {

	public static final String TAG = AdvertDetailsActivity.class.getName();

	public static final String ARG_NAVIGATION_BUNDLE = "ARG_NAVIGATION_BUNDLE";
	public static final String IMAGE_URL_KEY = "carImageUri";

	/**
	 * Host and path prefix stored as one string; isVoteUri splits it at the first slash.
	 */
	private static final String DOMSCANNER_VOTE_URL = "domscanner.ru/vote/";

	/**
	 * Request code for the comments screen; onActivityResult reloads the advert when that screen
	 * returns.
	 */
	private final int SHOW_COMMENTS_REQUEST = 5533;

	private AdvertDetailsControllerOperations<AdvertDetailsViewOperations> controller;

	private ScreenAdvertDetailsBinding binding;

	/**
	 * Set only when the description page finishes loading. Until then hideLoading leaves the
	 * progress bar visible, so the controller's earlier hideLoading call cannot hide it too soon.
	 */
	private boolean webViewLoaded;

	@Override
	public int getLayoutId() {
		return R.layout.screen_advert_details;
	}

	@Override
	public View getLayoutView() {
		binding = ScreenAdvertDetailsBinding.inflate(getLayoutInflater());
		return binding.getRoot();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle navigationBundle = getIntent().getBundleExtra(ARG_NAVIGATION_BUNDLE);
		// -1 is the fallback when the bundle has no id; it is passed to the controller unchanged.
		long advertId = navigationBundle.getLong(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, -1);

		// The panel stays hidden until the advert button or the categories menu fills and expands
		// it.
		binding.slidingLayout.setPanelState(PanelState.HIDDEN);

		// A transparent background lets the layout show behind the HTML.
		binding.advertDescription.setBackgroundColor(0x00000000);
		binding.advertDescription.setWebViewClient(new CustomWebViewClient() {
			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				// Posted to the view's message queue so the flag is set and the progress bar
				// changed after this callback returns.
				binding.advertDescription.post(() -> {
					webViewLoaded = true;
					hideLoading();
				});
			}

			@Override
			protected boolean processUri(Uri uri) {
				// Vote links go to the controller; every other link keeps the base client's
				// handling.
				if (isVoteUri(uri)) {
					return onDomScannerVoitRedirect(uri);
				}
				return super.processUri(uri);
			}

			private boolean isVoteUri(Uri uri) {
				boolean isVoteUri = false;
				if (uri != null) {
					String scheme = uri.getScheme();
					String host = uri.getHost();
					String path = uri.getPath();
					// voteHost gets the text before the slash; votePath keeps the slash, giving
					// "/vote/".
					int slash = DOMSCANNER_VOTE_URL.indexOf('/');
					String voteHost = DOMSCANNER_VOTE_URL.substring(0, slash);
					String votePath = DOMSCANNER_VOTE_URL.substring(slash);
					boolean webScheme = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
					// Any scheme other than http or https, an empty host or a null path leaves the
					// result false.
					if (webScheme && !TextUtils.isEmpty(host) && path != null) {
						String lowerHost = host.toLowerCase(Locale.ROOT);
						boolean hostMatches = lowerHost.equals(voteHost) || lowerHost.endsWith("." + voteHost);
						isVoteUri = hostMatches && path.startsWith(votePath);
					}
				}
				return isVoteUri;
			}

			private boolean onDomScannerVoitRedirect(Uri uri) {
				// The controller rewrites the last path segment and loads the new URL through
				// showVoteUrl.
				controller.redirectToVote(uri);
				return false;
			}
		});
		binding.advertDescription.getSettings().setJavaScriptEnabled(true);
		binding.advertDescription.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// Page script sees this object as the global "image". getAdvertHtml adds an onclick that
		// calls image.performClick() to the first img tag, which opens the advert's first image
		// full screen. The HTML is loaded only after the advert arrives, so controller.getAdvert()
		// is set by the time the page can call this.
		binding.advertDescription.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void performClick() {
				Intent i = new Intent(AdvertDetailsActivity.this, FullScreenImageActivity.class);
				i.putExtra(IMAGE_URL_KEY, controller.getAdvert().getFirstImageHref());
				startActivity(i);
			}
		}, "image");

		// The controller gets its id before onTakeView, because onTakeView starts loading with
		// that id.
		if (controller == null) {
			controller = new AdvertDetailsController<>();
			controller.setAdvertId(advertId);
		}
		// updateData is true only when the activity is recreated from saved state.
		boolean update = savedInstanceState != null;
		controller.onTakeView(this, update);
		AnalyticsHelper.sendScreenEvent("\u041d\u043e\u0432\u043e\u0441\u0442\u044c");
		showBackArrow();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only the stored id changes here; nothing reloads until the controller's next
		// updateAdvert.
		Bundle navigationBundle = intent.getBundleExtra(ARG_NAVIGATION_BUNDLE);
		if (navigationBundle != null) {
			long advertId = navigationBundle.getLong(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, -1);
			controller.setAdvertId(advertId);
		}
	}

	@Override
	public void showFullInfo(Advert advert) {
		// controller is null after onDestroy, so late callbacks are ignored.
		if (advert == null || controller == null) {
			return;
		}
		AdvertCategory category = advert.getCategory();
		if (category != null) {
			setToolbarTitle(category.getName());
		}

		Service service = advert.getService();
		if (service != null) {
			// Fetched asynchronously and stored in the controller for a later showRequest.
			controller.getConfigurationItem(service.getId());
		}

		binding.advertDate.setText(getString(R.string.advert_date, DatesHelper.getFormattedDate(advert.getPostDateObject()), DatesHelper.getFormattedTime(advert.getPostDateObject())));
		// The service row is shown only for a service with a non-negative id.
		binding.advertService.setVisibility(service != null && service.getId() >= 0 ? View.VISIBLE : View.GONE);
		binding.advertService.setOnClickListener(v -> {
			controller.sendOpenServiceEventToGa();
			if (service != null) {
				// An archived service shows a message. An active one opens NewKppRequestActivity
				// when isKpp is true, and ServiceInfoActivity otherwise.
				if (!service.isActive()) {
					showIconMessage(getString(R.string.advert_service_is_archive));
				} else {
					Intent intent = new Intent(this, service.isKpp() ? NewKppRequestActivity.class : ServiceInfoActivity.class);
					intent.putExtra(NewRequestActivity.EXTRA_SERVICE_ID, service.getId());
					intent.putExtra("startSource", "SOURCE_NEWS");
					startActivity(intent);
				}
			}
		});
		if (advert.getButton() != null) {
			initAdvertButton(advert.getButton());
		}

		String htmlAdvertDescription = getAdvertHtml(advert.getHtmlDescription());
		// A null base URL is used because the HTML is supplied inline.
		binding.advertDescription.loadDataWithBaseURL(null, htmlAdvertDescription, "text/html", "UTF-8", null);

		binding.advertDate.setVisibility(advert.getPostDate() == null ? View.GONE : View.VISIBLE);
		// Example: 3 comments with commenting closed shows the plural count; 0 comments with
		// commenting closed hides the row; 0 comments with commenting open shows the add-comment
		// prompt.
		boolean showComments = advert.isCommentsAvailable() || advert.getCommentsCount() > 0;
		binding.commentsContainer.setVisibility(showComments ? View.VISIBLE : View.GONE);
		if (advert.getCommentsCount() > 0) {
			binding.commentsText.setText(getResources().getQuantityString(R.plurals.comments_count, advert.getCommentsCount(), advert.getCommentsCount()));
		} else if (advert.isCommentsAvailable()) {
			binding.commentsText.setText(getString(R.string.advert_add_comment));
		}
		binding.commentsContainer.setOnClickListener(v -> showCommentsScreen(advert));
		binding.advertTitle.loadDataWithBaseURL(null, advert.getBigSizeTitle(), "text/html", "utf-8", null);
		binding.advertTitle.setBackgroundColor(0);
		binding.advertTitle.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		binding.advertTitle.setVerticalScrollBarEnabled(false);
		binding.advertTitle.setHorizontalScrollBarEnabled(false);

		Bundle navigationBundle = getIntent().getBundleExtra(ARG_NAVIGATION_BUNDLE);
		boolean openFromPush = navigationBundle.getBoolean(MainActivity.OPEN_FROM_PUSH_EXTRA);
		if (openFromPush) {
			controller.sendOpenFromPushEventToGa();
		}
		// -1 when the bundle has no tab to open.
		int tabToOpen = navigationBundle.getInt(MainActivity.TAB_NAVIGATION_EXTRA, -1);
		// 235 requests opening the comments of the advert
		if (tabToOpen == 235) {
			if (openFromPush) {
				controller.sendCommentsFromPushEventToGa();
			}
			showCommentsScreen(advert);
			// The value is reset in the intent's bundle. Returning from comments reloads the
			// advert and calls this method again, and without the reset the comments screen would
			// reopen.
			navigationBundle.putInt(MainActivity.TAB_NAVIGATION_EXTRA, -1);
		}
	}

	@NonNull
	private String getAdvertHtml(@NonNull String sourceHtml) {
		String htmlAdvertDescription = sourceHtml;
		if (sourceHtml.contains("<img ")) {
			htmlAdvertDescription =
					htmlAdvertDescription.substring(0, htmlAdvertDescription.indexOf("<img ") + 5) + "onclick=\"image.performClick();\" " +
							htmlAdvertDescription.substring(htmlAdvertDescription.indexOf("<img ") + 5);
		}
		return htmlAdvertDescription;
	}

	private void initAdvertButton(ru.velrefen.domain.models.Button advertButton) {
		binding.buttonOpenAdditionInfo.setVisibility(View.VISIBLE);
		// When containWordMirForCashback is true, the label shows the text without that word and
		// the extra image appears; the iframe title below still gets the full text.
		if (advertButton.containWordMirForCashback()) {
			binding.textAdditionInfo.setText(advertButton.getTextWithoutWordMir());
			binding.imageAdditionInfo.setVisibility(View.VISIBLE);
		} else {
			binding.textAdditionInfo.setText(advertButton.getText());
		}

		binding.buttonOpenAdditionInfo.setOnClickListener(view -> {
			IFrameFragment iFrameFragment = new IFrameFragment();
			iFrameFragment.setIFrameInfo(advertButton.getText(), advertButton.getUrl());

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.sliding_parent, iFrameFragment, "IFRAME_SCREEN");
			// commitNow adds the fragment's views synchronously, so drag_panel and scroll can be
			// found in the next lines.
			transaction.commitNow();

			binding.slidingLayout.setEnabled(true);
			binding.slidingLayout.setDragView(findViewById(R.id.drag_panel));
			binding.slidingLayout.setScrollableView(findViewById(R.id.scroll));
			binding.slidingLayout.setPanelState(PanelState.EXPANDED);
		});
	}

	@Override
	public void showRequest(Service service, ConfigurationItem configurationItem) {
		// isKpp services open the request screen directly. Others open service info with the
		// configuration item, which may still be null if its request has not returned. The 1252
		// result is left to the superclass.
		if (service.isKpp()) {
			Intent intent = new Intent(this, NewKppRequestActivity.class);
			intent.putExtra(NewRequestActivity.EXTRA_SERVICE_ID, service.getId());
			intent.putExtra("startSource", "SOURCE_NEWS");
			startActivity(intent);
		} else {
			Intent intent = ScreensHelper.getServiceInfoIntent(this, service, configurationItem, "SOURCE_MAIN");
			startActivityForResult(intent, 1252);
		}
	}

	@Override
	public void showVoteUrl(String url) {
		// The vote page replaces the advert body in the same WebView, so Back returns to the
		// advert through the WebView history.
		binding.advertDescription.loadUrl(url);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the comments screen reloads the advert, whatever the resultCode.
		if (requestCode == SHOW_COMMENTS_REQUEST) {
			controller.updateAdvert();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void showLoading() {
		binding.progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoading() {
		if (webViewLoaded) {
			binding.progress.setVisibility(View.GONE);
		}
	}

	@Override
	public void updateCategoriesButton() {
		// onCreateOptionsMenu runs again, so the categories item appears once the list has loaded.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		getMenuInflater().inflate(R.menu.adverts_menu, menu);
		// The item is visible only while the controller has a non-empty category list.
		menu.findItem(R.id.adverts_categories).setVisible(controller != null && controller.hasCategories());
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull android.view.MenuItem item) {
		if (item.getItemId() == R.id.adverts_categories) {
			controller.categoriesClicked();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void showCategories(List<AdvertCategory> categories, boolean userVerified) {
		AdvertsCategoriesBottomFragment advertsCategoriesBottomFragment = new AdvertsCategoriesBottomFragment();
		advertsCategoriesBottomFragment.setInfo(categories, userVerified);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.sliding_parent, advertsCategoriesBottomFragment);
		transaction.commitNowAllowingStateLoss();

		binding.slidingLayout.setEnabled(true);
		binding.slidingLayout.setDragView(binding.getRoot().findViewById(R.id.drag_panel));
		binding.slidingLayout.setScrollableView(binding.getRoot().findViewById(R.id.scroll));
		binding.slidingLayout.setPanelState(PanelState.EXPANDED);
	}

	@Override
	public boolean showBackButton() {
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back first steps through WebView history, then hides an expanded panel, and only then
		// leaves the screen.
		if (binding.advertDescription.canGoBack()) {
			binding.advertDescription.goBack();
		} else if (binding.slidingLayout.getPanelState() == PanelState.EXPANDED) {
			binding.slidingLayout.setPanelState(PanelState.HIDDEN);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After this, the null controller makes showFullInfo and onCreateOptionsMenu skip their
		// controller work.
		controller.onLossView();
		controller = null;
	}

	private void showCommentsScreen(Advert advert) {
		Intent intent = new Intent(this, AdvertCommentsActivity.class).putExtra
				(AdvertCommentsActivity.ARG_ADVERT, advert);
		startActivityForResult(intent, SHOW_COMMENTS_REQUEST);
	}

	@Override
	public void onCategorySelected(AdvertCategory category) {
		// The chosen category is returned to the caller under AdvertsListFragment's extra key.
		Intent intent = new Intent();
		intent.putExtra(AdvertsListFragment.EXTRA_SELECTED_CATEGORY, category);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}

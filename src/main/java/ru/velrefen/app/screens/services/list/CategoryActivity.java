/*
 * Shows one service category: its title, image, colored header, minimum price, an HTML description
 * that expands and collapses, and a list of child services. The activity acts as the view for a
 * category controller, which it restores from the state saver or creates, and configures from
 * intent extras before attaching itself through onTakeView. The controller drives it back through
 * showService, showData and showFullSubcategoryDescription, and handles clicks passed on from the
 * adapter. The description WebView stays invisible until the controller's first expand or collapse
 * call after the page loads.
 */
package ru.velrefen.app.screens.services.list;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;

import java.util.List;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens._base.ui.StateSaver;
import ru.velrefen.app.screens._base.ui.dialog.DropDownDialog;
import ru.velrefen.app.screens.services.details.ServiceInfoActivity;
import ru.velrefen.app.screens.services.list.view_holders.ServiceAdapter;
import ru.velrefen.data.LocalRepository;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.Service;
import ru.velrefen.helpers.AnalyticsHelper;
import ru.velrefen.helpers.CustomWebViewClient;
import ru.velrefen.helpers.ScreensHelper;
import ru.velrefen.helpers.StringsHelper;
import ru.velrefen.helpers.analytics.AppEvent;

public class CategoryActivity extends AppActivity implements CategoryViewOperations, DropDownDialog.DropDownDialogActionListener {
    public static final String TAG = CategoryActivity.class.getName();
    public static final String EXTRA_SERVICE_ID = "CategoryActivity.EXTRA_SERVICE_ID";
    public static final String EXTRA_FAKE_SERVICE = "CategoryActivity.EXTRA_FAKE_SERVICE";
    public static final String EXTRA_FOCUSED_SERVICE_ID = "CategoryActivity.EXTRA_FOCUSED_SERVICE_ID";
    /**
     * Delay after the description page finishes loading before the controller is asked to size the
     * WebView, giving the rendered HTML time to settle its height.
     */
    public static final int CORRECT_HEIGHT_DELAY_MS = 150;
    private RecyclerView recyclerView;
    private ServiceAdapter adapter;
    private TextView nameView;
    private ImageView serviceImage;
    private TextView priceView;
    private TextView toolbarTitle;
    private NestedScrollView scrollView;
    /**
     * Keeps the controller in the fragment manager so the same instance, and its state, survives
     * activity recreation under TAG.
     */
    private StateSaver<CategoryControllerOperations<CategoryViewOperations>> stateSaver;
    protected CategoryControllerOperations<CategoryViewOperations> controller;
    private View serviceImageContainer;
    private View serviceImageShadow;
    private LinearLayout viewDescriptionSubcategory;
    private WebView textDescriptionSubcategory;
    private TextView textInvisibleDescriptionSubcategory;
    private AppCompatImageView buttonOpenFullDescription;

    @Override
    public int getLayoutId() {
        return R.layout.screen_category;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarTitle = findViewById(R.id.toolbar_title);
        scrollView = findViewById(R.id.scroll_view);
        recyclerView = findViewById(R.id.services);
        nameView = findViewById(R.id.service_name);
        priceView = findViewById(R.id.service_price);
        serviceImageContainer = findViewById(R.id.service_title_container);
        serviceImage = findViewById(R.id.service_image);
        serviceImageShadow = findViewById(R.id.service_image_shadow);

        viewDescriptionSubcategory = findViewById(R.id.viewDescriptionSubcategory);
        textDescriptionSubcategory = findViewById(R.id.textDescriptionSubcategory);

        textInvisibleDescriptionSubcategory = findViewById(R.id.textInvisibleDescriptionSubcategory);
        buttonOpenFullDescription = findViewById(R.id.buttonOpenFullDescription);
        textDescriptionSubcategory.setBackgroundColor(Color.TRANSPARENT);
        // The callback goes through the controller rather than sizing the view directly, so the
        // controller's expanded or collapsed state decides the height once the content is laid
        // out.
        textDescriptionSubcategory.setWebViewClient(new CustomWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.postDelayed(() -> controller.showFullSubcategoryDescription(), CORRECT_HEIGHT_DELAY_MS);
            }
        });
        textDescriptionSubcategory.getSettings().setJavaScriptEnabled(true);
        textDescriptionSubcategory.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Kept invisible, not gone, so the page still loads and lays out;
        // showFullSubcategoryDescription makes it visible once a height has been chosen.
        textDescriptionSubcategory.setVisibility(View.INVISIBLE);

        adapter = new ServiceAdapter(getLayoutInflater());

        // Must run before the adapter's service click listener is wired below, because that method
        // reference binds to the controller field set here.
        initController(savedInstanceState);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnServiceClickListener(controller::serviceClicked);
        adapter.setOnServiceOfferClickListener(this::openContractOffer);
        recyclerView.setAdapter(adapter);

        AnalyticsHelper.sendScreenEvent("Просмотр услуги-категории 2 порядка");
    }

    /**
     * The unchecked warning is suppressed because the state saver returns its stored controller as
     * the generic controller type. A controller already held in the field is reused; otherwise one
     * is taken from the saver, and only a newly created one counts as not restored.
     */
    @SuppressWarnings("unchecked")
    protected void initController(Bundle savedInstanceState) {
        stateSaver = new StateSaver<>(getSupportFragmentManager());

        boolean restored = true;
        if (controller == null) {
            controller = stateSaver.get(TAG);
            if (controller == null) {
                controller = new CategoryController<>();
                restored = false;
            }
        }

        // An id of -1 means no stored service id was passed. In that case the category comes from
        // a parcelable service object in the intent instead.
        long serviceId = getIntent().getLongExtra(EXTRA_SERVICE_ID, -1);
        controller.setServiceId(serviceId);
        if (serviceId == -1) {
            controller.setFakeService(getIntent().getParcelableExtra(EXTRA_FAKE_SERVICE));
        }
        controller.setFocusedServiceId(getIntent().getLongExtra(EXTRA_FOCUSED_SERVICE_ID, -1));
        controller.setConfigurationItem(getIntent().getParcelableExtra(ServiceInfoActivity.EXTRA_ADDRESS));
        // Removing the extra makes the focus request one-shot: if the activity is recreated with
        // the same intent, the next initController reads -1 and does not scroll to the service
        // again.
        getIntent().removeExtra(EXTRA_FOCUSED_SERVICE_ID);
        // The view is treated as restored when the controller was reused or recovered, or when the
        // system passed saved state, even if the saver had nothing.
        controller.onTakeView(this, restored || savedInstanceState != null);
    }

    @Override
    public void showData(List<Object> items) {
        // Rebuilds the options menu so it matches the new list of items.
        invalidateOptionsMenu();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showServiceInfo(Service service, ConfigurationItem item) {
        AnalyticsHelper.trackEvent(new AppEvent.ServiceSelected(service.getName()));
        startActivity(ScreensHelper.getServiceInfoIntent(this, service, item, "SOURCE_SERVICES_LIST"));
    }

    /**
     * Runs after the delay so the rows are laid out. It then looks for the row equal to the
     * service and scrolls the outer NestedScrollView to the list's top plus that row's offset.
     * Example: a list at y=400 with the row at y=120 scrolls to 520.
     */
    @Override
    public void scrollToService(Service service, int delay) {
        recyclerView.postDelayed(() -> {
            List<Object> items = adapter.getItems();

            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).equals(service)) {
                    float position = recyclerView.getY() + recyclerView.getChildAt(i).getY();
                    scrollView.post(() -> {
                        // Flinging with zero velocity stops any scroll already in progress, so the
                        // smooth scroll starts from rest.
                        scrollView.fling(0);
                        scrollView.smoothScrollTo(0, (int) position);
                    });
                }
            }
        }, delay);
    }

    private void openContractOffer(String url) {
        ScreensHelper.openUrlInBrowser(this, url);
    }

    /**
     * Only Service selections from the drop-down act here. Each one jumps to its row with no
     * delay, and any other item type is ignored.
     */
    @Override
    public void onDropDownItemSelected(Object item) {
        if (item instanceof Service) {
            scrollToService((Service) item, 0);
        }
    }

    @Override
    public void showService(Service currentService) {
        toolbarTitle.setText(currentService.getName());
        showServiceImage(currentService.getFileUrl());

        // The plain-text copy goes into a hidden TextView whose only job is to measure how many
        // lines the description takes. The HTML copy goes into the WebView that is actually shown.
        if (!currentService.isEmptyDescription()) {
            textInvisibleDescriptionSubcategory.setText(currentService.getDescriptionWithoutBr());

            textDescriptionSubcategory.loadDataWithBaseURL(null, currentService.getHtmlDescription(),
                    "text/html", "UTF-8", null);

            // Posted so the line count is read after the TextView has been laid out. With fewer
            // than 5 lines the description needs no expand button, and the measuring view is then
            // hidden for good.
            textInvisibleDescriptionSubcategory.post(() -> {
                if (textInvisibleDescriptionSubcategory.getLineCount() < 5) {
                    buttonOpenFullDescription.setVisibility(View.GONE);
                }
                textInvisibleDescriptionSubcategory.setVisibility(View.GONE);
            });

            buttonOpenFullDescription.setOnClickListener(view -> {
                controller.showFullSubcategoryDescription();
            });


            viewDescriptionSubcategory.setVisibility(View.VISIBLE);
        } else {
            viewDescriptionSubcategory.setVisibility(View.GONE);
        }

        // Unless the flavour string equals "CityBusiness", the header is tinted with the service's
        // own color. That flavour always gets a single fixed color instead.
        if (!TextUtils.equals("CityBusiness", getString(R.string.flavour_nevamanegement))) {
            serviceImageContainer.getBackground().setColorFilter(currentService.getColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            serviceImageContainer.getBackground().setColorFilter(Color.parseColor("#535575"), PorterDuff.Mode.SRC_ATOP);
        }

        nameView.setText(currentService.getName());
        // The price row appears only when the repository allows prices and the category's minimum
        // price is above zero. The formatted text is set even when the row is hidden.
        if (LocalRepository.getInstance().isShowPriceService()) {
            priceView.setVisibility(currentService.getMinPriceInCategory() > 0 ? View.VISIBLE : View.GONE);
            priceView.setText(getString(R.string.service_min_price_label, StringsHelper.getFormattedPrice(currentService.getMinPriceInCategory(), "0.##", true)));
        } else {
            priceView.setVisibility(View.GONE);
        }

        // Passes the list's current items, which may still be empty when the service arrives
        // before showData.
        controller.scrollToFocusedService(adapter.getItems());
    }

    @Override
    public void showFullSubcategoryDescription(boolean isShowFullDescription) {
        int minHeightDescriptionSubcategory = (int) getResources().getDimension(R.dimen.min_web_view_size);

        textDescriptionSubcategory.setVisibility(View.VISIBLE);

        if (isShowFullDescription) {
            expandDescription();
            buttonOpenFullDescription.setImageDrawable(getDrawable(R.drawable.ic_arrow_top));
        } else {
            ViewGroup.LayoutParams params = textDescriptionSubcategory.getLayoutParams();

            params.height = minHeightDescriptionSubcategory;

            textDescriptionSubcategory.setLayoutParams(params);

            buttonOpenFullDescription.setImageDrawable(getDrawable(R.drawable.ic_arrow_bottom));
        }
    }

    private void showServiceImage(String imgSrc) {
        // A null or empty URL hides the image, its shadow and the whole header container. None of
        // these views is made visible again here.
        serviceImage.setVisibility(TextUtils.isEmpty(imgSrc) ? View.GONE : View.VISIBLE);
        serviceImageShadow.setVisibility(TextUtils.isEmpty(imgSrc) ? View.GONE : View.VISIBLE);

        if (!TextUtils.isEmpty(imgSrc)) {
            Glide.with(this)
                    .load(imgSrc)
                    .transform(new FitCenter(), new CenterCrop())
                    .into(serviceImage);
            serviceImage.setBackgroundColor(getColor(R.color.color_white));
        } else {
            serviceImageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Full width plus wrap-content height lets the WebView grow to the height of its loaded page.
     */
    private void expandDescription() {
        ViewGroup.LayoutParams params = textDescriptionSubcategory.getLayoutParams();

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        textDescriptionSubcategory.setLayoutParams(params);
    }

    @Override
    public void showDebtInfo() {
        showAlertDialogBlockedService(false);
    }
}

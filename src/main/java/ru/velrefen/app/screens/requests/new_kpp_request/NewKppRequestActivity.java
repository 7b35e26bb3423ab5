/*
 * Runs the pass request form: the activity turns the controller's NewKppRequestModel into adapter
 * rows and forwards taps, dialog results and picked photos back to the controller. The controller
 * is kept across recreation through StateSaver. It is created and seeded from the intent only when
 * none is stored, and it is attached with onTakeView at the end of onCreate. onDestroy stores it
 * again and detaches it. The address row is kept at position 0 and is replaced apart from the
 * other rows. After a request is created, the success dialog of the new request form decides where
 * the user goes next.
 */
package ru.velrefen.app.screens.requests.new_kpp_request;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens._base.ui.StateSaver;
import ru.velrefen.app.screens._base.ui.dialog.YesNoDialog;
import ru.velrefen.app.screens.main.MainActivity;
import ru.velrefen.app.screens.requests.new_kpp_request.view_holders.AddressDropDownViewHolder;
import ru.velrefen.app.screens.requests.new_kpp_request.view_holders.KppDateFieldViewHolder;
import ru.velrefen.app.screens.requests.new_kpp_request.view_holders.KppGuestViewHolder;
import ru.velrefen.app.screens.requests.new_kpp_request.view_holders.NewKppRequestAdapter;
import ru.velrefen.app.screens.requests.new_request.NewRequestActivity;
import ru.velrefen.app.screens.requests.new_request.RequestSuccessDialog;
import ru.velrefen.app.screens.requests.new_request.view_holders.DynamicFieldInputViewHolder;
import ru.velrefen.app.screens.services.details.ServiceInfoActivity;
import ru.velrefen.app.widgets.NavigationSections;
import ru.velrefen.data.LocalRepository;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.NewKppRequestModel;
import ru.velrefen.domain.models.ObjectDynamicField;
import ru.velrefen.domain.models.Request;
import ru.velrefen.domain.models.Transport;
import ru.velrefen.domain.models.Visitor;
import ru.velrefen.domain.models.adapter_items.AddressSelector;
import ru.velrefen.helpers.MediaHelper;
import ru.velrefen.modern.helpers.DatesHelper;

/**
 * Form of a pass (KPP) request: the address, the day or the period of a reusable pass, the
 * visitors and cars, and the service's own fields. Opened with the extras of the new request form.
 */
public class NewKppRequestActivity extends AppActivity implements NewKppRequestViewOperations,
        YesNoDialog.DialogOkListener,
        YesNoDialog.DialogCancelListener,
        RequestSuccessDialog.SuccessDialogReturnListener,
        RequestSuccessDialog.SuccessDialogShowRequestListener,
        RequestSuccessDialog.DismissDialog,
        KppDateFieldViewHolder.KppDateClickListener,
        AddressDropDownViewHolder.OnAddressClickListener,
        DynamicFieldInputViewHolder.Callbacks {

    public static final String TAG = NewKppRequestActivity.class.getName();
    /**
     * Request code of the image picker for a dynamic image field. onActivityResult handles results
     * only for this code.
     */
    private static final int REQUEST_CODE_DYNAMIC_PHOTO = 1218;
    /**
     * Code of the retry dialog. onOkClicked and onCancelClicked act only on this code, so dialogs
     * with other codes are ignored there.
     */
    private static final int REQUEST_CODE_RETRY = 1212;

    private NewKppRequestControllerOperations<NewKppRequestViewOperations> controller;
    private StateSaver<NewKppRequestControllerOperations<NewKppRequestViewOperations>> stateSaver;
    private NewKppRequestAdapter adapter;
    /**
     * Holds an AddressSelector, a ConfigurationItem, or null when no address row is shown. It is
     * kept outside the model so that showRequestInfo can put it back first when it rebuilds the
     * rows.
     */
    private Object addressItem;
    private TextView serviceNameView;

    @Override
    public int getLayoutId() {
        return R.layout.screen_new_kpp_request;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceNameView = findViewById(R.id.service_name);
        RecyclerView list = findViewById(R.id.request_info_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Besides the two guest listeners, which pass visitor and car taps or removals to the
        // controller, the activity itself is given to the adapter for its callback interfaces.
        adapter = new NewKppRequestAdapter(getLayoutInflater(), this, this,
                new KppGuestViewHolder.OnGuestClickListener<Visitor>() {
                    @Override
                    public void onGuestClicked(Visitor guest) {
                        controller.onEditVisitorSelected(guest);
                    }

                    @Override
                    public void onGuestRemoveClicked(Visitor guest) {
                        controller.deleteVisitor(guest);
                    }
                },
                new KppGuestViewHolder.OnGuestClickListener<Transport>() {
                    @Override
                    public void onGuestClicked(Transport guest) {
                        controller.onEditTransportSelected(guest);
                    }

                    @Override
                    public void onGuestRemoveClicked(Transport guest) {
                        controller.deleteTransport(guest);
                    }
                },
                this);
        list.setAdapter(adapter);
        Button sendButton = findViewById(R.id.send_request_button);
        sendButton.setOnClickListener(v -> controller.createRequest());

        // initController runs before onTakeView, so a fresh controller already has its source,
        // service and address when the view attaches.
        initController();
        controller.onTakeView(this, savedInstanceState != null);
    }

    /**
     * The controller outlives a recreation in the StateSaver; a new one takes the service, the
     * source and the address from the intent.
     */
    private void initController() {
        stateSaver = new StateSaver<>(getSupportFragmentManager());
        controller = stateSaver.get(TAG);
        if (controller == null) {
            controller = new NewKppRequestController<>();
            Intent intent = getIntent();
            String source = intent.getStringExtra(NewRequestActivity.EXTRA_START_SOURCE);
            controller.setSource(source == null ? "" : source);
            // A value of -1 means the service id is absent. In that case the service is given by
            // its system name extra instead, e.g. an intent without EXTRA_SERVICE_ID reaches
            // setSystemServiceName.
            long serviceId = intent.getLongExtra(NewRequestActivity.EXTRA_SERVICE_ID, -1);
            if (serviceId < 0) {
                controller.setSystemServiceName(intent.getStringExtra(NewRequestActivity.EXTRA_SYSTEM_SERVICE_NAME));
            } else {
                controller.setServiceId(serviceId);
            }
            // An address passed by the caller is selected at once. Without it, no address is
            // selected here.
            ConfigurationItem address = intent.getParcelableExtra(ServiceInfoActivity.EXTRA_ADDRESS);
            if (address != null) {
                controller.selectAddress(address);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is stored on every destroy, a final finish included, and only then
        // detached.
        stateSaver.put(TAG, controller);
        controller.onLossView();
    }

    @Override
    public void showRequestInfo(NewKppRequestModel request) {
        serviceNameView.setText(request.getServiceName());
        // Rows are rebuilt in a fixed order: the address if there is one, the request card, the
        // visitors header and visitors, optionally the cars header and cars, then the dynamic
        // fields shown on the tenant form.
        List<Object> items = new ArrayList<>();
        if (addressItem != null) {
            items.add(addressItem);
        }
        items.add(request);
        items.add(new NewKppRequestAdapter.GuestsHeader(R.string.kpp_visitors_title, R.string.kpp_add_visitor, this::onAddVisitorClicked));
        items.addAll(request.getVisitors());
        // Car rows appear only when the request allows a car pass and the local setting also
        // enables adding transport.
        if (request.getCarPassAllowed() && LocalRepository.getInstance().isRequestKppAddTransportEnabled()) {
            items.add(new NewKppRequestAdapter.GuestsHeader(R.string.kpp_transports_title, R.string.kpp_add_transport, this::onAddTransportClicked));
            items.addAll(request.getTransports());
        }
        for (ObjectDynamicField field : request.getRequestDynamicFields()) {
            // Fields not meant for the tenant form are left out of the rows but stay in the model.
            if (field.needsShowOnTenantForm()) {
                items.add(field);
            }
        }
        adapter.setItems(items);
    }

    @Override
    public void showAddress(AddressSelector addressSelector) {
        addressItem = addressSelector;
        replaceAddressRow();
    }

    @Override
    public void showSingleAddress(ConfigurationItem configurationItem) {
        addressItem = configurationItem;
        replaceAddressRow();
    }

    /**
     * Swaps only the first row, so the rest of the form keeps its rows. A first row that is an
     * address of either kind is removed, then the current address, if not null, is inserted at
     * position 0. The whole list is then redrawn.
     */
    private void replaceAddressRow() {
        List<Object> items = adapter.getItems();
        if (!items.isEmpty() && (items.get(0) instanceof AddressSelector || items.get(0) instanceof ConfigurationItem)) {
            items.remove(0);
        }
        if (addressItem != null) {
            items.add(0, addressItem);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showDropDownAddressDialog(List<ConfigurationItem> addresses) {
        // Labels are built in list order, so the tapped index which maps back to the same
        // ConfigurationItem.
        CharSequence[] labels = new CharSequence[addresses.size()];
        for (int i = 0; i < addresses.size(); i++) {
            labels[i] = addresses.get(i).getLabel();
        }
        new AlertDialog.Builder(this)
                .setItems(labels, (dialog, which) -> controller.selectAddress(addresses.get(which)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onAddressInputClicked() {
        controller.onAddressInputClicked();
    }

    private void onAddVisitorClicked() {
        // The limit is checked by the controller. When the limit is reached, only a toast is
        // shown.
        if (controller.canAddNewVisitor()) {
            showVisitorEditor(null);
        } else {
            Toast.makeText(this, R.string.kpp_visitors_limit, Toast.LENGTH_SHORT).show();
        }
    }

    private void onAddTransportClicked() {
        showTransportEditor(null);
    }

    @Override
    public void onEditVisitorClickListener(Visitor visitor) {
        showVisitorEditor(visitor);
    }

    @Override
    public void onEditTransportClickListener(Transport transport) {
        showTransportEditor(transport);
    }

    /**
     * Asks for the visitor's full name; an edited visitor is changed in place by the controller.
     */
    private void showVisitorEditor(@Nullable Visitor edited) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_kpp_visitor, null);
        EditText nameInput = view.findViewById(R.id.visitor_full_name);
        if (edited != null) {
            nameInput.setText(edited.getFullName());
        }
        new AlertDialog.Builder(this)
                .setTitle(edited == null ? R.string.kpp_add_visitor : R.string.kpp_edit_visitor)
                .setView(view)
                .setPositiveButton(R.string.kpp_save, (dialog, which) -> {
                    // A blank or whitespace-only name closes the dialog with no change.
                    String name = nameInput.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        return;
                    }
                    Visitor visitor = new Visitor();
                    visitor.setFullName(name);
                    // The controller call chosen depends only on whether the dialog was opened for
                    // an existing visitor.
                    if (edited == null) {
                        controller.addVisitor(visitor);
                    } else {
                        controller.editVisitor(visitor);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Asks for the car's number and model; an edited car is changed in place by the controller.
     */
    private void showTransportEditor(@Nullable Transport edited) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_kpp_transport, null);
        EditText numberInput = view.findViewById(R.id.transport_car_number);
        EditText modelInput = view.findViewById(R.id.transport_car_model);
        if (edited != null) {
            numberInput.setText(edited.getCarNumber());
            modelInput.setText(edited.getCarModel());
        }
        new AlertDialog.Builder(this)
                .setTitle(edited == null ? R.string.kpp_add_transport : R.string.kpp_edit_transport)
                .setView(view)
                .setPositiveButton(R.string.kpp_save, (dialog, which) -> {
                    // The car number is required, and the model may stay empty.
                    String number = numberInput.getText().toString().trim();
                    if (TextUtils.isEmpty(number)) {
                        return;
                    }
                    Transport transport = new Transport();
                    transport.setCarNumber(number);
                    transport.setCarModel(modelInput.getText().toString().trim());
                    if (edited == null) {
                        controller.addTransport(transport);
                    } else {
                        controller.editTransport(transport);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onWhenDateClicked(NewKppRequestModel data) {
        // The picked day goes through DatesHelper.getDay before it reaches the controller. The
        // start and end of a reusable pass below work the same way.
        DatesHelper.showDatePicker(this, (view, year, month, day) -> controller.setWhenDate(DatesHelper.getDay(year, month, day)));
    }

    @Override
    public void onFromDateClicked(NewKppRequestModel data) {
        DatesHelper.showDatePicker(this, (view, year, month, day) -> controller.setFromDate(DatesHelper.getDay(year, month, day)));
    }

    @Override
    public void onToDateClicked(NewKppRequestModel data) {
        DatesHelper.showDatePicker(this, (view, year, month, day) -> controller.setToDate(DatesHelper.getDay(year, month, day)));
    }

    @Override
    public void onMultiUsedClicked(boolean isMultiUsed) {
        controller.setMultiUsed(isMultiUsed);
    }

    @Override
    public void onDateClicked(ObjectDynamicField field) {
        // The picked value is written into the field object itself, and only that field's row is
        // redrawn.
        DatesHelper.showDatePicker(this, (view, year, month, day) -> {
            field.setDateValue(year, month, day);
            adapter.updateObjectDynamicField(field);
        });
    }

    @Override
    public void onTimeClicked(ObjectDynamicField field) {
        DatesHelper.showTimePicker(this, (view, hour, minute) -> {
            field.setTimeValue(hour, minute);
            adapter.updateObjectDynamicField(field);
        });
    }

    @Override
    public void onDateTimeClicked(ObjectDynamicField field) {
        // The time picker opens only after a date has been picked. The field is set once both are
        // chosen.
        DatesHelper.showDatePicker(this, (view, year, month, day) ->
                DatesHelper.showTimePicker(this, (timeView, hour, minute) -> {
                    field.setDateTimeValue(year, month, day, hour, minute);
                    adapter.updateObjectDynamicField(field);
                }));
    }

    @Override
    public void onImageAddClicked(ObjectDynamicField field) {
        // The field is remembered before the picker opens, because the result in onActivityResult
        // does not say which field it belongs to.
        controller.setLastClickedDynamicImage(field);
        MediaHelper.imagePicker(this, REQUEST_CODE_DYNAMIC_PHOTO, 1);
    }

    @Override
    public void onImageRemoveClicked(ObjectDynamicField field) {
        controller.removeDynamicImage(field);
    }

    @Override
    public void onValueChanged() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results of the dynamic image picker that carry data are handled. Any
        // other result is dropped.
        if (requestCode == REQUEST_CODE_DYNAMIC_PHOTO && resultCode == RESULT_OK && data != null) {
            // Photos come as a list extra or, when that extra is absent, are read from the gallery
            // result by MediaHelper. Each URI is then passed to the controller on its own.
            List<Uri> photos = data.getParcelableArrayListExtra("photo_path_list");
            if (photos == null) {
                photos = MediaHelper.getGalleryListPath(data);
            }
            for (Uri uri : photos) {
                controller.addDynamicPhoto(uri);
            }
        }
    }

    @Override
    public void updateObjectDynamicField(ObjectDynamicField objectDynamicField) {
        adapter.updateObjectDynamicField(objectDynamicField);
    }

    @Override
    public void showErrorKppMessage() {
        showIconMessage(getString(R.string.kpp_no_guests_error));
    }

    @Override
    public void showMustUrl(String url) {
        // FLAG_ACTIVITY_NEW_TASK starts the app that opens the link in its own task.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void closeWithSuccess(Request request) {
        // RESULT_OK is set before the success dialog, so the result is already in place whichever
        // way the activity is later closed.
        setResult(RESULT_OK);
        NewRequestActivity.Companion.showSuccessDialogOnRequestCreate(request.getId(), this);
    }

    @Override
    public void onOkClicked(int requestCode) {
        if (requestCode == REQUEST_CODE_RETRY) {
            // Repeats the send with the form as it now stands.
            controller.createRequest();
        }
    }

    @Override
    public void onCancelClicked(int requestCode) {
        if (requestCode == REQUEST_CODE_RETRY) {
            // Cancelling the retry abandons the form and returns RESULT_CANCELED to the caller.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onSuccessDialogReturnClicked() {
        // The section is derived from the start source. When there is one, the main screen opens
        // on it. Otherwise the form finishes with the return code for its caller.
        NavigationSections section = NewRequestActivity.Companion.getSection(getIntent().getStringExtra(NewRequestActivity.EXTRA_START_SOURCE));
        if (section != null) {
            startActivity(MainActivity.getOpenNavigationScreenIntent(section, this));
        } else {
            setResult(NewRequestActivity.SUCCESS_DIALOG_RETURN_BUTTON_ID);
            finish();
        }
    }

    @Override
    public void onSuccessDialogShowRequestClicked() {
        // Opens the main screen on the request whose id is in this intent's EXTRA_REQUEST_ID, or
        // on -1 when that extra is absent.
        startActivity(MainActivity.getRequestOpenIntent(getIntent().getLongExtra(NewRequestActivity.EXTRA_REQUEST_ID, -1), this));
    }

    @Override
    public void onDismissDialog() {
        // Closing the success dialog lets the controller show its advertisement.
        controller.showAdvertisement();
    }
}

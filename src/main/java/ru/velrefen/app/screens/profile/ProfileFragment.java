/*
 * Shows the signed-in user's profile and lets the user edit contact details, link or unlink the
 * ESIA account, add personal accounts, delete the profile and log out. A ProfileController does
 * the work and calls back into the ProfileViewOperations methods here to fill the views. The
 * controller outlives the view: it is stored in a StateSaver under CONTROLLER_KEY on detach and
 * taken back on the next view creation. Edit forms run as child fragments inside a sliding panel
 * and report back through onUserChanged. Dialog answers and activity results are routed by their
 * request codes to controller calls.
 */
package ru.velrefen.app.screens.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;
import java.util.Objects;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.PlaceholderFragment;
import ru.velrefen.app.screens._base.ui.StateSaver;
import ru.velrefen.app.screens._base.ui.dialog.YesNoDialog;
import ru.velrefen.app.screens._base.ui.dialog.YesNoExtendedDialog;
import ru.velrefen.app.screens.addpersonalaccount.AddPersonalAccountActivity;
import ru.velrefen.app.screens.esialogin.EsiaLoginActivity;
import ru.velrefen.app.screens.main.MainActivity;
import ru.velrefen.app.screens.profile.edit.OnUserDataChangedListener;
import ru.velrefen.app.screens.profile.edit.email.EditEmailFragment;
import ru.velrefen.app.screens.profile.edit.phone.EditPhoneFragment;
import ru.velrefen.app.screens.profile.edit.username.EditUserNameFragment;
import ru.velrefen.data.LocalRepository;
import ru.velrefen.databinding.FragmentProfileBinding;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.ConfigurationItemsList;
import ru.velrefen.domain.models.user.User;
import ru.velrefen.helpers.AnalyticsHelper;
import ru.velrefen.helpers.InputsHelper;
import ru.velrefen.helpers.StringsHelper;
import ru.velrefen.modern.helpers.DatesHelper;
import ru.velrefen.utils.UtilsForPhoneNumber;

/**
 * The view side of the profile screen: it reacts to clicks, dialog answers and activity results by
 * calling the controller, and it renders whatever the controller pushes back.
 */
public class ProfileFragment extends PlaceholderFragment implements ProfileViewOperations, OnUserDataChangedListener,
        YesNoDialog.DialogOkListener, OnSlidingLayoutListener, YesNoExtendedDialog.ActionListener {

    /**
     * Key in the activity-scoped StateSaver under which the controller is parked between onDetach
     * and the next onCreateViewCustom.
     */
    public static final String CONTROLLER_KEY = "ProfileFragment";
    /**
     * Request codes handed to YesNoExtendedDialog and matched in onYesClicked: PROFILE_DELETE asks
     * for deletion, PROFILE_DELETED follows a finished deletion.
     */
    public static final int PROFILE_DELETE = 6755;
    public static final int PROFILE_DELETED = 6756;


    /**
     * Assigned in getLayoutView; every view method below reads it, so each one needs the layout to
     * be inflated first.
     */
    private FragmentProfileBinding binding;

    /**
     * Null after onDetach until onCreateViewCustom sets it again from the field, the StateSaver or
     * a new instance.
     */
    private ProfileController<ProfileViewOperations> controller;
    private StateSaver<ProfileController<ProfileViewOperations>> stateSaver;

    /**
     * Request codes for startActivityForResult; onActivityResult compares them against the int
     * requestCode through auto-unboxing.
     */
    private static final Integer REQUEST_ADD_ACCOUNT = 123;
    private static final Integer REQUEST_ESIA = 567;

    /**
     * Picks the controller in order: the existing field, then the one stored under CONTROLLER_KEY,
     * then a fresh one. onTakeView receives true when the controller was reused or the fragment is
     * being rebuilt from saved state. A first launch passes false; a rebuild after a configuration
     * change with a stored controller passes true.
     */
    @Override
    public void onCreateViewCustom(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View view) {
        stateSaver = new StateSaver<>(requireActivity().getSupportFragmentManager());
        boolean restoredController = false;

        // stateSaver.get runs only when the field is null, and its result is assigned and
        // null-checked in the same expression.
        if (controller == null && (controller = stateSaver.get(CONTROLLER_KEY)) == null) {
            controller = new ProfileController<>();
        } else {
            restoredController = true;
        }
        // Has to come before bindViews, because bindViews reads controller.isShowEsia and
        // controller.isMoe.
        controller.onTakeView(this, restoredController || savedInstanceState != null);

        AnalyticsHelper.sendScreenEvent("Мой профиль");
        bindViews();
    }

    private void bindViews() {
        setSettingsNotification();
        binding.viewEsia.setVisibility(controller.isShowEsia() ? View.VISIBLE : View.GONE);

        // The panel starts hidden and only setupFragmentInSlidingLayout expands it; every state
        // change of the panel also hides the soft keyboard.
        binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        binding.slidingLayout.setChangeStateListener((collapsed) -> InputsHelper.hideKeyboard(requireActivity()));

        // The code 1208 is what onOkClicked checks before it logs out.
        binding.logoutButton.setOnClickListener(v -> YesNoDialog.open(this, App.getContext().getString(R.string.logout_question),
                App.getContext().getString(R.string.yes),
                App.getContext().getString(R.string.no), 1208));
        binding.addPersonalAccount.setOnClickListener(v -> controller.addPersonalAccountButtonClicked());
        binding.editUserNameButton.setOnClickListener(v -> controller.editUserNameButtonClicked());
        binding.editPhoneButton.setOnClickListener(v -> controller.editPhoneButtonClicked());
        binding.editEmailButton.setOnClickListener(v -> controller.editEmailButtonClicked());


        // When editing is turned off in LocalRepository, the three edit buttons are hidden. Their
        // listeners stay attached but cannot be reached.
        if (!LocalRepository.getInstance().isEditProfileAvailable()) {
            binding.editEmailButton.setVisibility(View.GONE);
            binding.editPhoneButton.setVisibility(View.GONE);
            binding.editUserNameButton.setVisibility(View.GONE);
        }

        binding.repeatEmail.setOnClickListener(v -> controller.repeatLinkToEmail());
        binding.cancelEmail.setOnClickListener(v -> controller.cancelUnapprovedEmail());

        binding.buttonDeleteProfile.setOnClickListener((v) -> showAlertDialogProfileDelete());


    }

    /**
     * The notification-settings block is shown only when controller.isMoe() is true. On API 26 and
     * up the package name goes in Settings.EXTRA_APP_PACKAGE; on older versions the same action
     * carries the package name and uid under plain string keys.
     */
    private void setSettingsNotification() {
        binding.viewSettingsPush.setVisibility(controller.isMoe() ? View.VISIBLE : View.GONE);
        binding.btnSettings.setOnClickListener(view -> {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName());
            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", requireContext().getPackageName());
                intent.putExtra("app_uid", requireContext().getApplicationInfo().uid);
            }
            requireContext().startActivity(intent);
        });
    }

    /**
     * Hands the controller off: it first drops its view through onLossView, then is stored, and
     * the field is cleared. The next onCreateViewCustom therefore reads it back from the
     * StateSaver.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (controller != null) {
            controller.onLossView();
            stateSaver.put(CONTROLLER_KEY, controller);
            controller = null;
        }

    }

    /**
     * Creates the binding that every other method uses and returns its root as the fragment's
     * layout.
     */
    @NonNull
    @Override
    public View getLayoutView(@NonNull LayoutInflater inflater, ViewGroup container) {
        binding = FragmentProfileBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public String getTitle() {
        return getString(R.string.my_profile);
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    /**
     * Runs each time the screen comes back to the front, for example after the user returns from
     * the system notification settings. It refreshes the user data and re-reads the app's
     * notification permission to switch between the on and off groups. requireNonNull throws if
     * the host is not a MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = getMainActivity();
        Objects.requireNonNull(activity).updateBackItem(this);
        controller.updateUserInfo();

        if (isNotificationEnabled(requireActivity().getApplicationContext())) {
            binding.groupPushOn.setVisibility(View.VISIBLE);
            binding.groupPushOff.setVisibility(View.GONE);
        } else {
            binding.groupPushOn.setVisibility(View.GONE);
            binding.groupPushOff.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty main email shows the placeholder string instead. The unapproved-email block is
     * visible only when a new, unconfirmed email exists. The registration date is written only
     * when present, otherwise the earlier text stays.
     */
    @Override
    public void showUserInfo(User user) {
        binding.userName.setText(user.getFullName());
        binding.phone.setText(UtilsForPhoneNumber.getInternationalPhone(user.getMainPhone(), requireContext()));
        binding.email.setText(TextUtils.isEmpty(user.getMainEmail()) ?
                getString(R.string.profile_email_empty) : user.getMainEmail());
        binding.unapprovedEmailLayout.setVisibility(TextUtils.isEmpty(user.getNewNotConfirmedEmail()) ? View.GONE : View.VISIBLE);

        if (user.getCreatedDate() != null) {
            binding.textRegistrationDate.setText(getString(R.string.profile_registration_date,
                    DatesHelper.getFormattedDate(DatesHelper.initDates(user.getCreatedDate()))));
        }
        setUnapprovedEmailText(user);
    }


    /**
     * A null or empty items list hides the whole section; otherwise the section is shown and
     * rebuilt.
     */
    @Override
    public void showConfigurationItemsInfo(ConfigurationItemsList configurationItemsList, String activeConfigurationItemId) {
        if (configurationItemsList.getConfigurationItems() == null || configurationItemsList.getConfigurationItems().isEmpty()) {
            binding.itemsLayout.setVisibility(View.GONE);
        } else {
            binding.itemsLayout.setVisibility(View.VISIBLE);
            showConfigurationItem(configurationItemsList.getConfigurationItems(), activeConfigurationItemId);
        }
    }

    /**
     * For the isMoe case the formatted text goes through Html.fromHtml so markup in the resource
     * is rendered; otherwise the formatted string is shown as plain text.
     */
    private void setUnapprovedEmailText(User user) {
        if (controller.isMoe()) {
            binding.unapprovedEmail.setText(Html.fromHtml(getString(R.string.profile_unapproved_email_description, user.getNewNotConfirmedEmail())));
        } else {
            binding.unapprovedEmail.setText(getString(R.string.profile_unapproved_email_description, user.getNewNotConfirmedEmail()));
        }
    }

    /**
     * Rebuilds the item list from scratch: the old rows are removed and one row is inflated per
     * item. It returns early when the list or the active id is null, which leaves the old rows in
     * place.
     */
    private void showConfigurationItem(List<ConfigurationItem> items, String activeConfigurationItemId) {
        if (items == null || activeConfigurationItemId == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;

        ViewGroup parentLayout = binding.itemsLayout.findViewById(R.id.items_parent);
        parentLayout.removeAllViews();

        for (ConfigurationItem item : items) {
            View view = inflater.inflate(R.layout.item_user_item, null);

            // The location is passed through each address transform whose flavour string equals
            // "CityBusiness", in the order las, meta, sajva, so several matches are applied one
            // after another. An item without an address keeps the row's inflated address text.
            if (item.getAddress() != null) {
                String location = item.getAddress().getLocation();
                if ("CityBusiness".equals(view.getContext().getString(R.string.flavour_las))) {
                    String newLocation = StringsHelper.getLasAddress(location);
                    location = newLocation;
                }
                if ("CityBusiness".equals(view.getContext().getString(R.string.flavour_meta))) {
                    String newLocation = StringsHelper.getMetaAddress(location);
                    location = newLocation;
                }
                if ("CityBusiness".equals(view.getContext().getString(R.string.flavour_sajva))) {
                    String newLocation = StringsHelper.getSajvaAddress(location);
                    location = newLocation;
                }
                ((TextView) view.findViewById(R.id.item_address)).setText(location);
            }

            ((TextView) view.findViewById(R.id.item_owner)).setText(item.isOwner() ? R.string.user_item_own : R.string.user_item_rent);
            // activeConfigurationItemId must be a decimal number, because Long.parseLong throws on
            // anything else. With "42", only the item whose getId() is 42 shows the basic marker.
            view.findViewById(R.id.item_basic).setVisibility(item.getId() == Long.parseLong(activeConfigurationItemId) ? View.VISIBLE : View.GONE);

            // Inserting at index 0 reverses the order: items A, B, C are shown as C, B, A.
            parentLayout.addView(view, 0);
        }
    }

    /**
     * Confirms that the confirmation link was sent again, using a single close button.
     */
    @Override
    public void showSuccessRepeatSendEmail() {
        InfoDialogFragment.getInstance(null, getString(R.string.profile_email_repeat_send_success), R.string.button_close)
                .show(requireActivity().getSupportFragmentManager(), "info_dialog");
    }

    @Override
    public void addPersonalAccount() {
        Intent intent = new Intent(getActivity(), AddPersonalAccountActivity.class);
        // Started from the fragment, so REQUEST_ADD_ACCOUNT comes back to onActivityResult here.
        startActivityForResult(intent, REQUEST_ADD_ACCOUNT);
    }

    /**
     * Shows the add-account button for true and removes it from the layout for false.
     */
    @Override
    public void setVisibilityAddAccount(Boolean flag) {
        if (flag) {
            binding.addPersonalAccount.setVisibility(View.VISIBLE);
        } else {
            binding.addPersonalAccount.setVisibility(View.GONE);
        }
    }

    /**
     * In this state the ESIA button opens EsiaLoginActivity for a result under REQUEST_ESIA, and
     * the unbind button is hidden.
     */
    @Override
    public void showUnbindEsia() {
        binding.tvEsia.setText(getString(R.string.esia_unbind));
        binding.btnUnbind.setVisibility(View.GONE);
        binding.btnEsia.setOnClickListener((o) -> {
            startActivityForResult(new Intent(getActivity(), EsiaLoginActivity.class), REQUEST_ESIA);
        });
    }

    /**
     * The reverse state: the ESIA button gets no listener, and the visible unbind button asks for
     * confirmation first.
     */
    @Override
    public void showBindEsia() {
        binding.tvEsia.setText(getString(R.string.esia_bind));
        binding.btnEsia.setOnClickListener(null);
        binding.btnUnbind.setVisibility(View.VISIBLE);
        binding.btnUnbind.setOnClickListener((o) -> {
            showAlertDialogUnbindEsia();
        });
    }

    /**
     * Called back by the controller after deletion; it opens the dialog whose confirm button,
     * coded PROFILE_DELETED, leads to logout.
     */
    @Override
    public void profileDeleted() {
        showAlertDialogProfileDeleted();
    }


    /**
     * Only RESULT_OK is handled. After adding an account the user data is reloaded. After ESIA
     * login the "CODE" and "REDIRECT_URL" extras are passed to bindEsia, so that branch expects a
     * non-null result intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_ADD_ACCOUNT) {
                controller.updateUserInfo();
            } else if (requestCode == REQUEST_ESIA) {
                final String code = data.getStringExtra("CODE");
                final String redirectUrl = data.getStringExtra("REDIRECT_URL");
                controller.bindEsia(code, redirectUrl);
            }
        }
    }

    /**
     * Progress and content are shown in turn and never together.
     */
    @Override
    public void hideLoadingDialog() {
        binding.progress.setVisibility(View.GONE);
        binding.content.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadingDialog() {
        binding.progress.setVisibility(View.VISIBLE);
        binding.content.setVisibility(View.GONE);
    }

    @Override
    public void showEditUserNameDialog(User user) {
        setupFragmentInSlidingLayout(EditUserNameFragment.getInstance(user));
    }

    @Override
    public void showEditPhoneDialog(User user) {
        setupFragmentInSlidingLayout(EditPhoneFragment.getInstance(user));
    }

    @Override
    public void showEditEmailDialog(User user) {
        setupFragmentInSlidingLayout(EditEmailFragment.getInstance(user));
    }

    /**
     * Called by the edit fragments after a successful change: the panel folds down and the profile
     * is reloaded to show the new values.
     */
    @Override
    public void onUserChanged(User user) {
        binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        controller.updateUserInfo();
    }

    @Override
    public void onOkClicked(int requestCode) {
        // Only the logout question uses code 1208; any other code is ignored.
        if (requestCode == 1208) {
            controller.logout();
        }
    }

    @Override
    public void onNoClicked(int requestCode) {

    }

    /**
     * Returns true when the back press was used up by folding an expanded panel, and false so the
     * host handles back as usual.
     */
    @Override
    public boolean canOnBackPressed() {
        if (binding.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return true;
        }

        return false;
    }

    /**
     * Unlike canOnBackPressed, this hides the panel completely, and only when it is expanded.
     */
    @Override
    public void hideLayout() {
        if (binding.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }

    }

    /**
     * commitNow runs the replacement at once, so the drag_panel and scroll views of the new child
     * fragment already exist when the lookups below search the fragment's view tree.
     */
    private void setupFragmentInSlidingLayout(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.sliding_parent, fragment);
        transaction.commitNow();

        binding.slidingLayout.setEnabled(true);
        binding.slidingLayout.setDragView(requireView().findViewById(R.id.drag_panel));
        binding.slidingLayout.setScrollableView(requireView().findViewById(R.id.scroll));
        binding.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. Confirming calls
     * unbindEsia before the dialog is dismissed.
     */
    public void showAlertDialogUnbindEsia() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity());

        dialogBuilder.setCancelable(false);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_done_cancel, null);
        dialogBuilder.setView(dialogView);
        TextView textTitle = dialogView.findViewById(R.id.text);
        textTitle.setText(getString(R.string.question_unbind_profile));
        Button yesButton = dialogView.findViewById(R.id.yes_button);
        yesButton.setText(getString(R.string.unbind_profile));
        View noButton = dialogView.findViewById(R.id.no_button);

        AlertDialog alertDialog = dialogBuilder.create();

        yesButton.setOnClickListener(v -> {
            controller.unbindEsia();
            alertDialog.dismiss();
        });

        noButton.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        alertDialog.show();
    }

    /**
     * The first step of deletion: confirming it reaches onYesClicked with PROFILE_DELETE, which
     * calls controller.deleteProfile.
     */
    private void showAlertDialogProfileDelete() {
        YesNoExtendedDialog.open(getChildFragmentManager(), R.drawable.ic_alert,
                getString(R.string.profile_are_you_sure),
                getString(R.string.profile_delete_profile_not_look_status),
                getString(R.string.profile_delete_profile),
                R.color.alert_main,
                getString(R.string.cancel),
                PROFILE_DELETE);
    }

    /**
     * Shown after deletion; its confirm button returns PROFILE_DELETED, which logs the user out.
     */
    private void showAlertDialogProfileDeleted() {
        YesNoExtendedDialog.open(getChildFragmentManager(), R.drawable.ic_request_done,
                getString(R.string.profile_delete_profile_success),
                getString(R.string.profile_delete_profile_success_text),
                getString(R.string.button_understand),
                "",
                PROFILE_DELETED);
    }

    /**
     * Reports whether notifications are enabled for this app as a whole, not per channel.
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    @Override
    public boolean clearStackBeforeOpen() {
        return false;
    }

    /**
     * Handles both extended dialogs by their code; any other code is ignored.
     */
    @Override
    public void onYesClicked(int requestCode) {
        if (requestCode == PROFILE_DELETE) {
            controller.deleteProfile();
        } else if (requestCode == PROFILE_DELETED) {
            controller.logout();
        }
    }

}

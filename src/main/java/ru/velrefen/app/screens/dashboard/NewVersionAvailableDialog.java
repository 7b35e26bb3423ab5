/*
 * Dialog fragment announcing a new app version with a fixed title and text. Its click, back and
 * cancel paths report a request code to whichever host implements the matching listener interface:
 * the parent fragment when one exists, otherwise the activity. The static open methods build the
 * instance through newInstance, which stores the store link and request code in the arguments that
 * every handler later reads. The chosen open overload decides which fragment manager shows the
 * dialog, and therefore which host is asked.
 */
package ru.velrefen.app.screens.dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ru.velrefen.R;

public class NewVersionAvailableDialog extends DialogFragment {
	public static final String TAG = NewVersionAvailableDialog.class.getName();

	public static final String ARG_TEXT = "ARG_TEXT";
	public static final String ARG_TITLE = "ARG_TITLE";
	public static final String ARG_UPDATE_STATUS = "ARG_UPDATE_STATUS";
	public static final String LINK_TO_STORE = "LINK_TO_STORE";
	public static final String ARG_REQUEST_CODE = "ARG_REQUEST_CODE";
	/**
	 * Set to "REQUIRED" in onCreateView and read by the update button and onCancel; with that
	 * value the update click leaves the dialog shown and a cancel takes the exit path.
	 */
	private String updateStatus;

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Back press is overridden to run exitClicked directly, so the default back handling and
		// its cancel callback are not what reacts to the back key.
		return new Dialog(getActivity(), getTheme()) {
			@Override
			public void onBackPressed() {
				exitClicked();
			}
		};
	}

	/**
	 * Each of the three listener interfaces is looked up first on the parent fragment and then on
	 * the host activity, and receives the request code taken from the arguments.
	 */
	public interface NewVersionDialogExitListener {
		void onNewVersionDialogExitClicked(int reqCode);
	}

	public interface NewVersionDialogUpdateListener {
		void onNewVersionDialogUpdateClicked(int reqCode, String linkToStore);
	}

	public interface NewVersionDialogNextListener {
		void onNewVersionDialogNextClicked(int reqCode);
	}



	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// requestFeature must run before the dialog's content view is set, and onCreateView runs
		// before DialogFragment attaches the returned view.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		updateStatus = "REQUIRED";
		View content = inflater.inflate(R.layout.dialog_new_version_available, container, false);
		TextView title = content.findViewById(R.id.title);
		TextView text = content.findViewById(R.id.text);
		View positiveButton = content.findViewById(R.id.update_button);

		title.setText(R.string.new_version_default_title_4_0_0);
		text.setText(R.string.new_version_required_text_4_0_0);

		// Because updateStatus was just set to "REQUIRED", dismiss is skipped and the dialog stays
		// on screen after the update action.
		positiveButton.setOnClickListener(v -> {
			updateClicked();
			if (!updateStatus.equals("REQUIRED")) {
				dismiss();
			}
		});
		return content;
	}


	/**
	 * Reached only from onCancel when the status is not "REQUIRED"; if the host that is checked
	 * does not implement the listener, nothing happens.
	 */
	private void nextClicked() {
		if (getParentFragment() != null) {
			Fragment parentFragment = getParentFragment();
			if (parentFragment instanceof NewVersionDialogNextListener) {
				((NewVersionDialogNextListener) parentFragment).onNewVersionDialogNextClicked(getArguments().getInt(ARG_REQUEST_CODE));
			}
		} else {
			final Activity activity = getActivity();
			if (activity instanceof NewVersionDialogNextListener) {
				((NewVersionDialogNextListener) activity).onNewVersionDialogNextClicked(getArguments().getInt(ARG_REQUEST_CODE));
			}
		}
	}

	/**
	 * A null or empty link falls back to the exit path. A parent fragment that is not an update
	 * listener gets nothing. An activity that is not a listener has the link opened with
	 * ACTION_VIEW and is then finished, for example open(activity, "", 5) goes straight to
	 * exitClicked with request code 5.
	 */
	private void updateClicked() {
		Fragment parentFragment = getParentFragment();
		String linkToStore = getArguments().getString(LINK_TO_STORE);
		if (linkToStore == null || linkToStore.isEmpty()) {
			exitClicked();
		} else if (parentFragment != null) {
			Fragment parentFragment1 = getParentFragment();
			if (parentFragment1 instanceof NewVersionDialogUpdateListener) {
				((NewVersionDialogUpdateListener) parentFragment1).onNewVersionDialogUpdateClicked(getArguments().getInt(ARG_REQUEST_CODE), linkToStore);
			}
		} else {
			Activity activity = getActivity();
			if (activity instanceof NewVersionDialogUpdateListener) {
				((NewVersionDialogUpdateListener) activity).onNewVersionDialogUpdateClicked(getArguments().getInt(ARG_REQUEST_CODE), linkToStore);
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkToStore)));
				activity.finish();
			}
		}
	}

	/**
	 * With a parent fragment, only a listener is notified; without one, an activity that is not a
	 * listener is finished instead.
	 */
	private void exitClicked() {
		if (getParentFragment() != null) {
			Fragment parentFragment = getParentFragment();
			if (parentFragment instanceof NewVersionDialogExitListener) {
				exitClicked((NewVersionDialogExitListener)parentFragment);
			}
		} else {
			Activity activity = getActivity();
			if (activity instanceof NewVersionDialogExitListener) {
				exitClicked((NewVersionDialogExitListener)activity);
			} else {
				activity.finish();
			}
		}
	}

	private void exitClicked(NewVersionDialogExitListener listener) {
		if (listener != null) {
			listener.onNewVersionDialogExitClicked(getArguments().getInt(ARG_REQUEST_CODE));
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (updateStatus.equals("OPTIONAL")) {
			nextClicked();
		} else if (updateStatus.equals("REQUIRED")) {
			exitClicked();
		} else {
			nextClicked();
		}
	}

	/**
	 * Shown through the activity's support fragment manager, so getParentFragment is null and the
	 * activity is the host that is checked.
	 */
	public static void open(AppCompatActivity activity, String linkToStore, int requestCode) {
		NewVersionAvailableDialog dialog = NewVersionAvailableDialog.newInstance(linkToStore, requestCode);
		dialog.show(activity.getSupportFragmentManager(), TAG);
	}

	/**
	 * Shown through the fragment's child manager, so that fragment becomes the parent and is asked
	 * for the listeners first.
	 */
	public static void open(Fragment fragment, String linkToStore, int requestCode) {
		NewVersionAvailableDialog dialog = NewVersionAvailableDialog.newInstance(linkToStore, requestCode);
		dialog.show(fragment.getChildFragmentManager(), TAG);
	}

	/**
	 * The arguments must be set before show, because every click handler reads LINK_TO_STORE or
	 * ARG_REQUEST_CODE from getArguments.
	 */
	protected static NewVersionAvailableDialog newInstance(String linkToStore, int requestCode) {
		NewVersionAvailableDialog dialog = new NewVersionAvailableDialog();
		Bundle args = new Bundle();
		args.putString(LINK_TO_STORE, linkToStore);
		args.putInt(ARG_REQUEST_CODE, requestCode);
		dialog.setArguments(args);
		return dialog;
	}
}

/*
 * Reuses the catalogue fragment but gives it a ServicesSearchResultController bound to one
 * category id. The controller outlives the fragment's view. releaseController detaches it and
 * stores it in a StateSaver under a tag built from the id, and initController takes it back from
 * there. A recreated fragment therefore continues with the same controller.
 */
package ru.velrefen.app.screens.services.list;

import android.os.Bundle;

import ru.velrefen.app.screens._base.ui.StateSaver;

/**
 * A category found by the services search, shown like the catalogue but with only that category.
 * Argument "ArgServiceId" is the category's id.
 */
public class SpecifiedServiceFragment extends ServicesFragment {

    public static final String TAG = SpecifiedServiceFragment.class.getName();
    public static final String ARG_SERVICE_ID = "ArgServiceId";

    private StateSaver<ServicesControllerOperations<ServicesViewOperations>> specifiedStateSaver;

    /**
     * Kept apart from the catalogue's controller, one per category.
     */
    private String getControllerTag() {
        // For id 42 the tag is the class name followed by ".42", so screens for different
        // categories keep separate controllers.
        return TAG + "." + getServiceId();
    }

    private long getServiceId() {
        // Missing arguments and a missing key both give 0.
        return getArguments() == null ? 0 : getArguments().getLong(ARG_SERVICE_ID, 0);
    }

    @Override
    protected void initController(Bundle savedInstanceState) {
        // The StateSaver is built on the activity's fragment manager, so stored controllers are
        // found again after this fragment is recreated.
        specifiedStateSaver = new StateSaver<>(requireActivity().getSupportFragmentManager());
        // Tells onTakeView whether the controller may already hold data. Only a newly built
        // controller with no saved state passes false.
        boolean controllerRestored = true;
        if (controller == null) {
            controller = specifiedStateSaver.get(getControllerTag());
            if (controller == null) {
                ServicesSearchResultController<ServicesViewOperations> searchResultController = new ServicesSearchResultController<>();
                searchResultController.setServiceId(getServiceId());
                controller = searchResultController;
                controllerRestored = false;
            }
        }
        controller.onTakeView(this, controllerRestored || savedInstanceState != null);
    }

    @Override
    protected void releaseController() {
        if (controller != null) {
            controller.onLossView();
            // The controller is stored under the same tag that initController reads.
            specifiedStateSaver.put(getControllerTag(), controller);
            controller = null;
        }
    }

    @Override
    public boolean clearStackBeforeOpen() {
        return false;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }
}

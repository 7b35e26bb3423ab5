package ru.velrefen.app.screens.requests.details.info;

import java.util.List;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.Request;

/**
 * View of one request's details: a list of info blocks built by the controller.
 */
public interface RequestFullInfoViewOperations extends MVC.ViewOperations {

    void showLoading();

    void hideLoading();

    void showRequest(List<Object> infoList);

    /**
     * Passes the loaded request on to the host screen.
     */
    void updateRequestInfo(Request request);

    /**
     * Adds the button that opens the request's payments.
     */
    void showPayments(Request request);

    /**
     * Opens a downloaded file, given its local path.
     */
    void showAttachment(String attachFile);
}

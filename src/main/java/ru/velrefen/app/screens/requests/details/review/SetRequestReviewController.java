/*
 * Drives the screen for rating a request. setRequest must be called before the view is attached,
 * because getData copies the request's id and any existing rating into a new Review that then
 * holds all form state. Adding or removing a photo edits that Review and redraws the form.
 * sendReview posts only the rating and comment, then closes the view with the Review on success.
 */
package ru.velrefen.app.screens.requests.details.review;

import android.net.Uri;

import java.util.ArrayList;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.models.RequestModel;
import ru.velrefen.domain.interactor.RequestModelOperations;
import ru.velrefen.domain.models.AttachedFile;
import ru.velrefen.domain.models.RateInfo;
import ru.velrefen.domain.models.Request;
import ru.velrefen.domain.models.Review;
import ru.velrefen.helpers.AnalyticsHelper;

public class SetRequestReviewController<V extends SetRequestReviewViewOperations> extends BaseController<V> implements SetRequestReviewControllerOperations<V> {

    /**
     * Must be set through setRequest before onTakeView, since getData and sendReview both
     * dereference it.
     */
    private Request request;

    private RequestModelOperations requestModel;
    private Review review;
    private String newPhotoPath;

    public SetRequestReviewController() {
        requestModel = new RequestModel();
    }

    @Override
    public void onTakeView(V view, boolean restored) {
        super.onTakeView(view, restored);
        // Keeping the existing Review when a view is attached again preserves the rating, comment
        // and photos already entered; only the first attach builds a fresh one.
        if (review != null) {
            getView().showForm(review);
        } else {
            getData();
        }
    }

    @Override
    public void getData() {
        review = new Review();
        review.setAttachedPhotoFiles(new ArrayList<>());
        review.setRequestId(request.getId());
        // A request that was already rated prefills the form; otherwise rating and comment keep
        // Review's defaults.
        if (request.getRateInfo() != null) {
            review.setRating(request.getRateInfo().getValue());
            review.setComment(request.getRateInfo().getComment());
        }
        getView().showForm(review);
    }

    @Override
    public void sendReview() {
        getView().showLoadingDialog(App.getContext().getString(R.string.review_sending));
        // Attached photos are not part of RateInfo, so only the rating and comment are sent here.
        RateInfo rateInfo = new RateInfo(review.getRating());
        rateInfo.setComment(review.getComment());
        requestModel.setRequestRating(request.getId(), rateInfo, request -> {
            AnalyticsHelper.sendEvent("Каталог услуг", "ticket: Оценена заявка", String.valueOf(review.getRating()));
            // The view may have detached while the request was in flight; the analytics event is
            // still sent, but the dialog and close calls are skipped.
            if (isViewAttached()) {
                getView().hideLoadingDialog();
                getView().closeWithSuccess(review);
            }
        }, this::handleError);
    }

    @Override
    public void setNewPhotoPath(String path) {
        // Only stored so getNewPhotoPath can return it later; the controller itself never reads
        // it.
        newPhotoPath = path;
    }

    @Override
    public String getNewPhotoPath() {
        return newPhotoPath;
    }

    @Override
    public void addPhoto(Uri photoUri) {
        // A null Uri is ignored and the form is not redrawn.
        if (photoUri != null) {
            review.addPhoto(new AttachedFile(photoUri));
            getView().showForm(review);
        }
    }

    @Override
    public void removePhoto(AttachedFile file) {
        review.removePhoto(file);
        getView().showForm(review);
    }

    @Override
    public void setRequest(Request request) {
        this.request = request;
    }
}

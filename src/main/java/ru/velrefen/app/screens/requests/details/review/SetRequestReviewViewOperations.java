package ru.velrefen.app.screens.requests.details.review;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.Review;

/**
 * View of the rating form of a finished request.
 */
public interface SetRequestReviewViewOperations extends MVC.ViewOperations {

    void showForm(Review review);

    void closeWithSuccess(Review review);
}

/*
 * Loads a request's invoices and shows them through a chain of asynchronous calls, each started
 * from the previous one's callback. The chain loads user info for the debtor flag, then the base
 * configuration item for the view's adapter, then the request, its photos and its invoices. The
 * request is cached with its files and invoices, so when a view is attached again it is redrawn
 * from the cache without reloading. setRequestId must be called before onTakeView, because the
 * request and photo loads use cachedRequestId. A failed user or configuration load still goes on
 * to load the request, while a failed photo or invoice load shows an icon message instead.
 */
package ru.velrefen.app.screens.invoice.request;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.app.screens._base.controller.BaseController;
import ru.velrefen.data.models.ConfigurationItemInfoModel;
import ru.velrefen.data.models.RequestModel;
import ru.velrefen.data.models.UserModel;
import ru.velrefen.domain.interactor.RequestModelOperations;
import ru.velrefen.domain.models.Invoice;
import ru.velrefen.domain.models.Request;

public class RequestInvoicesController<V extends RequestInvoicesViewOperations> extends BaseController<V> implements
        RequestInvoicesControllerOperations<V> {

    /**
     * Assigned when the request info arrives, then filled in place by loadPhotos, loadInvoices and
     * reloadInvoices.
     */
    private Request cachedRequest;
    private Long cachedRequestId;
    private String newPhotoPath;
    private final RequestModelOperations requestModel = new RequestModel();

    @Override
    public void onTakeView(V view, boolean appIsRestored) {
        super.onTakeView(view, appIsRestored);
        loadUserInfo();
    }

    private void loadUserInfo() {
        new UserModel().getUserInfo(userInfo -> {
            // With no debtor info the user is treated as not a debtor.
            boolean isDebtor = false;
            if (userInfo.getDebtorInfo() != null) {
                isDebtor = userInfo.getDebtorInfo().isDebtor();
            }
            loadBaseConfigurationItem(isDebtor);
        }, error -> {
            handleError(error);
            loadRequestInfo();
        });
    }

    private void loadBaseConfigurationItem(boolean isDebtor) {
        new ConfigurationItemInfoModel().loadConfigurationItems(configurationItems -> {
            if (isViewAttached()) {
                getView().showBaseConfigurationItem(configurationItems.getBasicConfigurationItem(), isDebtor);
            }
            loadRequestInfo();
        }, error -> {
            handleError(error);
            loadRequestInfo();
        });
    }

    private void loadRequestInfo() {
        // cachedRequest is set before its photos and invoices load, so after a failed later step
        // it can be cached without invoices, and showRequest then shows the empty screen.
        if (cachedRequest != null) {
            if (isViewAttached()) {
                getView().hideLoading();
                showRequest();
            }
        } else {
            getRequestInfo(false);
        }
    }

    @Override
    public void getRequestInfo(boolean showProgress) {
        if (showProgress) {
            // Only the explicit reload path asks for the progress view; the startup chain passes
            // false.
            getView().showLoading();
        }
        requestModel.getRequestInfo(cachedRequestId, requestInfo -> {
            cachedRequest = requestInfo;
            loadPhotos();
        }, error -> {
            if (isViewAttached()) {
                getView().hideLoading();
            }
            handleError(error);
        });
    }

    @Override
    public void reloadInvoices() {
        // Needs cachedRequest to be loaded already; it replaces only the invoice list and keeps
        // the photos.
        requestModel.getRequestInvoices(cachedRequest.getId(), (invoices, totalCount) -> {
            ArrayList<Invoice> invoiceArrayList = new ArrayList<>();
            invoiceArrayList.addAll(invoices);
            cachedRequest.setInvoices(invoiceArrayList);
            if (isViewAttached()) {
                getView().hideLoading();
                showRequest();
            }
        }, error -> handleError(error, true, null));
    }

    @Override
    public void setRequestId(long requestId) {
        this.cachedRequestId = requestId;
    }

    @Override
    public void setNewPhotoPath(String path) {
        this.newPhotoPath = path;
    }

    @Override
    public String getNewPhotoPath() {
        return newPhotoPath;
    }

    private void loadPhotos() {
        requestModel.getPhotos(cachedRequestId, photoSources -> {
            List photoSourceList = new ArrayList<>();
            photoSourceList.addAll(photoSources);
            cachedRequest.setFiles(photoSourceList);
            loadInvoices();
        }, error -> {
            handleError(error, true, null);
            showCachedRequestLoadingError(error.getMessage());
        });
    }

    /**
     * This is the last step of the chain; only here (or in reloadInvoices) is the progress view
     * hidden on success.
     */
    private void loadInvoices() {
        requestModel.getRequestInvoices(cachedRequest.getId(), (invoices, totalCount) -> {
            ArrayList<Invoice> invoiceArrayList = new ArrayList<>();
            invoiceArrayList.addAll(invoices);
            cachedRequest.setInvoices(invoiceArrayList);
            if (isViewAttached()) {
                getView().hideLoading();
                showRequest();
            }
        }, error -> {
            handleError(error, true, null);
            showCachedRequestLoadingError(error.getMessage());
        });
    }

    private void showCachedRequestLoadingError(String message) {
        if (isViewAttached()) {
            getView().hideLoading();
            getView().showIconMessage(message);
        }
    }

    private void showRequest() {
        // A null list and an empty list both show the empty screen; callers call this only while
        // the view is attached.
        if (cachedRequest.getInvoices() == null || cachedRequest.getInvoices().isEmpty()) {
            getView().showEmpty();
        } else {
            getView().showRequest(cachedRequest);
        }
    }
}

/*
 * Loads one service by the id given through setServiceId and stores the result as the cached tree
 * before showing it.
 */
package ru.velrefen.app.screens.services.list;

import ru.velrefen.domain.models.Service;

public class ServicesSearchResultController<V extends ServicesViewOperations> extends ServicesController<V> {

    /**
     * Stays 0 until setServiceId is called; getServices reads it.
     */
    private long serviceId;

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public void getServices() {
        if (isViewAttached()) {
            getView().showLoading();
        }
        servicesModel.getServiceFullInfo(serviceId, services -> {
            cachedServicesTree = services;
            if (isViewAttached()) {
                getView().hideLoading();
                showCurrentService();
            }
        }, this::handleError);
    }
}

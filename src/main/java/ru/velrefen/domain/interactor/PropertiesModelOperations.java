/*
 * Fetches five independent values: properties, file parameters, an app link, company payment info
 * and a legal name. None of the calls take anything besides their listener and OnErrorListener,
 * and each result comes through a dedicated listener.
 */
package ru.velrefen.domain.interactor;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.AppLink;
import ru.velrefen.domain.models.CompanyPaymentInfo;
import ru.velrefen.domain.models.FileParams;
import ru.velrefen.domain.models.Properties;

public interface PropertiesModelOperations extends MVC.ModelOperations {

    interface PropertiesListener {
        void onPropertiesLoaded(Properties properties);
    }

    void getProperties(PropertiesListener listener, OnErrorListener errorListener);

    interface FileParamsListener {
        void onFileParamsLoaded(FileParams fileParams);
    }

    void getFileParams(FileParamsListener listener, OnErrorListener errorListener);

    interface AppLinkListener {
        void onAppLinkLoaded(AppLink appLink);
    }

    void getAppLink(AppLinkListener listener, OnErrorListener errorListener);

    interface CompanyPaymentInfoListener {
        void onCompanyPaymentInfoLoaded(CompanyPaymentInfo companyPaymentInfo);
    }

    void getCompanyPaymentInfo(CompanyPaymentInfoListener listener, OnErrorListener errorListener);

    interface LegalNameListener {
        /**
         * The legal name arrives as a plain String rather than a model object.
         */
        void onLegalNameLoaded(String legalName);
    }

    /**
     * Named load rather than get, but it follows the same listener and error-listener pattern as
     * the calls above.
     */
    void loadLegalName(LegalNameListener listener, OnErrorListener errorListener);
}

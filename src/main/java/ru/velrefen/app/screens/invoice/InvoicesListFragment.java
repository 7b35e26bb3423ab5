package ru.velrefen.app.screens.invoice;

import ru.velrefen.R;

/**
 * The "Bills" tab of the finance section: the service bills of the user.
 */
public class InvoicesListFragment extends InvoiceListFragment {

    @Override
    public String getTitle() {
        return getString(R.string.bills_title);
    }
}

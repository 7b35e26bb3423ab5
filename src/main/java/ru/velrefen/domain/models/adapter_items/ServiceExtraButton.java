package ru.velrefen.domain.models.adapter_items;

import ru.velrefen.R;

/**
 * Button under a list of services that opens the whole catalogue.
 */
public class ServiceExtraButton extends ExtraButton {
    public ServiceExtraButton() {
        super(R.string.extra_button_all_services);
    }
}

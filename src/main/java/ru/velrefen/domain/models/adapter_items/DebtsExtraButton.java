package ru.velrefen.domain.models.adapter_items;

import ru.velrefen.R;

/**
 * Button under the dashboard debts that opens all debts.
 */
public class DebtsExtraButton extends ExtraButton {
    public DebtsExtraButton() {
        super(R.string.extra_button_all_debts);
    }
}

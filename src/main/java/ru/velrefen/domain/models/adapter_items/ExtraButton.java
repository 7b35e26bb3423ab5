package ru.velrefen.domain.models.adapter_items;

import androidx.annotation.StringRes;

/**
 * A "show more" button row at the end of a block; subclasses tell which block and its label.
 */
public abstract class ExtraButton {
    @StringRes
    private final int labelRes;

    protected ExtraButton(@StringRes int labelRes) {
        this.labelRes = labelRes;
    }

    @StringRes
    public int getLabelRes() {
        return labelRes;
    }
}

package ru.velrefen.domain.models.adapter_items;

import ru.velrefen.R;

/**
 * Button under the dashboard news that opens the news list.
 */
public class NewsExtraButton extends ExtraButton {
    public NewsExtraButton() {
        super(R.string.extra_button_all_news);
    }
}

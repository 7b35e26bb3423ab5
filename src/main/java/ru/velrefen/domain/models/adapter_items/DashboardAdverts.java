package ru.velrefen.domain.models.adapter_items;

import java.util.List;

import ru.velrefen.domain.models.Advert;

/**
 * Dashboard row with the horizontal list of news.
 */
public class DashboardAdverts {
    private final List<Advert> adverts;

    public DashboardAdverts(List<Advert> adverts) {
        this.adverts = adverts;
    }

    public List<Advert> getAdverts() {
        return adverts;
    }
}

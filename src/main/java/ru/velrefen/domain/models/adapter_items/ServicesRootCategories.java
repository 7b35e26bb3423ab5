package ru.velrefen.domain.models.adapter_items;

import java.util.List;

import ru.velrefen.domain.models.Service;

/**
 * Strip of root categories; currentCategory is the selected one, or null when none is.
 */
public class ServicesRootCategories {
    private final List<Service> categories;
    private final Service currentCategory;

    public ServicesRootCategories(List<Service> categories, Service currentCategory) {
        this.categories = categories;
        this.currentCategory = currentCategory;
    }

    public List<Service> getCategories() {
        return categories;
    }

    public Service getCurrentCategory() {
        return currentCategory;
    }
}

package ru.velrefen.domain.models.adapter_items;

/**
 * One named value of a service's charge details, shown while its header is expanded.
 */
public class DetailsServiceInfo {
    private final String parent;
    private final String name;
    private final String value;
    private boolean visibility;

    public DetailsServiceInfo(String parent, String name, String value) {
        this.parent = parent;
        this.name = name;
        this.value = value;
    }

    /**
     * The headService of the header this row belongs to.
     */
    public String getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean getVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }
}

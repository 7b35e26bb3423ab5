package ru.velrefen.domain.models.adapter_items;

/**
 * Expandable header of one service in the charge details or the tariffs. idHead is the id the
 * tariff description is loaded by; the rows below it name headService as their parent.
 */
public class HeadServiceInfo {
    private final long idHead;
    private final String headService;
    private boolean expanded;

    public HeadServiceInfo(long idHead, String headService) {
        this.idHead = idHead;
        this.headService = headService;
    }

    public long getIdHead() {
        return idHead;
    }

    public String getHeadService() {
        return headService;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}

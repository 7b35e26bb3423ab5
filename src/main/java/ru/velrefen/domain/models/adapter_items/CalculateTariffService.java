/*
 * Eleven display strings fixed by the constructor, plus a visibility flag. That flag starts false
 * and is the only state that changes after construction.
 */
package ru.velrefen.domain.models.adapter_items;

/**
 * How a service's charge was calculated, shown while its header is expanded. All values are
 * display strings.
 */
public class CalculateTariffService {
    private final String parent;
    private final String volumeValue;
    private final String tariffValue;
    private final String accuredValue;
    private final String accured2Value;
    private final String debtValue;
    private final String penyValue;
    private final String recalculateValue;
    private final String privilegeValue;
    private final String paidValue;
    private final String totalValue;
    /**
     * Starts false; only setVisibility changes it.
     */
    private boolean visibility;

    /**
     * All eleven parameters are Strings assigned by position, so swapping two arguments at a call
     * site still compiles and puts each value in the other's place.
     */
    public CalculateTariffService(String parent, String volumeValue, String tariffValue,
                                  String accuredValue, String accured2Value, String debtValue,
                                  String penyValue, String recalculateValue, String privilegeValue,
                                  String paidValue, String totalValue) {
        this.parent = parent;
        this.volumeValue = volumeValue;
        this.tariffValue = tariffValue;
        this.accuredValue = accuredValue;
        this.accured2Value = accured2Value;
        this.debtValue = debtValue;
        this.penyValue = penyValue;
        this.recalculateValue = recalculateValue;
        this.privilegeValue = privilegeValue;
        this.paidValue = paidValue;
        this.totalValue = totalValue;
    }

    /**
     * The headService of the header this row belongs to.
     */
    public String getParent() {
        return parent;
    }

    public String getVolumeValue() {
        return volumeValue;
    }

    public String getTariffValue() {
        return tariffValue;
    }

    public String getAccuredValue() {
        return accuredValue;
    }

    public String getAccured2Value() {
        return accured2Value;
    }

    public String getDebtValue() {
        return debtValue;
    }

    public String getPenyValue() {
        return penyValue;
    }

    public String getRecalculateValue() {
        return recalculateValue;
    }

    public String getPrivilegeValue() {
        return privilegeValue;
    }

    public String getPaidValue() {
        return paidValue;
    }

    public String getTotalValue() {
        return totalValue;
    }

    /**
     * Reflects only the last value passed to setVisibility, or false if it was never called.
     */
    public boolean getVisibility() {
        return visibility;
    }

    /**
     * The only mutator; it leaves every value string unchanged.
     */
    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }
}

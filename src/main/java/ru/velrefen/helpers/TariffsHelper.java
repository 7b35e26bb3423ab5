package ru.velrefen.helpers;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.velrefen.R;
import ru.velrefen.domain.models.ChargeDetail;
import ru.velrefen.domain.models.DetailPayment;
import ru.velrefen.domain.models.Tariff;
import ru.velrefen.domain.models.adapter_items.CalculateTariffService;
import ru.velrefen.domain.models.adapter_items.DetailsServiceInfo;
import ru.velrefen.domain.models.adapter_items.HeadDataInfo;
import ru.velrefen.domain.models.adapter_items.HeadServiceInfo;

/**
 * Builds the rows of the tariffs and charge details lists of the payments screen.
 */
public final class TariffsHelper {

    private TariffsHelper() {
    }

    /**
     * A title, then one collapsed row per tariff; its description is loaded when the row opens.
     */
    public static List<Object> makeTariffsLists(Context context, List<Tariff> tariffs) {
        List<Object> items = new ArrayList<>();
        items.add(new HeadDataInfo(context.getString(R.string.tariffs_title)));
        if (tariffs != null) {
            for (Tariff tariff : tariffs) {
                items.add(new HeadServiceInfo(tariff.getId(), tariff.getName()));
            }
        }
        return items;
    }

    /**
     * Fills items (the list the screen keeps) with a title and, per charged service, a collapsed
     * row followed by its hidden counter rows and its calculation; opening the row shows them.
     */
    public static List<Object> makeDetailsList(Context context, List<Object> items, DetailPayment detailPayment) {
        items.clear();
        items.add(new HeadDataInfo(context.getString(R.string.charge_details_title)));
        if (detailPayment != null && detailPayment.getDetails() != null) {
            long id = 0;
            for (ChargeDetail detail : detailPayment.getDetails()) {
                String service = detail.getNameService();
                items.add(new HeadServiceInfo(id++, service));
                if (!TextUtils.isEmpty(detail.getNnCounter())) {
                    items.add(new DetailsServiceInfo(service, context.getString(R.string.charge_details_counter), detail.getNnCounter()));
                }
                if (!TextUtils.isEmpty(detail.getVlCounter())) {
                    items.add(new DetailsServiceInfo(service, context.getString(R.string.charge_details_counter_value), detail.getVlCounter()));
                }
                String volume = detail.getVlChargedVolume();
                if (volume != null && detail.getNameMeasureUnit() != null) {
                    volume = volume + " " + detail.getNameMeasureUnit();
                }
                items.add(new CalculateTariffService(service, volume, detail.getVlTariff(), detail.getSmCharged(),
                        detail.getSmStateDuty(), detail.getSmStart(), detail.getSmPenalty(), detail.getSmRecalculations(),
                        detail.getSmBenefits(), detail.getSmPayed(), detail.getSmTotal()));
            }
        }
        return items;
    }
}

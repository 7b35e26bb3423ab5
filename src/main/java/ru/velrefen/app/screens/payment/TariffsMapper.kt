package ru.velrefen.app.screens.payment

/**
 * Links a charge-details service to its tariff: each key is part of a tariff name, each value the
 * service names of the charge details (without quotes, trimmed, upper case) that it covers.
 */
object TariffsMapper {

    val maps: MutableMap<String, List<String>> = LinkedHashMap()

    /**
     * Fills the map once; later calls keep it as it is.
     */
    fun init() {
        if (maps.isNotEmpty()) return
        maps["Холодное водоснабжение"] = listOf("ХОЛОДНОЕ ВОДОСНАБЖЕНИЕ", "ХВС", "ХОЛОДНАЯ ВОДА", "ХВС НА ОДН")
        maps["Горячее водоснабжение"] = listOf("ГОРЯЧЕЕ ВОДОСНАБЖЕНИЕ", "ГВС", "ГОРЯЧАЯ ВОДА", "ГВС НА ОДН", "ПОДОГРЕВ ВОДЫ")
        maps["Водоотведение"] = listOf("ВОДООТВЕДЕНИЕ", "КАНАЛИЗАЦИЯ")
        maps["Электроснабжение"] = listOf("ЭЛЕКТРОСНАБЖЕНИЕ", "ЭЛЕКТРОЭНЕРГИЯ", "ЭЛЕКТРОЭНЕРГИЯ НА ОДН")
        maps["Отопление"] = listOf("ОТОПЛЕНИЕ", "ТЕПЛОСНАБЖЕНИЕ", "ТЕПЛОВАЯ ЭНЕРГИЯ")
        maps["Газоснабжение"] = listOf("ГАЗОСНАБЖЕНИЕ", "ГАЗ")
        maps["Содержание"] = listOf("СОДЕРЖАНИЕ ЖИЛОГО ПОМЕЩЕНИЯ", "СОДЕРЖАНИЕ И РЕМОНТ", "СОДЕРЖАНИЕ ОБЩЕГО ИМУЩЕСТВА")
        maps["Обращение с ТКО"] = listOf("ОБРАЩЕНИЕ С ТКО", "ВЫВОЗ ТКО", "ВЫВОЗ МУСОРА")
    }
}

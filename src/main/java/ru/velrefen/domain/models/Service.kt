/*
 * Models a catalog node as a Kotlin Parcelable whose Gson-filled fields feed display helpers for
 * color, price, description and HTML. The tree is linked both ways. writeToParcel writes the
 * parent through writeService and each child inline after a count, and Creator reads them back
 * recursively in the same order, so those two step lists must change together. Several properties
 * pair Kotlin accessors with explicit Java-style functions, and JvmName renames keep their JVM
 * signatures apart. Equality and hashing use id only, and ServiceComparator provides the catalog's
 * sort order.
 */
package ru.velrefen.domain.models

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.ContextCompat
import com.google.gson.annotations.SerializedName
import ru.velrefen.App
import ru.velrefen.R

/**
 * Услуга или категория каталога услуг. Категория держит вложенные услуги (children), а
 * вложенная услуга может знать свою категорию (parent). Цвет приходит строкой "#RRGGBB".
 *
 * Вызывающие обращаются к части членов и как к свойствам Kotlin, и как к методам
 * (minPriceInCategory и getMinPriceInCategory(), children и getChildren()/setChildren(),
 * isActive и setActive()), поэтому у этих свойств переименованы методы доступа на JVM.
 */
class Service(
    var id: Long = 0,
    var name: String? = null,
    val files: MutableList<AttachedFile>? = null
) : Parcelable {
    var fullName: String? = null
    /**
     * Back-link from a nested service to its category; it is parcelled together with the
     * category's own children.
     */
    var parent: Service? = null

    /**
     * Without the rename, the property's generated getChildren and setChildren would share JVM
     * signatures with the explicit functions below and fail to compile.
     */
    @get:JvmName("childrenList")
    @set:JvmName("childrenList")
    var children: MutableList<Service>? = null

    var isCategory: Boolean = false
    var categoryLevel: Int = 0
    var iconUrlBase: String? = null
    var fileUrl: String? = null

    /**
     * Gson fills this private field from the JSON key "color". The public Int property color has
     * no backing field, so it does not compete for that key.
     */
    @SerializedName("color")
    private var colorHex: String? = null

    var price: Double = 0.0
    var priceDescription: String? = null

    /**
     * Only the getter is renamed, because the explicit getMinPriceInCategory function would
     * otherwise clash with it; the setter keeps its usual name.
     */
    @get:JvmName("minPriceInCategoryValue")
    var minPriceInCategory: Double = 0.0

    var description: String? = null

    // описание нужно показать до заказа услуги
    var importantDescription: Boolean = false

    /**
     * Kept private so Java sees isActive() from the val and setActive() from the function; it
     * still goes through the parcel like the other flags.
     */
    private var active: Boolean = false

    var isKpp: Boolean = false
    var isReusablePassAllowed: Boolean = false
    var isCarPassAllowed: Boolean = false
    var isTicketOrderEnable: Boolean = false
    var productName: String? = null
    var productMinCount: Int = 0
    var productMaxCount: Int = 0
    /**
     * Defaults to an empty string, and the parcel reader maps null back to "", so
     * needsShowContractOfferLink treats both as no link.
     */
    var contractOfferUrl: String = ""
    var isMarketplace: Boolean = false
    var button: Button? = null
    var isFastPayment: Boolean = false
    var isFastTicketCreation: Boolean = false
    var isWithCalendar: Boolean = false
    var isBlockedForDebtors: Boolean = false

    // вложенные услуги показываются плитками
    var tilesView: Boolean = false

    // число услуг в группе "другие услуги", считает приложение
    var leavesCount: Int = 0

    var dynamicFields: MutableList<ObjectDynamicField>? = null

    /**
     * Java-style accessor that reads the same backing field as the renamed property getter.
     */
    fun getChildren(): MutableList<Service>? = children

    fun setChildren(children: MutableList<Service>?) {
        this.children = children
    }

    fun getMinPriceInCategory(): Double = minPriceInCategory

    /**
     * Доступна ли услуга жильцу; задаёт приложение после запроса полной информации об услуге.
     */
    val isActive: Boolean
        get() = active

    fun setActive(active: Boolean) {
        this.active = active
    }

    /**
     * Цвет услуги; без цвета или с нечитаемым цветом - цвет основной кнопки.
     */
    val color: Int
        get() {
            // The local copy lets the null check smart-cast the value. A value without "#" gets
            // one, so "336699" is parsed as "#336699".
            val hex = colorHex
            if (!hex.isNullOrBlank()) {
                try {
                    return Color.parseColor(if (hex.startsWith("#")) hex else "#$hex")
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
            return ContextCompat.getColor(App.getContext(), R.color.accent_main_button)
        }

    /**
     * Blank counts as empty, so a description of only spaces is treated as missing.
     */
    val isEmptyDescription: Boolean
        get() = description.isNullOrBlank()

    fun hasDescription(): Boolean = !isEmptyDescription

    /**
     * The important flag alone is not enough; a flagged service with a blank description returns
     * false.
     */
    fun hasImportantDescription(): Boolean = importantDescription && hasDescription()

    /**
     * A zero or negative price counts as no price.
     */
    fun hasPrice(): Boolean = price > 0

    /**
     * Категория со вложенными категориями открывается списком подкатегорий.
     */
    fun hasSubcategory(): Boolean = children?.any { it.isCategory } == true

    fun needsShowContractOfferLink(): Boolean = !contractOfferUrl.isNullOrEmpty()

    /**
     * Описание страницей HTML в цветах приложения; разметка описания сохраняется.
     */
    val htmlDescription: String
        get() {
            // Masking with 0x00ffffff drops the alpha byte so CSS gets six hex digits; for example
            // 0xFF336699 formats as "336699".
            val styleForHtml = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                    "<head><style type=\"text/css\">body{color: #" +
                    "%06x".format(ContextCompat.getColor(App.getContext(), R.color.on_bkg_main_basic) and 0x00ffffff) +
                    "; word-break: break-word;}" +
                    "a{color: #" +
                    "%06x".format(ContextCompat.getColor(App.getContext(), R.color.on_bkg_link) and 0x00ffffff) +
                    "}</style></head>"
            // A null description produces an empty body instead of the text "null".
            return styleForHtml + "<body>" + (description ?: "") + "</body>"
        }

    /**
     * Описание простым текстом: переносы <br> становятся переводами строк, прочие теги убираются.
     */
    fun getDescriptionWithoutBr(): String =
        (description ?: "")
            .replace(Regex("(?i)<br\\s*/?>"), "\n")
            .replace(Regex("<[^>]+>"), "")

    /**
     * Готовит динамические поля услуги к показу (значения списков, адреса файлов).
     */
    fun processDynamicFields() {
        // Does nothing when the service has no dynamic fields.
        dynamicFields?.forEach { it.processDynamicField() }
    }

    /**
     * Two services with the same id are equal even if their names or children differ, which
     * matches hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Service) return false
        return id == other.id
    }

    /**
     * Derived from id alone, so sets and maps treat services with the same id as one entry.
     */
    override fun hashCode(): Int = id.hashCode()

    /**
     * Порядок каталога: категории раньше услуг, внутри - по названию без учёта регистра.
     */
    class ServiceComparator : Comparator<Service> {
        // A category always sorts before a plain service. Otherwise names compare ignoring case
        // with null as "", so "apple" comes before "Banana", and a null name comes first.
        override fun compare(first: Service, second: Service): Int {
            if (first.isCategory != second.isCategory) return if (first.isCategory) -1 else 1
            return (first.name ?: "").compareTo(second.name ?: "", ignoreCase = true)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Порядок записи повторяет Creator.createFromParcel. parent пишется со своими вложенными
     * услугами, поэтому дерево не должно ссылаться само на себя.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The first three values must be id, name and files, because the Creator passes them
        // straight to the constructor in that order.
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeTypedList(files)
        parcel.writeString(fullName)
        writeService(parcel, parent, flags)
        // The local copy allows a smart cast. -1 marks a null list so it reads back as null, while
        // 0 marks an empty one.
        val children = children
        if (children == null) parcel.writeInt(-1)
        else {
            parcel.writeInt(children.size)
            // Children are written inline with no presence marker, so each must be non-null and
            // the reader must consume exactly children.size entries.
            for (child in children) child.writeToParcel(parcel, flags)
        }
        // Booleans go in as single bytes, 1 or 0, and the reader treats any nonzero byte as true.
        parcel.writeByte(if (isCategory) 1 else 0)
        parcel.writeInt(categoryLevel)
        parcel.writeString(iconUrlBase)
        parcel.writeString(fileUrl)
        parcel.writeString(colorHex)
        parcel.writeDouble(price)
        parcel.writeString(priceDescription)
        parcel.writeDouble(minPriceInCategory)
        parcel.writeString(description)
        parcel.writeByte(if (importantDescription) 1 else 0)
        parcel.writeByte(if (active) 1 else 0)
        parcel.writeByte(if (isKpp) 1 else 0)
        parcel.writeByte(if (isReusablePassAllowed) 1 else 0)
        parcel.writeByte(if (isCarPassAllowed) 1 else 0)
        parcel.writeByte(if (isTicketOrderEnable) 1 else 0)
        parcel.writeString(productName)
        parcel.writeInt(productMinCount)
        parcel.writeInt(productMaxCount)
        parcel.writeString(contractOfferUrl)
        parcel.writeByte(if (isMarketplace) 1 else 0)
        // button uses the framework's Parcelable path, so its class loader must be given when
        // reading.
        parcel.writeParcelable(button, flags)
        parcel.writeByte(if (isFastPayment) 1 else 0)
        parcel.writeByte(if (isFastTicketCreation) 1 else 0)
        parcel.writeByte(if (isWithCalendar) 1 else 0)
        parcel.writeByte(if (isBlockedForDebtors) 1 else 0)
        parcel.writeByte(if (tilesView) 1 else 0)
        parcel.writeInt(leavesCount)
        parcel.writeTypedList(dynamicFields)
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them; a field added to one side
     * must be added at the same position on the other.
     */
    class Creator : Parcelable.Creator<Service> {
        override fun createFromParcel(parcel: Parcel): Service {
            val service = Service(
                parcel.readLong(),
                parcel.readString(),
                parcel.createTypedArrayList(AttachedFile.CREATOR)
            )
            service.fullName = parcel.readString()
            // Reads the parent's int marker and, if it is set, a full parent including its own
            // children.
            service.parent = readService(parcel)
            val childrenCount = parcel.readInt()
            // A count of -1 leaves children null, keeping null and empty lists distinct after the
            // round trip.
            if (childrenCount >= 0) {
                val children = ArrayList<Service>(childrenCount)
                // Each child is read by a recursive call, which consumes its own parent, children
                // and flags before the next child starts.
                for (i in 0 until childrenCount) children.add(createFromParcel(parcel))
                service.children = children
            }
            service.isCategory = parcel.readByte().toInt() != 0
            service.categoryLevel = parcel.readInt()
            service.iconUrlBase = parcel.readString()
            service.fileUrl = parcel.readString()
            service.colorHex = parcel.readString()
            service.price = parcel.readDouble()
            service.priceDescription = parcel.readString()
            service.minPriceInCategory = parcel.readDouble()
            service.description = parcel.readString()
            service.importantDescription = parcel.readByte().toInt() != 0
            service.active = parcel.readByte().toInt() != 0
            service.isKpp = parcel.readByte().toInt() != 0
            service.isReusablePassAllowed = parcel.readByte().toInt() != 0
            service.isCarPassAllowed = parcel.readByte().toInt() != 0
            service.isTicketOrderEnable = parcel.readByte().toInt() != 0
            service.productName = parcel.readString()
            service.productMinCount = parcel.readInt()
            service.productMaxCount = parcel.readInt()
            // A null string read back becomes "", keeping the non-null type of contractOfferUrl.
            service.contractOfferUrl = parcel.readString() ?: ""
            service.isMarketplace = parcel.readByte().toInt() != 0
            service.button = parcel.readParcelable(Button::class.java.classLoader)
            service.isFastPayment = parcel.readByte().toInt() != 0
            service.isFastTicketCreation = parcel.readByte().toInt() != 0
            service.isWithCalendar = parcel.readByte().toInt() != 0
            service.isBlockedForDebtors = parcel.readByte().toInt() != 0
            service.tilesView = parcel.readByte().toInt() != 0
            service.leavesCount = parcel.readInt()
            service.dynamicFields = parcel.createTypedArrayList(ObjectDynamicField.CREATOR)
            return service
        }

        override fun newArray(size: Int): Array<Service?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Service> = Creator()

        /**
         * The marker is an int, 0 or 1, not a byte, and readService must read the same width.
         */
        private fun writeService(parcel: Parcel, service: Service?, flags: Int) {
            if (service == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                service.writeToParcel(parcel, flags)
            }
        }

        /**
         * A 0 marker means no service follows; anything else starts a full nested read.
         */
        private fun readService(parcel: Parcel): Service? =
            if (parcel.readInt() == 0) null else CREATOR.createFromParcel(parcel)
    }
}

/*
 * Holds one bill, with creationDate mapped by Gson's SerializedName, and derives display values
 * from it: title, label, localized status text and color, and a PDF attachment whose URL is built
 * from the repository endpoint and the id. Derived values are recomputed on every access and read
 * their strings and colors through the App context, so that context must be available. Status
 * strings are compared against the companion constants: isPaid ignores case, while canPay,
 * statusStr and statusColor match exactly. writeToParcel writes fields in a fixed order and
 * CREATOR reads them back in that same order, so a new field must go into both at the same
 * position.
 */
package ru.velrefen.domain.models

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.Locale
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.data.LocalRepository
import ru.velrefen.modern.helpers.DatesHelper
import ru.velrefen.repository.models.request.BonusBeforePayInfo

data class Invoice(
    var id: Long,
    val sum: Double,
    @SerializedName("creationDate") private val createdDate: String?,
    private val status: String?,
    private val billNumber: String?,
    val itemLocation: String?,
    val billServices: ArrayList<Service>? = null,
    val paymentTicketBasis: Request?,
    var paymentServiceBasis: Service? = null,
    val bonusBeforePayInfo: BonusBeforePayInfo? = null
) : Parcelable {

    /**
     * Builds a new Attachment on every access. For id 42 the file name is the invoice_details
     * string followed by " #42.pdf", and the URL is the repository endpoint followed by
     * "/api/api/billing/bills/42.pdf".
     */
    val attachment: Attachment
        get() {
            val attachment = Attachment()
            val fileName = String.format(
                    Locale.US, "%s #%d.pdf",
                    App.getContext().getString(R.string.invoice_details),
                    id
            )
            attachment.fileName = fileName
            val url = String.format(
                    Locale.US,
                    "%s/api/api/billing/bills/%d.pdf",
                    LocalRepository.getInstance().getEndpoint(),
                    id
            )
            attachment.url = url
            return attachment
        }

    val isPaid: Boolean
        get() = "PAID".equals(status, ignoreCase = true)

    val createdDateObject: Date?
        get() = DatesHelper.convertToDateWithTimezone(createdDate)

    /**
     * Formatted from createdDateObject; title treats a null or empty result as having no period.
     */
    val periodStr: String?
        get() = DatesHelper.getFormattedDate(createdDateObject)

    /**
     * With bill number "A-17" and a period, this yields "<invoice_num> A-17 <from> <period>". With
     * no period the "from" part is dropped, leaving "<invoice_num> A-17".
     */
    val title: String
        get() {
            val periodStr = periodStr
            return if (periodStr.isNullOrEmpty()) {
                String.format(
                    Locale.US, "%s %s",
                    App.getContext().getString(R.string.invoice_num), getBillNumber()
                )
            } else {
                String.format(
                    Locale.US, "%s %s %s %s",
                    App.getContext().getString(R.string.invoice_num),
                    getBillNumber(),
                    App.getContext().getString(R.string.from),
                    periodStr
                )
            }
        }

    /**
     * A linked ticket takes precedence and gives "<request> #id subject". Otherwise the service's
     * full name is used, and the result is an empty string when there is neither a ticket nor a
     * named service.
     */
    val label: String
        get() {
            if (paymentTicketBasis != null) {
                return String.format(
                    Locale.US,
                    "%s #%d %s",
                    App.getContext().getString(R.string.request),
                    paymentTicketBasis.id,
                    paymentTicketBasis.subject
                )
            }
            // paymentServiceBasis is a var, so it is copied to a local before the null check;
            // paymentTicketBasis is a val and smart-casts directly.
            val service = paymentServiceBasis
            var name = ""
            if (service != null && service.fullName != null) {
                name = service.fullName!!
            }
            return name
        }

    // Falls back to the invoice id when no bill number is set
    fun getBillNumber(): String {
        // TextUtils.isEmpty treats an empty string like null, so a billNumber of "" with id 42
        // also gives "42".
        return if (!TextUtils.isEmpty(billNumber)) billNumber!! else id.toString()
    }

    val statusStr: String
        get() {
            // A null status yields an empty string rather than the unknown label. Any other
            // unmatched value, including a lowercase "paid", maps to the unknown string.
            val status = status ?: return ""
            val resID = when (status) {
                STATUS_PAYMENT_WAITING -> R.string.title_payment_state_key_payment_waiting
                STATUS_PROCESSING -> R.string.title_payment_state_key_processing
                STATUS_PAID -> R.string.title_payment_state_key_paid
                STATUS_DECLINED -> R.string.title_payment_state_key_declined
                STATUS_CLOSED -> R.string.title_payment_state_key_closed
                STATUS_REJECTED -> R.string.title_payment_state_key_rejected
                STATUS_REJECTED_BY_CLIENT -> R.string.title_payment_state_key_rejected_by_client
                STATUS_TO_REFUND -> R.string.title_payment_state_key_to_refund
                STATUS_REFUNDED -> R.string.title_payment_state_key_refunded
                STATUS_DRAFT -> R.string.title_payment_state_key_draft
                else -> R.string.title_payment_state_key_unknown
            }
            return App.getContext().getString(resID)
        }

    fun canPay(): Boolean {
        // Exact, case-sensitive match, so only "PAYMENT_WAITING" allows payment.
        return STATUS_PAYMENT_WAITING == status
    }

    val statusColor: Int
        get() {
            // PAYMENT_WAITING and PROCESSING share the waiting color. Null and every status other
            // than the four listed fall back to on_bkg_additional_basic.
            val resID = when (status) {
                STATUS_PAYMENT_WAITING -> R.color.statuses_waiting
                STATUS_PROCESSING -> R.color.statuses_waiting
                STATUS_PAID -> R.color.statuses_success
                STATUS_DECLINED -> R.color.statuses_alert
                else -> R.color.on_bkg_additional_basic
            }
            return ContextCompat.getColor(App.getContext(), resID)
        }

    override fun describeContents(): Int {
        return 0
    }

    // Nullable values are preceded by a marker int: 0 for null, 1 for present
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeDouble(sum)
        out.writeString(createdDate)
        out.writeString(status)
        out.writeString(billNumber)
        out.writeString(itemLocation)
        // Writes the marker, then the list size, then each Service inline without its class name,
        // which is why CREATOR rebuilds them through Service.CREATOR.
        if (billServices == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(billServices.size)
            for (service in billServices) {
                service.writeToParcel(out, flags)
            }
        }
        // writeParcelable records the class name and handles null itself, so this field needs no
        // marker int.
        out.writeParcelable(paymentTicketBasis, flags)
        if (paymentServiceBasis == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            paymentServiceBasis!!.writeToParcel(out, flags)
        }
        if (bonusBeforePayInfo == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            bonusBeforePayInfo.writeToParcel(out, flags)
        }
    }

    companion object {

        const val STATUS_PAYMENT_WAITING = "PAYMENT_WAITING"
        const val STATUS_PROCESSING = "PROCESSING"
        const val STATUS_PAID = "PAID"
        const val STATUS_DECLINED = "DECLINED"
        const val STATUS_CLOSED = "CLOSED"
        const val STATUS_REJECTED = "REJECTED"
        const val STATUS_REJECTED_BY_CLIENT = "REJECTED_BY_CLIENT"
        const val STATUS_TO_REFUND = "TO_REFUND"
        const val STATUS_REFUNDED = "REFUNDED"
        const val STATUS_DRAFT = "DRAFT"

        @JvmField
        val CREATOR: Parcelable.Creator<Invoice> = object : Parcelable.Creator<Invoice> {
            // Reads fields in exactly the order writeToParcel writes them; any mismatch shifts
            // every later read.
            override fun createFromParcel(parcel: Parcel): Invoice {
                val id = parcel.readLong()
                val sum = parcel.readDouble()
                val creationDate = parcel.readString()
                val status = parcel.readString()
                val billNumber = parcel.readString()
                val itemLocation = parcel.readString()
                var billServices: ArrayList<Service>? = null
                if (parcel.readInt() != 0) {
                    billServices = ArrayList()
                    // The count follows the presence marker; a count of zero leaves an empty,
                    // non-null list.
                    val i = parcel.readInt()
                    for (j in 0 until i) {
                        billServices.add(Service.CREATOR.createFromParcel(parcel))
                    }
                }
                val paymentTicketBasis: Request? =
                    parcel.readParcelable(Invoice::class.java.classLoader)
                var paymentServiceBasis: Service? = null
                if (parcel.readInt() != 0) {
                    paymentServiceBasis = Service.CREATOR.createFromParcel(parcel)
                }
                var bonusBeforePayInfo: BonusBeforePayInfo? = null
                if (parcel.readInt() != 0) {
                    bonusBeforePayInfo = BonusBeforePayInfo.CREATOR.createFromParcel(parcel)
                }
                return Invoice(
                    id,
                    sum,
                    creationDate,
                    status,
                    billNumber,
                    itemLocation,
                    billServices,
                    paymentTicketBasis,
                    paymentServiceBasis,
                    bonusBeforePayInfo
                )
            }

            override fun newArray(size: Int): Array<Invoice?> {
                return arrayOfNulls(size)
            }
        }
    }
}

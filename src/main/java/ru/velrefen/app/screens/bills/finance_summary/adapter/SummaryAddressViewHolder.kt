/*
 * Renders one address row of the finance summary list: it picks an address format by checking
 * which flavour string resource equals "CityBusiness", shows either the account number or a
 * placeholder label, and then decides whether to show the receipt-delivery block. bind always ends
 * in either showSummaryAddress or hideSummaryAddress. Both set the visibility of the same six
 * views, so a recycled holder never keeps the previous row's state. Taps on the settings and
 * resend controls go to OnSummaryAddressClickListener with the row's PersonalAccount.
 */
package ru.velrefen.app.screens.bills.finance_summary.adapter

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import kotlinx.android.extensions.LayoutContainer
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.PersonalAccount
import ru.velrefen.helpers.StringsHelper

/**
 * isAccountSystemIntegrationEnable is the outer switch for the receipt-delivery block; when false,
 * every row hides it.
 */
class SummaryAddressViewHolder(
    override val containerView: View,
    private val isAccountSystemIntegrationEnable: Boolean,
    private val listener: OnSummaryAddressClickListener,
) : RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    /**
     * This is the item view's context, used for string and drawable lookups in bind and
     * showSummaryAddress.
     */
    private val context: Context = containerView.context

    fun bind(configurationItem: ConfigurationItem) {
        val address: String
        // The flavour checks run in order las, meta, sajva, and the first match picks the
        // formatter. If none matches, the city is stripped by the generic helper.
        if (context.getString(R.string.flavour_las) == "CityBusiness") {
            address = StringsHelper.getLasAddress(configurationItem.address.location)
        } else if (context.getString(R.string.flavour_meta) == "CityBusiness") {
            address = StringsHelper.getMetaAddress(configurationItem.address.location)
        } else if (context.getString(R.string.flavour_sajva) == "CityBusiness") {
            address = StringsHelper.getSajvaAddress(configurationItem.address.location)
        } else {
            address = StringsHelper.getAddressWithoutCity(configurationItem.address.location)
        }
        containerView.findViewById<TextView>(R.id.address).text = address

        // Without an account the row shows a generic label. With one, the label prefix from the
        // application context is joined directly to the account number.
        if (configurationItem.personalAccount == null) {
            containerView.findViewById<TextView>(R.id.addressAccount).setText(R.string.summary_screen_account)
        } else {
            containerView.findViewById<TextView>(R.id.addressAccount).text =
                App.getContext().getString(R.string.summary_screen_account_number) + configurationItem.personalAccount!!.number
        }
        // The block is shown only if integration is enabled and the sgrc flavour is not active.
        // Under the moe flavour it is further limited to rows whose relationType is exactly
        // "OWNER"; any other value, including null, hides it.
        if (isAccountSystemIntegrationEnable && containerView.findViewById<ImageView>(R.id.emailAtIcon).context.getString(
                R.string.flavour_sgrc
            ) != "CityBusiness"
        ) {
            if (context.getString(R.string.flavour_moe) == "CityBusiness" && configurationItem.relationType != "OWNER") {
                hideSummaryAddress()
            } else {
                showSummaryAddress(configurationItem)
            }
        } else {
            hideSummaryAddress()
        }
    }

    /**
     * The three main views are visible only when the row has an account, even though their text
     * and icon are still set when it is null.
     */
    private fun showSummaryAddress(configurationItem: ConfigurationItem) {
        containerView.findViewById<ImageView>(R.id.emailAtIcon).visibility = if (configurationItem.personalAccount == null) View.GONE else View.VISIBLE
        containerView.findViewById<ImageView>(R.id.settingsIcon).visibility = if (configurationItem.personalAccount == null) View.GONE else View.VISIBLE
        containerView.findViewById<TextView>(R.id.receiptEmail).visibility = if (configurationItem.personalAccount == null) View.GONE else View.VISIBLE

        // The check against true makes a null account fall into the email branch. In that case the
        // formatted argument is null.
        containerView.findViewById<TextView>(R.id.receiptEmail).text =
            if (configurationItem.personalAccount?.receiveReceiptByMail == true) {
                context.getString(R.string.summary_screen_receipts_by_mail)
            } else {
                context.getString(R.string.summary_screen_receipts_by_email, configurationItem.personalAccount?.receiptsEmail)
            }

        // The icon follows the same choice as the text: postal mail gives ic_mail, otherwise
        // ic_mail_at.
        containerView.findViewById<ImageView>(R.id.emailAtIcon)
            .setImageDrawable(
                VectorDrawableCompat.create(
                    context.resources,
                    if (configurationItem.personalAccount?.receiveReceiptByMail == true) {
                        R.drawable.ic_mail
                    } else {
                        R.drawable.ic_mail_at
                    },
                    null,
                ),
            )

        // The unconfirmed-email trio appears only when newNotConfirmedReceiptsEmail is non-null,
        // which also requires an account. The description is set either way and parsed as HTML.
        containerView.findViewById<ImageView>(R.id.unapprovedEmailIcon).visibility =
            if (configurationItem.personalAccount?.newNotConfirmedReceiptsEmail == null) View.GONE else View.VISIBLE
        containerView.findViewById<TextView>(R.id.unapprovedEmail).visibility =
            if (configurationItem.personalAccount?.newNotConfirmedReceiptsEmail == null) View.GONE else View.VISIBLE
        containerView.findViewById<TextView>(R.id.repeatEmailButton).visibility =
            if (configurationItem.personalAccount?.newNotConfirmedReceiptsEmail == null) View.GONE else View.VISIBLE
        containerView.findViewById<TextView>(R.id.unapprovedEmail).text =
            Html.fromHtml(context.getString(R.string.profile_unapproved_email_description, configurationItem.personalAccount?.newNotConfirmedReceiptsEmail))

        // Listeners are replaced on every show, so they capture the current row's item. Their
        // views are visible only when the account is present, which is what the !! relies on.
        containerView.findViewById<ImageView>(R.id.settingsIcon).setOnClickListener {
            listener.onSettingsClicked(configurationItem.personalAccount!!)
        }

        containerView.findViewById<TextView>(R.id.repeatEmailButton).setOnClickListener {
            listener.onResendEmailClicked(configurationItem.personalAccount!!)
        }
    }

    /**
     * Only visibility changes here; the texts, icons and click listeners from an earlier show stay
     * attached to the hidden views.
     */
    private fun hideSummaryAddress() {
        containerView.findViewById<ImageView>(R.id.emailAtIcon).visibility = View.GONE
        containerView.findViewById<ImageView>(R.id.settingsIcon).visibility = View.GONE
        containerView.findViewById<TextView>(R.id.receiptEmail).visibility = View.GONE

        containerView.findViewById<ImageView>(R.id.unapprovedEmailIcon).visibility = View.GONE
        containerView.findViewById<TextView>(R.id.unapprovedEmail).visibility = View.GONE
        containerView.findViewById<TextView>(R.id.repeatEmailButton).visibility = View.GONE
    }

    /**
     * The host implements this to react to a row's settings tap and its resend-confirmation tap.
     */
    interface OnSummaryAddressClickListener {
        fun onSettingsClicked(personalAccount: PersonalAccount)

        fun onResendEmailClicked(personalAccount: PersonalAccount)
    }
}

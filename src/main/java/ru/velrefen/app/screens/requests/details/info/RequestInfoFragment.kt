/*
 * Shows one request's details as a scrolling list and handles the actions started from its rows.
 * setInfo stores the request id in the arguments. onCreateViewCustom builds the adapter and the
 * controller, hands the controller the id and attaches this fragment as the controller's view. The
 * controller then calls back through RequestFullInfoViewOperations to fill the list, toggle the
 * progress bar, add payments or open attachments. onViewCreated wires the adapter's row callbacks
 * to copying, downloading, rating, revision and payment navigation. It relies on
 * onCreateViewCustom having run first, because the adapter is lateinit.
 */
package ru.velrefen.app.screens.requests.details.info

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.AppFragment
import ru.velrefen.app.screens._base.PlaceholderFragment
import ru.velrefen.app.screens.attachment.AttachmentActivity
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.app.screens.requests.details.OnPageSelectedListener
import ru.velrefen.app.screens.requests.details.RequestNumberCopyClickListener
import ru.velrefen.app.screens.requests.details.info.view_holders.RequestFullInfoAdapter
import ru.velrefen.app.screens.requests.details.info.view_holders.RequestMinInfoViewHolder
import ru.velrefen.app.screens.requests.details.info.view_holders.RequestPaymentsButtonViewHolder
import ru.velrefen.app.screens.requests.new_kpp_request.NewKppRequestActivity
import ru.velrefen.app.screens.requests.new_request.NewRequestActivity
import ru.velrefen.app.screens.services.details.ServiceInfoActivity
import ru.velrefen.databinding.FragmentRequestInfoBinding
import ru.velrefen.domain.models.AttachedFile
import ru.velrefen.domain.models.Attachment
import ru.velrefen.domain.models.HashAttachment
import ru.velrefen.domain.models.Request
import ru.velrefen.helpers.MediaHelper
import ru.velrefen.utils.requestPermissionList
import ru.velrefen.utils.showNoAccess
import ru.velrefen.utils.haveStoragePermission
import ru.velrefen.utils.goToSettings

/**
 * Serves both as the controller's view and as a page listener, so the details pager can trigger
 * loading when this page becomes current.
 */
class RequestInfoFragment : AppFragment(),
    RequestFullInfoViewOperations,
    OnPageSelectedListener {

    /**
     * Must be set through setRequestNumberCopyClickListener before the user taps the request
     * number; otherwise onCopyRequestNumber throws UninitializedPropertyAccessException.
     */
    private lateinit var requestNumberCopyClickListener: RequestNumberCopyClickListener
    private lateinit var binding: FragmentRequestInfoBinding

    private lateinit var adapter: RequestFullInfoAdapter

    /**
     * Created only once per fragment instance, so a recreated view reattaches to the same
     * controller and keeps its state.
     */
    private lateinit var controller: RequestInfoControllerOperations<RequestFullInfoViewOperations>

    /**
     * The same array is used to request the permission and to check it again in
     * onRequestPermissionsResult.
     */
    private val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Reuses any existing arguments bundle so other keys survive. The id is read in
     * onCreateViewCustom, so this must be called before the view is created to take effect.
     */
    fun setInfo(requestId: Long) {
        val args = arguments ?: Bundle()
        args.putLong(ARG_REQUEST_ID, requestId)
        arguments = args
    }

    override fun getLayoutView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentRequestInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateViewCustom(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        view: View
    ) {
        adapter = RequestFullInfoAdapter(inflater)
        if (!::controller.isInitialized) {
            controller = RequestInfoController()
        }
        // Missing arguments or a missing key both give -1. In that case setRequestId is skipped
        // and the controller keeps whatever id it already had.
        val requestId = arguments?.getLong(ARG_REQUEST_ID, -1L) ?: -1L
        if (requestId != -1L) {
            controller.setRequestId(requestId)
        }
        // The second argument is true only when the view is being restored from saved state.
        controller.onTakeView(this, savedInstanceState != null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.requestInfoList.layoutManager = LinearLayoutManager(requireContext())
        adapter.setOnSendBackForRevisionClickListener { sendBackForRevision(it) }
        adapter.setOnSetRatingClickListener { setRating(it) }
        adapter.setOnImageRemoveClickListener { attachmentFile: AttachedFile -> controller.removeNotUploadedPhoto(attachmentFile) }
        adapter.setOnRequestNumberClick(object : RequestMinInfoViewHolder.RequestNumberClick {
            override fun onRequestNumberClick(requestNumber: String) {
                this@RequestInfoFragment.onCopyRequestNumber(requestNumber)
            }
        })
        adapter.setOnImageClickListener { requestImage: AttachedFile ->
            controller.downloadFile(
                requestImage.url,
                requestImage.name
            )
        }
        adapter.setOnFileClickListener { file: AttachedFile -> onFileClicked(file) }
        adapter.setOnDynamicAttachmentClickListener { attachment: Attachment -> onAttachmentClicked(attachment) }
        adapter.setOnRequestAttachmentClickListener { attachment: HashAttachment ->
            controller.downloadFile(
                attachment.url,
                attachment.name
            )
        }
        adapter.setRequestPayClickListener(object : RequestPaymentsButtonViewHolder.OnRequestPayClickListener {
            override fun onRequestShowPaymentsClicked(request: Request) {
                this@RequestInfoFragment.onRequestShowPaymentsClicked(request)
            }
        })
        binding.requestInfoList.setAdapter(adapter)
        // If the page is already visible when its view is built, load now; otherwise loading waits
        // for the pager to call onPageSelected.
        if (userVisibleHint) {
            onPageSelected()
        }
    }

    private fun onCopyRequestNumber(requestNumber: String) {
        val clipboard =
            requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The label is only the clip's description; the copied text is the request number. The
        // listener is notified afterwards, for example so the host can confirm the copy.
        val clip = ClipData.newPlainText("Copied Text", requestNumber)
        clipboard.setPrimaryClip(clip)
        requestNumberCopyClickListener.onRequestNumberCopyClicked()
    }

    override fun onPageSelected() {
        controller.loadPage()
    }

    override fun onDetach() {
        super.onDetach()
        // Detaches the view from the controller so the controller stops calling back into a
        // fragment that has left its activity.
        controller.onLossView()
    }

    /**
     * Replaces the whole list: it clears, inserts everything at position 0 and then refreshes
     * fully, so no partial diffing is done.
     */
    override fun showRequest(infoList: List<Any>) {
        adapter.items.clear()
        adapter.addItems(0, infoList)
        adapter.notifyDataSetChanged()
    }

    override fun updateRequestInfo(request: Request) {
        // Only forwarded when the host is MainActivity; any other host ignores the update.
        val activity: Activity? = activity
        if (activity is MainActivity) {
            activity.updateRequestInfo(request)
        }
    }

    override fun showLoading() {
        // The progress bar is looked up on each call, and nothing happens once the view is gone.
        view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
    }

    override fun showPayments(request: Request) {
        adapter.addPayments(request)
    }

    override fun showAttachment(attachFile: String?) {
        AttachmentActivity.open(activity, attachFile)
    }

    override fun clearStackBeforeOpen(): Boolean {
        return false
    }

    /**
     * Opens the payments screen with the id under the same ARG_REQUEST_ID key; if getMainActivity
     * returns null, the click does nothing.
     */
    private fun onRequestShowPaymentsClicked(request: Request) {
        val args = Bundle()
        args.putLong(ARG_REQUEST_ID, request.id)
        val activity = getMainActivity()
        activity?.showScreen(PlaceholderFragment.NavigationFragmentScreen.FRAGMENT_REQUEST_PAYMENTS, args)
    }

    private fun onAttachmentClicked(attachment: Attachment) {
        downloadFile(attachment.url, attachment.name)
    }

    private fun onFileClicked(attachment: AttachedFile) {
        downloadFile(attachment.url, attachment.name)
    }

    /**
     * Below Android Q (API 29) writing a download needs WRITE_EXTERNAL_STORAGE, so the permission
     * is checked first. From Q onward the download starts directly. The name is passed both as the
     * file name and as the last MediaHelper argument.
     */
    private fun downloadFile(url: String?, name: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                MediaHelper.downloadFile(
                    url,
                    name,
                    App.getContext().getString(R.string.request_comment_attachment_downloading_description),
                    name
                )
            } else {
                val activity: Activity = requireActivity()
                // Asks with request code 1200, which onRequestPermissionsResult matches. A false
                // return means no request was made, so the no-access message is shown instead.
                val permissionRequested =
                    activity.requestPermissionList(permissions, 1200)
                if (!permissionRequested) {
                    requireActivity().showNoAccess(permissions)
                }
            }
        } else {
            MediaHelper.downloadFile(
                url,
                name,
                App.getContext().getString(R.string.request_comment_attachment_downloading_description),
                name
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        if (requestCode == 1200) {
            // An empty results array counts as denial, as the platform reports when a request is
            // interrupted. Nothing happens here on a grant, so the user has to tap the file again
            // to start the download.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                val context = requireContext()
                val haveStoragePermission = context.haveStoragePermission(this.permissions)
                // A true result from haveStoragePermission shows the no-access message again; a
                // false result sends the user to the app's system settings.
                if (haveStoragePermission) {
                    requireActivity().showNoAccess(
                        this.permissions
                    )
                } else {
                    requireContext().goToSettings()
                }
            }
        } else {
            // Any other request code goes to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    fun setRequestNumberCopyClickListener(requestNumberCopyClickListener: RequestNumberCopyClickListener) {
        this.requestNumberCopyClickListener = requestNumberCopyClickListener
    }

    /**
     * Requests without a service do nothing. A RECEPTION request reopens in NewKppRequestActivity,
     * and every other type reopens in NewRequestActivity. Both receive the same extras, with the
     * original id as ParentRequestId.
     */
    private fun sendBackForRevision(request: Request) {
        val service = request.service
        if (service != null) {
            val intent = if (request.type == Request.Type.RECEPTION) {
                Intent(
                    activity as Context,
                    NewKppRequestActivity::class.java
                )
            } else {
                Intent(
                    getMainActivity() as Context,
                    NewRequestActivity::class.java
                )
            }
            intent.putExtra(NewRequestActivity.EXTRA_SERVICE_ID, service.id)
                .putExtra("ServiceSubject", request.subject)
                .putExtra("ParentRequestId", request.id)
                .putExtra(ServiceInfoActivity.EXTRA_ADDRESS, request.item as Parcelable?)
                .putExtra("startSource", "SOURCE_OTHERS")
            // The result comes back to this fragment with request code 1252.
            startActivityForResult(
                intent,
                1252
            )
        }
    }

    private fun setRating(request: Request) {
        val bundle = Bundle()
        // Passes the whole request as a Parcelable under ARG_REQUEST to the review screen, not
        // just its id.
        bundle.putParcelable("ARG_REQUEST", request)
        val activity = getMainActivity()
        activity?.showScreen(PlaceholderFragment.NavigationFragmentScreen.FRAGMENT_SET_REQUEST_REVIEW, bundle)
    }

    companion object {
        /**
         * Shared key for setInfo, onCreateViewCustom and the bundle built for the payments screen.
         */
        const val ARG_REQUEST_ID = "RequestId"
    }
}

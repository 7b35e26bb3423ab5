/*
 * Shows a service's subcategories as a non-scrolling list above an expandable HTML description
 * rendered in a WebView. initViews hides the shared toolbar, reads the service id and
 * configuration item from the arguments and hands them to the view model, while
 * subscribeToViewModel binds four LiveData streams to the render methods below. A hidden text view
 * first measures the description, so the expand button appears only for longer text. The WebView
 * stays invisible until the view model emits an expand or collapse state, which is also requested
 * 150 ms after each page load.
 */
package ru.velrefen.app.screens.services.subcategory

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import ru.velrefen.R
import ru.velrefen.app.screens._base.PlaceholderFragment
import ru.velrefen.app.screens._base.ui.recycler.ItemClick
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.app.screens.services.details.ServiceInfoActivity
import ru.velrefen.app.screens.services.list.CategoryActivity
import ru.velrefen.databinding.FragmentSubcategoryListBinding
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.Service
import ru.velrefen.helpers.CustomWebViewClient

class SubcategoryListFragment: PlaceholderFragment() {

    override val viewModel: SubcategoryListViewModel by viewModels()

    override fun getLayoutView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentSubcategoryListBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Created in initRecyclerView; showSubcategoryList uses it, so it must be set before the first
     * list arrives.
     */
    private lateinit var adapter: SubcategoryAdapter

    /**
     * Assigned in getLayoutView; every other method reads it, so the layout must be inflated
     * first.
     */
    private lateinit var binding: FragmentSubcategoryListBinding


    override fun onCreateViewCustom(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        view: View
    ) {
    }

    /**
     * The WebView client is set up before the view model is initialised and the adapter is
     * created.
     */
    override fun initViews() {
        hideToolbar()
        binding.toolbarTitle.text = getString(R.string.services)
        binding.btnBack.setOnClickListener {
            (requireActivity() as MainActivity).onBackPressed()
        }
        initSubcategoryDescriptionViews()
        initViewModelInformation()
        initRecyclerView()

    }

    override fun subscribeToViewModel() {
        viewModel.showSubcategoryList.observe(viewLifecycleOwner, ::showSubcategoryList)
        viewModel.showSubcategoryListDescription.observe(viewLifecycleOwner, ::showSubcategoryListDescription)
        viewModel.setInvisibleSubcategoryListDescription.observe(viewLifecycleOwner, ::setInvisibleSubcategoryListDescription)
        viewModel.openFullDescription.observe(viewLifecycleOwner, ::showFullSubcategoryDescription)
    }


    private fun initViewModelInformation() {
        // configurationItem may be null, and serviceId falls back to 0 when the argument is
        // absent.
        val configurationItem = requireArguments().getParcelable<ConfigurationItem>(ServiceInfoActivity.EXTRA_ADDRESS)
        val serviceId = requireArguments().getLong(CategoryActivity.EXTRA_SERVICE_ID, 0L)

        viewModel.init(serviceId, configurationItem)
    }

    private fun initRecyclerView() {
        adapter = SubcategoryAdapter(object: ItemClick<Service> {
            override fun onItemClick(item: Service) {
                val intent = Intent(activity, CategoryActivity::class.java)
                intent.putExtra(CategoryActivity.EXTRA_SERVICE_ID, item.id)
                // For id -1 the whole Service is also sent; the cast throws ClassCastException if
                // Service is not Parcelable.
                if(item.id == -1L)
                    intent.putExtra(CategoryActivity.EXTRA_FAKE_SERVICE, item as Parcelable)

                // Passes on the same configuration item the view model was initialised with.
                intent.putExtra(ServiceInfoActivity.EXTRA_ADDRESS, viewModel.configurationItem)
                startActivity(intent)
            }
        })

        // The list is shown inside a scrolling screen, so it does not scroll by itself
        val layoutManger = object : LinearLayoutManager(requireContext()) {
            override fun canScrollVertically(): Boolean = false
        }

        binding.recyclerSubcategory.layoutManager = layoutManger
        binding.recyclerSubcategory.adapter = adapter
    }


    private fun initSubcategoryDescriptionViews() {
        binding.textDescriptionSubcategory.setBackgroundColor(Color.TRANSPARENT)

        binding.textDescriptionSubcategory.webViewClient = object : CustomWebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                // The 150 ms delayed call emits through openFullDescription, and it is
                // showFullSubcategoryDescription that finally makes the WebView visible.
                view.postDelayed({
                    viewModel.showFullSubcategoryDescription()
                }, 150)

            }
        }
        binding.textDescriptionSubcategory.settings.javaScriptEnabled = true
        binding.textDescriptionSubcategory.settings.javaScriptCanOpenWindowsAutomatically = true
        // INVISIBLE rather than GONE keeps the WebView in the layout while it loads.
        binding.textDescriptionSubcategory.visibility = View.INVISIBLE
    }


    private fun showSubcategoryListDescription(description: String?) {
        // Visibility depends on viewModel.hasDescription, not on whether the passed description is
        // null.
        val hasDescription = viewModel.hasDescription()

        if(!hasDescription) {
            binding.viewDescriptionSubcategory.visibility = View.GONE
        } else {
            binding.viewDescriptionSubcategory.visibility = View.VISIBLE

            binding.textDescriptionSubcategory.loadDataWithBaseURL(
                null,description,
                "text/html",
                "UTF-8",
                null
            )

            // post runs after layout, so lineCount reflects the text set by
            // setInvisibleSubcategoryListDescription; for example, 4 lines hides the button, while
            // 5 or more keeps it. The measuring view is then removed either way.
            binding.textHideDescriptionSubcategory.post {
            if(binding.textHideDescriptionSubcategory.lineCount < 5)
                binding.buttonOpenFullDescription.visibility = View.GONE

            binding.textHideDescriptionSubcategory.visibility = View.GONE
            }

            binding.buttonOpenFullDescription.setOnClickListener {
                viewModel.showFullSubcategoryDescription()
            }
        }
    }

    private fun showFullSubcategoryDescription(show: Boolean) {
        // Collapsed height comes from a dimension resource, converted to pixels and truncated to
        // an Int.
        val smallHeight = resources.getDimension(R.dimen.min_web_view_size).toInt()

        // Set on every emission, so whichever state arrives first also reveals the WebView.
        binding.textDescriptionSubcategory.visibility = View.VISIBLE

        if(show)  {
            expandDescription()
            binding.buttonOpenFullDescription.setImageDrawable(AppCompatResources.getDrawable(requireContext(),R.drawable.ic_arrow_top))
        }
        else {
            // Collapsing changes only the height and leaves the width as it was.
            val params = binding.textDescriptionSubcategory.layoutParams as ViewGroup.LayoutParams
            params.height = smallHeight
            binding.textDescriptionSubcategory.layoutParams = params
            binding.buttonOpenFullDescription.setImageDrawable(AppCompatResources.getDrawable(requireContext(),R.drawable.ic_arrow_bottom))
        }
    }

    private fun expandDescription() {
        val layoutParams = binding.textDescriptionSubcategory.layoutParams as ViewGroup.LayoutParams?
        layoutParams!!.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        binding.textDescriptionSubcategory.layoutParams = layoutParams
    }


    private fun showSubcategoryList(subcategoryList: List<Service>) {
        adapter.show(subcategoryList)
        // Every row is rebound after adapter.show receives the new list.
        adapter.notifyDataSetChanged()

    }

    private fun setInvisibleSubcategoryListDescription(description: String) {
        binding.textHideDescriptionSubcategory.text = description
    }

    /**
     * Fixed answers to PlaceholderFragment: false for clearing the stack before opening, and true
     * for showing the back button.
     */
    override fun clearStackBeforeOpen(): Boolean {
        return false
    }

    override fun showBackButton(): Boolean {
        return true
    }


}

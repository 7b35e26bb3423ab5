/*
 * Loads one service category for a configuration and turns its children into the list the
 * subcategory screen shows. init stores the category and configuration and starts loadSubcategory.
 * On success, loadSubcategory saves the root service, caches its non-null children, posts the
 * description as plain text and as HTML, and then hands the cache to
 * correctServicesSubcategoryList. That step posts the child categories as they are, followed by
 * one synthetic category holding the remaining plain services. hasDescription reads the root
 * service set by that load, so it can only be called after a successful load.
 */
package ru.velrefen.app.screens.services.subcategory

import android.content.res.Resources

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.app.screens._base.SingleLiveEvent
import ru.velrefen.data.models.ServiceModel
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.Service

class SubcategoryListViewModel : BaseViewModel() {

    /**
     * Resolved from the application context on first use; correctServicesSubcategoryList needs it
     * for the synthetic category's name.
     */
    private val resources: Resources by lazy { App.getContext().resources }

    lateinit var configurationItem: ConfigurationItem
        private set

    private var currentCategoryId: Long = 0

    /**
     * Set only in the success callback; reading it before the first successful load throws.
     */
    private lateinit var rootService: Service

    private val _showSubcategoryListDescription = MutableLiveData<String>()
    val showSubcategoryListDescription: LiveData<String> get() = _showSubcategoryListDescription

    private val _openFullDescription = MutableLiveData<Boolean>()
    val openFullDescription: LiveData<Boolean> get() = _openFullDescription

    val setInvisibleSubcategoryListDescription = SingleLiveEvent<String>()

    private val _showSubcategoryList = MutableLiveData<List<Service>>()
    val showSubcategoryList: LiveData<List<Service>> get() = _showSubcategoryList

    private val cachedServicesTree = ArrayList<Service>()
    private val subcategoryList = ArrayList<Service>()
    /**
     * Starts true, so the first toggle posts false, the next posts true, and so on.
     */
    private var showFullSubcategoryDescription = true


    fun init(
        categoryId: Long,
        configurationItem: ConfigurationItem?
    ) {
        this.currentCategoryId = categoryId
        // A null configuration item throws here, before any loading starts.
        this.configurationItem = configurationItem!!

        loadSubcategory()
    }

    private fun loadSubcategory() {
        isLoading(true)
        // Both lists are emptied before each request, so a repeated load does not duplicate
        // entries.
        cachedServicesTree.clear(); subcategoryList.clear()

        val serviceModel = ServiceModel()
        serviceModel.getServices(
            configurationId = configurationItem.id,
            categoryId = currentCategoryId,
            onSuccess = { rootService ->
                this.rootService = rootService
                rootService.children?.filterNotNull()?.let {
                    if (it.isNotEmpty()) {
                        cachedServicesTree.addAll(it)
                    }
                }
                setInvisibleSubcategoryListDescription.postValue(rootService.getDescriptionWithoutBr())
                _showSubcategoryListDescription.postValue(rootService.htmlDescription)
                isLoading(false)

                correctServicesSubcategoryList()
            },
            onError = { handleError(it) }
        )
    }

    // Categories are shown as they are; plain services are gathered into a synthetic "other services" category
    private fun correctServicesSubcategoryList() {
        val tempList = ArrayList<Service>()

        cachedServicesTree.forEach {
            // An entry with id -1 drops every plain service gathered before it, so only the
            // services after the last such entry go into the synthetic category.
            if (it.id == -1L) {
                tempList.clear()
            } else {
                if (it.isCategory) subcategoryList.add(it)
                else tempList.add(it)
            }
        }

        if (tempList.isNotEmpty()) {
            val otherService =
                Service(id = -1, name = resources.getString(R.string.other_services))
            otherService.isCategory = true
            // Index 0 exists here because tempList can only be non-empty when the cache has
            // entries; the synthetic category takes the first cached child's parent.
            if (cachedServicesTree[0].parent != null)
                otherService.parent = cachedServicesTree[0].parent
            otherService.leavesCount = tempList.size

            otherService.children = tempList
            // The synthetic category shows the first plain service's image, which may be null.
            otherService.fileUrl = tempList[0].fileUrl
            // A null debtor flag on the root counts as false.
            otherService.isBlockedForDebtors = rootService.isBlockedForDebtors ?: false

            subcategoryList.add(otherService)
        }

        _showSubcategoryList.postValue(subcategoryList)
    }

    fun hasDescription(): Boolean {
        return rootService.hasDescription()
    }

    fun showFullSubcategoryDescription() {
        showFullSubcategoryDescription = !showFullSubcategoryDescription
        _openFullDescription.postValue(showFullSubcategoryDescription)
    }
}

/*
 * Supplies Service rows to a RecyclerView through BaseAdapter. It builds each row from an
 * ItemSubcategoryBinding and gives every holder the same click handler. Updates are compared with
 * a DiffUtil callback built from the old and new lists.
 */
package ru.velrefen.app.screens.services.subcategory

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import ru.velrefen.App
import ru.velrefen.app.screens._base.ui.recycler.BaseAdapter
import ru.velrefen.app.screens._base.ui.recycler.DiffUtilCallback
import ru.velrefen.app.screens._base.ui.recycler.ItemClick
import ru.velrefen.databinding.ItemSubcategoryBinding
import ru.velrefen.domain.models.Service

class SubcategoryAdapter(
    private val onCategoryClicked: ItemClick<Service>
) : BaseAdapter<SubcategoryViewHolder, Service>() {

    override fun getItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SubcategoryViewHolder {
        // The inflater comes from the application context rather than from parent, so rows take
        // that context's theme.
        val layoutInflater =
            App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return SubcategoryViewHolder(
            ItemSubcategoryBinding.inflate(layoutInflater, parent, false),
            onCategoryClicked
        )
    }

    override fun getDiffUtils(
        oldItems: List<Service>, newItems: List<Service>
    ): DiffUtilCallback<Service> {
        return object : DiffUtilCallback<Service>(oldItems, newItems) {
            /**
             * Both checks use Service equality. Unequal items count as different items, so
             * areContentsTheSame is reached only for equal items and then returns true.
             */
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldItems[oldItemPosition] == newItems[newItemPosition]

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldItems[oldItemPosition] == newItems[newItemPosition]
        }
    }
}

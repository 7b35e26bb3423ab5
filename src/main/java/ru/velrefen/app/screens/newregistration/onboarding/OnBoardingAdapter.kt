/*
 * The adapter builds a fragment per slide on demand from its item and position, and sizes the
 * indicator row once when constructed. setupListener must then be called with the pager to mark
 * the current page and to follow later page changes.
 */
package ru.velrefen.app.screens.newregistration.onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * Pages of the onboarding slider; the indicator row follows the page shown.
 */
class OnBoardingAdapter(
    fragmentManager: FragmentManager,
    private val items: List<OnBoardingItem>,
    private val indicators: SliderIndicatorsView
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    init {
        // The dot count is set only here, so the items list stays fixed for the adapter's life.
        indicators.setCount(items.size)
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Fragment {
        val item = items[position]
        return OnBoardingFragment.newInstance(item.image, item.title, item.description, position)
    }

    fun setupListener(pager: ViewPager) {
        indicators.setSelectedPosition(pager.currentItem)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                indicators.setSelectedPosition(position)
            }
        })
    }
}

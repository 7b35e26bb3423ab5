package ru.velrefen.app.screens.newregistration.onboarding

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One onboarding slide: resource ids of its picture, title and text (-1 for none).
 */
data class OnBoardingItem(
    @DrawableRes val image: Int,
    @StringRes val title: Int,
    @StringRes val description: Int
)

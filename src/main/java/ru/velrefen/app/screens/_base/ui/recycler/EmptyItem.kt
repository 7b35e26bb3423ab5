package ru.velrefen.app.screens._base.ui.recycler

import androidx.annotation.DrawableRes

/**
 * Content of the "no data" row: a text and an optional picture.
 */
data class EmptyItem(val text: String?, @DrawableRes val icon: Int?)

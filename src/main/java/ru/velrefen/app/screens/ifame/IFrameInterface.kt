package ru.velrefen.app.screens.ifame

/**
 * Bridge the page of the in-app web screen calls to close it.
 */
interface IFrameInterface {
    fun closeIframe()
}

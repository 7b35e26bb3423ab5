package ru.velrefen.app.screens.requests.new_request

import android.os.Bundle
import ru.velrefen.R

/**
 * The new request form opened straight from a service, without the service card: the same form
 * under its own toolbar, whose close button cancels it.
 */
class NewRequestToolbarActivity : NewRequestActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
    }

    override fun getLayoutId(): Int {
        return R.layout.screen_new_request_toolbar_activity
    }
}

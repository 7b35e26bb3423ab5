/*
 * Shows the re-registration message screen with a progress bar and, when the send button is
 * tapped, opens SetEmailActivity with the temporary token received through open() and a copy of
 * the progress on which up() has been called.
 */
package ru.velrefen.app.screens.newregistration.reregistration

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.progressindicator.LinearProgressIndicator

import ru.velrefen.R
import ru.velrefen.domain.models.progress.RegistrationProgress
import ru.velrefen.domain.models.progress.RegistrationType
import ru.velrefen.utils.up

class ReRegistrationActivity : AppCompatActivity() {

	/**
	 * Read lazily because the intent is only available once the activity exists; a missing extra
	 * becomes an empty string, which is passed on as is.
	 */
	private val tmpToken: String by lazy { intent.getStringExtra(TMP_TOKEN) ?: "" }
	/**
	 * Each new instance starts at step 1 of the re-registration flow; up() is applied to a fresh
	 * copy of this object before it is handed to SetEmailActivity.
	 */
	private val progress = RegistrationProgress(1, RegistrationType.RE_REGISTRATION.value)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_message)

		findViewById<LinearProgressIndicator>(R.id.progressRegistration).progress = progress.current
		findViewById<LinearProgressIndicator>(R.id.progressRegistration).max = progress.max

		findViewById<Button>(R.id.send_button).setOnClickListener { onSetEmailActivity() }
	}

	private fun onSetEmailActivity() {
		SetEmailActivity.open(this, tmpToken, progress.copy().apply { up() })
	}

	companion object {

		private const val TMP_TOKEN = "TMP_TOKEN"

		/**
		 * Stores the token under the TMP_TOKEN key that tmpToken reads back; SetEmailActivity
		 * declares its own key with the same value.
		 */
		@JvmStatic
		fun open(context: Context, tmpToken: String) {
			val intent = Intent(context, ReRegistrationActivity::class.java)
			intent.putExtra(TMP_TOKEN, tmpToken)
			context.startActivity(intent)
		}
	}
}

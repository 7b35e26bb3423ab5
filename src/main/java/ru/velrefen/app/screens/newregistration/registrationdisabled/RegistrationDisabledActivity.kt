/*
 * Shows a screen with a message passed in through the launching intent and a back button that
 * closes it. open puts the text in the intent under UK_TEXT, and onCreate inflates the layout and
 * reads that same key back into the text view.
 */
package ru.velrefen.app.screens.newregistration.registrationdisabled

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ru.velrefen.databinding.ActivityRegistrationDisabledBinding

class RegistrationDisabledActivity : AppCompatActivity() {
    companion object {
        const val UK_TEXT = "uk_text"

        @JvmStatic
        fun open(context: Context, ukText: String) {
            val intent = Intent(context, RegistrationDisabledActivity::class.java)
            intent.putExtra(UK_TEXT, ukText)
            context.startActivity(intent)
        }
    }
    private lateinit var binding: ActivityRegistrationDisabledBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegistrationDisabledBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // If the activity was started without this extra, getStringExtra returns null and the text
        // view is left empty.
        binding.ukText.text = intent.getStringExtra(UK_TEXT)
        binding.btnBack.setOnClickListener { finish() }
    }
}

/*
 * Shows a connection-request screen that gets a phone string from its launch intent and, on
 * "next", passes it on to ConnectionDataActivity. Back and cancel both leave the screen. Callers
 * start it through the companion open method, which stores the phone under the private PHONE key
 * that onCreate reads back.
 */
package ru.velrefen.app.screens.newregistration.fullregistration

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ru.velrefen.app.screens.newregistration.fullregistration.connectiondata.ConnectionDataActivity
import ru.velrefen.databinding.ActivityConnectionRequestBinding

class ConnectionRequestActivity : AppCompatActivity() {

    private lateinit var binding: ActivityConnectionRequestBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityConnectionRequestBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra becomes an empty string, so the next screen always receives a non-null
        // phone.
        val phone = intent.getStringExtra(PHONE) ?: ""

        binding.run {
            btnBack.setOnClickListener { onBackPressed() }
            nextButton.setOnClickListener {
                ConnectionDataActivity.open(this@ConnectionRequestActivity, phone)
            }
            cancelButton.setOnClickListener {
                finish()
            }
        }
    }

    companion object {

        private const val PHONE = "PHONE"

        @JvmStatic
        fun open(context: Context, phone: String) {
            val intent = Intent(context, ConnectionRequestActivity::class.java)
            intent.putExtra(PHONE, phone)
            context.startActivity(intent)
        }
    }
}

/*
 * Logs out by sending the user to the phone screen when either auth flag is set, otherwise to
 * onboarding, then finishes the calling activity.
 */
package ru.velrefen.helpers

import android.app.Activity

import kotlin.jvm.JvmStatic

import ru.velrefen.app.screens.newregistration.onboarding.OnBoardingActivity
import ru.velrefen.app.screens.newregistration.phone.PhoneActivity

object ProfileHelper {

    @JvmStatic
    fun logout(initiatingActivity: Activity, isMoeAuth: Boolean, isCommonAuth: Boolean) {
        if (isMoeAuth || isCommonAuth) {
            PhoneActivity.open(initiatingActivity, true)
        } else {
            OnBoardingActivity.open(initiatingActivity, true)
        }
        initiatingActivity.finish()
    }
}

package ru.velrefen.utils

import ru.velrefen.data.LocalRepository
import ru.velrefen.domain.models.ToggleType

/**
 * Sign-in of the MOE variant of the app (LocalRepository.isMoe).
 */
fun isMoeAuth(): Boolean = LocalRepository.getInstance().isMoe == true

/**
 * Sign-in by phone with a code, switched on by the server toggle AUTH_COMMON (saved by
 * LoginModel.loadToggleList).
 */
fun isCommonAuth(): Boolean = LocalRepository.getInstance().getToggleEnabled(ToggleType.AUTH_COMMON)

package ru.velrefen.repository.models

import ru.velrefen.repository.models.request.BonusBeforePayInfo

/**
 * One request created by a fast order.
 */
data class FastTicketResponse(
    val id: Int,
    val bonusBeforePayInfo: BonusBeforePayInfo?
)

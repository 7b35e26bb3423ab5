package ru.velrefen.data.models

/**
 * Answer of the count of bills waiting for payment (APIMethods.getPaymentWaitingCount); nothing
 * reads its content yet.
 */
class CountInfo

package ru.velrefen.domain.models;

/**
 * Ответ проверки суммы из квитанции по лицевому счёту.
 */
public class SumCorrectness {
    private boolean isSumCorrect;

    public boolean isSumCorrect() {
        return isSumCorrect;
    }
}

package ru.velrefen.domain.models;

import java.util.List;

/**
 * Ответ поиска лицевых счетов по номеру.
 */
public class AisAccounts {
    private List<AisAccount> accounts;

    public List<AisAccount> getAccounts() {
        return accounts;
    }
}

package ru.velrefen.domain.models;

/**
 * Тело старого входа по телефону и коду (password). С данными регистрации добавляется выбранный
 * объект (configurationItemId).
 */
public class LoginData {
    private String phone;
    private String password;
    private Long configurationItemId;

    public LoginData(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }

    public LoginData(RegistrationData registrationData, String password) {
        this(registrationData.getPhone(), password);
        if (registrationData.getConfigurationItem() != null) {
            this.configurationItemId = registrationData.getConfigurationItem().getId();
        }
    }
}

/*
 * Turns the registration form's RegistrationData into a flat object for the registration request.
 * The constructor copies the contact fields directly and derives the rest: it formats the birth
 * date for the server, keeps only the id of the chosen configuration item, and picks one account
 * number source. The password is not part of RegistrationData, so it is set separately through
 * setPassword.
 */
package ru.velrefen.domain.models;

import ru.velrefen.modern.helpers.DatesHelper;

/**
 * Данные регистрации жильца, собранные из формы. Тот же вид (firstName, middleName, lastName,
 * email, phone, esiaId) приходит в теле ответа 404 входа через ЕСИА.
 */
public class RegisterTenantInfo {
    private String firstName;
    private String middleName;
    private String lastName;
    private String email;
    private String phone;
    private String esiaId;
    // дата рождения, "yyyy-MM-dd"
    private String birthDate;
    private Long configurationItemId;
    private String flatNumber;
    private String accountNumber;
    private String password;

    public RegisterTenantInfo(RegistrationData registrationData) {
        this.firstName = registrationData.getFirstName();
        this.middleName = registrationData.getMiddleName();
        this.lastName = registrationData.getLastName();
        this.email = registrationData.getEmail();
        this.phone = registrationData.getPhone();
        this.esiaId = registrationData.getEsiaId();
        // A missing birth date leaves birthDate null instead of passing null to the date
        // formatter.
        if (registrationData.getBirthDate() != null) {
            this.birthDate = DatesHelper.getFormattedServerDate(registrationData.getBirthDate());
        }
        // Without a chosen configuration item, configurationItemId stays null.
        if (registrationData.getConfigurationItem() != null) {
            this.configurationItemId = registrationData.getConfigurationItem().getId();
        }
        this.flatNumber = registrationData.getFlatNumber();
        // An account found in AIS wins over a typed number: if both exist, the AIS number is sent
        // and the manual one is ignored.
        this.accountNumber = registrationData.getAisAccount() != null
                ? registrationData.getAisAccount().getAccountNumber()
                : registrationData.getManualAccountNumber();
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getEsiaId() {
        return esiaId;
    }

    /**
     * This returns null until setPassword is called, because the constructor does not fill it.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

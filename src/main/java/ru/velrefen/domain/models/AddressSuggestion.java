package ru.velrefen.domain.models;

/**
 * Подсказка адреса: текст адреса, его части (data) и признак, что по адресу уже можно
 * зарегистрироваться.
 */
public class AddressSuggestion {
    private boolean isRegistered;
    private String value;
    private Data data;

    public boolean isRegistered() {
        return isRegistered;
    }

    public String getValue() {
        return value;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String city;

        public String getCity() {
            return city;
        }
    }
}

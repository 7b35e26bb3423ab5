package ru.velrefen.domain.models;

/**
 * Ответ входа через ЕСИА: токен, статус (EsiaStatus) и данные пользователя из ЕСИА.
 */
public class EsiaAuth {
    private String token;
    private String status;
    private EsiaData esiaData;

    public String getToken() {
        return token;
    }

    public String getStatus() {
        return status;
    }

    public EsiaData getEsiaData() {
        return esiaData;
    }

    public static class EsiaData {
        private String phone;

        public String getPhone() {
            return phone;
        }
    }
}

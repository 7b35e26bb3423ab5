package ru.velrefen.data;

import java.util.List;

/**
 * A failed model operation. code is the HTTP status for server answers (0 when no answer came).
 * message and errorMessage hold the text to show; errors holds the coded items of the server's
 * error body, e.g. {"message": "...", "errors": [{"code": "TRC484", "message": "..."}]}.
 */
public class ModelError {

    private int code;
    private String message;
    private String errorMessage;
    private List<Error> errors;

    public ModelError(String message) {
        this.message = message;
        this.errorMessage = message;
    }

    public ModelError(String message, int code) {
        this(message);
        this.code = code;
    }

    public ModelError(String message, int code, String errorMessage, List<Error> errors) {
        this(message, code);
        this.errorMessage = errorMessage;
        this.errors = errors;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<Error> getErrors() {
        return errors;
    }

    public static class Error {
        private String code;
        private String message;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}

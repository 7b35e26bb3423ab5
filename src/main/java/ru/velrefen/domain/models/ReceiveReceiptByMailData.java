package ru.velrefen.domain.models;

/**
 * Тело выбора способа получения квитанций: бумагой или на e-mail.
 */
public class ReceiveReceiptByMailData {
    private String email;
    private boolean receiveReceiptByMail;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setReceiveReceiptByMail(boolean receiveReceiptByMail) {
        this.receiveReceiptByMail = receiveReceiptByMail;
    }
}

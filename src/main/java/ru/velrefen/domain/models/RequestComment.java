package ru.velrefen.domain.models;

/**
 * Сообщение в чате заявки. next и prev связывают загруженные сообщения по порядку и на сервер не
 * уходят.
 */
public class RequestComment {
    private long id;
    private long ticketId;
    private String message;
    private transient RequestComment next;
    private transient RequestComment prev;

    public long getId() {
        return id;
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public RequestComment getNext() {
        return next;
    }

    public void setNext(RequestComment next) {
        this.next = next;
    }

    public RequestComment getPrev() {
        return prev;
    }

    public void setPrev(RequestComment prev) {
        this.prev = prev;
    }
}

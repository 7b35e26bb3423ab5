package ru.velrefen.domain.models.user;

/**
 * One phone of the user, as the server sends it in User.phones; basic marks the main one.
 */
public class UserPhone {
    private String phone;
    private boolean basic;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean getBasic() {
        return basic;
    }
}

package ru.velrefen.domain.models.user;

/**
 * One e-mail of the user, as the server sends it in User.emails; basic marks the main one.
 */
public class UserEmail {
    private String email;
    private boolean basic;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean getBasic() {
        return basic;
    }
}

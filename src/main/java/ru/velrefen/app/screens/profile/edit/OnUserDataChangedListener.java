package ru.velrefen.app.screens.profile.edit;

import ru.velrefen.domain.models.user.User;

/**
 * Host of an edit panel; told once the user's data was changed on the server.
 */
public interface OnUserDataChangedListener {
    void onUserChanged(User user);
}

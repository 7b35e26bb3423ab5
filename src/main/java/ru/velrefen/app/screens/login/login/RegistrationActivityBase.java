package ru.velrefen.app.screens.login.login;

import ru.velrefen.app.screens._base.AppActivity;

/**
 * Base of the sign-in and registration screens of the older flow. They are controller-driven
 * screens like any {@link AppActivity}; as entry points of the dependency graph they name this
 * class as the base their generated parent extends.
 */
public abstract class RegistrationActivityBase extends AppActivity {
}

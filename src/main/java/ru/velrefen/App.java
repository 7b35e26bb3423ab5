package ru.velrefen;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import dagger.hilt.android.HiltAndroidApp;

/**
 * The application: Hilt's root, and the static context the rest of the code reaches for.
 */
@HiltAndroidApp(Application.class)
public class App extends Hilt_App {

    public static App instance;
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** The app's brand name, by which the router finds this app's instances. */
    public static String getRouterContext() {
        return context.getString(R.string.router_context);
    }

    public static void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}

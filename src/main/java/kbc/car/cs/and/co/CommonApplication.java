package kbc.car.cs.and.co;

import android.app.Application;

/**
 * The app's Application: the screens reach it through getApplicationContext().
 */
public class CommonApplication extends Application {
}

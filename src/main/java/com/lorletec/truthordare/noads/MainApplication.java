package com.lorletec.truthordare.noads;

import android.app.Application;
import android.content.Context;

import com.onesignal.OneSignal;

import utils.LocaleHelper;
import ui.styles.NotificationHandler;

/**
 * Application subclass that keeps a static app context, applies LocaleHelper to the app, sets up
 * OneSignal and installs a process-wide crash logger.
 */
public class MainApplication extends Application {

  private static Context appContext;
  /**
   * Returns null until onCreate has run.
   */
  public static Context getAppContext() {
    return appContext;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // attachBaseContext runs before onCreate, so LocaleHelper is applied here first and again in
    // onCreate once the app context exists.
    LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this, "en"));
  }

  @Override
  public void onCreate() {
    super.onCreate();
    appContext = getApplicationContext();
    LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this, "en"));

    // OneSignal Initialization
    OneSignal.L0(this);
    OneSignal.E1("YOUR_ONESIGNAL_APP_ID");
    OneSignal.f1();
    OneSignal.H1(new NotificationHandler());
    // Installed last, so an exception thrown by the earlier setup in onCreate still reaches the
    // handler that was in place before.
    new CrashLogger().install(getApplicationContext());


  }

  class CrashLogger implements Thread.UncaughtExceptionHandler {
    Thread.UncaughtExceptionHandler defaultHandler;
    Context appContext;

    /**
     * Stores the handler that was previously the default, then becomes the default for every
     * thread that has no handler of its own.
     */
    public void install(Context applicationContext) {
      appContext = applicationContext;
      defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(this);
    }

    // Logs the exception, then hands it to the previous handler, which ends the process.
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
      System.out.println(throwable);
      throwable.printStackTrace();
      if (defaultHandler != null) {
        defaultHandler.uncaughtException(thread, throwable);
      }

    }
  }
}

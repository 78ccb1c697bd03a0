/*
 * Boots the Android process for a React Native app. The host below supplies a fixed list of native
 * packages and the "index" bundle entry. onCreate loads native libraries, starts crash reporting
 * and the ads SDK, and builds the Room database. Results are published through static fields so
 * code without a Context can reach them. Every static getter returns null, or the empty route
 * name, until onCreate has run.
 */
package com.jaltedor;

import android.arch.persistence.room.Room;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.brentvatne.react.ReactVideoPackage;
import com.jaltedor.db.JaltedorDb;
import com.jaltedor.modules.jaltedor.AppReactPackage;
import com.jaltedor.modules.contact.ReactNativeContacts;
import com.jaltedor.modules.i18n.RNI18nPackage;
import com.jaltedor.modules.lottie.LottiePackage;
import com.crashlytics.android.Crashlytics;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.google.android.gms.ads.MobileAds;
import com.sbugert.rnadmob.RNAdMobPackage;
import com.smixx.fabric.FabricPackage;
import com.wscodelabs.callLogs.CallLogPackage;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends MultiDexApplication implements ReactApplication {

  /**
   * Shared across the process through the static getter and setter, and starts empty until a
   * caller sets a route.
   */
  private static String activeRouteName = "";
  private static Context context;
  private static ReactApplicationContext reactApplicationContext;
  private static JaltedorDb db;

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // False means React Native loads the packaged JavaScript bundle instead of using developer
      // tools or a development server.
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.<ReactPackage>asList(
          new MainReactPackage(),
          new AppReactPackage(),
          new RNI18nPackage(),
          new ReactNativeContacts(),
          new ReactVideoPackage(),
          new FabricPackage(),
          new LottiePackage(),
          new RNAdMobPackage(),
          new CallLogPackage()
      );
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }
  };

  public static String getActiveRouteName() {
    return activeRouteName;
  }

  public static void setActiveRouteName(String activeRouteName) {
    MainApplication.activeRouteName = activeRouteName;
  }

  public static Context getContext() {
    return context;
  }

  public static ReactApplicationContext getReactApplicationContext() { return reactApplicationContext; }

  /**
   * Null before onCreate; afterwards every caller gets the same database instance.
   */
  public static JaltedorDb getDb() { return db; }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Must run before any React Native code loads its native libraries; false turns off exopackage
    // loading.
    SoLoader.init(this, /* native exopackage */ false);

    Fabric.with(this, new Crashlytics());
    context = this;
    // A fresh context built around the application, separate from any instance the React host
    // creates itself.
    reactApplicationContext = new ReactApplicationContext(this);
    MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

    // The database file is named "Jaltedor". allowMainThreadQueries keeps Room from throwing when a
    // query runs on the UI thread. fallbackToDestructiveMigration drops and recreates every table
    // when the schema version changes without a migration, so all stored rows are lost.
    db = Room
        .databaseBuilder(this, JaltedorDb.class, "Jaltedor")
        .allowMainThreadQueries()
        .fallbackToDestructiveMigration()
        .build();
  }
}

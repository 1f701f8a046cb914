/*
 * Process-wide Application that starts Crashlytics through Fabric and initialises DatabaseHelper
 * with the application context. It then publishes itself through the static getInstance, which
 * other classes use to reach string resources.
 */
package com.pelmefen.alexandr.sqlitemanager;

import android.app.Application;
import android.content.res.Resources;

import com.crashlytics.android.Crashlytics;
import com.pelmefen.alexandr.sqlitemanager.database.DatabaseHelper;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class SQLiteManagerApplication extends Application {

	private static SQLiteManagerApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();

        Fabric.with(new Fabric.Builder(this).kits(new Kit[]{new Crashlytics()}).debuggable(true).build());
		DatabaseHelper.init(getApplicationContext());

		// Assigned last, so getInstance returns null until onCreate reaches this line.
		instance = this;
	}

	public Resources getAppResources() {
		return getResources();
	}

	public static SQLiteManagerApplication getInstance() {
		return instance;
	}
}

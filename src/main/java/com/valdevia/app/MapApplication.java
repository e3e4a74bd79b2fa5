package com.valdevia.app;

import android.app.Application;

import com.autonavi.amap.app.AMapAppGlobal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppContextHolder;

/**
 * The android Application base. It owns the executor that the app's background work shares.
 */
public class MapApplication extends Application {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static ExecutorService getExecutorService() {
        return EXECUTOR;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.setContext(this);
        AMapAppGlobal.setApplication(this);
    }
}

package com.weldavel;

import android.content.Context;

import timber.log.Timber;

/**
 * Process-wide set-up run first in WeldavelApplication.onCreate: plants the Timber tree that all
 * app logging goes through.
 */
public class AppInitializer {

    /**
     * The context is not read. Nothing is planted when any tree of any kind is already planted.
     */
    public static void initialize(Context context) {
        // A second onCreate in the same process (as under tests) must not log everything twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
    }
}

package com.cylalix.app.educloud;

import java.io.IOException;

import backend.Backend;

import start.AppRun;

/**
 * One backend stand-in for all EduCloud tests of a run: com.cylalix.app.utils.HttpActions fixes its
 * server address once, when the class is first loaded.
 */
public final class EduCloudServer {

    private static Backend backend;

    private EduCloudServer() {
    }

    public static synchronized Backend get() throws IOException {
        if (backend == null) {
            backend = AppRun.startBackend();
        }
        System.setProperty("eyu.server", backend.url());
        return backend;
    }
}

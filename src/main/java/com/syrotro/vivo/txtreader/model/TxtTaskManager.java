package com.syrotro.vivo.txtreader.model;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background worker of a text model: started with the model and stopped when the model
 * clears its cache or is disposed, which drops the work still waiting.
 */
public class TxtTaskManager {
    private ExecutorService executor;

    public synchronized void initTask() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void exit() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}

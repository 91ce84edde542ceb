/*
 * Runs each submitted task on a new thread, with no pooling and no queue.
 */
package com.ralsadex.pustaka.mupdf;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor implements Executor {
    public void execute(Runnable r) {
        new Thread(r).start();
    }
}

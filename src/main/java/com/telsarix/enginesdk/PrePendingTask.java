package com.telsarix.enginesdk;

import java.util.concurrent.CountDownLatch;

/** A task that others wait for: its lock opens when it ends. */
public interface PrePendingTask {
    CountDownLatch getLock();
}

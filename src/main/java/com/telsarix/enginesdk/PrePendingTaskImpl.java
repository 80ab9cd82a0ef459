/*
 * Holds one latch with a count of one, which PendingTaskThread's tasks await before done() runs.
 */
package com.telsarix.enginesdk;

import java.util.concurrent.CountDownLatch;

class PrePendingTaskImpl implements PrePendingTask {

    private final CountDownLatch lock = new CountDownLatch(1);

    @Override
    public CountDownLatch getLock() {
        return lock;
    }
}

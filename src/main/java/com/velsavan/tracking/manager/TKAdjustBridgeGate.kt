/*
 * Holds callbacks until the bridge is marked ready, then runs them once in the order they arrived.
 * After that, new callbacks run at once. One lock guards the flag and the queue, but callbacks
 * always run outside it.
 */
package com.velsavan.tracking.manager

/**
 * Adjust 桥门闸：就绪前外部入口一律缓冲；[markReady] 后回放一次。
 */
object TKAdjustBridgeGate {
    private val lock = Any()

    private var isReady = false
    private val pendingBlocks = mutableListOf<() -> Unit>()

    fun resetForTest() {
        synchronized(lock) {
            isReady = false
            pendingBlocks.clear()
        }
    }

    /**
     * 标记 Adjust 桥已就绪，并按到达顺序执行此前缓冲的逻辑（每条最多执行一次）。
     * 幂等：重复调用不会重复回放。
     */
    fun markReady() {
        val tasks: List<() -> Unit>
        synchronized(lock) {
            if (isReady) return
            isReady = true
            // The queue is copied under the lock so that tasks run outside it. A task that calls
            // runWhenReady then sees isReady as true and runs directly instead of being queued.
            tasks = pendingBlocks.toList()
            pendingBlocks.clear()
        }
        for (task in tasks) {
            task()
        }
    }

    /**
     * 桥已就绪则立即执行；否则入队，等待 [markReady] 后按入队顺序执行。
     */
    fun runWhenReady(block: () -> Unit) {
        synchronized(lock) {
            if (!isReady) {
                pendingBlocks.add(block)
                return
            }
        }
        // This runs on the caller's thread, after the lock is released.
        block()
    }

    fun isReady(): Boolean {
        synchronized(lock) {
            return isReady
        }
    }
}

/*
 * Holds one history record: an id, an epoch-millisecond creation time, a pinned flag and the
 * stored settings snapshot.
 */
package me.flier268.buildhelper.model

/**
 * One saved state-change event.
 */
class ModeSwitchHistoryEntry {
    @JvmField var id: Long = 0
    @JvmField var createdAtEpochMs: Long = 0
    @JvmField var pinned: Boolean = false

    @JvmField var snapshot: ModeSwitchHistorySnapshot = ModeSwitchHistorySnapshot()

    /**
     * Also copies the snapshot, so editing the copy leaves this entry untouched.
     */
    fun copyOf(): ModeSwitchHistoryEntry {
        val e = ModeSwitchHistoryEntry()
        e.id = id
        e.createdAtEpochMs = createdAtEpochMs
        e.pinned = pinned
        e.snapshot = snapshot.copyOf()
        return e
    }
}

package app.connection

class PendingRequestCache {
    private val entries = LinkedHashMap<String, Pending>()

    @Synchronized
    fun clear() {
        entries.clear()
    }

    @Synchronized
    fun flagTimedOut(now: Long): Boolean {
        // A request is overdue once it has waited 25 seconds without a reconnect being requested.
        val timedOut = entries.values.any { entry ->
            !entry.reconnectRequested &&
                now - entry.startedAt >= 25_000L
        }
        if (!timedOut) {
            return false
        }
        entries.values.forEach { entry ->
            entry.reconnectRequested = true
        }
        return true
    }

    @Synchronized
    fun addEntry(id: String, now: Long) {
        // Empty and duplicate ids are ignored, so a repeated id keeps its original start time.
        if (id.isEmpty() || entries.containsKey(id)) {
            return
        }
        // Drop the oldest entry when the cache is full.
        if (entries.size >= 256) {
            // LinkedHashMap keeps insertion order, so the first key is the oldest entry.
            entries.remove(entries.keys.first())
        }
        entries[id] = Pending(startedAt = now)
    }

    @Synchronized
    fun removeEntry(id: String) {
        entries.remove(id)
    }

    private data class Pending(
        val startedAt: Long,
        var reconnectRequested: Boolean = false,
    )
}

package app.sync

import kotlinx.coroutines.sync.SemaphoreSegment

// Creates the next semaphore segment after `prev`
internal class SemaphoreSegmentCreator : (Long, SemaphoreSegment?) -> SemaphoreSegment {

    /**
     * Each new segment links back to `prev` and starts with a count of 0.
     */
    override fun invoke(id: Long, prev: SemaphoreSegment?) = SemaphoreSegment(id, prev, 0)

    companion object {
        // One shared instance serves every caller, since the creator holds no state.
        val CREATE_SEMAPHORE_SEGMENT = SemaphoreSegmentCreator()
    }
}

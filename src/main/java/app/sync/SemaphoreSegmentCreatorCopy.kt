package app.sync

import kotlinx.coroutines.sync.SemaphoreSegment

// Creates the next semaphore segment after `prev`
internal class SemaphoreSegmentCreatorCopy : (Long, SemaphoreSegment?) -> SemaphoreSegment {

    override fun invoke(id: Long, prev: SemaphoreSegment?) = SemaphoreSegment(id, prev, 0)

    companion object {
        // A separate shared instance that behaves the same as CREATE_SEMAPHORE_SEGMENT.
        val CREATE_MUTEX_SEGMENT = SemaphoreSegmentCreatorCopy()
    }
}

// Stand-in for an outside event class: a video analytics event that keeps the values it is
// given (a rendered first frame, or case 12, video disabled, with its decoder counters).
package com.google.firebase.crashlytics.internal.concurrency

import analytics.EventTime
import player.DecoderCounters

class VideoAnalyticsEvent private constructor(
    val caseIndex: Int,
    val eventTime: EventTime,
    val output: Any?,
    val renderTimeMs: Long,
    val counters: DecoderCounters?
) {
    constructor(eventTime: EventTime, output: Any?, renderTimeMs: Long) :
        this(-1, eventTime, output, renderTimeMs, null)

    constructor(caseIndex: Int, eventTime: EventTime, counters: DecoderCounters) :
        this(caseIndex, eventTime, null, 0L, counters)
}

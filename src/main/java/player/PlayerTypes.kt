/*
 * Empty decoder types and an event carrying a new video size.
 */
package player

import media.VideoSize

class DecoderCounters

class DecoderReuseEvaluation

class VideoSizeEvent(val videoSize: VideoSize)

/*
 * Plain media types: a video's width and height, and an empty format.
 */
package media

class VideoSize(val width: Int, val height: Int)

class Format

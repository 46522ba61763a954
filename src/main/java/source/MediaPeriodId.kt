/*
 * Empty identifier type for a media period.
 */
package source

class MediaPeriodId

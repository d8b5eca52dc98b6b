/*
 * The three kinds of content an export can write.
 */
package com.garritix.timeline;

/**
 * What an export from the playback page writes: recorded video in the device's own format, recorded
 * video as AVI, or the black box data of the same time span.
 */
public enum ExportDataType {
    VIDEO,
    VIDEO_AVI,
    BLACK_BOX
}

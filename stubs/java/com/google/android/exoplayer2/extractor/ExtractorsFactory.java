/*
 * Stand-in for ExoPlayer r2.0, which no registry serves with this API: only the members the app
 * calls, written from its callers.
 */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}

/*
 * Carries out each cache operation on PreloadDiskCache's cache field, always working on value
 * index 0 of an entry. Reads close their snapshot through use, and writes go through an editor
 * that is either committed or aborted.
 */
package com.draratix.android.sdk.preload

import android.content.Context
import com.draratix.android.sdk.utility.DraraTixLog
import java.io.IOException
import java.io.InputStream

// Run by PreloadDiskCache inside its lock; each answers 0, null or false while no cache is open.

internal fun EntrySizeTask(diskCache: PreloadDiskCache, key: String): Long =
    diskCache.cache?.get(key)?.use { it.getLength(0) } ?: 0

internal fun LoadStringTask(diskCache: PreloadDiskCache, context: Context, key: String): String? =
    diskCache.cache?.get(key)?.use { it.getString(0) }

/**
 * Copies the whole stream into value 0 and then commits. An IOException during the copy or the
 * commit aborts the edit, so no partial entry is kept and the task returns false.
 */
internal fun StoreStreamTask(diskCache: PreloadDiskCache, stream: InputStream, key: String): Boolean {
    val editor = diskCache.cache?.edit(key) ?: return false
    return try {
        editor.newOutputStream(0).use { stream.copyTo(it) }
        editor.commit()
        true
    } catch (exception: IOException) {
        editor.abort()
        DraraTixLog.e("Unable to store $key", exception)
        false
    }
}

internal fun RemoveTask(diskCache: PreloadDiskCache, key: String): Boolean =
    diskCache.cache?.remove(key) ?: false

/**
 * Compares the bytes stored, not the number of entries, with zero; with no cache the null size
 * makes this false.
 */
internal fun IsEmptyTask(diskCache: PreloadDiskCache): Boolean = diskCache.cache?.size == 0L

internal fun ContainsTask(diskCache: PreloadDiskCache, key: String): Boolean =
    diskCache.cache?.get(key)?.use { true } ?: false

/*
 * Wraps the library cache behind a small API with one value per entry and a cap in bytes. Callers
 * open it on a directory, read through snapshots, write through editors and then close it.
 */
package com.draratix.android.sdk.utility

import com.jakewharton.disklrucache.DiskLruCache.Editor
import com.jakewharton.disklrucache.DiskLruCache.Snapshot
import java.io.File
import com.jakewharton.disklrucache.DiskLruCache as JakeWhartonDiskLruCache

/**
 * The SDK's disk LRU cache: hands on to com.jakewharton:disklrucache, one value an entry.
 */
class DiskLruCache private constructor(private val cache: JakeWhartonDiskLruCache) {

    /** Bytes stored. */
    val size: Long get() = cache.size()

    fun get(key: String): Snapshot? = cache.get(key)

    fun edit(key: String): Editor? = cache.edit(key)

    fun remove(key: String): Boolean = cache.remove(key)

    fun close() = cache.close()

    companion object {
        // 10 * 1024 * 1024 = 10,485,760 bytes; past this the library evicts the least recently
        // used entries.
        private const val MAX_SIZE = 10L * 1024 * 1024

        /** @throws java.io.IOException when [directory] can't be used. */
        fun open(directory: File) = DiskLruCache(JakeWhartonDiskLruCache.open(directory, 1, 1, MAX_SIZE))
    }
}

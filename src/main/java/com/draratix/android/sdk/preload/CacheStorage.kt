/*
 * Declares the preload cache's operations: opening and closing it, storing streams, reading
 * strings and sizes, removing entries and querying them.
 */
package com.draratix.android.sdk.preload

import android.content.Context
import java.io.InputStream

/**
 * Storage for preloaded content.
 */
interface CacheStorage {
    suspend fun openCache()
    /**
     * Only close and getCacheSize are not suspending, so they can be called outside a coroutine.
     */
    fun close()
    fun getCacheSize(): Long
    suspend fun getEntrySize(key: String): Long
    suspend fun loadString(context: Context, key: String): String?
    suspend fun store(key: String, stream: InputStream): Boolean
    suspend fun remove(key: String): Boolean
    suspend fun isEmpty(): Boolean
    suspend fun contains(key: String): Boolean
}

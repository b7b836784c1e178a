/*
 * Stores preload data in a disk LRU cache kept in a folder under the app's files directory.
 * openCache must run first to set cache; until then, or if opening failed, cache stays null and
 * getCacheSize reports 0. Each suspend operation takes the shared Mutex, moves to the IO
 * dispatcher and hands this instance to a task that does the work, so these operations run one at
 * a time.
 */
package com.draratix.android.sdk.preload

import android.content.Context
import com.draratix.android.sdk.utility.DiskLruCache
import com.draratix.android.sdk.utility.DraraTixLog
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Implementation of CacheStorage that uses a DiskLRUCache underneath.
 *
 * @property context Context
 */
class PreloadDiskCache(private val context: Context) : CacheStorage {

    /**
     * Underlying [DiskLruCache] used for storing data.
     */
    var cache: DiskLruCache? = null

    /**
     * Lock protecting the [DiskLruCache].
     */
    private val lock = Mutex()

    /**
     * @suppress
     */
    override suspend fun openCache() {
        withContext(Dispatchers.IO) {
            val filesDir = context.filesDir.path
            val directory = File(filesDir + File.separator + "draratix_cache")

            // If opening throws IOException, the failure is logged and cache is set to null, so a
            // reference from an earlier successful open is replaced too.
            cache = try {
                DiskLruCache.open(directory)
            } catch (exception: IOException) {
                DraraTixLog.e("Unable to create DiskLruCache", exception)
                null
            }
            if (cache != null) DraraTixLog.d("DiskLRUCache created successfully")
        }
    }

    /**
     * @suppress
     */
    override fun close() {
        cache?.close()
    }

    /**
     * @suppress
     */
    override fun getCacheSize(): Long {
        val theCache = cache ?: return 0
        // Synchronizes on the cache object rather than on the Mutex, so this non-suspending read
        // does not wait for a suspend operation that holds the lock.
        synchronized(theCache) {
            return theCache.size
        }
    }
    /**
     * @suppress
     */
    override suspend fun getEntrySize(key: String): Long {
        // The lock is taken before switching to Dispatchers.IO and held until the task returns, so
        // concurrent callers queue behind the running disk task.
        return lock.withLock {
            withContext(Dispatchers.IO) {
                EntrySizeTask(
                    diskCache = this@PreloadDiskCache,
                    key
                )
            }
        }
    }

    /**
     * The context argument shadows the constructor property, so the task receives the caller's
     * context, not the one this class was built with.
     */
    override suspend fun loadString(context: Context, key: String): String? {
        return lock.withLock {
            withContext(Dispatchers.IO) {
                LoadStringTask(
                    diskCache = this@PreloadDiskCache,
                    context, key
                )
            }
        }
    }

    /**
     * @suppress
     */

    override suspend fun store(key: String, stream: InputStream): Boolean {
        // The stream is handed to the task as given; this method neither opens nor closes it.
        return lock.withLock {
            withContext(Dispatchers.IO) {
                StoreStreamTask(
                    diskCache = this@PreloadDiskCache,
                    stream, key
                )
            }
        }
    }

    /**
     * @suppress
     */
    override suspend fun remove(key: String): Boolean {
        return lock.withLock {
            withContext(Dispatchers.IO) {
                RemoveTask(diskCache = this@PreloadDiskCache, key)
            }
        }
    }

    /**
     * @suppress
     */
    override suspend fun isEmpty(): Boolean {
        return lock.withLock {
            withContext(Dispatchers.IO) {
                IsEmptyTask(diskCache = this@PreloadDiskCache)
            }
        }
    }

    /**
     * @suppress
     */
    override suspend fun contains(key: String): Boolean {
        return lock.withLock {
            withContext(Dispatchers.IO) {
                ContainsTask(diskCache = this@PreloadDiskCache, key)
            }
        }
    }
}

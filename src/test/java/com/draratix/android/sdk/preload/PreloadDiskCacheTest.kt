/*
 * Tests PreloadDiskCache under Robolectric with the application context. It covers storing,
 * reading, sizing and removing entries, reopening a closed cache, and a failed open.
 */
package com.draratix.android.sdk.preload

import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreloadDiskCacheTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun storesLoadsSizesAndRemoves(): Unit = runBlocking {
        val cache = PreloadDiskCache(context).apply { openCache() }
        assertTrue(cache.isEmpty())
        assertFalse(cache.contains("a"))
        assertTrue(cache.store("a", "hello".byteInputStream()))
        assertTrue(cache.store("b", "hi".byteInputStream()))
        // A stream that throws on its first read makes the copy fail, so store aborts and c is
        // never added.
        assertFalse(cache.store("c", object : InputStream() { override fun read(): Int = throw IOException() }))
        assertFalse(cache.contains("c"))
        assertFalse(cache.isEmpty())
        assertEquals("hello", cache.loadString(context, "a"))
        assertEquals(5L, cache.getEntrySize("a"))
        // 5 bytes for a plus 2 for b gives 7; the aborted c adds nothing.
        assertEquals(7L, cache.getCacheSize())
        assertTrue(cache.remove("a"))
        assertFalse(cache.contains("a"))
        assertEquals("hi", cache.loadString(context, "b"))
    }

    @Test
    fun laterOpenFindsEntries(): Unit = runBlocking {
        // Closing, then opening a new instance, checks that entries persist on disk.
        PreloadDiskCache(context).apply { openCache(); store("kept", "data".byteInputStream()) }.close()
        assertEquals("data", PreloadDiskCache(context).apply { openCache() }.loadString(context, "kept"))
    }

    @Test
    fun failedOpenLeavesNoCache(): Unit = runBlocking {
        // A plain file where the cache directory is expected makes the open fail, and the test
        // expects cache to stay null.
        File(context.filesDir, "draratix_cache").createNewFile()
        val cache = PreloadDiskCache(context).apply { openCache() }
        assertNull(cache.cache)
        assertFalse(cache.store("a", "x".byteInputStream()))
        assertNull(cache.loadString(context, "a"))
        // With no cache every query answers false, so isEmpty is false even though nothing is
        // stored.
        assertFalse(cache.contains("a") || cache.isEmpty() || cache.remove("a"))
        assertEquals(0L, cache.getEntrySize("a") + cache.getCacheSize())
        cache.close()
    }
}

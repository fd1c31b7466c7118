package com.galdenix.android.hybrid;

/**
 * Base type for Runnables; it adds no members of its own.
 */
abstract class HybridTask implements Runnable {
}

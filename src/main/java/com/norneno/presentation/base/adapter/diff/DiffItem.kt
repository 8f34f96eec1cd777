package com.norneno.presentation.base.adapter.diff

/**
 * A list entry that DiffItemCallback can compare: the diff id tells whether two entries are the
 * same row, the hash whether that row's content changed.
 */
interface DiffItem {

    fun getDiffId(): Int

    /**
     * Must differ whenever shown content differs; equal hashes mean the row is not rebound.
     */
    fun getHash(): Int
}

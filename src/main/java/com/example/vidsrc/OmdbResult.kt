package com.example.vidsrc

/** Outcome of an OMDb call, delivered on the main thread. */
sealed class OmdbResult<out T> {
    data class Success<T>(val value: T) : OmdbResult<T>()
    /**
     * Typed as Nothing so it fits any OmdbResult<T> through the out variance.
     */
    data class Error(val message: String) : OmdbResult<Nothing>()

    /** OMDb rejected the API key. */
    object InvalidKey : OmdbResult<Nothing>()
}

/*
 * Outcome of a request: data available, not found on 404, or an error message.
 */
package com.example.vidsrc

sealed class VidsrcInfoResult {
    data class Available(val value: VidsrcAvailability) : VidsrcInfoResult()
    object NotFound : VidsrcInfoResult()
    data class Error(val message: String) : VidsrcInfoResult()
}

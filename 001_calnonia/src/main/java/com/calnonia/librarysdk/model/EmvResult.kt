/*
 * Sealed outcome type: Success holds data, while Error and Loading hold text.
 */
package com.calnonia.librarysdk.model

sealed class EmvResult<out T : Any> {
    data class Success<out T : Any>(val data: T) : EmvResult<T>()
    /**
     * Nothing lets Error fit any EmvResult<T>.
     */
    data class Error(val error: String) : EmvResult<Nothing>()
    data class Loading(val isLoading: Boolean, val message: String) : EmvResult<Nothing>()
}

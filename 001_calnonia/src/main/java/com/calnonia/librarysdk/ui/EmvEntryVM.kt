/*
 * Runs the EMV processor in a coroutine and republishes every result it reports through emvState.
 * startEmv launches the work in viewModelScope, so it is cancelled when the view model is cleared.
 * The processor reports back through updateEmv, which posts the value and so works from any
 * thread. Uncaught exceptions become an Error state instead of crashing the app.
 */
package com.calnonia.librarysdk.ui

import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.calnonia.librarysdk.emv.EmvProcessor
import com.calnonia.librarysdk.model.EmvResult
import com.calnonia.librarysdk.model.EmvTransaction

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class EmvEntryVM(private val emvProcessor: EmvProcessor) : ViewModel() {

    /**
     * Holds the latest result. Because values arrive through postValue, rapid updates can be
     * merged, so observers may see only the last one.
     */
    val emvState = MutableLiveData<EmvResult<Bundle>>()

    fun startEmv(emvTransaction: EmvTransaction) {
        // Turns any uncaught exception from the launched job into an Error. The fallback text is
        // used when the exception has no message.
        val handler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                emvState.postValue(EmvResult.Error(exception.message ?: "An error occurred."))
                exception.printStackTrace()
            }
        }
        viewModelScope.launch(handler) {
            emvProcessor.startEmv(emvTransaction, this@EmvEntryVM::updateEmv)
        }
    }

    private fun updateEmv(emvResult: EmvResult<Bundle>) = emvState.postValue(emvResult)

    /**
     * Lets the activity build EmvEntryVM with an injected processor. A request for any other class
     * throws.
     */
    class ViewModelFactory(private val emvProcessor: EmvProcessor): ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if(modelClass.isAssignableFrom(EmvEntryVM::class.java)){
                @Suppress("UNCHECKED_CAST")
                return EmvEntryVM(emvProcessor) as T
            }
            throw IllegalArgumentException("Unknown viewModel class ${modelClass.simpleName}")
        }
    }
}

/*
 * Builds EmvProcessor instances from a single object. The Configurations and IO dispatcher are
 * shared by every processor it creates. Each call makes a new SharePreference, and the request
 * factory receives that same instance, so the processor and the factory read and write one store.
 */
package com.calnonia.librarysdk.di

import android.content.Context

import com.kelux.medusa.lib.factory.NibssRequestsFactory
import com.kelux.medusa.lib.repository.DataStore
import com.calnonia.librarysdk.data.SharePreference
import com.calnonia.librarysdk.emv.Configurations
import com.calnonia.librarysdk.emv.EmvProcessor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object DefaultInjector: IDefaultInjector {

    private val configurations = Configurations()
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * terminalId goes only to the request factory, not to the processor.
     */
    override fun provideEmvProcessor(context: Context, terminalId: String): EmvProcessor {
        val sharePreference = provideSharePreference(context)
        return EmvProcessor(
            context = context,
            config = configurations,
            dispatcher = dispatcher,
            dataStore = sharePreference,
            factory = provideNIBSSRequestFactory(sharePreference, terminalId)
        )
    }

    private fun provideNIBSSRequestFactory(dataStore: DataStore, terminalId: String) = NibssRequestsFactory(dataStore, terminalId)

    private fun provideSharePreference(context: Context) = SharePreference(context)

}

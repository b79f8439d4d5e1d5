/*
 * Contract for building an EmvProcessor for a terminal.
 */
package com.calnonia.librarysdk.di

import android.content.Context

import com.calnonia.librarysdk.emv.EmvProcessor

interface IDefaultInjector {

    fun provideEmvProcessor(context: Context, terminalId: String): EmvProcessor

}

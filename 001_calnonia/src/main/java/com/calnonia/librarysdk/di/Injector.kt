/*
 * Returns the single DefaultInjector object for callers.
 */
package com.calnonia.librarysdk.di

fun getInjector(): DefaultInjector = DefaultInjector

/*
 * Declares a source-only meta-annotation for annotation classes, carrying string values plus flag
 * and open switches, both false by default.
 */
package com.calnonia.librarysdk.model

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.ANNOTATION_CLASS)
annotation class AccountTypeDef(
    vararg val value: String = [],
    val flag: Boolean = false,
    val open: Boolean = false,
)

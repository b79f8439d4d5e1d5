/*
 * Declares an empty runtime-retained marker annotation that also appears in generated
 * documentation.
 */
package com.calnonia.librarysdk.model

import java.lang.annotation.Documented
import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy

import kotlin.annotation.MustBeDocumented

@MustBeDocumented
@Documented
@Retention(RetentionPolicy.RUNTIME)
annotation class ConsumeType {

}

/*
 * Carries the keystore file, alias and passwords for signing; only the store file is non-null.
 */
package org.ak2.android.build.signing

data class SigningConfigParams(val storeFile: String, val storePassword: String?, val keyAlias: String?, val keyPassword: String?)

/*
 * The JSON key that a response field is read from.
 */
package app.icons

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class KeyAlias(val value: String)

/*
 * The user's answer to a consent dialog.
 */
package app.icons

enum class ConsentResult { GRANTED, DENIED }

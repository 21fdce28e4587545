/*
 * When the client asks the consent controller for in-app precise consent.
 */
package app.icons

enum class ConsentTrigger { SDK_INIT, BEFORE_LOCATION, APP_FOREGROUND }

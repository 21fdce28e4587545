/*
 * The sources of location data that an upload can carry.
 */
package app.icons

enum class LocationType { GPS, CELL, SENSOR }

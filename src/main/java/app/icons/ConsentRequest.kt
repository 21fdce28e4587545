/*
 * What a consent dialog asks for: the scene it is shown in and its text.
 */
package app.icons

class ConsentRequest(@JvmField val scene: String, @JvmField val message: String = "")

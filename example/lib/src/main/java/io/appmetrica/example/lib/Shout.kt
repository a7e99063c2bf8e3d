/*
 * Upper-cases text with the JVM default locale, as String.toUpperCase does.
 */
package io.appmetrica.example.lib

class Shout {
    fun shout(text: String) = text.toUpperCase()
}

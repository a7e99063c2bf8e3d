/*
 * Builds a greeting by prefixing the name; a null name gives "Hello, null".
 */
package io.appmetrica.example.lib;

public class Greeter {
    public String greet(String name) {
        return "Hello, " + name;
    }
}

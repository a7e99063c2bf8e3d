/*
 * Reports whether the app was built as a debug build, using the generated BuildConfig flag.
 */
package io.appmetrica.example.app;

public class Main {
    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }
}

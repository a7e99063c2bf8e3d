/*
 * Unit test checking that Greeter puts the fixed greeting text before a name.
 */
package io.appmetrica.example.lib;

import org.junit.Assert;
import org.junit.Test;

public class GreeterTest {
    @Test
    public void greets() {
        Assert.assertEquals("Hello, Ann", new Greeter().greet("Ann"));
    }
}

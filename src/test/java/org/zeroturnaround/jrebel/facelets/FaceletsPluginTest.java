/*
 * Checks that FaceletsPlugin reports its dependencies as met with the test class path, which holds
 * Facelets, and as not met with a loader that sees no such classes.
 */
package org.zeroturnaround.jrebel.facelets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;
import org.zeroturnaround.javarebel.ClassResourceSource;

public class FaceletsPluginTest {

  @Test
  public void dependsOnFacelets() {
    assertTrue(checkDependencies(getClass().getClassLoader()));
    // With no URLs and a null parent, the loader sees only bootstrap classes.
    assertFalse(checkDependencies(new URLClassLoader(new URL[0], null)));
  }

  private static boolean checkDependencies(final ClassLoader cl) {
    return new FaceletsPlugin().checkDependencies(cl, new ClassResourceSource() {
      public URL getClassResource(String name) {
        // Maps a class name such as "a.b.C" to "a/b/C.class" in the given loader, giving null
        // where that loader has no such file.
        return cl.getResource(name.replace('.', '/') + ".class");
      }
    });
  }
}

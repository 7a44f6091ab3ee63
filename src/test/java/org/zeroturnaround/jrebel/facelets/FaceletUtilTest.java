/*
 * Fixes how FaceletUtil.getFaceletPath resolves a path against an original path, with a null first
 * argument in each case, and how combine joins a folder and a name. A relative path is resolved
 * only against an absolute original path, while absolute paths and URLs come back unchanged.
 */
package org.zeroturnaround.jrebel.facelets;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FaceletUtilTest {

  @Test
  public void keepsPathWithoutAbsoluteOriginalPath() {
    assertEquals("inc.xhtml", FaceletUtil.getFaceletPath(null, "inc.xhtml", null));
    // The original path "a/page.xhtml" is relative, so "inc.xhtml" is not resolved against it.
    assertEquals("inc.xhtml", FaceletUtil.getFaceletPath(null, "inc.xhtml", "a/page.xhtml"));
  }

  @Test
  public void keepsAbsolutePathAndUrl() {
    assertEquals("/b/inc.xhtml", FaceletUtil.getFaceletPath(null, "/b/inc.xhtml", "/a/page.xhtml"));
    assertEquals("file:/b/inc.xhtml", FaceletUtil.getFaceletPath(null, "file:/b/inc.xhtml", "/a/page.xhtml"));
  }

  @Test
  public void resolvesRelativePathAgainstOriginalPathFolder() {
    assertEquals("/a/inc.xhtml", FaceletUtil.getFaceletPath(null, "inc.xhtml", "/a/page.xhtml"));
    // The last folder of the first argument is dropped: "/a/b/" with "c.xhtml" gives "/a/c.xhtml",
    // while the root "/" gives "/c.xhtml".
    assertEquals("/a/c.xhtml", FaceletUtil.combine("/a/b/", "c.xhtml"));
    assertEquals("/c.xhtml", FaceletUtil.combine("/", "c.xhtml"));
  }
}

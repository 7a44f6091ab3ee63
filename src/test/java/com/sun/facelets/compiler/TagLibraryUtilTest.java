/*
 * Tests how TagLibraryUtil.getTagURL resolves tag sources, using a mocked FacesContext whose
 * ExternalContext answers only the paths a test stubs. Before each test, the mock is made the
 * current instance and a tag library's creation is entered at "/WEB-INF/my.taglib.xml". After each
 * test, both are cleared, so neither the thread-local context nor the current instance carries
 * over to later tests on the same thread.
 */
package com.sun.facelets.compiler;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.lang.reflect.Method;
import java.net.URL;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TagLibraryUtilTest {
    /**
     * Unstubbed getResource calls return null, as Mockito mocks do by default, which is how a
     * missing source is simulated.
     */
    private final ExternalContext external = mock(ExternalContext.class);
    /**
     * Any real URL serves here, since the tests compare the result only by identity with
     * assertSame.
     */
    private final URL found = getClass().getResource("TagLibraryUtilTest.class");

    @Before
    public void enter() throws Exception {
        FacesContext faces = mock(FacesContext.class);
        when(faces.getExternalContext()).thenReturn(external);
        setCurrentInstance(faces);
        TagLibraryUtil.enterCreateTaglib("/WEB-INF/my.taglib.xml");
    }

    @After
    public void exit() throws Exception {
        TagLibraryUtil.exitCreateTaglib();
        // FacesContext.setCurrentInstance is protected static, so both setting and clearing go
        // through reflection.
        setCurrentInstance(null);
    }

    @Test
    public void resolvesRelativePathAgainstLibraryFolder() throws Exception {
        when(external.getResource("/WEB-INF/tags/hello.xhtml")).thenReturn(found);
        assertSame(found, TagLibraryUtil.getTagURL("tags/hello.xhtml"));
    }

    @Test
    public void looksUpAbsolutePathAsItIs() throws Exception {
        when(external.getResource("/tags/hello.xhtml")).thenReturn(found);
        assertSame(found, TagLibraryUtil.getTagURL("/tags/hello.xhtml"));
    }

    @Test
    public void leavesUrlsAndMissingSourcesToFacelets() throws Exception {
        // The URL is stubbed to return found, so the null below shows getTagURL returned before
        // asking the external context: the path comes back unchanged and does not start with "/".
        when(external.getResource("http://host/tags/hello.xhtml")).thenReturn(found);
        assertNull(TagLibraryUtil.getTagURL("http://host/tags/hello.xhtml"));
        // No stub exists for "/WEB-INF/tags/missing.xhtml", so the mock gives null and so does
        // getTagURL.
        assertNull(TagLibraryUtil.getTagURL("tags/missing.xhtml"));
    }

    @Test
    public void givesNothingOutsideTagLibraryCreation() throws Exception {
        // The path is stubbed, so the null must come from leaving the creation context, not from
        // the lookup.
        when(external.getResource("/WEB-INF/tags/hello.xhtml")).thenReturn(found);
        TagLibraryUtil.exitCreateTaglib();
        assertNull(TagLibraryUtil.getTagURL("tags/hello.xhtml"));
    }

    private static void setCurrentInstance(FacesContext faces) throws Exception {
        Method set = FacesContext.class.getDeclaredMethod("setCurrentInstance", new Class[] { FacesContext.class });
        set.setAccessible(true);
        set.invoke(null, new Object[] { faces });
    }
}

/*
 * Runs the example web app in an embedded Jetty on a free local port, with fresh copies of its
 * files for each test, then checks the pages fetched over HTTP and the text printed to standard
 * output. captureOutput copies System.out into a shared buffer once per class, and start clears
 * that buffer once the server is up, so each test searches only what its own requests printed.
 * Tests that edit files wait 1100 ms first, just over the 1000 ms that TagLibraryReloader leaves
 * between checks.
 */
package org.zeroturnaround.jrebel.facelets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.facelets.compiler.SourceAwareTagLibrary;

/**
 * Serves a copy of example/ under the stand-in agent and the built plug-in jar (see pom.xml), with
 * a web root of two folders: the copy, and a second folder that starts empty.
 */
public class ExampleIT {
  /**
   * Static because captureOutput, which runs once per class, fills it for all tests; start resets
   * it.
   */
  private static final ByteArrayOutputStream output = new ByteArrayOutputStream();

  @Rule
  public TemporaryFolder folders = new TemporaryFolder();

  private File root;
  private File other;
  private Server server;
  private String base;

  @BeforeClass
  public static void captureOutput() {
    final PrintStream out = System.out;
    // Every byte written to System.out, including by server threads, goes both to the console and
    // into the buffer; the second argument turns on flushing at each println.
    System.setOut(new PrintStream(new java.io.OutputStream() {
      public synchronized void write(int b) {
        out.write(b);
        output.write(b);
      }
    }, true));
  }

  @Before
  public void start() throws Exception {
    root = folders.newFolder();
    other = folders.newFolder();
    copy(new File("example"), root);
    // Port 0 lets the system pick a free port, which is read back from the connector once the
    // server has started.
    server = new Server(new InetSocketAddress("127.0.0.1", 0));
    WebAppContext app = new WebAppContext();
    // A web path is looked up in root first and then in other, so a file moved by move() is still
    // served at the same web path.
    app.setBaseResource(new ResourceCollection(new String[] { root.getPath(), other.getPath() }));
    // The app loads classes from the test's own class path first, so the Facelets classes it runs
    // are the ones pluginLoadsAndApplies inspects.
    app.setParentLoaderPriority(true);
    server.setHandler(app);
    server.start();
    base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    output.reset();
  }

  @After
  public void stop() throws Exception {
    server.stop();
  }

  @Test
  public void pluginLoadsAndApplies() throws Exception {
    assertTrue(get("/index.jsf").contains("1 + 2 = 3"));
    assertTrue(output.toString().contains("Running jsf-facelets 1.1.14"));
    // TagLibraryImpl only becomes a SourceAwareTagLibrary through the bytecode change made as it
    // loads.
    assertTrue(SourceAwareTagLibrary.class.isAssignableFrom(
        Class.forName("com.sun.facelets.compiler.TagLibraryConfig$TagLibraryImpl")));
  }

  @Test
  public void errorShowsFaceletsErrorPage() throws Exception {
    write("broken.xhtml", "<p>#{1 +}</p>");
    // The error page comes with an error status, and get() then reads the error stream, so its
    // body can still be checked.
    assertTrue(get("/broken.jsf").contains("<title>Error - Error Parsing: #{1 +}</title>"));
  }

  @Test
  public void editedFaceletShowsAfterRefreshPeriod() throws Exception {
    assertTrue(get("/index.jsf").contains("1 + 2 = 3"));
    Thread.sleep(1100);
    edit("index.xhtml", "1 + 2 =", "Edited: 1 + 2 =");
    assertTrue(get("/index.jsf").contains("Edited: 1 + 2 = 3"));
  }

  @Test
  public void tagAddedToTagLibraryCanBeUsed() throws Exception {
    get("/index.jsf");
    Thread.sleep(1100);
    // The new tag reuses the existing source, so seeing its text shows that the library was read
    // again with the added tag.
    edit("WEB-INF/example.taglib.xml", "</facelet-taglib>",
        "<tag><tag-name>bye</tag-name><source>tags/hello.xhtml</source></tag></facelet-taglib>");
    edit("index.xhtml", "<ex:hello/>", "<ex:bye/>");
    assertTrue(get("/index.jsf").contains("Hello from the tag"));
    // a library read again is watched from its new time on, so it is not read once more
    Thread.sleep(1100);
    edit("index.xhtml", "1 + 2", "2 + 1");
    assertTrue(get("/index.jsf").contains("2 + 1 = 3"));
    // Splitting on the phrase gives one more piece than its occurrences, e.g. a single "Reloaded
    // facelet taglib" in the middle gives two pieces, hence exactly one reload.
    assertEquals(1, output.toString().split("Reloaded facelet taglib").length - 1);
  }

  @Test
  public void relativeIncludeResolvesAgainstRequestedPath() throws Exception {
    // The part keeps its web path "/sub/part.xhtml" but leaves the folder holding the including
    // page, so it can be found only by resolving the web path.
    move("sub/part.xhtml");
    String page = get("/index.jsf");
    assertTrue(page, page.contains("Included part") && page.contains("More from the sub folder"));
  }

  @Test
  public void tagSourceResolvesAgainstLibraryWebLocation() throws Exception {
    // The library stays in root's WEB-INF while its tag source moves to other's, so the source is
    // found only through the web app's resources.
    move("WEB-INF/tags/hello.xhtml");
    assertTrue(get("/index.jsf").contains("Hello from the tag"));
  }

  private String get(String path) throws IOException {
    HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
    InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
    // The "\\A" delimiter makes the whole body a single token.
    return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
  }

  // Writes the file and sets its time to now, later than anything read before.
  private void write(String path, String text) throws IOException {
    File file = new File(root, path);
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    // Sets the time explicitly, so the file counts as newer than the time stored when it was last
    // read.
    file.setLastModified(System.currentTimeMillis());
  }

  private void edit(String path, String from, String to) throws IOException {
    // The whole file is read, every occurrence of from is replaced, and the file is written back
    // with a new time.
    write(path, new String(Files.readAllBytes(new File(root, path).toPath()), "UTF-8").replace(from, to));
  }

  // Moves a file from the example's folder to the other folder of the web root.
  private void move(String path) throws IOException {
    File to = new File(other, path);
    // Creates the nested folders in other, e.g. "WEB-INF/tags", before moving a file into them.
    to.getParentFile().mkdirs();
    Files.move(new File(root, path).toPath(), to.toPath());
  }

  private static void copy(File from, File to) throws IOException {
    File[] files = from.listFiles();
    for (int i = 0; i < files.length; i++) {
      File target = new File(to, files[i].getName());
      // Each directory is created in the target before its contents are copied into it by the
      // recursive call.
      if (files[i].isDirectory()) {
        target.mkdir();
        copy(files[i], target);
      } else {
        Files.copy(files[i].toPath(), target.toPath());
      }
    }
  }
}

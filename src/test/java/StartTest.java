/*
 * Checks that each program starts with a banner in its log window and one untitled frame at its
 * default size, and that the test 1 menu item copies the page named by the urltest.url system
 * property into the log.
 */
import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class StartTest extends GuiTestSupport {

  // Start, both programs.
  @Test
  public void hexStartsWithLogWindowAndUntitledFrame() {
    HexGameTreeApp app = new HexGameTreeApp(false);
    assertTrue(log(app).contains("** Jhex 0.9a2 **"));
    GameTreeFrame f = frame(app, 0);
    assertEquals("Untitled 0", f.getTitle());
    // A new Hex frame is expected to have a board size of 13; the Twixt test below expects 24.
    assertEquals(13, ((HexGameUI) f.gameUI).boardSize());
  }

  @Test
  public void twixtStartsWithLogWindowAndUntitledFrame() {
    TwixtGameTreeApp app = new TwixtGameTreeApp(false);
    assertTrue(log(app).contains("** Jtwixt 0.9a **"));
    GameTreeFrame f = frame(app, 0);
    assertEquals("Untitled 0", f.getTitle());
    assertEquals(24, ((TwixtGameTree) f.getGameTree()).getSize());
  }

  // Test > test 1 shows the text found at the URL in the log window.
  @Test
  public void test1ShowsThePageAtTheUrl() throws Exception {
    // Port 0 lets the system choose a free port, which is read back to build the URL; the server
    // is stopped and the property cleared in finally so later tests see neither.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      byte[] body = "served by the test\n".getBytes("UTF-8");
      ex.sendResponseHeaders(200, body.length);
      OutputStream os = ex.getResponseBody();
      os.write(body);
      os.close();
    });
    server.start();
    System.setProperty("urltest.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    try {
      HexGameTreeApp app = new HexGameTreeApp(false);
      menu(frame(app, 0), "test 1");
      assertTrue(log(app).contains("served by the test"));
    } finally {
      server.stop(0);
      System.clearProperty("urltest.url");
    }
  }
}

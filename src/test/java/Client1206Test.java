/*
 * The tests act as the server on loopback port 1206 and check the client three ways: main runs in
 * a thread while the test presses a window button; connect is called directly with standard output
 * captured; and main runs in a child JVM so its exit code and message can be observed. Every test
 * binds the same fixed port and frees it through try-with-resources before the next test can bind.
 */
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

//テストが 127.0.0.1:1206 でサーバ役を務める
class Client1206Test {

  static ServerSocket listen() throws Exception {
    // The backlog of 1 and the loopback address accept only a single local client.
    return new ServerSocket(1206, 1, InetAddress.getLoopbackAddress());
  }

  static BufferedReader reader(Socket s) throws Exception {
    return new BufferedReader(new InputStreamReader(s.getInputStream()));
  }

  //System.exit を呼ぶ main は別の JVM で動かす
  static Process child() throws Exception {
    return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8",
        "-Dstdout.encoding=UTF-8", "-cp", "target/classes", "Client1206", "127.0.0.1")
        .redirectError(ProcessBuilder.Redirect.INHERIT).start();
  }

  static void assertExitsWith1(Process p, String message) throws Exception {
    // readAllBytes blocks until the child closes its output, so waitFor afterwards only collects
    // the status. trim drops the trailing line separator.
    assertEquals(message, new String(p.getInputStream().readAllBytes(), UTF_8).trim());
    assertEquals(1, p.waitFor());
  }

  //ジョブ 1, 3：窓を開いて接続し、押されたボタンの点数を送る
  @Test
  void mainShowsButtonsAndSendsPressedGrade() throws Exception {
    try (ServerSocket server = listen()) {
      Thread main = new Thread(() -> Client1206.main(new String[] {"127.0.0.1"}));
      main.start();
      JFrame frame;
      try (Socket s = server.accept()) {
	BufferedReader in = reader(s);
	assertEquals("0", in.readLine());
	// The frame is looked up only after the first line arrives, and the test assumes the client's
	// window is the first frame.
	frame = (JFrame) Frame.getFrames()[0];
	assertEquals("課題進捗報告／採点システム - クライアント", frame.getTitle());
	assertTrue(frame.isShowing());
	Client1206.ClientPanel tp = (Client1206.ClientPanel) frame.getContentPane().getComponent(0);
	for (int i = 0; i < 6; i++) {
	  assertEquals(String.valueOf(i), tp.buttons[i].getText());
	  // Red stays at 255 and green is 250 - 50*i, so button 0 is (255,250,0) and button 5 is
	  // (255,0,0).
	  assertEquals(new Color(255, 250 - 50 * i, 0), tp.buttons[i].getBackground());
	}
	// The click runs on the event dispatch thread, and the test waits for it to finish.
	SwingUtilities.invokeAndWait(() -> tp.buttons[3].doClick());
	assertEquals("3", in.readLine());
      }
      main.join(5000);
      assertFalse(main.isAlive());
      frame.dispose();
    }
  }

  //ジョブ 2：0 を送り、サーバの行を表示し、切断で戻る
  @Test
  void connectSendsZeroAndPrintsServerLinesUntilClosed() throws Exception {
    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush is on so every println reaches the buffer at once. The finally block restores the
    // real stream even if an assertion fails.
    System.setOut(new PrintStream(printed, true));
    try (ServerSocket server = listen()) {
      Thread client = new Thread(() -> new Client1206().connect("127.0.0.1", 1206));
      client.start();
      try (Socket s = server.accept()) {
	assertEquals("0", reader(s).readLine());
	PrintStream out = new PrintStream(s.getOutputStream(), true);
	out.println("first");
	out.println("second");
      }
      // Closing the test's socket ends the client's input, which must make connect return within
      // the 5 s join.
      client.join(5000);
      assertFalse(client.isAlive());
    } finally {
      System.setOut(stdout);
    }
    // The exact match means connect prints each server line once and nothing else.
    assertEquals("first" + System.lineSeparator() + "second" + System.lineSeparator(), printed.toString());
  }

  //ジョブ 4：接続できないときと通信途中のリセット
  @Test
  void failuresPrintMessageAndExitWith1() throws Exception {
    // Nothing is listening yet, so the connection itself fails.
    assertExitsWith1(child(), "入出力処理で失敗しました。");
    try (ServerSocket server = listen()) {
      Process p = child();
      try (Socket s = server.accept()) {
	// The client's first line is read so the reset comes after the connection is up.
	reader(s).readLine();
	// A linger time of 0 makes close send a reset instead of a normal end of stream, which
	// triggers the second message.
	s.setSoLinger(true, 0);
      }
      assertExitsWith1(p, "通信途中で入出力エラーが発生しました。");
    }
  }
}

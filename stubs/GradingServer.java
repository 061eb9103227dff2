// 採点サーバの代役 (stand-in)：本物の採点サーバはこのプロジェクトに含まれないため、
// Client1206 をこの計算機で動かすための小さなサーバ。
// ポート 1206 で待ち受け、クライアントごとにスレッドを立て、
// 受け取った行をそのクライアントの最新の点数として記録し、1 行ずつ返答する。
// 起動： java stubs/GradingServer.java   (Ctrl-C で停止すると接続も切れる)
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;

public class GradingServer {

  //クライアント番号ごとの最新の点数
  static final Map<Integer,String> grades = new TreeMap<>();

  static void serve(int num, Socket socket) {
    try (socket) {
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      PrintStream out = new PrintStream(socket.getOutputStream(), true);
      String line;
      while ((line = in.readLine()) != null) {
	synchronized (grades) {
	  grades.put(num, line);
	  System.out.println("クライアント " + num + " : " + line + "  記録 " + grades);
	}
	out.println("クライアント " + num + " の点数 " + line + " を記録しました。");
      }
    } catch (IOException e) {
      System.out.println("クライアント " + num + " : " + e.getMessage());
    }
  }

  public static void main ( String[] argv ) throws IOException {
    ServerSocket server = new ServerSocket(1206);
    for (int num = 1; ; num++) {
      Socket socket = server.accept();
      final int n = num;
      new Thread(() -> serve(n, socket)).start();
    }
  }
}

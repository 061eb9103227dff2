/*
 * Swing client that opens a TCP socket to a server, sends 0 on connecting, then prints each line
 * the server sends until it disconnects, while six buttons send their number 0–5 as a line.
 * connect runs on the main thread and buttons fire on the event thread, so both share the stream
 * out; sendScore waits on the client's monitor until connect has set out and called notifyAll.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

//クライアント側の処理をまとめて行うプログラム
//サーバとの通信部分を構築する java のライブラリは
//java.net.* のパッケージにまとめられている。
public class Client1206 {

  Socket socket   = null;
  BufferedReader in  = null;
  volatile PrintStream out = null;

  //通信先の IP アドレスとポート番号を引数とし、
  //in,out を使って通信経路を準備する。
  //Socket のコンストラクタは throws IOException として
  //入出力例外の発生を許容しているため、呼び出し側は try-catch すべき
  //例外の発生時には、表示してプログラム終了
  Client1206() {};
  void connect(String svAdd, int portNum) {
    try {
      //指定したIP、ポートで Socket を開く
      socket = new Socket(svAdd,portNum);
      //サーバからのデータを受け取る準備：パターン１(文字列単位で受取る処理)
      in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      //サーバにデータを送る準備：パターン１
      out = new PrintStream(socket.getOutputStream());
    } catch (UnknownHostException e) {
      System.out.println("サーバに接続できません。");
      // Exiting here keeps the later out.println(0) from running with out still null.
      System.exit(1);
    } catch (IOException e) {
      System.out.println("入出力処理で失敗しました。");
      System.exit(1);
    }

    //接続直後にサーバへ初期値 0 を送信
    out.println(0);
    //接続を待っていた sendScore を起こす
    synchronized (this) { notifyAll(); }
    try {
      String line ;
      //サーバから受け取ったメッセージを表示
      //サーバ側が接続を切断するまで、メッセージを待ち受ける動作を繰返す。
      while ((line = in.readLine()) != null)
	System.out.println(line);
      //行の途中でネットワークが切断(サーバが)されたときは
      //in.readLine() の処理が IOException を発生させるので、それをキャッチ

      out.close();
      in.close();
      socket.close();
    } catch(IOException e) {
      System.out.println("通信途中で入出力エラーが発生しました。");
      System.exit(1);
    }
  }


  /**
   * One row of buttons whose presses all go to the same client.
   */
  static class ClientPanel extends JPanel implements ActionListener{
    JButton[] buttons;
    final Client1206 client;
    ClientPanel (Client1206 cli) {
      client = cli;
      buttons = new JButton[6];
      setLayout(new GridLayout(1,6));
      for (int i = 0; i < 6; i++) {
	buttons[i] = new JButton(String.valueOf(i));
	buttons[i].addActionListener(this);
	// Green falls by 50 per button: button 0 is (255,250,0) yellow, button 5 is (255,0,0) red.
	buttons[i].setBackground(new Color(255,250-50*i,0));
	add(buttons[i]);
      }
    }
    public void actionPerformed(ActionEvent e) {
      int grade = 0;
      // Starts at 1 because grade already defaults to 0 for button 0.
      for (int i = 1; i < 6; i++) {
	if(e.getSource() == buttons[i])
	  grade = i;
      }
      client.sendScore(grade);
      buttons[grade].requestFocus();
    }
  }

  /**
   * Waits while connect is still opening the socket, so a press made then is sent once it is open.
   */
  public synchronized void sendScore (int sc) {
    // A loop rather than an if, so a wakeup that finds out still null waits again; an interrupt
    // drops the score unsent.
    while (out == null)
      try { wait(); } catch (InterruptedException e) { return; }
    out.println(sc);
  }


  // クライアント側を実行するための main動作
  public static void main ( String[] argv ) {
    String svAdd = argv.length > 0 ? argv[0] : "10.252.219.200";
    int portNumber = 1206;

    Client1206 client = new Client1206();
    ClientPanel tp = new ClientPanel(client);

    JFrame frame = new JFrame("課題進捗報告／採点システム - クライアント");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    Container contentPane = frame.getContentPane();
    contentPane.add(tp, BorderLayout.CENTER);
    frame.pack();
    frame.setVisible(true);


    // Blocks the main thread until the server closes, while the already visible window keeps
    // taking presses.
    client.connect(svAdd,portNumber);
  }


}

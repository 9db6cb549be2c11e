/*
 * Keeps one plain TCP connection open on an AsyncTask background thread and relays incoming lines
 * to a listener. doInBackground connects with a three-second timeout, creates the reader and
 * writer, calls onConnectionCreated, then reads until end of stream or a SocketException; its
 * finally block always closes the socket and calls onConnectionClosed. writeData queues writes on
 * a single-thread executor, so they keep their call order and never run on the caller's thread.
 * closeConnection ends the read loop by closing the socket.
 */
package com.gs.loginlibrary.model.service;

import android.os.AsyncTask;

import com.gs.apputil.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SocketClientTask extends AsyncTask<Void, Void, Void> {

    String dstAddress = "tags.service.example";
    int dstPort = 80;

    private Socket socket;
    private BufferedReader in;
    private PrintWriter out;
    /**
     * One worker thread keeps queued writes in submission order.
     */
    private final Executor writer = Executors.newSingleThreadExecutor();

    public SocketClientTaskListener socketClientTaskListener;


    public interface SocketClientTaskListener {
        public void onConnectionCreated();
        public void onMessageReceived(String response);
        public void onConnectionClosed();
    }

    public SocketClientTask(SocketClientTaskListener socketClientTaskListener){
        this.socketClientTaskListener = socketClientTaskListener;
    }

    public void writeData(final String data){
        // Needs out, which is set only inside doInBackground, so call this after
        // onConnectionCreated. The autoflush writer sends each println at once.
        writer.execute(new Runnable() { public void run() { out.println("GET / HTTP/1.1 \\r\\n Host: tags.service.example \\r\\n" + data); } });
        AppUtils.log("data", "s"+data);


    }

    public void closeConnection() {
        // Closing the socket makes the blocked readLine throw a SocketException, which ends
        // doInBackground. A RuntimeException here, such as when no socket exists yet, is dropped.
        try {
            socket.close();
            this.cancel(true);
        } catch(RuntimeException exp) {

        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... arg0) {

        socket = null;

        try {
            AppUtils.log("connected", "start") ;
            socket = new Socket();
            socket.connect(new InetSocketAddress(dstAddress, dstPort), 3000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            out = new PrintWriter(socket.getOutputStream(), true);
            // Listener callbacks run on this background thread, not the UI thread.
            socketClientTaskListener.onConnectionCreated();
            // keeps reading until either side closes the socket
            while (!socket.isClosed()) {
                try {
                    String line  = in.readLine();
                    AppUtils.log("line: ", line + "s");
                    // A null line means the peer closed the stream, so reading stops.
                    if (line == null) break;
                    // Lines equal to "-1" are read but not passed on.
                    if (line != null && !line.equals("-1")){
                        socketClientTaskListener.onMessageReceived(line);
                    }
                } catch (IOException e) {
                    // A SocketException, such as the one caused by closeConnection, returns at
                    // once, but the finally block still runs. Other read errors are printed and
                    // the loop continues.
                    if (e instanceof SocketException) {
                        return null;
                    }
                    e.printStackTrace();
                }
            }


        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if(socket != null){
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every exit path, including a failed connect, so listeners always get the
            // close notice.
            socketClientTaskListener.onConnectionClosed();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

}

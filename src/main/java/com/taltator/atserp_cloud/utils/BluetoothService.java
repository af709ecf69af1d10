/*
 * The connection runs on two worker threads in turn. ConnectThread opens the RFCOMM socket and
 * hands it to connected(), which swaps in a ConnectedThread that owns the streams. The service's
 * monitor guards all shared fields. Each worker checks that it is still the current thread before
 * it reports, so a thread from a replaced connection closes itself silently instead of resetting
 * the state. write() only sends once the state is connected.
 */
package com.taltator.atserp_cloud.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Connects to a Bluetooth printer over RFCOMM (serial port profile) and sends it bytes. Progress
 * goes to the Handler: what 1 = state change (arg1: 0 none, 2 connecting, 3 connected),
 * what 6 = connection lost, what 7 = unable to connect. A new connect replaces the current one.
 */
public class BluetoothService {
    private static final String TAG = "BluetoothService";
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * Changed only under the monitor; write() reads it to decide whether to send.
     */
    private int mState;

    public BluetoothService(Context context, Handler handler) {
        mState = STATE_NONE;
        mHandler = handler;
    }

    /**
     * Every state change, including the return to none, reaches the handler as
     * MESSAGE_STATE_CHANGE with the state in arg1 and -1 in arg2.
     */
    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * Closing each socket unblocks the thread waiting on it in connect() or read(). Those threads
     * then find they are no longer current and stay quiet.
     */
    private synchronized void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /** Starts connecting to the device in the background, dropping any earlier connection. */
    public synchronized void connect(BluetoothDevice device) {
        // Cancelling first keeps at most one attempt or link alive. The old ConnectThread's
        // failure is then ignored because mConnectThread already points at the new one.
        cancelThreads();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        // connected() and failed() need this same monitor, so the new thread can't report before
        // connect() returns. STATE_CONNECTING is therefore always sent before any later state.
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(ConnectThread from, BluetoothSocket socket) {
        // An attempt that succeeded after connect() or stop() replaced it has its socket closed
        // and reports nothing.
        if (mConnectThread != from) {
            from.cancel();
            return;
        }
        mConnectThread = null;
        try {
            // The constructor fetches both streams. If either fails, the socket is closed and the
            // handler hears MESSAGE_UNABLE_CONNECT, as if the connect itself had failed.
            mConnectedThread = new ConnectedThread(socket);
        } catch (IOException e) {
            Log.e(TAG, "no socket streams", e);
            from.cancel();
            failed(MESSAGE_UNABLE_CONNECT);
            return;
        }
        mConnectedThread.start();
        setState(STATE_CONNECTED);
    }

    /** Drops the connection and its threads, quietly: the handler gets no report. */
    public synchronized void stop() {
        cancelThreads();
        // The state is assigned directly rather than through setState, which is how the report is
        // skipped.
        mState = STATE_NONE;
    }

    /** Sends the bytes to the connected device; does nothing while not connected. */
    public void write(byte[] out) {
        ConnectedThread r;
        // Only the state check and the thread lookup hold the lock. The blocking write runs
        // outside the monitor, so it doesn't stall connect(), stop() or the threads' reports.
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    /**
     * Clears both references without cancelling them; every caller closes the socket first.
     * STATE_NONE reaches the handler before the specific what code.
     */
    private synchronized void failed(int what) {
        mConnectThread = null;
        mConnectedThread = null;
        setState(STATE_NONE);
        mHandler.obtainMessage(what).sendToTarget();
    }

    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;

        ConnectThread(BluetoothDevice device) {
            BluetoothSocket tmp = null;
            try {
                // If creating the socket fails it stays null, and run() turns that into the
                // unable-to-connect path.
                tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException e) {
                Log.e(TAG, "create() failed", e);
            }
            mmSocket = tmp;
        }

        public void run() {
            try {
                if (mmSocket == null) throw new IOException("no socket");
                // Blocks until the link is up or fails. A cancel() from another thread closes the
                // socket and makes this throw.
                mmSocket.connect();
            } catch (IOException e) {
                Log.e(TAG, "unable to connect", e);
                cancel();
                synchronized (BluetoothService.this) {
                    // Only the current attempt may reset the state; a cancelled one just returns.
                    if (mConnectThread == this) failed(MESSAGE_UNABLE_CONNECT);
                }
                return;
            }
            // Called outside the lock; connected() takes the lock and checks again that this
            // attempt is still current.
            connected(this, mmSocket);
        }

        void cancel() {
            try {
                if (mmSocket != null) mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() failed", e);
            }
        }
    }

    /** Holds the open socket; its loop reads until the link drops, which it reports as lost. */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        ConnectedThread(BluetoothSocket socket) throws IOException {
            mmSocket = socket;
            mmInStream = socket.getInputStream();
            mmOutStream = socket.getOutputStream();
        }

        public void run() {
            byte[] buffer = new byte[256];
            try {
                // Incoming bytes are read and dropped. The loop only notices the link ending,
                // either by -1 or by an exception.
                while (mmInStream.read(buffer) >= 0) {
                }
            } catch (IOException e) {
                Log.d(TAG, "disconnected", e);
            }
            synchronized (BluetoothService.this) {
                // A thread stopped through cancelThreads is no longer current, so a deliberate
                // stop never produces MESSAGE_CONNECTION_LOST.
                if (mConnectedThread == this) {
                    cancel();
                    failed(MESSAGE_CONNECTION_LOST);
                }
            }
        }

        void write(byte[] buffer) {
            try {
                // Failures are only logged; write() gives the caller no result.
                mmOutStream.write(buffer);
                mmOutStream.flush();
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        void cancel() {
            interrupt();
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() failed", e);
            }
        }
    }
}

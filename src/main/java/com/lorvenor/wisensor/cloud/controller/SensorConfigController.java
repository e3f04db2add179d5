/*
 * Talks to one sensor over TCP through AndroidAsync's default AsyncServer. connectSensor must
 * succeed first, storing the socket that every later call uses; without it, read and write report
 * failure at once and reboot returns false. Each request packs a command with
 * WiSensorConfigParser, installs a data callback on the socket, writes the bytes and parses the
 * first data that arrives with the same parser. The socket holds a single data callback, so a new
 * request replaces the callback of one still waiting, and requests should go one at a time.
 * Optional timers end a wait with a failure result.
 */
package com.lorvenor.wisensor.cloud.controller;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.future.Cancellable;
import com.lorvenor.wisensor.protocol.IWisensorConfigParser;
import com.lorvenor.wisensor.protocol.WiSensorConfig;
import com.lorvenor.wisensor.protocol.WiSensorConfigParser;
import com.lorvenor.wisensor.protocol.WiSensorType;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class SensorConfigController {

    // The system properties wisensor.sensor.host and wisensor.sensor.port override these defaults.
    public static final String DEFAULT_SENSOR_HOST = System.getProperty("wisensor.sensor.host", "192.168.100.100");
    public static final int    DEFAULT_SENSOR_PORT  = Integer.getInteger("wisensor.sensor.port", 8010);

    private String mSensorHost;
    private int mSensorPort;
    private AsyncSocket mSensorSocket;

    public SensorConfigController(){
        this(DEFAULT_SENSOR_HOST, DEFAULT_SENSOR_PORT);
    }

    public SensorConfigController(String host, int port){
        mSensorHost = host;
        mSensorPort = port;
    }

    public interface ConnnectSensorListener{
        void onResult(boolean success);
    }

    /**
     * The listener is called either from the connect callback or from the timer thread, and a
     * failed connect leaves any earlier socket in place.
     */
    public void connectSensor(final ConnnectSensorListener listener){
        final Timer timer = new Timer();
        final Cancellable cb = AsyncServer.getDefault().connectSocket(mSensorHost,
                mSensorPort, new ConnectCallback() {
                    @Override
                    public void onConnectCompleted(Exception ex, AsyncSocket socket) {
                        // Cancelling here stops a timeout that has not fired yet from reporting
                        // failure after this result.
                        timer.cancel();
                        if (ex == null && socket != null) {
                            mSensorSocket = socket;
                            listener.onResult(true);
                        }else{
                            listener.onResult(false);
                        }
                    }
                });

        // Give up on the connection attempt after 5 seconds. An attempt that has already finished
        // has cancelled the timer, and then there is nothing to schedule.
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs only when no connect result arrived within 5000 ms; the attempt is
                    // cancelled and failure is reported.
                    cb.cancel();
                    listener.onResult(false);
                    timer.cancel();
                }
            }, 5000);
        } catch (IllegalStateException finished) {
        }

    }

    public interface ReadConfigListener{
        void onResult(WiSensorConfig config);
    }

    /**
     * Uses a default WiSensorConfig and no timeout, so the listener waits until the sensor
     * replies.
     */
    public void readConfig(ReadConfigListener listener){
        readConfig(listener, 0, new WiSensorConfig());
    }

    /**
     * timeout is in milliseconds, and zero or less means waiting without limit; config.type
     * selects both the packing and the parsing of the reply. The listener gets null when not
     * connected or on timeout.
     */
    public void readConfig(final ReadConfigListener listener, int timeout, final WiSensorConfig config){
        if (mSensorSocket != null){
            byte[] buffer = WiSensorConfigParser.pack(config.type, IWisensorConfigParser.COMMAND.CMD_READ_CONFIG, config);
            // Whichever of the reply and the timeout comes first answers the listener alone.
            final AtomicBoolean answered = new AtomicBoolean(false);

            final Timer timer = timeout > 0 ? new Timer() : null;
            if (timeout > 0) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Clearing the callback first means a late reply is not parsed.
                        mSensorSocket.setDataCallback(null);
                        if (!answered.getAndSet(true)) {
                            listener.onResult(null);
                        }
                        timer.cancel();
                    }
                }, timeout);
            }

            mSensorSocket.setDataCallback(new DataCallback() {
                @Override
                public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
                    // getAndSet makes the race between reply and timeout end with exactly one
                    // listener call.
                    if (answered.getAndSet(true)) {
                        return;
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    // The first chunk received is taken as the whole reply, so a reply split
                    // across chunks is parsed from its first part only.
                    byte[] buffer = bb.getAllByteArray();

                    listener.onResult(WiSensorConfigParser.getConfig(config.type, buffer));

                    // Removing the callback after the answer leaves the socket free for the next
                    // request.
                    mSensorSocket.setDataCallback(null);
                }
            });

            // The callback is set before writing so that a fast reply is not missed; completion of
            // the write itself is not observed.
            Util.writeAll(mSensorSocket, buffer, null);
        }else{
            listener.onResult(null);
        }
    }

    public interface WriteConfigListener{
        void onResult(boolean success);
    }

    /**
     * Follows the same flow as readConfig, but the result is the success flag the parser reads
     * from the reply, and false on timeout or when not connected.
     */
    public void writeConfig(WiSensorConfig wSensorConfig, int timeout, final WriteConfigListener listener, WiSensorType type){
        if (mSensorSocket != null){

            byte[] buffer = WiSensorConfigParser.pack(type, IWisensorConfigParser.COMMAND.CMD_WRITE_CONFIG, wSensorConfig);
            final AtomicBoolean answered = new AtomicBoolean(false);
            final Timer timer = timeout > 0 ? new Timer() : null;
            if (timeout > 0) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mSensorSocket.setDataCallback(null);
                        if (!answered.getAndSet(true)) {
                            listener.onResult(false);
                        }
                        timer.cancel();
                    }
                }, timeout);
            }

            mSensorSocket.setDataCallback(new DataCallback() {
                @Override
                public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
                    if (answered.getAndSet(true)) {
                        return;
                    }
                    if (timer != null) {
                        timer.cancel();
                    }

                    byte[] buffer = bb.getAllByteArray();
                    listener.onResult(WiSensorConfigParser.getResult(wSensorConfig.type, buffer));

                    mSensorSocket.setDataCallback(null);
                }
            });

            Util.writeAll(mSensorSocket, buffer, null);
        }else{
            listener.onResult(false);
        }
    }

    /**
     * Sends the reboot command without waiting for a reply; true only means a socket existed and
     * the bytes were handed to it.
     */
    public boolean reboot(WiSensorConfig config){


        if (mSensorSocket != null) {
            byte[] buffer = WiSensorConfigParser.pack(config.type,IWisensorConfigParser.COMMAND.CMD_REBOOT, config);
            Util.writeAll(mSensorSocket, buffer, null);
            return true;
        }else {
            return false;
        }
    }
}

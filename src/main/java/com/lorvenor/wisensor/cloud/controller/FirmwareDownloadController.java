/*
 * Loads the firmware.txt asset bundled with the app and turns it into a Firmware object.
 * getFirmwareFile opens the asset stream, and test feeds each text line to a
 * Firmware.FirmwareBuilder, builds the result and walks its elements. One shared instance is kept,
 * holding the Context passed on the first getInstance call.
 */
package com.lorvenor.wisensor.cloud.controller;

import android.content.Context;

import com.lorvenor.wisensor.cloud.firmware.Firmware;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class FirmwareDownloadController {

    private volatile static FirmwareDownloadController instance = null;
    private Context mContext;
    private FirmwareDownloadController(Context context){
        mContext = context;
    }
    /**
     * Double-checked locking on the volatile field creates the instance once, and any Context
     * passed on a later call is ignored.
     */
    public static FirmwareDownloadController getInstance(Context context){
        if (instance == null) {
            synchronized (FirmwareDownloadController.class){
                if (instance == null) {
                    instance = new FirmwareDownloadController(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the asset cannot be opened, after printing the stack trace, so the caller
     * must check for null.
     */
    private InputStream getFirmwareFile(){
        InputStream inputStream = null;
        try {
            inputStream = mContext.getAssets().open("firmware.txt");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    public void test(){
        InputStream firmwareFile = getFirmwareFile();

        if (firmwareFile != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(firmwareFile));
            Firmware.FirmwareBuilder firmwareBuilder = new Firmware.FirmwareBuilder();
            try {
                String line;
                while((line = reader.readLine())!= null) {
                    firmwareBuilder.addLine(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                // Closing the reader also closes the asset stream it wraps.
                if (reader!=null){
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Lines read before an IOException still reach the builder, so a partly read file is
            // built as well.
            Firmware build = firmwareBuilder.build();

            List<Firmware.FirmwareElement> allElement = build.getAllElement();
            for (Firmware.FirmwareElement element:allElement) {

            }
        }
    }

}

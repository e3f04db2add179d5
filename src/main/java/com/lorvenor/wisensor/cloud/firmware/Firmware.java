/*
 * Parses firmware text, one line at a time, into address-tagged chunks of at most 256 bytes.
 * FirmwareBuilder.addLine reads each line by its first character: an "@" line starts a new chunk
 * at the 4-digit hex address after it, a "q" line ends the input, and any other line adds its hex
 * byte pairs to the current chunk. build returns the Firmware only after a "q" line has been seen.
 * A bad address, or data before any "@" line, leaves the builder in a failed state, and build then
 * returns null. The builder holds the chunk it is filling and adds it to the list only when the
 * next chunk is started.
 */
package com.lorvenor.wisensor.cloud.firmware;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Firmware {

    /**
     * Chunks appear here in the order the builder finishes them, and an "@" line with no data
     * still adds a chunk of size 0.
     */
    List<FirmwareElement> elementList = new ArrayList<>();

    protected Firmware() {

    }

    public List<FirmwareElement> getAllElement() {
        return elementList;
    }

    public static class FirmwareBuilder {

        private final static int STAT_DATA = 1;
        private final static int STAT_END = 2;
        private final static int STAT_FALED = -1;

        /**
         * The builder starts in the data state. Once it reaches the end or failed state, addLine
         * ignores every later line, so that state is final.
         */
        private int stat = STAT_DATA;

        private Firmware firmware = new Firmware();
        private FirmwareElement element = null;
        private final Pattern pattern = Pattern.compile("[0-9a-fA-F]{2}");

        public FirmwareBuilder() {

        }

        public void addLine(String l) {
            if (stat != STAT_DATA)
                return;

            if (l.startsWith("@")) {
                FirmwareElement element = getNewElement();
                try {
                    // Only characters 1 to 4 are read, so "@F000" gives address 0xF000. A line
                    // shorter than 5 characters throws here and puts the builder in the failed
                    // state.
                    element.addr = Integer.parseInt(l.substring(1, 5), 16);
                } catch (Exception e) {
                    e.printStackTrace();
                    stat = STAT_FALED;
                }
            } else if (l.startsWith("q")) {
                // This pushes the last chunk into the list. The empty chunk it creates in its
                // place is never added.
                getNewElement();
                stat = STAT_END;
            } else {
                FirmwareElement element = getCurrentElement();
                if (element == null) {
                    stat = STAT_FALED;
                    return;
                }
                try {
                    // The regex takes each two-digit hex pair, even with no separator: "12AB C"
                    // gives 0x12 and 0xAB, and the lone "C" is skipped.
                    Matcher m = pattern.matcher(l);
                    while (m.find()) {
                        String tab = m.group();
                        // A full chunk rolls over into a new chunk at the next address. For
                        // example, 300 bytes after "@F000" give 256 bytes at 0xF000 and 44 bytes
                        // at 0xF100.
                        if (element.size >= FirmwareElement.ELEMENT_MAX_SIZE) {
                            int addr = element.addr + FirmwareElement.ELEMENT_MAX_SIZE;
                            element = getNewElement();
                            element.addr = addr;
                        }
                        element.data[element.size] = (byte) Integer.parseInt(tab, 16);
                        ++element.size;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    stat = STAT_FALED;
                }

            }
        }

        /**
         * Adds the current chunk, if there is one, to the list, then makes a fresh one current.
         * Nothing reaches the list except through this method.
         */
        private FirmwareElement getNewElement() {
            if (element != null)
                firmware.elementList.add(element);
            element = new FirmwareElement();
            return element;
        }

        private FirmwareElement getCurrentElement() {
            return element;
        }

        public Firmware build() {
            // Returns null unless a "q" line was seen, so a stream that is partial or failed never
            // produces a Firmware.
            return stat == STAT_END ? firmware : null;
        }
    }

    public static class FirmwareElement {

        private final static int ELEMENT_MAX_SIZE = 256;

        int addr = 0;
        byte[] data = new byte[ELEMENT_MAX_SIZE];
        /**
         * Counts the valid bytes at the start of data. The data array is always 256 long.
         */
        int size = 0;

    }
}

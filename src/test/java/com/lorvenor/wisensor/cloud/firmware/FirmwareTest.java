/*
 * Feeds text lines one at a time into Firmware.FirmwareBuilder and checks the address, size and
 * data of the blocks it builds, both for the bundled asset and for hand-made input.
 */
package com.lorvenor.wisensor.cloud.firmware;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FirmwareTest {

    private static Firmware build(String... lines) {
        Firmware.FirmwareBuilder builder = new Firmware.FirmwareBuilder();
        for (String line : lines) {
            builder.addLine(line);
        }
        return builder.build();
    }

    @Test
    public void bundledFirmwareBuildsItsBlocks() throws Exception {
        // A relative path, so the test must run from the module folder.
        List<String> lines = Files.readAllLines(Paths.get("src/main/assets/firmware.txt"), StandardCharsets.UTF_8);
        List<Firmware.FirmwareElement> elements = build(lines.toArray(new String[0])).getAllElement();

        assertEquals(2, elements.size());
        assertEquals(0xF000, elements.get(0).addr);
        assertEquals(32, elements.get(0).size);
        assertEquals(0x31, elements.get(0).data[0]);
        assertEquals(0xFFFE, elements.get(1).addr);
        assertEquals(2, elements.get(1).size);
    }

    @Test
    public void blocksSplitAt256BytesAndBadInputBuildsNothing() {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            line.append("AB ");
        }
        // Each "AB " is one byte; 300 bytes from @1000 split into 256 at 0x1000 and the other 44
        // at 0x1000 + 0x100 = 0x1100, with q ending the input.
        List<Firmware.FirmwareElement> elements = build("@1000", line.toString(), "q").getAllElement();
        assertEquals(0x1100, elements.get(1).addr);
        assertEquals(256, elements.get(0).size);
        assertEquals(44, elements.get(1).size);

        // A missing closing q, data before any @ address and a non-hex address each make build
        // return null.
        assertNull(build("@1000", "AB CD"));
        assertNull(build("AB CD", "q"));
        assertNull(build("@zz00", "AB", "q"));
    }
}

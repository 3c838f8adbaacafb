package com.briviria.apcp;

import static org.junit.Assert.fail;

import com.briviria.apcp.properties.ClientProperties;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the events that the promo server stand-in recorded, from the log that stubs/promo-host.sh
 * keeps in target/.
 */
public class ServerLog {

	/** Waits until the server has recorded the count of events of this session that contain the text. */
	public static List<String> awaitEvents(String text, int count) throws IOException {
		// Only this process's session counts, so events that earlier tests left in the same log
		// are ignored.
		String session = "\"sessionToken\": \"" + ClientProperties.getSessionToken() + "\"";
		// Polls up to 300 times, 100 ms apart, which is about 30 s.
		for (int i = 0; i < 300; i++) {
			List<String> events = new ArrayList<String>();
			for (String line : Files.readAllLines(Paths.get("target/promo-server.log"), StandardCharsets.UTF_8)) {
				if (line.startsWith("event ") && line.contains(text) && line.contains(session)) {
					events.add(line);
				}
			}
			// May return more than count matches.
			if (events.size() >= count) {
				return events;
			}
			RecordingListener.sleep(100);
		}
		fail("the server did not record " + count + " events with " + text);
		return null;
	}
}

/*
 * Checks that AgentList parses items from an XML file, reads their new and test flags, and splits
 * them by start date in the default time zone, using a zone whose date differs from UTC's.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvidor.shentu.db.AgentList;
import com.zalvidor.shentu.model.Agent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The multi-platform agent list: its items, flags and day groups. */
@RunWith(RobolectricTestRunner.class)
public class AgentListTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Builds one item element whose GroupID is the given id and whose GroupName is "n" plus the
	 * id, with flag attributes inserted as raw text.
	 */
	private static String item(String id, String startTime, String flags) {
		return "<item GroupID=\"" + id + "\" GroupName=\"n" + id + "\" StartTime=\"" + startTime + "\" " + flags + "/>";
	}

	private static List<String> ids(ArrayList<Agent> agents) {
		List<String> ids = new ArrayList<String>();
		for (Agent agent : agents) {
			ids.add(agent.getID());
		}
		return ids;
	}

	@Test
	public void itemsAreReadAndGroupedByTheLocalDay() throws Exception {
		// Clears singletons, so AgentList parses into a fresh instance rather than one left by
		// another test.
		AppRunner.reset();
		TimeZone zone = TimeZone.getDefault();
		// a zone whose date now differs from UTC's
		String local = ZonedDateTime.now(ZoneOffset.UTC).getHour() >= 12 ? "Etc/GMT-14" : "Etc/GMT+12";
		TimeZone.setDefault(TimeZone.getTimeZone(local));
		try {
			// Today is taken in the changed zone, so yesterday and tomorrow are relative to the
			// local date, not the UTC one.
			LocalDate today = LocalDate.now(TimeZone.getDefault().toZoneId());
			String xml = "<root><group>"
					+ item("1", today.minusDays(1) + " 12:00:00", "AbleNew=\"1\" IsTest=\"0\"")
					+ item("2", today.plusDays(1) + " 12:00:00", "IsTest=\"1\"")
					+ item("3", "2000-01-01 10:00:00", "AbleNew=\"0\"")
					+ item("4", "2000-01-01 10:00:00", "AbleNew=\"0\"")
					+ "</group></root>";
			File file = temp.newFile();
			Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
			assertTrue(AgentList.getInstance().parseXml(file));

			// Items from yesterday and from 2000 come back for argument 6 in file order, while
			// tomorrow's item comes back only for 5.
			ArrayList<Agent> before = AgentList.getInstance().getArrayList(6);
			assertEquals(List.of("1", "3", "4"), ids(before));
			assertTrue(before.get(0).getIsNew());
			assertFalse(before.get(0).getIsTest());
			assertFalse(before.get(1).getIsNew());
			ArrayList<Agent> tomorrow = AgentList.getInstance().getArrayList(5);
			assertEquals(List.of("2"), ids(tomorrow));
			assertTrue(tomorrow.get(0).getIsTest());
		} finally {
			// The default zone is JVM-wide, so it is restored even when an assertion fails.
			TimeZone.setDefault(zone);
		}
	}
}

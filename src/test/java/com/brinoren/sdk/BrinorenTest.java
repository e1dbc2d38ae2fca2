/*
 * Runs the SDK under Robolectric after the app has started. It checks that every manager is
 * registered and that values saved through ManagerData persist. A separate
 * ManagerSharedPreferences on the same application reads them back, which shows the values reached
 * SharedPreferences and were not only held in memory. It also checks that a reported purchase
 * reaches the event manager.
 */
package com.brinoren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK as the app's start joins it (MainApplication.onCreate calls Brinoren.init).
 */
@RunWith(RobolectricTestRunner.class)
public class BrinorenTest {

	@Test
	public void appStartRegistersEveryManagerAndManagerDataKeepsValuesInSharedPreferences() {
		Application app = RuntimeEnvironment.getApplication();
		FactoryManager factory = FactoryManager.getInstance();
		// The list itself is the failure message, so a failing run names the classes left
		// uninitialized.
		assertTrue(factory.getUninitializedClasses().toString(), factory.getUninitializedClasses().isEmpty());

		ManagerData data = factory.getManager(ManagerData.class);
		assertTrue(data.isFirstRun());
		data.saveFirstRun(false);
		data.saveCustomerUserId("user-7");
		// The config is saved as a JSON string and loaded back as a map, so the checks below read
		// its "events" key.
		data.saveConfigUrl("{\"events\":\"https://sdk.example/events\"}");
		Map<String, Object> attribution = new HashMap<>();
		attribution.put("facebook", "campaign-a");
		data.saveCommunicationChannelsAttribution(attribution);
		data.saveAppSessionTime(86400123L);

		// Built only after the saves, so every value it returns was read back from storage.
		ManagerSharedPreferences fresh = new ManagerSharedPreferences(app);
		assertFalse(data.isFirstRun());
		assertFalse(fresh.isFirstRun());
		assertEquals("user-7", fresh.loadCustomerUserId());
		assertEquals("https://sdk.example/events", data.loadConfigUrl().get("events"));
		assertEquals("https://sdk.example/events", fresh.loadConfigUrl().get("events"));
		assertTrue(data.isCommunicationChannelsAttributionExists());
		assertEquals("campaign-a", fresh.loadCommunicationChannelsAttribution().get("facebook"));
		assertEquals(86400123L, data.loadAppSessionLength());
		assertEquals(86400123L, fresh.loadAppSessionTime());
		// Deleting through ManagerData must be visible to the other instance, so the delete also
		// reaches storage.
		data.deleteCommunicationChannelsAttribution();
		assertFalse(fresh.isCommunicationChannelsAttributionExists());
	}

	@Test
	public void purchaseEventReachesTheEventManager() {
		// Gets the started application, whose start registers the SDK's managers, before anything
		// is reported.
		RuntimeEnvironment.getApplication();
		ReportIAPEvent event = new ReportIAPEvent("purchase");
		event.setItemPrice(12.5f);
		Brinoren.reportInAppPurchaseEvent(event);

		List<ReportIAPEvent> reported = FactoryManager.getInstance().getManager(ManagerEvent.class).getReportedEvents();
		// Compares against the last entry, since the shared singleton's list may already hold
		// events reported earlier.
		assertEquals(event, reported.get(reported.size() - 1));
	}
}

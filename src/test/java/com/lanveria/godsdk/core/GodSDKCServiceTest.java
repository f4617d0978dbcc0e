/*
 * Checks that GodSDKCService reports bad environment JSON to its listener and, given valid
 * parameters, opens the chat screen with connection settings in the intent's bundle.
 */
package com.lanveria.godsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.lanveria.customer.service.activity.NormalChatActivity;
import com.lanveria.customer.service.main.LanveriaCustomerServiceManager;
import com.lanveria.godsdk.callback.CServiceListener;

import org.junit.Test;

public class GodSDKCServiceTest extends SDKTestBase {

	@Test
	public void enterChatOpensTheChatScreenOnTheConfiguredEnvironment() {
		GodSDKCService service = GodSDKCService.getInstance();
		service.setCServiceListener(rec.as(CServiceListener.class));
		service.setEnvParams(activity, "not json", "byCService");
		idle();
		// Only an unparseable environment string was given, so a main status of -1 on onError
		// marks that parse failure.
		assertEquals(-1, rec.status("onError").getMainStatus());

		service.setEnvParams(activity, "{\"gameId\":\"10\",\"siteId\":\"0\",\"stationId\":\"42\"}", "byCService");
		service.enterChat(activity, "{\"nickname\":\"guest\",\"role\":\"2\",\"userID\":\"42\",\"permissionControl\":true}", "byCService");
		// Each getNextStartedActivity call takes one recorded launch, so the check after the
		// second enterChat reads that launch and not this one.
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(NormalChatActivity.class.getName(), chat.getComponent().getClassName());
		Bundle infos = chat.getBundleExtra("lanveria_im_infos");
		// The environment JSON has no host or port, so these values come from outside it.
		assertEquals("cs-test.service.example", infos.getString("host"));
		assertEquals("3333", infos.getString("port"));
		assertEquals("42", infos.getString("stationId"));

		// The caller's choice of SSL holds on every Android version.
		LanveriaCustomerServiceManager manager = LanveriaCustomerServiceManager.getInstance();
		manager.setEnvParams("debug", true, false);
		service.enterChat(activity, "{\"nickname\":\"guest\",\"role\":\"2\",\"userID\":\"42\",\"permissionControl\":true}", "byCService");
		assertTrue(shadowOf(activity).getNextStartedActivity().getBundleExtra("lanveria_im_infos").getBoolean("ssl"));
		// Undoes the change made before the SSL check, so later code using this manager does not
		// start from it.
		manager.setEnvParams("debug", false, false);
	}
}

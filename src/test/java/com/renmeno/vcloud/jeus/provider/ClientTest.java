/*
 * Feeds Client hand-written vRA JSON text, so no server runs here, and checks both the parsed
 * values and the log lines that Logged captures.
 */
package com.renmeno.vcloud.jeus.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.renmeno.message.JeusMessage_vCloudSupport;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClientTest {
	private final Client client = new Client("localhost", "token");

	/**
	 * MachineCPU comes before NETWORK_LIST in resourceData.entries, so the parse must find entries
	 * by key, not by position; networkEntries fills the one item's values.entries, and an empty
	 * string leaves it without NETWORK_ADDRESS.
	 */
	private static String vmDocument(String name, String networkEntries) {
		return "{\"name\":\"" + name + "\",\"resourceData\":{\"entries\":[{\"key\":\"MachineCPU\",\"value\":{}},"
				+ "{\"key\":\"NETWORK_LIST\",\"value\":{\"items\":[{\"values\":{\"entries\":[" + networkEntries
				+ "]}}]}}]}}";
	}

	/**
	 * Logged.MESSAGES is static and shared by every test class, so each test starts from an empty
	 * list.
	 */
	@BeforeEach
	void clearLog() {
		Logged.MESSAGES.clear();
	}

	@Test
	void listsTheIdsOfAResourceList() {
		assertEquals(List.of("vm-01", "vm-02"), client.getVirtualMachineIds(
				"{\"content\":[{\"id\":\"vm-01\",\"name\":\"web-01\"},{\"id\":\"vm-02\",\"name\":\"web-02\"}]}"));
	}

	@Test
	void readsTheNameAndNetworkAddressOfAVm() {
		VirtualMachine vm = client.getVirtualMachineInfo(vmDocument("web-01",
				"{\"key\":\"NETWORK_NAME\",\"value\":{\"value\":\"lan\"}},"
						+ "{\"key\":\"NETWORK_ADDRESS\",\"value\":{\"value\":\"192.0.2.11\"}}"));
		assertEquals("web-01", vm.getVirtualMachineName());
		assertEquals("192.0.2.11", vm.getVirtualMachineIP());
	}

	@Test
	void vmWithoutAddressGivesNullAndMessage005() {
		assertNull(client.getVirtualMachineInfo(vmDocument("web-03", "")));
		assertEquals(List.of("Missing VM information {vmName = web-03, vmIP = null}"), Logged.MESSAGES);
	}

	@Test
	void documentsWithoutContentOrResourceDataTakeMessage004() {
		assertEquals(List.of(), client.getVirtualMachineIds("{}"));
		assertNull(client.getVirtualMachineInfo("{\"name\":\"web-01\"}"));
		// Each of the two calls logs 004 once: "{}" lacks content and gives an empty list, while
		// the second document lacks resourceData and gives null.
		assertEquals(List.of(JeusMessage_vCloudSupport._004_MSG, JeusMessage_vCloudSupport._004_MSG), Logged.MESSAGES);
	}
}

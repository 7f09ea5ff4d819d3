/*
 * Runs one HTTPS server for the whole class, using the VRA_URL port and the VRA_ID, VRA_PW and
 * VRA_TENANT account, then builds a new provider per test, which reads the same variables.
 * @SetEnvironmentVariable changes VRA_GROUP or VRA_PW for one test only, after the server has
 * fixed its account.
 */
package com.renmeno.vcloud.jeus.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renmeno.jeus.spi.cloud.CloudServiceProvider;
import com.renmeno.message.JeusMessage_vCloudSupport;
import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junitpioneer.jupiter.SetEnvironmentVariable;

import standin.VraServer;

// the provider as the host drives it, against the vRA stand-in with the sample data; the build sets VRA_*
class VCloudProviderTest {
	private static HttpsServer vra;

	@BeforeAll
	static void startVra() throws Exception {
		// VRA_URL must be host:port with no scheme: for localhost:8443, the text after the first
		// colon, 8443, is the port; the data path is relative to the working directory.
		String url = System.getenv("VRA_URL");
		vra = VraServer.start(Integer.parseInt(url.substring(url.indexOf(':') + 1)), System.getenv("VRA_ID"),
				System.getenv("VRA_PW"), System.getenv("VRA_TENANT"), Path.of("stubs/vra-sample.json"));
	}

	@AfterAll
	static void stopVra() {
		vra.stop(0);
	}

	@BeforeEach
	void clearLog() {
		Logged.MESSAGES.clear();
	}

	private static CloudServiceProvider started() {
		CloudServiceProvider provider = new VCloudProvider();
		provider.start();
		return provider;
	}

	/**
	 * Addresses are compared as toString text, so the assertions do not rely on HostInfo equality.
	 */
	private static Map<String, String> servers(CloudServiceProvider provider) {
		Map<String, String> servers = new HashMap<>();
		provider.getWasServerInfos().forEach((name, address) -> servers.put(name, address.toString()));
		return servers;
	}

	@Test
	void startFindsTheVmsWithTheirAddresses() {
		assertEquals(Map.of("web-01", "192.0.2.11", "web-02", "192.0.2.12", "app-01", "192.0.2.21"),
				servers(started()));
	}

	@Test
	@SetEnvironmentVariable(key = "VRA_GROUP", value = "web")
	void groupNarrowsToNamesThatStartWithIt() {
		// With group web, web-01 and web-02 stay and app-01 is dropped.
		assertEquals(Map.of("web-01", "192.0.2.11", "web-02", "192.0.2.12"), servers(started()));
	}

	@Test
	void answersTheAddressOfAKnownServerOnly() {
		CloudServiceProvider provider = started();
		assertEquals("192.0.2.21", provider.getWasServerAddress("app-01").toString());
		assertNull(provider.getWasServerAddress("db-01"));
	}

	@Test
	@SetEnvironmentVariable(key = "VRA_PW", value = "wrong")
	void wrongPasswordFailsTheConstructorAfterMessage002() {
		// The server answers 401 to the wrong password, and the constructor logs 002 once and
		// throws.
		assertThrows(RuntimeException.class, VCloudProvider::new);
		assertEquals(List.of(JeusMessage_vCloudSupport._002_MSG), Logged.MESSAGES);
	}

	@Test
	void unknownTokenGivesNoVmsAndMessage003() {
		// A token the server never issued gets 401 on the resource list, which the client turns
		// into an empty list and message 003.
		assertEquals(List.of(), new Client(System.getenv("VRA_URL"), "not-issued").getVirtualMachines());
		assertEquals(List.of(JeusMessage_vCloudSupport._003_MSG), Logged.MESSAGES);
	}

	@Test
	void refusesAServerByANameItsCertificateDoesNotHold() {
		String url = System.getenv("VRA_URL").replace("localhost", "127.0.0.1");
		assertEquals(List.of(), new Client(url, "not-issued").getVirtualMachines());
		assertInstanceOf(SSLPeerUnverifiedException.class, Logged.thrown);
	}
}

/*
 * Reads virtual machines from a vRealize Automation catalog REST API and turns each into a
 * VirtualMachine name/IP pair. getVirtualMachines first fetches the resource id list (makeRequest
 * "getVMids"), then issues one GET per id (makeRequest "getVMInfo") and parses each reply with
 * getVirtualMachineInfo. The host and bearer token are fixed at construction. Each request builds
 * and closes its own TLS-only HTTP client. Parse and HTTP failures are logged and become empty
 * lists or null entries rather than escaping getVirtualMachines.
 */
package com.renmeno.vcloud.jeus.provider;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renmeno.message.JeusMessage_vCloudSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;

import jeus.util.logging.JeusLogger;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

public class Client {
	private final String vRA_URL;
	private final String vRA_Token;
	private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.cloud.vcloud");

	public Client(String vRA_URL, String vRA_Token) {
		this.vRA_URL = vRA_URL;
		this.vRA_Token = vRA_Token;
	}

	protected String getJson4VMIds() throws Exception {
		return getJsonWithAPIGetRequest(makeRequest("getVMids", null));
	}

	protected String getJson4VMInfo(String vmId) throws Exception {
		return getJsonWithAPIGetRequest(makeRequest("getVMInfo", vmId));
	}

	/**
	 * A fresh client is built and closed per call, so no connections are reused between the id
	 * request and the per-VM requests.
	 */
	private String getJsonWithAPIGetRequest(String requestURL) throws Exception {
		SSLContext sslContext = SSLContexts.createSystemDefault();

		// Only TLS 1.2 and 1.3 are offered; the null argument leaves cipher suites at the SSL
		// context's defaults, and host names are checked with the default verifier.
		SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext,
				new String[] { "TLSv1.2", "TLSv1.3" }, null, SSLConnectionSocketFactory.getDefaultHostnameVerifier());
		try (CloseableHttpClient httpClient = HttpClients.custom().setSSLSocketFactory(sslConnectionSocketFactory)
				.build()) {

			HttpGet httpGet = new HttpGet(requestURL);
			httpGet.addHeader("Accept", "application/json");
			httpGet.addHeader("Authorization", "Bearer " + vRA_Token);

			try (CloseableHttpResponse httpResponse = httpClient.execute(httpGet)) {

				// Anything but exactly 200, including redirects and server errors, is reported as
				// access denied.
				if (httpResponse.getStatusLine().getStatusCode() != 200) {
					throw new Exception(JeusMessage_vCloudSupport._006_MSG);
				}

				// The body is decoded as UTF-8 and returned unparsed; callers do the JSON
				// handling.
				return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		}
	}

	/**
	 * With N ids this makes N+1 requests in sequence. An exception from any per-VM request lands
	 * in the catch below, so VMs already collected are dropped and an empty list is returned.
	 */
	public List<VirtualMachine> getVirtualMachines() {
		List<VirtualMachine> vmResults = new ArrayList<VirtualMachine>();
		try {
			List<String> vmIds = getVirtualMachineIds(getJson4VMIds());
			if (vmIds.isEmpty()) {
				// The empty list is immutable, so callers must only read it; VCloudProvider only
				// iterates.
				return Collections.emptyList();
			}
			for (String vmId : vmIds) {
				String jsonVmInfo = getJson4VMInfo(vmId);
				VirtualMachine vm = getVirtualMachineInfo(jsonVmInfo);
				// Null means the entry lacked a name or network address or failed to parse; such
				// VMs are skipped, not fatal.
				if (vm != null) {
					vmResults.add(vm);
				}
			}
			return vmResults;
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_vCloudSupport._003_LEVEL)) {
				logger.log(JeusMessage_vCloudSupport._003_LEVEL, JeusMessage_vCloudSupport._003, e);
			}
			return Collections.emptyList();
		}
	}

	private String makeRequest(String action, String vmId) {
		String vRA_GROUP = System.getenv("VRA_GROUP");
		String endpoint = "https://" + vRA_URL + "/catalog-service/api/consumer/resources";
		switch (action) {
		case "getVMids":
			// limit=1000 with no paging, so at most one page of ids is ever read.
			endpoint += "?limit=1000&$filter=resourceType/id+eq+'Infrastructure.Virtual'";
			if (vRA_GROUP != null) {
				endpoint += "+and+startswith(name,'" + vRA_GROUP + "')";
			}
			break;
		case "getVMInfo":
			endpoint = endpoint + "/" + vmId;
			break;
		}
		return endpoint;
	}

	// json 문서에서 VM id 목록을 List 형태로 리턴하는 메소드
	protected List<String> getVirtualMachineIds(String jsonResults) {
		// Expects {"content":[{"id":...},...]}. A missing "content" or "id" throws
		// NullPointerException, which is caught, returning the ids gathered so far, possibly none.
		// Parse errors and cast failures are not caught and reach getVirtualMachines' catch.
		List<String> vmIds = new ArrayList<String>();
		try {
			JsonParser jsonParser = new JsonParser();
			JsonObject jsonObject = (JsonObject) jsonParser.parse(jsonResults);
			JsonArray contentArray = (JsonArray) jsonObject.get("content");
			for (JsonElement content : contentArray) {
				vmIds.add(((JsonObject) content).get("id").getAsString());
			}
		} catch (NullPointerException e) {
			if (logger.isLoggable(JeusMessage_vCloudSupport._004_LEVEL)) {
				logger.log(JeusMessage_vCloudSupport._004_LEVEL, JeusMessage_vCloudSupport._004, e);
			}
		}
		return vmIds;
	}

	// json 문서를 VM 정보(이름, IP)를 VirtualMachine 형태로 리턴하는 메소드
	protected VirtualMachine getVirtualMachineInfo(String jsonResults) {
		// Expected shape: name at the top level, and the IP under
		// resourceData.entries[key=NETWORK_LIST].value.items[].values.entries[key=NETWORK_ADDRESS].value.value.
		String vmIP = null;
		String vmName = null;
		try {
			JsonParser jsonParser = new JsonParser();
			JsonObject jsonObject = (JsonObject) jsonParser.parse(jsonResults);

			vmName = jsonObject.get("name").getAsString();

			JsonObject resourceDataObj = (JsonObject) jsonObject.get("resourceData");
			JsonArray entriesArray = (JsonArray) resourceDataObj.get("entries");

			for (JsonElement entry : entriesArray) {
				if (((JsonObject) entry).get("key").getAsString().equals("NETWORK_LIST")) {
					JsonArray networkItemsArray = ((JsonObject) entry).get("value").getAsJsonObject().get("items")
							.getAsJsonArray();
					for (JsonElement networkItem : networkItemsArray) {

						JsonArray networkItemValuesArray = ((JsonObject) networkItem).get("values").getAsJsonObject()
								.get("entries").getAsJsonArray();

						for (JsonElement networkItemValue : networkItemValuesArray) {
							if (((JsonObject) networkItemValue).get("key").getAsString().equals("NETWORK_ADDRESS")) {
								// Each match overwrites vmIP, so with several network items the
								// last NETWORK_ADDRESS found wins.
								vmIP = ((JsonObject) networkItemValue).get("value").getAsJsonObject().get("value")
										.getAsString();
							}
						}
					}
				}
			}
		} catch (NullPointerException e) {
			if (logger.isLoggable(JeusMessage_vCloudSupport._004_LEVEL)) {
				logger.log(JeusMessage_vCloudSupport._004_LEVEL, JeusMessage_vCloudSupport._004, e);
			}
			return null;
		}
		// Both fields are checked and both are logged, so the message shows which one was absent.
		if (vmName == null | vmIP == null) {
			if (logger.isLoggable(JeusMessage_vCloudSupport._005_LEVEL)) {
				logger.log(JeusMessage_vCloudSupport._005_LEVEL, JeusMessage_vCloudSupport._005, vmName, vmIP);
			}
			return null;
		}
		return new VirtualMachine(vmName, vmIP);
	}
}

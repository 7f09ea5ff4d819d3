/*
 * Supplies JEUS with WAS server addresses taken from vRealize Automation VMs, implementing
 * CloudServiceProvider. The constructor reads the VRA_* environment variables, posts them to the
 * identity tokens endpoint for a bearer token and wraps that token in a Client. A failed token
 * request makes construction throw. start() fetches VMs once and fills serverList keyed by VM
 * name; the getters read that map, so they find nothing until start has run. stop() only clears
 * the started flag and logs, leaving the map intact.
 */
package com.renmeno.vcloud.jeus.provider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renmeno.jeus.spi.cloud.CloudServiceProvider;
import com.renmeno.message.JeusMessage_vCloudSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import jeus.util.HostInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_CloudSupport;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

public class VCloudProvider implements CloudServiceProvider {
	private Client client;
	/**
	 * Guards start against refetching; stop resets it so a later start fetches again.
	 */
	private volatile boolean isStarted;
	/**
	 * Returned as is by getWasServerInfos, so callers see the live map, not a copy.
	 */
	private Map<String, HostInfo> serverList;
	private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.cloud.vcloud");

	public VCloudProvider() {
		init();
	}

	// 내부 Client 객체 초기화, 서버 리스트 초기화
	private void init() {
		serverList = new HashMap<>();

		String vRA_URL = System.getenv("VRA_URL");
		String vRA_ID = System.getenv("VRA_ID");
		String vRA_PW = System.getenv("VRA_PW");
		String vRA_TENANT = System.getenv("VRA_TENANT");
		if ((vRA_ID == null | vRA_PW == null | vRA_URL == null | vRA_TENANT == null)) {
			if (logger.isLoggable(JeusMessage_vCloudSupport._001_LEVEL)) {
				logger.log(JeusMessage_vCloudSupport._001_LEVEL, JeusMessage_vCloudSupport._001);
			}
		}

		String token = null;
		try {
			token = getAuthToken(vRA_URL, vRA_ID, vRA_PW, vRA_TENANT);
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_vCloudSupport._002_LEVEL)) {
				logger.log(JeusMessage_vCloudSupport._002_LEVEL, JeusMessage_vCloudSupport._002, e);
			}
			// Wrapping makes the constructor itself fail, so no provider exists without a token.
			throw new RuntimeException(e);
		}

		client = new Client(vRA_URL, token);
	}

	private String getAuthToken(String vRealizeAutomationURL, String ID, String PW, String tenant) throws Exception {
		String token = null;
		String requestURL = "https://" + vRealizeAutomationURL + "/identity/api/tokens";
		SSLContext sslContext = SSLContexts.createSystemDefault();
		SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext,
				new String[] { "TLSv1.2", "TLSv1.3" }, null, SSLConnectionSocketFactory.getDefaultHostnameVerifier());
		try (CloseableHttpClient httpClient = HttpClients.custom().setSSLSocketFactory(sslConnectionSocketFactory)
				.build()) {

			HttpPost httpPost = new HttpPost(requestURL);

			// 특수문자가 포함된 값도 안전하게 들어가도록 Gson으로 JSON 생성
			JsonObject authObject = new JsonObject();
			authObject.addProperty("username", ID);
			authObject.addProperty("password", PW);
			authObject.addProperty("tenant", tenant);
			// Gson escapes quotes and backslashes in the credentials, which plain string
			// concatenation would not.
			String authJson = authObject.toString();

			StringEntity entity = new StringEntity(authJson);
			httpPost.setEntity(entity);
			httpPost.addHeader("Content-Type", "application/json");
			httpPost.addHeader("Accept", "application/json");

			try (CloseableHttpResponse httpResponse = httpClient.execute(httpPost)) {

				if (httpResponse.getStatusLine().getStatusCode() != 200) {
					// Any non-200 reply, such as rejected credentials, surfaces with the
					// check-the-environment text.
					throw new Exception(JeusMessage_vCloudSupport._001_MSG);
				}

				String tokenJson = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				JsonParser jsonParser = new JsonParser();
				JsonObject jsonObject = (JsonObject) jsonParser.parse(tokenJson);

				// The token is the "id" field of the response object; a reply without it throws
				// NullPointerException out of init.
				token = jsonObject.get("id").getAsString();
			}
		}
		return token;
	}

	private List<VirtualMachine> getVirtualMachineList() {
		return client.getVirtualMachines();
	}

	private void retrieveServerList() {

		List<VirtualMachine> vmList = getVirtualMachineList();

		for (VirtualMachine vm : vmList) {
			// Existing keys are overwritten, so among duplicate VM names the later one wins;
			// entries are never removed, so a VM gone since an earlier start stays listed.
			serverList.put(vm.getVirtualMachineName(), new HostInfo(vm.getVirtualMachineIP()));
		}
	}

	@Override
	public Map<String, HostInfo> getWasServerInfos() {
		return serverList;
	}

	@Override
	public HostInfo getWasServerAddress(String serverName) {
		// Null both for unknown names and before start has filled the map.
		return getWasServerInfos().get(serverName);
	}

	// 노드 정보는 제공하지 않음
	@Override
	public Map<String, String> getWasNodeInfos() {
		// Always null, so callers must handle a missing node map.
		return null;
	}

	@Override
	public void start() {
		if (isStarted) {
			return;
		}
		isStarted = true;
		retrieveServerList();
	}

	@Override
	public void stop() {
		// serverList is not cleared, so addresses remain readable after stop.
		isStarted = false;
		if (logger.isLoggable(JeusMessage_CloudSupport._103_LEVEL))
			logger.log(JeusMessage_CloudSupport._103_LEVEL, JeusMessage_CloudSupport._103, this);
	}

	@Override
	public void notifyReady() {
	}
}

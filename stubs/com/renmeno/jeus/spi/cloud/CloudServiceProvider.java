// Stand-in for JEUS's CloudServiceProvider interface (JEUS is not available here): the members the plug-in implements.
package com.renmeno.jeus.spi.cloud;

import java.util.Map;

import jeus.util.HostInfo;

public interface CloudServiceProvider {
	Map<String, HostInfo> getWasServerInfos();

	HostInfo getWasServerAddress(String serverName);

	Map<String, String> getWasNodeInfos();

	void start();

	void stop();

	void notifyReady();
}

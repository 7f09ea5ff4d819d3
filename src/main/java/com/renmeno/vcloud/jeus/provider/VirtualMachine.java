/*
 * Immutable name-and-IP pair, both set only by the constructor with no null check;
 * Client.getVirtualMachineInfo returns it.
 */
package com.renmeno.vcloud.jeus.provider;

// vRA 가상 머신 하나의 이름과 IP
public class VirtualMachine {
	private final String virtualMachineName;
	private final String virtualMachineIP;

	public VirtualMachine(String virtualMachineName, String virtualMachineIP) {
		this.virtualMachineName = virtualMachineName;
		this.virtualMachineIP = virtualMachineIP;
	}

	public String getVirtualMachineName() {
		return virtualMachineName;
	}

	public String getVirtualMachineIP() {
		return virtualMachineIP;
	}
}

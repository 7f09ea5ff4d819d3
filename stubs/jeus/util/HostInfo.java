// Stand-in for JEUS's HostInfo (JEUS is not available here): a server's address.
package jeus.util;

public class HostInfo {
	private final String address;

	public HostInfo(String address) {
		this.address = address;
	}

	@Override
	public String toString() {
		return address;
	}
}

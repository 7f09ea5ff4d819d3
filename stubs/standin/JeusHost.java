// Stand-in for the JEUS server's part (JEUS is not available here): loads the cloud service provider by its
// class name as JEUS does, starts it, prints the WAS servers it found and the addresses of the names given.
package standin;

import com.renmeno.jeus.spi.cloud.CloudServiceProvider;

public class JeusHost {
	public static void main(String[] serverNames) throws Exception {
		CloudServiceProvider provider = (CloudServiceProvider) Class
				.forName("com.renmeno.vcloud.jeus.provider.VCloudProvider").getDeclaredConstructor().newInstance();
		provider.start();
		provider.notifyReady();
		provider.getWasServerInfos().forEach((name, address) -> System.out.println(name + " " + address));
		for (String name : serverNames) {
			System.out.println(name + " -> " + provider.getWasServerAddress(name));
		}
		provider.stop();
	}
}

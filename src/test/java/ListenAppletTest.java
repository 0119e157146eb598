/*
 * Checks the applet's page-facing methods against this host's own network interfaces, as
 * NetworkInterface reports them. Each test builds the applet through a stub that answers only the
 * "run" parameter, then calls init() and start() as a page would. Expected MACs are written as
 * lowercase two-digit hex per byte, with a comma after each interface.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import org.junit.Test;

public class ListenAppletTest {
	// The applet as a page joins it: its <param name="run"> (null: no such param), init() and start()
	private static ListenApplet page(final String run) {
		ListenApplet applet = new ListenApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			// Any name other than "run" gets null, so every other param looks absent.
			public String getParameter(String name) { return "run".equals(name) ? run : null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		applet.init();
		applet.start();
		return applet;
	}

	private static String mac(NetworkInterface netface) throws Exception {
		String hex = "";
		for (byte b : netface.getHardwareAddress()) {
			// %02x pads and treats bytes as unsigned, e.g. 0x0a gives "0a" and (byte) 0xff gives
			// "ff".
			hex += String.format("%02x", b);
		}
		return hex + ",";
	}

	private static String ownIPV4() throws Exception {
		for (NetworkInterface netface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress ip : Collections.list(netface.getInetAddresses())) {
				// Requiring a hardware address here lets test 94 call mac() on this interface
				// without a null array.
				if (!netface.isLoopback() && netface.getHardwareAddress() != null && ip instanceof Inet4Address) {
					return ip.getHostAddress();
				}
			}
		}
		// fail() throws, so the return below only satisfies the compiler.
		fail("no non-loopback interface with an IPv4 address here");
		return null;
	}

	@Test
	public void getMACbyIPAnswersOnlyAfterAStartWithRun() throws Exception {
		String ip = ownIPV4();
		assertEquals("", page(null).getMACbyIP(ip));
		ListenApplet applet = page("1");
		assertEquals(mac(NetworkInterface.getByInetAddress(InetAddress.getByName(ip))), applet.getMACbyIP(ip));
		// An address from a documentation range, assigned to no host here.
		assertEquals("", applet.getMACbyIP("203.0.113.9"));
		assertEquals("", applet.getMACbyIP(ip.substring(1)));
	}

	@Test
	public void getClientMacAnswersTheMacOfEachNonLoopbackInterface() throws Exception {
		String macs = "";
		for (NetworkInterface netface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			// Expected order follows the enumeration order of the interfaces.
			if (!netface.isLoopback() && !netface.isPointToPoint() && !netface.isVirtual() && netface.getHardwareAddress() != null) {
				macs += mac(netface);
			}
		}
		assertEquals(macs, page(null).getClientMac());
	}

	@Test
	public void getClientIPV4AnswersAnIPV4OfANonLoopbackInterface() throws Exception {
		String ip = page(null).getClientIPV4();
		InetAddress address = InetAddress.getByName(ip);
		NetworkInterface netface = NetworkInterface.getByInetAddress(address);
		assertTrue(ip, address instanceof Inet4Address && netface != null && !netface.isLoopback());
	}

	@Test
	public void bytesToHexStringPadsEachByteFromStartposAndFailsPastTheEnd() {
		assertEquals("0aff", ListenApplet.bytesToHexString(new byte[] {0x01, 0x0a, (byte) 0xff}, 1, 2));
		// Startpos 1 plus length 2 runs past a two-byte array, which should give "".
		assertEquals("", ListenApplet.bytesToHexString(new byte[] {0x01, 0x0a}, 1, 2));
	}
}

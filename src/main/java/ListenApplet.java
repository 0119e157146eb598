/*
 * Applet that, only when a "run" parameter is given, reads the client's network interfaces,
 * skipping loopback, point-to-point and virtual ones, to report hardware (MAC) addresses as
 * lowercase hex and IP addresses. Interface queries run inside AccessController.doPrivileged
 * blocks whose run methods return null, so results come back through fields: g_macs, szIPV4 and
 * the static IP-to-MAC map. start fills that map once, and getMACbyIP only reads it, so lookups
 * made before start has run with "run" set find nothing.
 */
import java.applet.Applet;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ListenApplet extends Applet {
	private String szIPV4;
	private boolean isRun = false;
	/**
	 * Static, so shared by every instance loaded by the same class loader; keys are host address
	 * strings, values are a hex MAC plus a trailing comma, or "" for an interface without one.
	 * Entries are added and never removed.
	 */
	private static Map m_IPMap = Collections.synchronizedMap(new HashMap());


	public void init() {
		// Any value, even an empty one, enables enumeration; only an absent parameter leaves it
		// off.
		if (getParameter("run") != null) {
			isRun = true;
		}
	}
	
	public void start()
	{
		if(isRun){
			EnumerateMACwithIP();
		}
		
	}
	
	public void stop()
	{
		
	}
	
	public void destroy()
	{
		
	}	
	
	/**
	 * Example: bytes {0x0A, 0xFF}, start 0, length 2 give "0aff"; a range running past the array
	 * gives "".
	 */
	public static final String bytesToHexString(byte[] buf, int startpos, int len) {
		String hexString = "";
		try {
			for (int i = 0; i < (len); i++) {
				// Masking stops sign extension, so byte -1 becomes 255 and prints "ff" instead of
				// "ffffffff".
				int   x   =   buf[i+startpos] & 0xff;
				String hex = Integer.toHexString(x);
				if (hex.length() == 1) {
					hex = "0" + hex;
				}
				hexString += hex;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("!!!!!!!!Wrong mac string: " + new String(buf));
			return "";
		}
		return hexString;
	}

	String g_macs = "";
	
	public String getClientMac() {
		g_macs = "";
		
		// doPrivileged runs the action before returning, so g_macs is set by the time it is
		// returned; the result lists one "mac," entry per qualifying interface.
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				String macs = "";
				try { 
					Enumeration interfaces = NetworkInterface.getNetworkInterfaces(); 
					
					while (interfaces.hasMoreElements()) { 
						NetworkInterface netface = (NetworkInterface) interfaces.nextElement(); 
						if ((!netface.isLoopback() && !netface.isPointToPoint() && !netface.isVirtual())) {
							
							byte[] macAddress = netface.getHardwareAddress(); 
							
							if (macAddress != null && macAddress.length > 0) {					
								macs += bytesToHexString(macAddress, 0, macAddress.length) + ",";
							}
						}
					}
				} catch (SocketException e) { 
					e.printStackTrace(); 
				} 		
				
				g_macs = macs;
				return null;
			}
		});
		
		return g_macs;
	}
	
	
	private void enumClientIPV4() {
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				
				szIPV4 = "";
				
				try { 
					Enumeration interfaces = NetworkInterface.getNetworkInterfaces(); 
					
					while (interfaces.hasMoreElements()) { 
						NetworkInterface netface = (NetworkInterface) interfaces.nextElement(); 
						if ((!netface.isLoopback() && !netface.isPointToPoint() && !netface.isVirtual())) {
							

							Enumeration addresses = netface.getInetAddresses();
							while (addresses.hasMoreElements()) {
								InetAddress ip = (InetAddress) addresses.nextElement();
								
								// IPv4 addresses are 4 bytes and IPv6 ones 16; each match
								// overwrites the last, so the result is the last IPv4 address
								// seen, or "" if none.
								if(ip.getAddress().length == 4){
									szIPV4 = ip.getHostAddress();
									System.out.println("V4: " + ip.getHostAddress());
								}
								
							}
						}
					}
				} catch (SocketException e) { 
					e.printStackTrace(); 
				} 		
				
				return null;
			}
		});
	}

	public String getClientIPV4() {
		enumClientIPV4();
		return szIPV4;
	}	
	
	public String getMACbyIP(String ip)
	{
		String mac = "";
		Iterator itr = m_IPMap.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry entry = (Map.Entry)itr.next();
			System.out.println("IP: " + entry.getKey() + ", MAC: " + entry.getValue());
			
			String ips = entry.getKey().toString();
			// The "%" prefix also matches scoped IPv6 keys such as "fe80::1%eth0" when given
			// "fe80::1"; if several keys match, the last one iterated wins.
			if(ips.equals(ip) || ips.startsWith(ip + "%")){
				mac = entry.getValue().toString();
			}			
		}
		return mac;
	}
	
	// Records each interface address together with the MAC of its interface
	private void EnumerateMACwithIP(){
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				
				szIPV4 = "";
				
				String macs = "";
				try { 
					Enumeration interfaces = NetworkInterface.getNetworkInterfaces(); 
					
					while (interfaces.hasMoreElements()) { 
						NetworkInterface netface = (NetworkInterface) interfaces.nextElement(); 
						if ((!netface.isLoopback() && !netface.isPointToPoint() && !netface.isVirtual())) {
							// Reset for each interface so one without a hardware address maps its
							// IPs to "" rather than to the previous interface's MAC.
							macs = "";
							byte[] macAddress = netface.getHardwareAddress(); 
							
							if (macAddress != null && macAddress.length > 0) {					
								macs = bytesToHexString(macAddress, 0, macAddress.length) + ",";
							}		
							
							Enumeration addresses = netface.getInetAddresses();
							while (addresses.hasMoreElements()) {
								InetAddress ip = (InetAddress) addresses.nextElement();
								
								m_IPMap.put(ip.getHostAddress(), macs);
							}
						}
					}
				} catch (SocketException e) { 
					e.printStackTrace(); 
				} 		
				
				return null;
			}
		});		
	}
}

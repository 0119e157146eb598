// Stands in for the browser's Java plug-in and the page's script: no registry serves a plug-in for this JDK.
// Usage: java -cp target/classes example/ListenPage.java [run=1] ip...
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ListenPage {
	public static void main(String[] args) {
		final Map params = new HashMap();
		for (String arg : args) {
			// Arguments holding '=' become applet params, split at the first '=': "run=1" gives
			// run → "1".
			if (arg.indexOf('=') > -1) {
				params.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			}
		}
		ListenApplet applet = new ListenApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public String getParameter(String name) { return (String) params.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		// init() then start(), in page order; getMACbyIP answers only after a start with run set.
		applet.init();
		applet.start();
		System.out.println("getClientMac: \"" + applet.getClientMac() + "\"");
		System.out.println("getClientIPV4: \"" + applet.getClientIPV4() + "\"");
		// Every argument without '=' is an IP address to look up.
		for (String arg : args) {
			if (arg.indexOf('=') < 0) {
				System.out.println("getMACbyIP(" + arg + "): \"" + applet.getMACbyIP(arg) + "\"");
			}
		}
		applet.stop();
		applet.destroy();
	}
}

/*
 * Stand-in for the field-device tool launcher (LaunchG3Passthru), a Windows program that the
 * client runs to open a field-device tool (HVAC PRO, GX-9100, XTM, DX commissioning, N2 loader,
 * CCT) through a passthru connection of the site server. This one knows the same tools and
 * answers as the launcher does: "verify" exits 0 when the tool is installed (all of them, or those
 * the environment variable PASSTHRU_TOOLS lists, comma separated), 509 when it is not;
 * a launch takes the passthru XML (device address and name, the session's security token, user
 * id and name), refuses one that lacks a needed part (exit 2) and records the launch in the file that
 * the environment variable PASSTHRU_LOG names (one line per launch), else on standard output.
 * The client starts it through the setting passthruLauncher (a command that runs this class).
 */
package stubs.passthru;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public final class LaunchG3Passthru {

	/** The tools the stand-in has installed. */
	static final List<String> TOOLS = Arrays.asList("Hvacpro.exe", "Gx9100.exe", "Xtmcfg.exe", "DXcommsn.exe", "LoadUIG3.exe", "CCT");
	static final int APPLICATION_NOT_FOUND = 509;
	static final int BAD_REQUEST = 2;

	private LaunchG3Passthru() {
	}

	public static void main(String[] args) throws IOException {
		System.exit(run(args));
	}

	static int run(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: LaunchG3Passthru <tool> verify|<passthru xml>");
			return BAD_REQUEST;
		}
		String installed = System.getenv("PASSTHRU_TOOLS");
		if (!(installed == null ? TOOLS : Arrays.asList(installed.split(","))).contains(args[0])) {
			return APPLICATION_NOT_FOUND;
		}
		if ("verify".equals(args[1])) {
			return 0;
		}
		// the client escapes the quotes for a Windows command line, whose argument parsing drops the escapes
		String request = args[1].replace("\\\"", "\"");
		Element p;
		try {
			p = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(new InputSource(new StringReader(request)))
					.getDocumentElement();
		} catch (Exception e) {
			System.err.println("not a passthru request: " + e.getMessage());
			return BAD_REQUEST;
		}
		String[] parts = { "deviceaddress", "devicename", "securityToken", "userid", "username" };
		StringBuilder line = new StringBuilder(args[0]);
		for (String part : parts) {
			String v = p.getElementsByTagName(part).getLength() == 0 ? "" : p.getElementsByTagName(part).item(0).getTextContent().trim();
			// the device name may be empty (the client names the tree's root); the others are needed
			if (!"devicename".equals(part) && (v.isEmpty() || "null".equals(v))) {
				System.err.println("passthru request without " + part);
				return BAD_REQUEST;
			}
			line.append('\t').append(v);
		}
		String log = System.getenv("PASSTHRU_LOG");
		try (Writer w = log == null ? null : new FileWriter(log, true)) {
			if (w == null) {
				System.out.println(line);
			} else {
				w.write(line + System.lineSeparator());
			}
		}
		return 0;
	}
}

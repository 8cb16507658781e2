/*
 * Drives the signature dialog on a display against a stub site server: the modal dialog is shown
 * from a helper thread, fields are filled and OK pressed on the event thread, and the test thread
 * polls for windows. A wrong password must bring up a second dialog while the first stays open;
 * the right one closes it uncancelled. The entered reason and annotation then travel with a
 * security record save and a property write, checked in the server's audit log and in the
 * annotation dialog's fields. start sets static signature state in FrameworkProperties and
 * MVEUtil, and stop turns the flag off again.
 */
package com.rennovio.framework.mve;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.util.security.CryptoHome;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.command.remote.SecurityAdminServiceWS;
import com.rennovio.metasys.ui.component.security.SecurityRecordModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.site.SiteServer;

/**
 * The signature and annotation dialog (MVE) as a validated change opens it: a wrong password is
 * refused with a message and the dialog stays; with the right one the reason and annotation go
 * with the change to the server, which keeps them in its audit trail (needs a display: profile gui).
 */
public class MVEDialogGuiTest {

	private static SiteServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = SiteFixture.login(ServiceMode.ONLINE);
		// as the login does with the site's signatures on
		FrameworkProperties.useMVE = true;
		FrameworkProperties.enteredUsername = "admin";
		// The stored value is the digest of admin, so admin is the password the dialog accepts and
		// wrong is refused.
		MVEUtil.setHshprd(CryptoHome.digestAndEncode("admin"));
	}

	@AfterClass
	public static void stop() {
		// useMVE is static and would otherwise stay on for later tests in the same JVM.
		FrameworkProperties.useMVE = false;
		server.stop();
	}

	/**
	 * Depth-first walk that adds every descendant of the given type, inside nested containers too,
	 * to the list it is given and returns.
	 */
	private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> into) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				into.add(type.cast(child));
			}
			if (child instanceof Container) {
				find((Container) child, type, into);
			}
		}
		return into;
	}

	private static void click(Container c, String text) throws Exception {
		for (AbstractButton b : find(c, AbstractButton.class, new ArrayList<AbstractButton>())) {
			if (text.equals(b.getText())) {
				// doClick is queued rather than run here, so the test thread is not held while the
				// click opens a modal box; the caller then polls for the outcome.
				SwingUtilities.invokeLater(b::doClick);
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** @return the message box (a dialog other than the given one) once it shows */
	private static JDialog messageBox(JDialog besides) throws InterruptedException {
		// Polls up to 100 times at 100 ms, about ten seconds, for any showing JDialog other than
		// the one given.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w != besides && w.isShowing()) {
					return (JDialog) w;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no message box");
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheSignedChangeIsAudited() throws Exception {
		MVEDialog[] holder = new MVEDialog[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new MVEDialog(true, true));
		MVEDialog dialog = holder[0];
		// setVisible on a modal dialog blocks until it closes, so a helper thread waits on it
		// while the test thread stays free; the thread ends once the dialog closes.
		Thread shown = new Thread(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> dialog.setVisible(true));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		shown.start();
		while (!dialog.isShowing()) {
			Thread.sleep(50);
		}
		// The first text area takes the reason and the second the annotation, as the audit lines
		// checked below show.
		List<JTextArea> texts = find(dialog.getContentPane(), JTextArea.class, new ArrayList<JTextArea>());
		JPasswordField password = find(dialog.getContentPane(), JPasswordField.class, new ArrayList<JPasswordField>()).get(0);
		SwingUtilities.invokeAndWait(() -> {
			dialog.nameField.setText("admin");
			dialog.nameAnnField.setText("admin");
			texts.get(0).setText("Setpoint change for the night");
			texts.get(1).setText("Requested by the operator");
			password.setText("wrong");
		});
		click(dialog, com.rennovio.framework.i18n.LangStringResources.getString("common.ok"));
		JDialog refusal = messageBox(dialog);
		// Disposing the refusal returns control to the signature dialog, which must still be
		// showing.
		SwingUtilities.invokeAndWait(refusal::dispose);
		assertTrue(dialog.isShowing());

		SwingUtilities.invokeAndWait(() -> password.setText("admin"));
		click(dialog, com.rennovio.framework.i18n.LangStringResources.getString("common.ok"));
		// Waits up to ten seconds for the helper's setVisible to return, that is for the dialog to
		// close.
		shown.join(10000);
		assertFalse(dialog.wasCancelled());

		MVEData mve = new MVEData();
		mve.setFullName("admin");
		mve.setReason(dialog.getReason());
		mve.setAnnotationText(dialog.getAnnotation());
		// The same MVEData, carrying the dialog's reason and annotation, goes with this save and
		// with the property write below.
		SecurityRecordModel record = SecurityAdminServiceWS.getSecurityRecord(FrameworkProperties.userId, "user", "1", false);
		SecurityAdminServiceWS.saveSecurityRecord(record, FrameworkProperties.userId, "user", false, mve, false);
		// Two audit lines are expected, one with the reason and one with the annotation; the first
		// assert prints the whole log on failure.
		assertTrue(server.getAuditLog().toString(), server.getAuditLog().contains("admin signed SaveSecurityRecord: Setpoint change for the night"));
		assertTrue(server.getAuditLog().contains("admin annotated SaveSecurityRecord: Requested by the operator"));

		// a validated write keeps its annotation with the item; the annotation dialog shows it
		com.rennovio.domain.core.Data value = new com.rennovio.domain.core.Data();
		value.setFloatVal(65.0f);
		com.rennovio.domain.getview.Object av = new com.rennovio.domain.getview.Object();
		av.setRef("site:ADS1/Programming.AV-1");
		av.setProperty(java.util.Collections.singletonList(new com.rennovio.domain.getview.Property(value, 85)));
		com.rennovio.domain.objects.Objects objects = new com.rennovio.domain.objects.Objects();
		objects.addObject(av);
		com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS.writePropertyMultiple(objects, "site:ADS1/Programming.AV-1", 16, null, mve);
		java.util.Collection<com.rennovio.domain.sharedrep.Annotation> notes = MVEUtil.getObjectAnnotations("site:ADS1/Programming.AV-1");
		MVEAnnotationDlg[] shown2 = new MVEAnnotationDlg[1];
		SwingUtilities.invokeLater(() -> {
			shown2[0] = new MVEAnnotationDlg(notes);
			shown2[0].setVisible(true);
		});
		// The annotation dialog is built and shown in a later event, so the test waits until the
		// holder is set and the dialog is on screen.
		while (shown2[0] == null || !shown2[0].isShowing()) {
			Thread.sleep(50);
		}
		String[] text = new String[2];
		// The fields are read and the dialog disposed on the event thread in one step.
		SwingUtilities.invokeAndWait(() -> {
			text[0] = shown2[0].userField.getText();
			text[1] = shown2[0].annField.getText();
			shown2[0].dispose();
		});
		assertTrue(text[0], "admin".equals(text[0]));
		assertTrue(text[1], "Requested by the operator".equals(text[1]));
	}
}

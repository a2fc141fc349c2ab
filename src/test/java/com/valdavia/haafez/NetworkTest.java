/*
 * Runs the contact form, the messages screen and the connectivity receiver against two local
 * StubServer instances on ports 80 and 443. They serve the messages file and record received mail
 * in mailLog, which the assertions read back. Each test writes that file through serve, fakes the
 * active network through the ConnectivityManager shadow, and waits for toasts, list adapters or
 * notifications that background tasks produce. Stopping a server partway through a test makes the
 * next request to it fail.
 */
package com.valdavia.haafez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import stub.StubServer;

import ir.valdavia.molana.R;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The contact form, the messages and the new-message check, against the stub server on this
 * machine.
 */
public class NetworkTest extends AppTest {

	/**
	 * The servers see a rewrite made during a test: serve(4) after a first check yields one new
	 * message.
	 */
	Path messages;
	Path mailLog;
	HttpServer server;
	HttpServer mailServer;
	/**
	 * The Robolectric application, whose system services the shadows fake.
	 */
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		messages = Files.createTempFile("messages", ".xml");
		mailLog = Files.createTempFile("mail", ".log");
		// Three items before the servers start, so the first fetch finds ids 3, 2 and 1.
		serve(3);
		server = StubServer.start(80, messages, mailLog);
		// The contact post goes to this server, so stopping it alone makes the form fail.
		mailServer = StubServer.start(443, messages, mailLog);
	}

	@After
	public void stopServer() {
		// Null when a test has already stopped that server itself.
		if (server != null)
			server.stop(0);
		if (mailServer != null)
			mailServer.stop(0);
	}

	/** Writes a messages file of that many items, the newest first. */
	void serve(int count) throws Exception {
		// Ids count down so that the newest comes first, and the type alternates: id 3 gets 3 % 2
		// + 1 = 2 and id 2 gets 1.
		StringBuilder xml = new StringBuilder("<items>");
		for (int id = count; id > 0; id--)
			xml.append("<item><id>" + id + "</id><title>پیام " + id + "</title><type>" + (id % 2 + 1)
					+ "</type><msg>متن پیام " + id + ", با درود</msg></item>");
		Files.writeString(messages, xml.append("</items>"));
	}

	/**
	 * Null means no active network. Any other type becomes a connected network of that type.
	 */
	void network(Integer type) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type == null ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	void connectivityChange(Integer type) {
		network(type);
		// Sends the broadcast the app's connectivity receiver listens for, and idling lets the
		// receiver run before the test goes on.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(app.getMainLooper()).idle();
	}

	/**
	 * Joins a row's text with " *" when its new-message mark shows, so one string checks both.
	 */
	static String row(Ac_Messages screen, int position, int id) {
		View row = screen.getListView().getAdapter().getView(position, null, screen.getListView());
		return ((TextView) row.findViewById(id)).getText().toString()
				+ (row.findViewById(R.id.newMessage).getVisibility() == View.VISIBLE ? " *" : "");
	}

	@Test
	public void contactFormReachesTheServerAndTheToastSaysSo() throws Exception {
		MainActivity home = launchHome();
		home.findViewById(R.id.imageButton55).performClick();
		ContactActivity contact = open(home, ContactActivity.class);
		Spinner topics = (Spinner) contact.findViewById(R.id.spinner_contact);
		// With the letter fix on, the spinner's topics come out in joined letter forms.
		assertTrue("fix on: the topics are joined", TextTest.joined((CharSequence) topics.getSelectedItem()));
		// Topic 2 reaches the mail subject as Molana-گزارش اشکال.
		topics.setSelection(2);
		shadowOf(contact.getMainLooper()).idle();
		((EditText) contact.findViewById(R.id.contactMail)).setText("reader@mail.example");
		((EditText) contact.findViewById(R.id.contactText)).setText("سلام، برنامه خوبی است.");
		ShadowToast.reset();
		contact.findViewById(R.id.sendMailButton).performClick();
		// The post runs on its own thread. waitFor idles the looper until onPostExecute's toast
		// appears.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("پیام شما ارسال شد", ShadowToast.getTextOfLatestToast());
		String mail = Files.readString(mailLog);
		assertTrue(mail, mail.contains("subject: Molana-گزارش اشکال\n"));
		assertTrue(mail, mail.contains("address: reader@mail.example\n"));
		assertTrue(mail, mail.contains("text: سلام، برنامه خوبی است.\n"));

		// With the 443 server down the connection fails, so doInBackground returns false and the
		// failure toast shows.
		mailServer.stop(0);
		mailServer = null;
		ShadowToast.reset();
		contact.findViewById(R.id.sendMailButton).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("ارسال پیام ناموفق بود", ShadowToast.getTextOfLatestToast());
		contact.findViewById(R.id.ibBack).performClick();
		assertTrue(contact.isFinishing());
	}

	@Test
	public void messagesOnlineMarkTheNewOnesAndOfflineShowTheKeptOnes() throws Exception {
		MainActivity home = launchHome();
		network(ConnectivityManager.TYPE_MOBILE);
		home.findViewById(R.id.messagesActivity).performClick();
		Ac_Messages online = open(home, Ac_Messages.class);
		// The adapter is set only once the background fetch returns.
		waitFor(() -> online.getListAdapter() != null);
		assertEquals(3, online.getListView().getAdapter().getCount());
		// Ids 3 and 2 carry the new mark and id 1 does not, which matches the two new messages the
		// Wi-Fi check counts from the same file.
		assertEquals("پیام 3 *", row(online, 0, R.id.message_title));
		assertEquals("پیام 2 *", row(online, 1, R.id.message_title));
		assertEquals("پیام 1", row(online, 2, R.id.message_title));
		assertEquals("متن پیام 1, با درود", row(online, 2, R.id.message_description));

		// Offline, a fresh screen lists the three messages kept from the online fetch, now without
		// marks.
		network(null);
		Ac_Messages offline = start(Ac_Messages.class, new Intent());
		assertEquals(3, offline.getListView().getAdapter().getCount());
		assertEquals("پیام 3", row(offline, 0, R.id.message_title));
		assertEquals("متن پیام 1, با درود", row(offline, 2, R.id.message_description));
		offline.findViewById(R.id.ibBack).performClick();
		assertTrue(offline.isFinishing());
	}

	@Test
	public void messagesFirstOfflineShowTheWelcomeAndAFailedFetchSaysSo() throws Exception {
		launchHome();
		network(null);
		Ac_Messages offline = start(Ac_Messages.class, new Intent());
		// With nothing fetched before, the offline screen shows a single welcome row.
		assertEquals(1, offline.getListView().getAdapter().getCount());
		assertEquals("معرفی برنامه", row(offline, 0, R.id.message_title));

		// With the server down on Wi-Fi, the fetch fails and a connection-problem toast shows.
		server.stop(0);
		server = null;
		network(ConnectivityManager.TYPE_WIFI);
		start(Ac_Messages.class, new Intent());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("مشکلی در برقراری ارتباط بوجود آمد", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wifiConnectionChecksOnceForNewMessagesAndNotifies() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first Wi-Fi connection fetches three items, posts notification 11 for two new ones
		// and stores 3 as messageNumber.
		connectivityChange(ConnectivityManager.TYPE_WIFI);
		waitFor(() -> shadowOf(notifications).size() > 0);
		Notification note = shadowOf(notifications).getNotification(11);
		assertEquals("شما 2 پیام جدید دارید", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Ac_Messages.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(3, app.getSharedPreferences("MessageNumbers", Context.MODE_PRIVATE).getInt("messageNumber", 0));

		notifications.cancelAll();
		// A fourth item is served, but a second Wi-Fi broadcast with no disconnect between the two
		// must not check again.
		serve(4);
		connectivityChange(ConnectivityManager.TYPE_WIFI);
		// Never true, so this waits the full five seconds to give a late notification time to
		// appear.
		waitFor(() -> false);
		assertEquals("one check a connection", 0, shadowOf(notifications).size());

		// A disconnect lets the next Wi-Fi connection check again, and it finds 4 - 3 = 1 new
		// message.
		connectivityChange(null);
		connectivityChange(ConnectivityManager.TYPE_WIFI);
		waitFor(() -> shadowOf(notifications).size() > 0);
		assertEquals("شما 1 پیام جدید دارید",
				shadowOf(notifications).getNotification(11).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}

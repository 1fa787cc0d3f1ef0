/*
 * Checks the More tab's entries: about, contact us, share, proposal and the version check. setUp
 * builds a fresh BabyService host, and more() switches it to the More tab through its fourth radio
 * button. Each test clicks one entry and inspects the started intent, a toast, a dialog or a
 * server table. The version tests first let the search tab's version check answer through
 * moreAfterStart. The no-newer test lowers the server's apk row and restores it in finally.
 */
package com.android.lmbb.babyservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.lmbb.R;
import com.android.lmbb.TestSupport;
import com.android.lmbb.main.LmbbApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * The More tab's jobs: about, contact us, share, proposal and the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreJobTest {

	/**
	 * The host is rebuilt before each test, so started-activity queues and tab state start empty.
	 */
	private BabyService host;

	@Before
	public void setUp() {
		TestSupport.server();
		host = Robolectric.buildActivity(BabyService.class).setup().get();
	}

	/** Opens the More tab as the user does. */
	private BabyServiceMore more() {
		host.findViewById(R.id.radio_button4).performClick();
		return TestSupport.currentTab(host);
	}

	/** Runs the search tab first, as the app starts, until its version check has answered. */
	private BabyServiceMore moreAfterStart() {
		BabyServiceSearchNew search = TestSupport.currentTab(host);
		LmbbApplication app = (LmbbApplication) search.getApplicationContext();
		// The wait holds until the application has a local version name, which is the sign that
		// the search tab's check has answered before the More tab reads it.
		TestSupport.waitFor(() -> app.getLocalVersionName() != null);
		return more();
	}

	@Test
	public void aboutShowsItsText() {
		BabyServiceMore more = more();
		more.findViewById(R.id.about_lmbb_layout).performClick();
		AboutLmbb about = (AboutLmbb) TestSupport.launch(shadowOf(more).getNextStartedActivity());
		String shown = TestSupport.shownText(about.getWindow().getDecorView());
		// Both the title and the whole about text from resources must appear.
		assertTrue(shown, shown.contains("关于我们") && shown.contains(more.getString(R.string.about_lmbb_text)));
		about.findViewById(R.id.cancel).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void contactUsShowsThePhones() {
		BabyServiceMore more = more();
		more.findViewById(R.id.contact_us_layout).performClick();
		ContactUs contact = (ContactUs) TestSupport.launch(shadowOf(more).getNextStartedActivity());
		String shown = TestSupport.shownText(contact.getWindow().getDecorView());
		assertTrue(shown, shown.contains(more.getString(R.string.contact_us_phone_text)));
	}

	@Test
	public void shareSendsTheShareText() {
		BabyServiceMore more = more();
		more.findViewById(R.id.share_layout).performClick();
		Intent send = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(more.getString(R.string.share_detail), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void proposalIsStoredAndBlankIsRefused() {
		BabyServiceMore more = more();
		more.findViewById(R.id.proposal_layout).performClick();
		ProposalActivity proposal = (ProposalActivity) TestSupport.launch(shadowOf(more).getNextStartedActivity());
		EditText edit = (EditText) proposal.findViewById(R.id.proposal_edit);
		edit.setText("   ");
		proposal.findViewById(R.id.commit).performClick();
		// A whitespace-only proposal is refused: a toast appears, the commit button stays enabled
		// and the screen stays open.
		assertEquals("请输入您的意见和建议!", ShadowToast.getTextOfLatestToast());
		assertTrue(proposal.findViewById(R.id.commit).isEnabled());
		assertFalse(proposal.isFinishing());

		// newPhone makes the text unique, so the last feedback row can only be this test's.
		String text = "希望多些早教 " + TestSupport.newPhone();
		edit.setText(text);
		proposal.findViewById(R.id.commit).performClick();
		TestSupport.waitFor(() -> proposal.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		List<JSONObject> feedback = TestSupport.server().table("feedback");
		// The table is read under its own lock, the same lock the tests take when they change
		// server tables.
		synchronized (feedback) {
			assertEquals(text, feedback.get(feedback.size() - 1).optString("content"));
		}
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() {
		BabyServiceMore more = moreAfterStart();
		assertEquals("1.0", ((TextView) more.findViewById(R.id.version_name)).getText().toString());
		more.findViewById(R.id.check_new_edition_layout).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The offer's message ends with the newer version name.
		assertTrue(shadowOf(offer).getMessage().toString().endsWith("1.1"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs asynchronously, so the wait holds until an activity was started; only
		// then is the intent popped.
		TestSupport.waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
		Intent install = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at a downloaded file that has content.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void noNewerVersionShowsLastVersion() throws Exception {
		List<JSONObject> apk = TestSupport.server().table("apk");
		synchronized (apk) {
			// Lowering the server apk's versionCode to 1 makes the check answer with last_version;
			// finally puts back 2, so other tests still find a newer version.
			apk.get(0).put("versionCode", 1);
		}
		try {
			BabyServiceMore more = moreAfterStart();
			assertEquals("1.0", ((TextView) more.findViewById(R.id.version_name)).getText().toString());
			more.findViewById(R.id.check_new_edition_layout).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(more.getString(R.string.last_version), shadowOf(dialog).getMessage().toString());
		} finally {
			synchronized (apk) {
				apk.get(0).put("versionCode", 2);
			}
		}
	}
}

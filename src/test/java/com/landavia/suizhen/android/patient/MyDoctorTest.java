/*
 * Tests the patient's doctor screens. They cover the empty placeholder on MyDoctorActivity,
 * accepting or refusing an invitation from the NewDoctorActivity list, and accepting through the
 * AcceptNewDoctorActivity detail screen. They also cover removing the doctor with a reason on
 * RefuseNewDoctorActivity. Each test takes the intents Robolectric records as started and opens
 * them with AppRun. It feeds results back to MyDoctorActivity and checks AppToolKit.doctorId after
 * each step: the doctor's id after accepting, "-1" after a refusal and "" after removal.
 */
package com.landavia.suizhen.android.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landavia.suizhen.android.patient.me.AcceptNewDoctorActivity;
import com.landavia.suizhen.android.patient.me.MyDoctorActivity;
import com.landavia.suizhen.android.patient.me.NewDoctorActivity;
import com.landavia.suizhen.android.patient.me.RefuseNewDoctorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** My doctor: the doctor or the placeholder, invitations accepted or refused, the accept screen, removing the doctor. */
@RunWith(RobolectricTestRunner.class)
public class MyDoctorTest {

	@Before
	public void setUp() throws Exception {
		AppRun.backend();
	}

	@Test
	public void acceptedInvitationBecomesMyDoctor() throws Exception {
		Invited.signIn("13930000030", "WJG101");
		Activity my = AppRun.open(MyDoctorActivity.class);
		TextView info = (TextView) my.findViewById(R.id.txtInformation);
		// The placeholder text appears only after loading, so it is polled. With no doctor, the
		// doctor layout and remove button stay hidden.
		AppRun.waitFor(() -> "暂无医生，请等待医生邀请".equals(info.getText().toString()));
		assertEquals(View.GONE, my.findViewById(R.id.doctorLayout).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.btnRefuse).getVisibility());

		my.findViewById(R.id.newDoctorLayout).performClick();
		// The invitation list is started for result. The same intent both opens it as an activity
		// and later routes the result back.
		IntentForResult invites = shadowOf(my).getNextStartedActivityForResult();
		Activity list = AppRun.open(invites.intent);
		View row = row(list);
		assertEquals("王建国", text(row, R.id.txtDoctorName));
		assertEquals("男 52岁", text(row, R.id.txtDoctorSex));
		row.findViewById(R.id.btnAccept).performClick();
		AppRun.waitFor(list::isFinishing);
		assertEquals("已接受医生邀请", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// Accepting from the row finishes the list with RESULT_OK and sets doctorId to the
		// inviting doctor's id, 101 here.
		assertEquals("101", AppToolKit.doctorId);

		// A RESULT_OK return makes my doctor load the doctor. The placeholder then hides and the
		// remove button shows.
		shadowOf(my).receiveResult(invites.intent, Activity.RESULT_OK, null);
		AppRun.waitFor(() -> "王建国".equals(text(my, R.id.txtDoctorName)));
		assertEquals("市第一人民医院", text(my, R.id.txtHospital));
		assertEquals(View.GONE, info.getVisibility());
		assertEquals(View.VISIBLE, my.findViewById(R.id.btnRefuse).getVisibility());
	}

	@Test
	public void refusedInvitationIsGoneAndCannotBeAccepted() throws Exception {
		Invited.signIn("13930000031", "LXL102");
		// Both copies load the single invitation before either acts, so the second later clicks a
		// row that is stale.
		Activity first = AppRun.open(NewDoctorActivity.class);
		Activity second = AppRun.open(NewDoctorActivity.class);
		row(first).findViewById(R.id.btnRefuse).performClick();
		AppRun.waitFor(first::isFinishing);
		assertEquals("已拒绝医生邀请", ShadowToast.getTextOfLatestToast());
		// A refusal finishes with RESULT_CANCELED and sets doctorId to "-1".
		assertEquals(Activity.RESULT_CANCELED, shadowOf(first).getResultCode());
		assertEquals("-1", AppToolKit.doctorId);
		// the other screen still lists it: accepting fails there and the screen stays
		row(second).findViewById(R.id.btnAccept).performClick();
		AppRun.waitFor(() -> "该邀请不存在或已处理".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(second.isFinishing());
		assertEquals("-1", AppToolKit.doctorId);
		// A freshly opened list shows the empty message, so the refusal was recorded on the
		// server.
		TextView info = (TextView) AppRun.open(NewDoctorActivity.class).findViewById(R.id.txtInformation);
		AppRun.waitFor(() -> "无新医生信息".equals(info.getText().toString()));
	}

	@Test
	public void tappedInvitationOpensTheAcceptScreen() throws Exception {
		Invited.signIn("13930000032", "ZW103");
		Activity my = AppRun.open(MyDoctorActivity.class);
		my.findViewById(R.id.newDoctorLayout).performClick();
		IntentForResult invites = shadowOf(my).getNextStartedActivityForResult();
		// A start for result is also queued as a plain start. Draining it here lets the later
		// next() return what the accept screen starts.
		shadowOf(my).getNextStartedActivity();
		Activity list = AppRun.open(invites.intent);
		row(list);
		((ListView) list.findViewById(R.id.doctorListView)).performItemClick(null, 0, 0);
		Activity accept = AppRun.follow(list);
		assertEquals(AcceptNewDoctorActivity.class, accept.getClass());
		assertEquals("张伟", text(accept, R.id.txtUserName));
		assertEquals("男 38岁", text(accept, R.id.txtUserSex));
		accept.findViewById(R.id.btnEnter).performClick();
		// the invitation list is opened anew (CLEAR_TOP): the one my doctor started returns with no result
		assertEquals(NewDoctorActivity.class.getName(), next(accept).getComponent().getClassName());
		assertEquals("已接受医生邀请", ShadowToast.getTextOfLatestToast());
		// The cancelled result carries the original request code. The doctor must still appear and
		// doctorId become 103.
		shadowOf(my).callOnActivityResult(invites.requestCode, Activity.RESULT_CANCELED, null);
		AppRun.waitFor(() -> "张伟".equals(text(my, R.id.txtDoctorName)));
		assertEquals("103", AppToolKit.doctorId);
	}

	@Test
	public void removingTheDoctorWithAReason() throws Exception {
		Invited.withDoctor("13930000033", "WJG101", "101");
		Activity my = AppRun.open(MyDoctorActivity.class);
		AppRun.waitFor(() -> "王建国".equals(text(my, R.id.txtDoctorName)));
		my.findViewById(R.id.btnRefuse).performClick();
		IntentForResult remove = shadowOf(my).getNextStartedActivityForResult();
		shadowOf(my).getNextStartedActivity();
		// The remove screen is opened with a non-empty relationId extra.
		assertTrue(remove.intent.getStringExtra("relationId").length() > 0);
		Activity refuse = AppRun.open(remove.intent);
		assertEquals(RefuseNewDoctorActivity.class, refuse.getClass());
		((EditText) refuse.findViewById(R.id.txtCheckContent)).setText("换到离家近的医院");
		refuse.findViewById(R.id.btnEnter).performClick();
		// A successful removal starts the invitation list and shows its toast.
		assertEquals(NewDoctorActivity.class.getName(), next(refuse).getComponent().getClassName());
		assertEquals("已解除与医生的关系", ShadowToast.getTextOfLatestToast());
		// a second try: the relation is gone, nothing opens
		refuse.findViewById(R.id.btnEnter).performClick();
		AppRun.waitFor(() -> "医患关系不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(refuse).getNextStartedActivity());

		// Even a cancelled return makes my doctor reload. It shows the placeholder, and doctorId
		// ends as an empty string.
		shadowOf(my).receiveResult(remove.intent, Activity.RESULT_CANCELED, null);
		TextView info = (TextView) my.findViewById(R.id.txtInformation);
		AppRun.waitFor(() -> info.getVisibility() == View.VISIBLE);
		assertEquals("暂无医生，请等待医生邀请", info.getText().toString());
		assertEquals("", AppToolKit.doctorId);
	}

	/** The first invitation row, once the list has loaded. */
	private static View row(Activity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.doctorListView);
		// Each account here has exactly one invitation, so the test waits for a count of 1.
		// getView with a null convertView builds a row that can be read and clicked without
		// layout.
		AppRun.waitFor(() -> list.getAdapter().getCount() == 1);
		return list.getAdapter().getView(0, null, list);
	}

	private static Intent next(Activity from) throws Exception {
		Intent[] next = new Intent[1];
		// The one-element array lets the polling lambda keep the intent. Each poll consumes one
		// queued start, so the first non-null one is returned.
		AppRun.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Same as the screen overload, but reads a field of a row view built by the adapter.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}

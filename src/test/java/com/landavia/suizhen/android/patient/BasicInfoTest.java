/*
 * Drives the basic-info form that follows registration, using Robolectric against the stub backend
 * that setUp obtains before each test. The first test registers a fresh account, uploads a head
 * picture through a fake media provider, fills every field, and reads back what the backend
 * stored. The second submits a form that it fills one field at a time, to walk the validation
 * toasts in order. The third logs in a refused account, goes from the check-failed notice to the
 * form and resubmits. The tests share the AppToolKit statics, so each sets or reads them right
 * after the call that fills them.
 */
package com.landavia.suizhen.android.patient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.landavia.suizhen.android.patient.info.InformationActivity;
import com.landavia.suizhen.android.patient.system.AddBasicInfoActivity;
import com.landavia.suizhen.android.patient.system.CheckFailedActivity;
import com.landavia.suizhen.android.patient.system.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.BackendServer;

/** The basic information after registering (system/AddBasicInfoActivity), and correcting it from the check-failed notice. */
@RunWith(RobolectricTestRunner.class)
public class BasicInfoTest {

	/** The gallery's media store as the picker's result Uri reaches it: one image, its file path in _data. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider instance itself; the test sets it
		 * before the picker result arrives, and it stays null if no test sets it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns this single row with only the DATA column, whatever Uri,
			// projection or selection it is given.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Reports PNG for every Uri, matching the file the first test writes.
			return "image/png";
		}

		/**
		 * Writes are not handled: insert returns no Uri, and delete and update report zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * JUnit creates this folder before each test and deletes it, along with the picture,
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Kept for lastCode and getPort in the first test.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.backend();
	}

	/** Picks an item of the single-choice dialog that tapping the field opens. */
	private static void choose(Activity activity, int field, int item) {
		// The click must open the dialog at once, because the latest AlertDialog is read right
		// after it.
		activity.findViewById(field).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		dialog.dismiss();
	}

	@Test
	public void basicInfoWithHeadPictureOpensInformation() throws Exception {
		// Requests a verification code so that the stub backend records one, which lastCode then
		// hands to register.
		AppRun.call(s -> s.getValidateCode("13910000050", 1));
		JSONObject r = AppRun.call(s -> s.register("13910000050", server.lastCode("13910000050"), "123456", ""))
				.getJSONObject("result");
		// Puts the new account's mobile, token and user id into AppToolKit before the form opens,
		// so the form runs as that user.
		AppToolKit.mobile = "13910000050";
		AppToolKit.token = r.getString("token");
		AppToolKit.userID = r.getString("userId");
		Activity info = AppRun.open(AddBasicInfoActivity.class);

		File picture = temp.newFile("head.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// An 8×8 PNG is enough to upload; its bytes are compared with the served file at the
			// end.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.path = picture.getAbsolutePath();
		// Registers Gallery under the MediaStore authority "media", so queries on the picked
		// EXTERNAL_CONTENT_URI reach it.
		Robolectric.buildContentProvider(Gallery.class).create("media");
		info.findViewById(R.id.iv_picture).performClick();
		assertEquals(0, shadowOf(info).getNextStartedActivityForResult().requestCode);
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The toast count is taken before the result arrives, because the upload finishes
		// asynchronously and only a new toast shows that it has ended.
		int shown = ShadowToast.shownToastCount();
		// The appended id is arbitrary, since Gallery ignores the Uri and returns path for any id.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		AppRun.waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(Form.text(R.string.upload_success), ShadowToast.getTextOfLatestToast());

		Form.type(info, R.id.edit_realname, "王芳");
		choose(info, R.id.et_sex, 1);
		choose(info, R.id.et_ship, 0);
		info.findViewById(R.id.et_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month index 2 shows as month 3, unpadded.
		date.updateDate(1985, 2, 9);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted main-looper work, so the picked date reaches the field before the
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1985-3-9", ((TextView) info.findViewById(R.id.et_birthday)).getText().toString());
		Form.type(info, R.id.edit_height, "165");
		Form.type(info, R.id.edit_weight, "55");
		info.findViewById(R.id.btnEnter).performClick();
		assertEquals(InformationActivity.class, AppRun.follow(info).getClass());

		// Logging in again through the backend returns the stored patientInfo, which is checked
		// against what the form sent.
		JSONObject patient = AppRun.call(s -> s.login("13910000050", "123456")).getJSONObject("result")
				.getJSONObject("patientInfo");
		assertEquals("王芳", patient.getString("name"));
		// Item 1 of the sex dialog is stored as sex 2.
		assertEquals(2, patient.getInt("sex"));
		assertEquals("1985-3-9", patient.getString("birthday"));
		String head = patient.getString("headThumb");
		assertEquals(head, AppToolKit.myInfo.getHeadThumb());
		// The head thumbnail is served by the stub server under /files/, and its bytes must equal
		// the uploaded file.
		assertTrue(head.startsWith("http://localhost:" + server.getPort() + "/files/"));
		try (InputStream in = new URL(head).openStream()) {
			assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
		}
		// The token must also have been persisted under KEY_TOKEN in the saved preferences.
		assertEquals(AppToolKit.token, Form.saved().getString("KEY_TOKEN", null));
	}

	@Test
	public void checksAndRangesInOrder() throws Exception {
		Activity info = AppRun.open(AddBasicInfoActivity.class);
		// Each submit shows only the first failing check, so filling one field at a time walks the
		// checks in order: name, sex, birth date, relation, height present, height range, weight
		// present, weight range.
		assertEquals("请输入姓名", Form.tap(info, R.id.btnEnter));
		Form.type(info, R.id.edit_realname, "王芳");
		assertEquals("请选择性别", Form.tap(info, R.id.btnEnter));
		choose(info, R.id.et_sex, 0);
		assertEquals("请选择出生日期", Form.tap(info, R.id.btnEnter));
		// The birth date is typed directly rather than picked.
		Form.type(info, R.id.et_birthday, "1985-3-9");
		assertEquals("请选择与患者关系", Form.tap(info, R.id.btnEnter));
		choose(info, R.id.et_ship, 1);
		assertEquals("请输入身高值", Form.tap(info, R.id.btnEnter));
		String height = "请输入合理的身高范围（100厘米-250厘米）";
		String weight = "请输入合理的体重范围（10公斤-200公斤）";
		// Height must lie within 100 to 250: 99 and 251 fail, while 250 passes to the weight
		// prompt.
		Form.type(info, R.id.edit_height, "99");
		assertEquals(height, Form.tap(info, R.id.btnEnter));
		Form.type(info, R.id.edit_height, "251");
		assertEquals(height, Form.tap(info, R.id.btnEnter));
		Form.type(info, R.id.edit_height, "250");
		assertEquals("请输入体重值", Form.tap(info, R.id.btnEnter));
		// Resetting the height to 100 also checks the lower bound, because the weight range is
		// tested only once the height passes.
		Form.type(info, R.id.edit_height, "100");
		Form.type(info, R.id.edit_weight, "9");
		assertEquals(weight, Form.tap(info, R.id.btnEnter));
		Form.type(info, R.id.edit_weight, "201");
		assertEquals(weight, Form.tap(info, R.id.btnEnter));
	}

	/** A patient whose basic info was refused (seed's refusedMobiles) gets the notice; 更正 and resubmitting clear it. */
	@Test
	public void refusedBasicInfoIsCorrectedFromCheckFailed() throws Exception {
		AppRun.signIn("13910000051");
		AppRun.backend();
		Activity login = AppRun.open(LoginActivity.class);
		Form.type(login, R.id.txtUserName, "13910000051");
		Form.type(login, R.id.txtPassword, "123456");
		login.findViewById(R.id.btnEnter).performClick();
		Activity failed = AppRun.follow(login);
		assertEquals(CheckFailedActivity.class, failed.getClass());
		// A refused account's login leaves status "1" in AppToolKit.
		assertEquals("1", AppToolKit.status);
		TextView text = failed.findViewById(R.id.tv_check_change);
		assertEquals("患者您好，您的提交的资料存在一下问题，请更正后提交，或者联系我们的客服。", text.getText().toString());
		text.performClick();
		// Tapping the notice text finishes the notice and starts the form.
		assertTrue(failed.isFinishing());
		Activity info = AppRun.follow(failed);
		assertEquals(AddBasicInfoActivity.class, info.getClass());
		Form.type(info, R.id.edit_realname, "王芳");
		choose(info, R.id.et_sex, 1);
		Form.type(info, R.id.et_birthday, "1985-3-9");
		choose(info, R.id.et_ship, 0);
		Form.type(info, R.id.edit_height, "165");
		Form.type(info, R.id.edit_weight, "55");
		info.findViewById(R.id.btnEnter).performClick();
		assertEquals(InformationActivity.class, AppRun.follow(info).getClass());
		// After the resubmission, the backend's login result reports status 0.
		assertEquals(0, AppRun.call(s -> s.login("13910000051", "123456")).getJSONObject("result").getInt("status"));
	}
}

package com.landavia.suizhen.android.patient;

import org.json.JSONObject;

import stubserver.BackendServer;

/** Patients registered with a seed doctor's invite code (so the doctor's invitation waits for them). */
class Invited {

	/** Registers the mobile with the invite code, adds basic info and logs the session in. */
	static void signIn(String mobile, String inviteCode) throws Exception {
		BackendServer server = AppRun.backend();
		AppRun.call(s -> s.getValidateCode(mobile, 1));
		JSONObject r = AppRun.call(s -> s.register(mobile, server.lastCode(mobile), "123456", inviteCode)).getJSONObject("result");
		String userId = r.getString("userId");
		String token = r.getString("token");
		AppRun.call(s -> s.addBasicInfo(userId, token, "李四", 1, "1975-05-05", "", 0, 172, 70));
		JSONObject info = AppRun.call(s -> s.login(mobile, "123456")).getJSONObject("result");
		AppToolKit.mobile = mobile;
		AppToolKit.token = info.getString("token");
		AppToolKit.userID = info.getString("userId");
		AppToolKit.doctorId = info.getString("doctorId");
		AppToolKit.myInfo.setId(info.getJSONObject("patientInfo").getString("id"));
		AppToolKit.myInfo.setName(info.getJSONObject("patientInfo").getString("name"));
	}

	/** Signs in and accepts the inviting doctor (seed id doctorId) as the server's doctor would be accepted. */
	static void withDoctor(String mobile, String inviteCode, String doctorId) throws Exception {
		signIn(mobile, inviteCode);
		AppRun.call(s -> s.acceptDoctor(AppToolKit.token, AppToolKit.myInfo.getId(), doctorId));
		AppToolKit.doctorId = doctorId;
	}
}

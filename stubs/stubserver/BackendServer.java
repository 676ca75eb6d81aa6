/*
 * Stand-in for the app's backend, for local runs and tests. It answers every URLServer call
 * (POST /<method name>, form-encoded or multipart) with {"code","message","result"} computed from
 * what earlier calls stored in memory. Doctors, articles, invitations and the doctor's follow-up
 * reply come from a seed file (JSON). Validate codes are printed instead of sent by SMS.
 * Start: java stubserver.BackendServer <port> <seed.json>; binds 127.0.0.1 only.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

	/** 种子数据：医生、资讯、邀请、基础信息审核不通过的手机号、医生的随访回复 */
	static class Seed {
		List<Doctor> doctors = new ArrayList<>();
		List<Article> articles = new ArrayList<>();
		List<Invite> invitations = new ArrayList<>();
		List<String> refusedMobiles = new ArrayList<>();
		String flupReply = "";
	}

	static class Doctor {
		int id, sex, age;
		String name = "", hospital = "", department = "", position = "", headThumb = "", mobile = "", inviteCode = "";
	}

	static class Article {
		int id, readCount;
		String title = "", content = "";
	}

	/** 医生邀请某手机号的患者；state 0待处理 1已接受 2已拒绝 */
	static class Invite {
		int doctorId, state;
		String mobile;
	}

	static class Patient {
		int id, sex, userRelation, height, weight;
		boolean hasInfo;
		String mobile, password, token, name = "", birthday = "", headThumb = "", doctorId = "", relationId = "";
		List<JsonObject> sugars = new ArrayList<>();
		List<JsonObject> cases = new ArrayList<>();
	}

	static class Followup {
		int id, patientId, doctorId, status;
		boolean replied;
		String createTime, finishTime = "";
		JsonArray messages = new JsonArray();
	}

	/** 以非零code和提示文字返回的业务错误 */
	static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	private final Gson gson = new GsonBuilder().serializeNulls().create();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer http;
	private final Path fileDir;
	private final Seed seed;
	private final Map<String, String> codes = new HashMap<>();
	private final List<Patient> patients = new ArrayList<>();
	private final List<Followup> followups = new ArrayList<>();
	private int nextId = 1;
	/** 本次请求成功时返回的提示 */
	private String okMessage;

	private BackendServer(int port, String seedPath) throws IOException {
		Seed s = seedPath == null ? null
				: gson.fromJson(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8), Seed.class);
		seed = s == null ? new Seed() : s;
		fileDir = Files.createTempDirectory("stubserver");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** 启动服务（port 为 0 时任选空闲端口），seedPath 可为 null */
	public static BackendServer start(int port, String seedPath) throws IOException {
		return new BackendServer(port, seedPath);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		BackendServer server = start(port, args.length > 1 ? args[1] : "stubs/seed.json");
		System.out.println("后台已启动: http://127.0.0.1:" + server.getPort() + "/");
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** 停止服务并删除上传的文件 */
	public void stop() {
		http.stop(0);
		File[] files = fileDir.toFile().listFiles();
		for (File f : files == null ? new File[0] : files) {
			f.delete();
		}
		fileDir.toFile().delete();
	}

	/** 测试用：最近发给该手机号的验证码（没有时为 null） */
	public synchronized String lastCode(String mobile) {
		return codes.get(mobile);
	}

	/** 测试用（医生端操作）：结束一次随访 */
	public synchronized void finishFollowup(int followupId) {
		for (Followup f : followups) {
			if (f.id == followupId && f.status == 0) {
				f.status = 1;
				f.finishTime = now();
			}
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			if ("GET".equals(ex.getRequestMethod())) {
				serveGet(ex, path);
				return;
			}
			Map<String, String> p = new HashMap<>();
			byte[] upload = readBody(ex, p);
			JsonObject reply = new JsonObject();
			okMessage = "操作成功";
			try {
				JsonElement result = call(path.substring(1), p, upload, host);
				reply.addProperty("code", 0);
				reply.addProperty("message", okMessage);
				reply.add("result", result == null ? new JsonObject() : result);
			} catch (Fail f) {
				reply.addProperty("code", 1);
				reply.addProperty("message", f.getMessage());
				reply.add("result", new JsonObject());
			}
			write(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			write(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** 上传的文件（/files/名称）和资讯内容页（/info/编号） */
	private void serveGet(HttpExchange ex, String path) throws IOException {
		if (path.startsWith("/files/") && !path.contains("..")) {
			Path file = fileDir.resolve(path.substring(7));
			if (Files.isRegularFile(file)) {
				String type = URLConnection.guessContentTypeFromName(file.toString());
				write(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
				return;
			}
		} else if (path.startsWith("/info/")) {
			for (Article a : seed.articles) {
				if (path.equals("/info/" + a.id)) {
					String html = "<html><head><meta charset=\"utf-8\"><title>" + a.title + "</title></head><body><h3>"
							+ a.title + "</h3>" + a.content + "</body></html>";
					write(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
		}
		write(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private JsonElement call(String method, Map<String, String> p, byte[] upload, String host) {
		String mobile = p.getOrDefault("mobile", "");
		Patient u;
		JsonObject r = new JsonObject();
		switch (method) {
		case "getValidateCode": {
			checkMobileFormat(mobile);
			String type = p.getOrDefault("type", "");
			if (("0".equals(type) || "2".equals(type)) && byMobile(mobile) == null) {
				throw new Fail("手机号码未注册");
			}
			if ("1".equals(type) && (byMobile(mobile) != null || doctorByMobile(mobile) != null)) {
				throw new Fail("手机号码已注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			System.out.println("验证码 " + mobile + ": " + code);
			okMessage = "验证码已发送";
			return null;
		}
		case "checkMobile":
			if (byMobile(mobile) != null) {
				r.addProperty("type", 2);
			} else if (doctorByMobile(mobile) != null) {
				r.addProperty("type", 1);
			} else {
				throw new Fail("手机号码未注册");
			}
			return r;
		case "register": {
			checkMobileFormat(mobile);
			if (byMobile(mobile) != null || doctorByMobile(mobile) != null) {
				throw new Fail("手机号码已注册");
			}
			checkCode(mobile, p.get("code"));
			String password = p.getOrDefault("password", "");
			if (password.isEmpty()) {
				throw new Fail("请输入密码");
			}
			String inviteCode = p.getOrDefault("inviteCode", "").trim();
			Doctor inviter = null;
			if (!inviteCode.isEmpty()) {
				for (Doctor d : seed.doctors) {
					if (inviteCode.equals(d.inviteCode)) {
						inviter = d;
					}
				}
				if (inviter == null) {
					throw new Fail("邀请码不存在");
				}
			}
			u = new Patient();
			u.id = nextId++;
			u.mobile = mobile;
			u.password = password;
			u.token = UUID.randomUUID().toString();
			patients.add(u);
			if (inviter != null) {
				Invite inv = new Invite();
				inv.doctorId = inviter.id;
				inv.mobile = mobile;
				seed.invitations.add(inv);
			}
			okMessage = "注册成功";
			return session(u);
		}
		case "login":
			u = byMobile(mobile);
			if (u == null) {
				throw new Fail("手机号码未注册");
			}
			if (!u.password.equals(p.get("password"))) {
				throw new Fail("密码错误");
			}
			okMessage = "登录成功";
			return session(u);
		case "fastLogin":
			u = byMobile(mobile);
			if (u == null) {
				throw new Fail("手机号码未注册");
			}
			checkCode(mobile, p.get("code"));
			okMessage = "登录成功";
			return session(u);
		case "initUser":
			u = byToken(p.get("token"));
			if (u == null || !u.mobile.equals(mobile)) {
				throw new Fail("登录已失效，请重新登录");
			}
			return session(u);
		case "forgetpassword":
			u = byMobile(mobile);
			if (u == null) {
				throw new Fail("手机号码未注册");
			}
			checkCode(mobile, p.get("code"));
			if (p.getOrDefault("password", "").isEmpty()) {
				throw new Fail("请输入密码");
			}
			u.password = p.get("password");
			okMessage = "密码修改成功";
			return null;
		case "updateImage": {
			auth(p);
			if (upload == null || upload.length == 0) {
				throw new Fail("请选择图片");
			}
			String name = UUID.randomUUID().toString() + extension(p.getOrDefault("filename", ""));
			try {
				Files.write(fileDir.resolve(name), upload);
			} catch (IOException e) {
				throw new Fail("图片保存失败");
			}
			r.addProperty("thumbnail", host + "files/" + name);
			okMessage = "上传成功";
			return r;
		}
		}

		u = auth(p);
		switch (method) {
		case "addBasicInfo":
			ownUser(u, p);
			if (p.getOrDefault("name", "").trim().isEmpty()) {
				throw new Fail("请输入姓名");
			}
			// 审核不通过后重新提交资料：不再拒绝
			if (u.hasInfo) {
				seed.refusedMobiles.remove(u.mobile);
			}
			u.name = p.get("name").trim();
			u.sex = number(p.get("sex"));
			u.birthday = p.getOrDefault("birthday", "");
			u.headThumb = p.getOrDefault("headThumb", "");
			u.userRelation = number(p.get("userRelation"));
			u.height = number(p.get("height"));
			u.weight = number(p.get("weight"));
			u.hasInfo = true;
			r.addProperty("patientId", String.valueOf(u.id));
			r.addProperty("name", u.name);
			r.addProperty("headThumb", u.headThumb);
			r.addProperty("doctorId", u.doctorId);
			okMessage = "资料提交成功";
			return r;
		case "modifyHeadThumb":
			own(u, p);
			if (p.getOrDefault("url", "").isEmpty()) {
				throw new Fail("请先上传头像");
			}
			u.headThumb = p.get("url");
			okMessage = "保存成功";
			return null;
		case "modifyPassword":
			ownUser(u, p);
			if (!u.password.equals(p.get("oldPassword"))) {
				throw new Fail("原密码错误");
			}
			if (p.getOrDefault("newPassword", "").isEmpty()) {
				throw new Fail("请输入新密码");
			}
			u.password = p.get("newPassword");
			okMessage = "密码修改成功";
			return null;
		case "modifyMobile": {
			String newMobile = p.getOrDefault("newMobile", "");
			ownUser(u, p);
			if (!u.mobile.equals(p.get("oldMobile"))) {
				throw new Fail("原手机号码不正确");
			}
			checkMobileFormat(newMobile);
			if (byMobile(newMobile) != null || doctorByMobile(newMobile) != null) {
				throw new Fail("该手机号码已注册");
			}
			checkCode(newMobile, p.get("code"));
			for (Invite inv : seed.invitations) {
				if (inv.mobile.equals(u.mobile)) {
					inv.mobile = newMobile;
				}
			}
			u.mobile = newMobile;
			okMessage = "手机号码修改成功";
			return null;
		}
		case "getInfoList": {
			JsonArray list = new JsonArray();
			for (Article a : seed.articles) {
				JsonObject o = new JsonObject();
				o.addProperty("id", a.id);
				o.addProperty("title", a.title);
				o.addProperty("contentUrl", host + "info/" + a.id);
				o.addProperty("readCount", a.readCount);
				list.add(o);
			}
			r.add("infoList", list);
			return r;
		}
		case "perusalCount":
			for (Article a : seed.articles) {
				if (String.valueOf(a.id).equals(p.get("id"))) {
					a.readCount++;
					r.addProperty("readCount", a.readCount);
					return r;
				}
			}
			throw new Fail("资讯不存在");
		case "getInviteDoctorList": {
			own(u, p);
			JsonArray list = new JsonArray();
			for (Invite inv : seed.invitations) {
				if (inv.state == 0 && inv.mobile.equals(u.mobile) && doctor(String.valueOf(inv.doctorId)) != null) {
					list.add(doctorJson(doctor(String.valueOf(inv.doctorId))));
				}
			}
			r.add("doctorList", list);
			return r;
		}
		case "acceptDoctor":
		case "refuseDoctor": {
			own(u, p);
			Invite inv = null;
			for (Invite i : seed.invitations) {
				if (i.state == 0 && i.mobile.equals(u.mobile) && String.valueOf(i.doctorId).equals(p.get("doctorId"))) {
					inv = i;
				}
			}
			if (inv == null) {
				throw new Fail("该邀请不存在或已处理");
			}
			if ("refuseDoctor".equals(method)) {
				inv.state = 2;
				okMessage = "已拒绝医生邀请";
				return null;
			}
			inv.state = 1;
			if (!u.doctorId.isEmpty()) {
				endFollowups(u);
			}
			u.doctorId = String.valueOf(inv.doctorId);
			u.relationId = String.valueOf(nextId++);
			r.addProperty("doctorId", u.doctorId);
			r.addProperty("relationId", u.relationId);
			okMessage = "已接受医生邀请";
			return r;
		}
		case "getMyDoctor": {
			own(u, p);
			Doctor d = doctor(u.doctorId);
			if (d == null) {
				r.add("doctor", JsonNull.INSTANCE);
			} else {
				JsonObject o = doctorJson(d);
				o.addProperty("relationId", u.relationId);
				r.add("doctor", o);
			}
			return r;
		}
		case "removeDoctor":
			if (u.relationId.isEmpty() || !u.relationId.equals(p.get("relationId"))) {
				throw new Fail("医患关系不存在");
			}
			endFollowups(u);
			u.doctorId = "";
			u.relationId = "";
			okMessage = "已解除与医生的关系";
			return null;
		case "getStartFlup": {
			own(u, p);
			if (u.doctorId.isEmpty() || !u.doctorId.equals(p.get("doctorId"))) {
				throw new Fail("请先与医生建立关系");
			}
			Followup f = null;
			for (Followup x : followups) {
				if (x.patientId == u.id && x.status == 0 && String.valueOf(x.doctorId).equals(u.doctorId)) {
					f = x;
				}
			}
			if (f == null) {
				f = new Followup();
				f.id = nextId++;
				f.patientId = u.id;
				f.doctorId = Integer.parseInt(u.doctorId);
				f.createTime = now();
				followups.add(f);
				okMessage = "随访已发起";
			} else {
				okMessage = "随访进行中";
			}
			r.addProperty("followupId", String.valueOf(f.id));
			return r;
		}
		case "getFlupList": {
			own(u, p);
			JsonArray list = new JsonArray();
			for (int i = followups.size() - 1; i >= 0; i--) {
				Followup f = followups.get(i);
				if (f.patientId == u.id && String.valueOf(f.status).equals(p.get("status"))) {
					Doctor d = doctor(String.valueOf(f.doctorId));
					JsonObject o = new JsonObject();
					o.addProperty("followupId", f.id);
					o.addProperty("name", d == null ? "" : d.name);
					o.addProperty("age", d == null ? 0 : d.age);
					o.addProperty("sex", d == null ? 0 : d.sex);
					o.addProperty("headThumb", d == null ? "" : d.headThumb);
					o.addProperty("createTime", f.createTime);
					o.addProperty("finishTime", f.finishTime);
					list.add(o);
				}
			}
			r.add("followupList", list);
			return r;
		}
		case "getFlupContent": {
			Followup f = followup(u, p);
			r.addProperty("followupId", String.valueOf(f.id));
			r.addProperty("status", f.status);
			r.add("contentList", f.messages);
			return r;
		}
		case "sendFlupMessage": {
			Followup f = followup(u, p);
			if (f.status != 0) {
				throw new Fail("随访已结束");
			}
			String content = p.getOrDefault("content", "").trim();
			if (content.isEmpty()) {
				throw new Fail("消息内容不能为空");
			}
			f.messages.add(message(1, content));
			// 医生回复患者的第一条消息（回复文字来自种子文件）
			if (!f.replied && seed.flupReply != null && !seed.flupReply.isEmpty()) {
				f.replied = true;
				f.messages.add(message(0, seed.flupReply));
			}
			okMessage = "发送成功";
			return null;
		}
		case "addBloodSugar": {
			own(u, p);
			float value;
			try {
				value = Float.parseFloat(p.getOrDefault("value", ""));
			} catch (NumberFormatException e) {
				throw new Fail("请输入血糖值");
			}
			if (value <= 0) {
				throw new Fail("请输入血糖值");
			}
			String date = p.getOrDefault("date", "").replace('年', '-').replace('月', '-').replace("日", "");
			JsonObject rec = new JsonObject();
			rec.addProperty("id", nextId++);
			rec.addProperty("currentTime", (date + " " + p.getOrDefault("time", "")).trim());
			rec.addProperty("timeStages", number(p.get("timeStages")));
			rec.addProperty("value", p.get("value"));
			rec.add("insulin", units(p.get("insulinList")));
			rec.add("drug", units(p.get("drugList")));
			rec.add("diet", units(p.get("foodList")));
			rec.add("sport", units(p.get("sportList")));
			rec.addProperty("pressureSbp", p.getOrDefault("sbp", ""));
			rec.addProperty("pressureDbp", p.getOrDefault("dbp", ""));
			// 新的在前：同一时间的记录，后上传的在前
			u.sugars.add(0, rec);
			u.sugars.sort(Comparator.comparingLong((JsonObject o) -> timeKey(o.get("currentTime").getAsString())).reversed());
			okMessage = "上传成功";
			return null;
		}
		case "getBloodsugarInfo": {
			own(u, p);
			JsonArray list = new JsonArray();
			u.sugars.forEach(list::add);
			return list;
		}
		case "addDiseaseCase": {
			own(u, p);
			JsonArray items = new JsonArray();
			JsonArray sent = array(p.get("medicalList"));
			for (JsonElement e : sent) {
				JsonObject in = e.getAsJsonObject();
				if (!in.has("path") || in.get("path").isJsonNull()) {
					continue;
				}
				JsonObject item = new JsonObject();
				item.addProperty("id", String.valueOf(nextId++));
				item.addProperty("path", in.get("path").getAsString());
				item.addProperty("type", in.has("type") ? in.get("type").getAsInt() : 0);
				items.add(item);
			}
			if (items.size() == 0) {
				throw new Fail("请添加病例、化验单、或处方至少一张图片");
			}
			JsonObject rec = new JsonObject();
			rec.addProperty("id", String.valueOf(nextId++));
			rec.addProperty("treatTime", (p.getOrDefault("date", "") + " " + p.getOrDefault("time", "")).trim());
			rec.addProperty("description", p.getOrDefault("description", ""));
			rec.add("medicalDetailList", items);
			// 按就诊时间从早到晚（界面倒序显示）
			u.cases.add(rec);
			u.cases.sort(Comparator.comparingLong((JsonObject o) -> timeKey(o.get("treatTime").getAsString())));
			okMessage = "上传成功";
			return null;
		}
		case "getPatientCourse": {
			own(u, p);
			JsonArray list = new JsonArray();
			u.cases.forEach(list::add);
			r.add("medicalList", list);
			return r;
		}
		default:
			throw new Fail("未知的请求");
		}
	}

	/** 登录、注册和初始化返回的会话信息 */
	private JsonObject session(Patient u) {
		JsonObject r = new JsonObject();
		r.addProperty("token", u.token);
		r.addProperty("userId", String.valueOf(u.id));
		// 0 资料已通过，1 提交的资料审核不通过，3 未填写基础信息
		r.addProperty("status", !u.hasInfo ? 3 : seed.refusedMobiles.contains(u.mobile) ? 1 : 0);
		// 没有医生时为 -1（FastLoginActivity 的 LoginInfo 把 doctorId 读成 int）
		r.addProperty("doctorId", u.doctorId.isEmpty() ? "-1" : u.doctorId);
		if (u.hasInfo) {
			JsonObject info = new JsonObject();
			info.addProperty("id", String.valueOf(u.id));
			info.addProperty("name", u.name);
			info.addProperty("birthday", u.birthday);
			info.addProperty("headThumb", u.headThumb);
			info.addProperty("sex", u.sex);
			r.add("patientInfo", info);
		}
		return r;
	}

	private JsonObject doctorJson(Doctor d) {
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(d.id));
		o.addProperty("name", d.name);
		o.addProperty("sex", d.sex);
		o.addProperty("age", d.age);
		o.addProperty("hospital", d.hospital);
		o.addProperty("department", d.department);
		o.addProperty("position", d.position);
		o.addProperty("headThumb", d.headThumb);
		return o;
	}

	private JsonObject message(int type, String content) {
		JsonObject m = new JsonObject();
		m.addProperty("createTime", System.currentTimeMillis());
		m.addProperty("type", type);
		m.addProperty("content", content);
		return m;
	}

	/** 随访结束：与当前医生进行中的随访 */
	private void endFollowups(Patient u) {
		for (Followup f : followups) {
			if (f.patientId == u.id && f.status == 0 && String.valueOf(f.doctorId).equals(u.doctorId)) {
				f.status = 1;
				f.finishTime = now();
			}
		}
	}

	private Followup followup(Patient u, Map<String, String> p) {
		own(u, p);
		for (Followup f : followups) {
			if (f.patientId == u.id && String.valueOf(f.id).equals(p.get("followupId"))) {
				return f;
			}
		}
		throw new Fail("随访不存在");
	}

	private Patient auth(Map<String, String> p) {
		Patient u = byToken(p.get("token"));
		if (u == null) {
			throw new Fail("登录已失效，请重新登录");
		}
		return u;
	}

	private void own(Patient u, Map<String, String> p) {
		if (!String.valueOf(u.id).equals(p.get("patientId"))) {
			throw new Fail("患者信息不符");
		}
	}

	private void ownUser(Patient u, Map<String, String> p) {
		if (!String.valueOf(u.id).equals(p.get("userID"))) {
			throw new Fail("用户信息不符");
		}
	}

	private void checkMobileFormat(String mobile) {
		if (!mobile.matches("1\\d{10}")) {
			throw new Fail("请输入正确的手机号码");
		}
	}

	private void checkCode(String mobile, String code) {
		if (code == null || code.trim().isEmpty()) {
			throw new Fail("请输入验证码");
		}
		if (!code.trim().equals(codes.get(mobile))) {
			throw new Fail("验证码错误");
		}
	}

	private Patient byMobile(String mobile) {
		for (Patient u : patients) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private Patient byToken(String token) {
		for (Patient u : patients) {
			if (u.token.equals(token)) {
				return u;
			}
		}
		return null;
	}

	private Doctor doctorByMobile(String mobile) {
		for (Doctor d : seed.doctors) {
			if (mobile.equals(d.mobile)) {
				return d;
			}
		}
		return null;
	}

	private Doctor doctor(String id) {
		for (Doctor d : seed.doctors) {
			if (String.valueOf(d.id).equals(id)) {
				return d;
			}
		}
		return null;
	}

	/** 列表参数（JSON数组）转成 {name, value} 数组 */
	private JsonArray units(String json) {
		JsonArray out = new JsonArray();
		for (JsonElement e : array(json)) {
			JsonObject in = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.addProperty("name", in.has("name") && !in.get("name").isJsonNull() ? in.get("name").getAsString() : "");
			o.addProperty("value", in.has("value") && !in.get("value").isJsonNull() ? in.get("value").getAsString() : "");
			out.add(o);
		}
		return out;
	}

	private JsonArray array(String json) {
		try {
			JsonArray a = gson.fromJson(json, JsonArray.class);
			return a == null ? new JsonArray() : a;
		} catch (RuntimeException e) {
			return new JsonArray();
		}
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** 排序用：按年、月、日、时、分读出日期时间（选择器给的 "2025-7-9 6:40" 和补零的写法都可） */
	private static long timeKey(String dateTime) {
		String[] parts = dateTime.split("\\D+");
		long key = 0;
		for (int i = 0; i < 5; i++) {
			key = key * 100 + (i < parts.length ? number(parts[i]) : 0);
		}
		return key;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}

	private static String extension(String filename) {
		int dot = filename.lastIndexOf('.');
		String ext = dot < 0 ? "" : filename.substring(dot).toLowerCase();
		return ext.matches("\\.[a-z0-9]{1,5}") ? ext : "";
	}

	/**
	 * 读请求体：表单参数放入 p；multipart 的文件部分作为返回值，文件名放入 p 的 "filename"
	 */
	private static byte[] readBody(HttpExchange ex, Map<String, String> p) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		if (!type.startsWith("multipart/form-data") || b < 0) {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			return null;
		}
		// ISO-8859-1 keeps one char per byte, so parts can be cut as text and turned back into bytes
		String text = new String(body, StandardCharsets.ISO_8859_1);
		byte[] file = null;
		for (String part : text.split("--" + type.substring(b + 9).replace("\"", ""))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attribute(head, "name");
			String filename = attribute(head, "filename");
			if (filename != null) {
				p.put("filename", filename);
				file = content.getBytes(StandardCharsets.ISO_8859_1);
			} else if (name != null) {
				p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	private static String attribute(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int start = i + key.length() + 3;
		return head.substring(start, head.indexOf('"', start));
	}

	private static void write(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}

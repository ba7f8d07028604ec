// Stand-in for the custom-bus server's accounts (used by StubServer): the users it keeps in memory,
// seeded from the "account" records of stubs/server/areabus-data.txt (format in that file), and
// the answers of its login!*.php paths under /dzgj/interface/, in the JSON shapes the app reads
// ("state" "true"/"false", "message", and the fields each screen takes). A code asked for a phone
// is a fresh random six digits, sent back as "yzm" as the app expects and kept as the last SMS to
// that phone, which a test reads (as the phone's owner would) at /stub/sms?telphone=.
package com.belmedor.areabusassistant.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

final class Accounts implements StubServer.Area {
	private static final String LOGIN = "/dzgj/interface/login!";

	static final class Account {
		String id, telphone, password, realName, cardNo, sex;
	}

	private final Map<String, Account> byId = new LinkedHashMap<String, Account>();
	private final Map<String, String> sms = new LinkedHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 1;

	Accounts(File data) throws IOException {
		for (String text : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			String[] f = text.trim().split("\\s+");
			if (f[0].equals("account")) {
				Account a = new Account();
				a.id = f[1];
				a.telphone = f[2];
				a.password = f[3];
				a.sex = f[4];
				a.cardNo = f[5];
				a.realName = f[6];
				byId.put(a.id, a);
				nextId = Math.max(nextId, Integer.parseInt(a.id) + 1);
			}
		}
	}

	/** The account of that id, or null. */
	synchronized Account byId(String id) {
		return id == null ? null : byId.get(id);
	}

	private Account byPhone(String telphone) {
		for (Account a : byId.values()) {
			if (a.telphone.equals(telphone)) {
				return a;
			}
		}
		return null;
	}

	@Override
	public synchronized boolean serve(HttpExchange exchange, String path, Map<String, String> p, long now)
			throws IOException {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		switch (path) {
		case "/stub/sms":
			String last = sms.get(p.get("telphone"));
			StubServer.send(exchange, last == null ? 404 : 200, "text/plain; charset=UTF-8",
					last == null ? "no code sent to that phone" : last);
			return true;
		case LOGIN + "smsyzm.php":
			code(p.get("telphone"), json);
			break;
		case LOGIN + "retrieveSysYzm.php":
			if (byPhone(p.get("telphone")) == null) {
				answer(json, false, "该手机号未注册");
			} else {
				code(p.get("telphone"), json);
			}
			break;
		case LOGIN + "register.php":
			if (byPhone(p.get("telphone")) != null) {
				answer(json, false, "该手机号已注册");
			} else {
				Account a = new Account();
				a.id = String.valueOf(nextId++);
				a.telphone = p.get("telphone");
				a.password = p.get("passWord");
				a.realName = p.get("realName");
				a.cardNo = p.get("cardNo");
				a.sex = p.get("sex");
				byId.put(a.id, a);
				answer(json, true, "注册成功");
			}
			break;
		case LOGIN + "login.php":
			Account user = byPhone(p.get("username"));
			if (user == null || !user.password.equals(p.get("password"))) {
				answer(json, false, "用户名或密码错误");
			} else {
				answer(json, true, "登录成功");
				json.put("userId", user.id);
			}
			break;
		case LOGIN + "retrievePassword.php":
			Account found = byPhone(p.get("telphone"));
			if (found == null) {
				answer(json, false, "该手机号未注册");
			} else {
				found.password = p.get("password");
				answer(json, true, "密码已重置");
			}
			break;
		case LOGIN + "updatePassword.php":
			Account self = byId.get(p.get("id"));
			if (self == null || !self.password.equals(p.get("password"))) {
				answer(json, false, "原密码错误");
			} else {
				self.password = p.get("newPassword");
				answer(json, true, "密码修改成功");
			}
			break;
		case LOGIN + "queryCustomer.php":
			Account shown = byId.get(p.get("id"));
			if (shown == null) {
				StubServer.send(exchange, 404, "text/plain; charset=UTF-8", "no such customer: " + p.get("id"));
				return true;
			}
			json.put("realName", shown.realName);
			json.put("telphone", shown.telphone);
			json.put("cardNo", shown.cardNo);
			json.put("sex", Integer.parseInt(shown.sex));
			break;
		case LOGIN + "editCustomer.php":
			Account edited = byId.get(p.get("id"));
			if (edited == null) {
				answer(json, false, "用户不存在");
			} else {
				edited.realName = p.get("realName");
				edited.telphone = p.get("telphone");
				edited.cardNo = p.get("cardNo");
				edited.sex = p.get("sex");
				answer(json, true, "修改成功");
			}
			break;
		default:
			return false;
		}
		StubServer.json(exchange, json);
		return true;
	}

	/** A fresh code for the phone: kept as its last SMS and sent back as yzm. */
	private void code(String telphone, Map<String, Object> json) {
		String yzm = String.format("%06d", random.nextInt(1000000));
		sms.put(telphone, yzm);
		answer(json, true, "验证码已发送");
		json.put("yzm", yzm);
	}

	static void answer(Map<String, Object> json, boolean state, String message) {
		json.put("state", String.valueOf(state));
		json.put("message", message);
	}
}

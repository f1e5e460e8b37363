package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

/** Stand-in server endpoints of accounts and the chat platform's core: register, login, passwords. */
final class AccountEndpoints {
	private AccountEndpoints() {
	}

	static void register(StandInServer server) {
		registerOrg(server);
		registerSignUp(server);
		server.route("UserSV.svc/Login", req -> {
			Map<String, Object> user = server.find("accounts", "Account", req.str("Account"));
			if (user == null) throw new IllegalArgumentException("用户帐号不存在");
			if (!String.valueOf(user.get("Password")).equals(req.str("Password")))
				throw new IllegalArgumentException("用户密码错误");
			return context(server, user);
		});
		server.route("UserSV.svc/AnonymousLogin", req -> {
			String account = req.str("Account");
			Map<String, Object> user = account == null || account.isEmpty() ? null
					: server.find("accounts", "Account", account);
			if (user == null || !Boolean.TRUE.equals(user.get("Anonymous"))) {
				user = new LinkedHashMap<>();
				String id = UUID.randomUUID().toString();
				user.put("UserId", id);
				user.put("Account", "anonymous-" + id);
				user.put("Name", "");
				user.put("Anonymous", true);
				server.list("accounts").add(user);
			}
			return context(server, user);
		});
		server.route("UserSV.svc/Logout", req -> {
			server.list("sessions").removeIf(s -> String.valueOf(StandInServer.asMap(s).get("SessionID"))
					.equals(req.str("SessionID")));
			return null;
		});
		server.route("UserSV.svc/EmailResetPwdGenAuth", req -> {
			Map<String, Object> user = server.find("accounts", "Email", req.str("Account"));
			if (user == null) throw new IllegalArgumentException("该邮箱未注册");
			Map<String, Object> mail = new LinkedHashMap<>();
			mail.put("Email", user.get("Email"));
			mail.put("AuthCode", UUID.randomUUID().toString());
			server.list("resetMails").add(mail);
			return null;
		});
		server.route("UserSV.svc/UpdatePassword", req -> {
			Map<String, Object> user = server.find("accounts", "UserId", req.str("UserId"));
			if (user == null || !user.get("Account").equals(req.str("Account")))
				throw new IllegalArgumentException("用户帐号不存在");
			if (!String.valueOf(user.get("Password")).equals(req.str("OldPassword")))
				throw new IllegalArgumentException("用户密码错误");
			user.put("Password", req.str("NewPassword"));
			return null;
		});
	}

	private static final Random random = new Random();

	/** Registration: the picture captcha, the SMS codes, and the accounts they make. */
	private static void registerSignUp(StandInServer server) {
		server.route("UserSV.svc/GetCaptcha", req -> {
			String code = String.format("%04d", random.nextInt(10000));
			Map<String, Object> captcha = new LinkedHashMap<>();
			captcha.put("CaptchaId", UUID.randomUUID().toString());
			captcha.put("Code", code);
			server.list("captchas").add(captcha);
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("CaptchaId", captcha.get("CaptchaId"));
			d.put("Image", Base64.getEncoder().encodeToString(picture(code)));
			return d;
		});
		server.route("UserSV.svc/GenAuthCode", req -> {
			checkCaptcha(server, req);
			String account = req.str("NewAccount");
			if (server.find("accounts", "Account", account) != null) return "400";
			boolean invited = iweCode(server).equals(req.str("IWeCode")) && server.list("orgInvitees").contains(account);
			if (!invited) return "201";
			sendSms(server, account);
			return "200";
		});
		server.route("UserSV.svc/GenSecurityCode", req -> {
			checkCaptcha(server, req);
			sendSms(server, req.str("NewAccount"));
			return null;
		});
		server.route("UserSV.svc/PreUserReg", req -> {
			checkSms(server, req.str("Account"), req.str("AuthCode"));
			if (!iweCode(server).equals(req.str("IWeCode"))) throw new IllegalArgumentException("您不是该组织的用户");
			Map<String, Object> user = newAccount(server, null, req.str("Account"), req.str("Password"));
			user.put("EmployeeId", UUID.randomUUID().toString());
			return null;
		});
		server.route("UserSV.svc/Register", req -> {
			Map<String, Object> user = StandInServer.asMap(req.get("UserInfoDTO"));
			String account = String.valueOf(user.get("Name"));
			checkSms(server, account, req.str("AuthCode"));
			newAccount(server, (String) user.get("Id"), account, String.valueOf(user.get("Password")));
			return null;
		});
		server.route("OrgSV.svc/RegisterByCode", req -> {
			StandInServer.WholeAnswer answer = new StandInServer.WholeAnswer();
			String account = req.str("InviteeAccount");
			Map<String, Object> invite = server.find("inviteCodes", "Code", req.str("InvitationCode"));
			boolean ok = invite != null && account != null && account.equals(invite.get("Account"));
			answer.put("IsSuccess", ok);
			answer.put("Message", "");
			if (!ok) {
				answer.put("StatusCode", "400");
				return answer;
			}
			Map<String, Object> user = server.find("accounts", "Account", account);
			if (user == null) {
				user = newAccount(server, null, account, account.substring(account.length() - 6));
				answer.put("StatusCode", "200");
			} else {
				answer.put("StatusCode", "201");
			}
			if (user.get("EmployeeId") == null) user.put("EmployeeId", UUID.randomUUID().toString());
			answer.put("InvitieeAccount", account);
			return answer;
		});
	}

	static String iweCode(StandInServer server) {
		return String.valueOf(server.data.get("orgIweCode"));
	}

	private static void checkCaptcha(StandInServer server, StandInServer.Request req) {
		Map<String, Object> captcha = server.find("captchas", "CaptchaId", req.cookies.get("CaptchaId"));
		if (captcha == null || !captcha.get("Code").equals(req.str("PicAuthCode")))
			throw new IllegalArgumentException("图形验证码不正确");
	}

	/** Sends the phone an SMS code: the server keeps it, as the phone would show it. */
	private static void sendSms(StandInServer server, String account) {
		Map<String, Object> sms = new LinkedHashMap<>();
		sms.put("Account", account);
		sms.put("Code", String.format("%06d", random.nextInt(1000000)));
		server.list("smsCodes").removeIf(o -> account.equals(StandInServer.asMap(o).get("Account")));
		server.list("smsCodes").add(sms);
	}

	private static void checkSms(StandInServer server, String account, String code) {
		Map<String, Object> sms = server.find("smsCodes", "Account", account);
		if (sms == null || !sms.get("Code").equals(code)) throw new IllegalArgumentException("验证码错误");
		server.list("smsCodes").remove(sms);
	}

	private static Map<String, Object> newAccount(StandInServer server, String id, String account, String password) {
		if (server.find("accounts", "Account", account) != null) throw new IllegalArgumentException("该账号已注册");
		Map<String, Object> anonymous = id == null ? null : server.find("accounts", "UserId", id);
		Map<String, Object> user = anonymous != null && Boolean.TRUE.equals(anonymous.get("Anonymous")) ? anonymous
				: new LinkedHashMap<>();
		if (user != anonymous) {
			user.put("UserId", UUID.randomUUID().toString());
			server.list("accounts").add(user);
		}
		user.remove("Anonymous");
		user.put("Account", account);
		user.put("Password", password);
		user.put("Name", account);
		return user;
	}

	/** The captcha's picture: its digits drawn in black on white. */
	private static byte[] picture(String code) throws IOException {
		BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 40);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
		g.drawString(code, 18, 28);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The org's endpoints: the org login, the checks of the user, its users and departments. */
	private static void registerOrg(StandInServer server) {
		server.route("OrgSV.svc/OrgLogin", req -> {
			Map<String, Object> user = server.find("accounts", "UserId", req.str("UserId"));
			if (user == null) throw new IllegalArgumentException("用户帐号不存在");
			if (user.get("EmployeeId") == null || !orgId(server).equals(req.str("OrgId")))
				throw new IllegalArgumentException("您不是该组织的用户");
			// The org login goes on with the session of the platform login.
			Map<String, Object> c = context(server, user);
			Object session = StandInServer.asMap(req.get("ContextDTO")).get("SessionID");
			if (session != null) c.put("SessionID", session);
			return c;
		});
		server.route("OrgSV.svc/IsCustomerNPC", req -> {
			Map<String, Object> user = server.find("accounts", "UserId", req.str("UserId"));
			return user != null && Boolean.TRUE.equals(user.get("IsNPC"));
		});
		server.route("OrgSV.svc/CheckEmployeeManage", req -> {
			Map<String, Object> user = server.find("accounts", "EmployeeId", req.str("EmployeeId"));
			if (user == null) throw new IllegalArgumentException("您还不是该组织的员工");
			return orgUser(user);
		});
		server.route("OrgSV.svc/GetUserList", req -> {
			List<Object> users = new ArrayList<>();
			for (Object o : server.list("accounts")) {
				Map<String, Object> user = StandInServer.asMap(o);
				if (user.get("EmployeeId") != null) {
					Map<String, Object> u = orgUser(user);
					u.put("realName", user.get("Name"));
					u.put("IsEnable", true);
					users.add(u);
				}
			}
			return users;
		});
		server.route("OrgSV.svc/GetDeptList", req -> server.list("depts"));
		// Whether the org takes applications and whether an administrator checks them, as its data says.
		server.route("OrgSV.svc/GetAllowApplyStatus", req -> {
			Map<String, Object> org = StandInServer.asMap(server.data.get("org"));
			if (req.str("OrgId") != null && !req.str("OrgId").equals(org.get("orgId")))
				throw new IllegalArgumentException("org not found");
			Map<String, Object> status = new LinkedHashMap<>();
			status.put("Permit", org.get("allowApply"));
			status.put("CheckType", org.get("checkApply"));
			return status;
		});
	}

	static String orgId(StandInServer server) {
		return String.valueOf(StandInServer.asMap(server.data.get("org")).get("orgId"));
	}

	/** The user as the org knows it. */
	private static Map<String, Object> orgUser(Map<String, Object> user) {
		Map<String, Object> u = new LinkedHashMap<>();
		u.put("userId", user.get("UserId"));
		u.put("employeeId", user.get("EmployeeId"));
		u.put("name", user.get("Name"));
		u.put("loginAccount", user.get("Account"));
		u.put("email", user.get("Email"));
		u.put("telPhone", user.get("Account"));
		// 1 shows the number on a colleague's card, 0 (or none) hides it.
		u.put("telPhoneVisibility", user.getOrDefault("TelPhoneVisibility", 0));
		u.put("deptId", user.get("DeptId"));
		u.put("deptName", user.get("DeptName"));
		u.put("positionId", "");
		u.put("positionName", user.get("PositionName"));
		u.put("hasAddEmployee", Boolean.TRUE.equals(user.get("HasAddEmployee")));
		return u;
	}

	/** A new session of the user: the context the app keeps while the user is logged in. */
	private static Map<String, Object> context(StandInServer server, Map<String, Object> user) {
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("LoginUserID", user.get("UserId"));
		c.put("LoginUserName", user.get("Name"));
		c.put("LoginUserCode", user.get("Account"));
		c.put("EmployeeId", user.get("EmployeeId"));
		c.put("SessionID", UUID.randomUUID().toString());
		server.list("sessions").add(new LinkedHashMap<>(c));
		return c;
	}
}

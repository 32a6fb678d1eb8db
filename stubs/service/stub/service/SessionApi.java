package stub.service;

import org.json.JSONArray;
import org.json.JSONObject;

/** Log in, version and users: the endpoints of the app's start (see Service1). */
class SessionApi {

	static void register(Service1 s) {
		s.endpoint("Login", (args, item) -> {
			JSONObject user = s.find("Users", "username", Service1.dec(item.getString("username")));
			if (user == null || !user.getString("password").equals(Service1.dec(item.getString("password")))) {
				return new JSONArray().put(new JSONObject().put("CheckUsernameAndPassword", false));
			}
			JSONObject center = s.find("HealthCenters", "HCenterId", user.getString("HCenterId"));
			JSONObject result = Service1.copy(center, new JSONObject());
			Service1.copy(user, result);
			result.remove("password");
			return new JSONArray().put(result.put("CheckUsernameAndPassword", true).put("Token", s.login(user)));
		});
		s.endpoint("GetVersionCodeAppMobile", (args, item) -> s.rows("AppVersion").get(0).getString("VersionCode"));
		s.endpoint("GetAllUsers", (args, item) -> {
			s.auth(args[0]);
			JSONArray users = new JSONArray();
			for (JSONObject user : s.where("Users", "HCenterId", args[1])) {
				users.put(new JSONObject().put("UserId", user.getString("UserId")).put("UserName", user.getString("UserName"))
						.put("UserType", user.getInt("UserType")));
			}
			return users;
		});
	}
}

package stub.service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Patients (api.md §1 and §8): the patient list and its searches (50 a page), the patient header, quick add with its
 * duplicate check, nationalities, and the patient attachments that quick add uploads. Table "Patients" holds the
 * patients with the fields ViewDataInfo returns (plus HCenterId, FirstName..LastName, BirthDate_yyy/mm/dd);
 * "Nationalities" the countries; "PatientAttachments" the attachment records; "Files" the uploaded bytes (base64).
 */
class PatientsApi {

	static final int PAGE = 50;

	/** Header fields that the app compares with "null": absent or empty ones are sent as JSON null. */
	static final String[] NULL_CHECKED = { "MobileNumber", "NationalID", "PassportNumber", "Nationality", "BloodType", "Email",
			"MaritalStatus", "ContactPersonName", "ContactPersonRelation", "ContactPersonPhoneNumber" };

	static void register(Service1 s) {
		s.endpoint("GetIdName", (args, item) -> {
			s.auth(args[0]);
			return Service1.page(list(s, args[1], null, false), Integer.parseInt(args[2]), PAGE);
		});
		s.endpoint("Search1", (args, item) -> {
			s.auth(args[0]);
			return Service1.page(list(s, args[1], Service1.dec(item.getString("Name")), false), Integer.parseInt(args[2]), PAGE);
		});
		s.endpoint("Search2", (args, item) -> {
			s.auth(args[0]);
			return Service1.page(list(s, args[1], Service1.dec(item.getString("Name")), true), Integer.parseInt(args[2]), PAGE);
		});
		s.endpoint("ViewDataInfo", (args, item) -> {
			s.auth(args[0]);
			JSONArray result = new JSONArray();
			JSONObject p = s.find("Patients", "PatientID", args[1]);
			if (p != null) {
				JSONObject r = new JSONObject().put("FullName", p.optString("FullName")).put("FullNameAr", p.optString("FullNameAr"))
						.put("FormatDateOfBirth", p.getString("FormatDateOfBirth")).put("Sex", p.optInt("Sex"))
						.put("Smoking", p.optBoolean("Smoking")).put("Alcoholic", p.optBoolean("Alcoholic"))
						.put("Drugs", p.optBoolean("Drugs"));
				for (String key : NULL_CHECKED) {
					String value = p.isNull(key) ? "" : p.optString(key);
					r.put(key, value.isEmpty() ? JSONObject.NULL : value);
				}
				result.put(r);
			}
			return result;
		});
		s.endpoint("ViewDataNationality", (args, item) -> {
			s.auth(args[0]);
			JSONArray result = new JSONArray();
			for (JSONObject n : s.rows("Nationalities")) {
				result.put(new JSONObject().put("CountryID", n.getString("CountryID")).put("CountryName", n.getString("CountryName")));
			}
			return result;
		});
	}

	/** The center's patients by name; with a search text, those whose English or Arabic name contains it (or starts with it). */
	static List<JSONObject> list(Service1 s, String hCenterId, String text, boolean startsWith) throws JSONException {
		List<JSONObject> result = new ArrayList<>();
		String t = text == null ? null : text.trim().toLowerCase(Locale.ROOT);
		for (JSONObject p : s.where("Patients", "HCenterId", hCenterId)) {
			if (t == null || matches(p.optString("FullName"), t, startsWith) || matches(p.optString("FullNameAr"), t, startsWith)) {
				result.add(p);
			}
		}
		result.sort(Comparator.comparing(p -> p.optString("FullName").toLowerCase(Locale.ROOT)));
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject p : result) {
			items.add(new JSONObject().put("PatientID", p.getString("PatientID")).put("FullName", p.optString("FullName"))
					.put("FullNameAr", p.optString("FullNameAr")));
		}
		return items;
	}

	static boolean matches(String name, String text, boolean startsWith) {
		String n = name.toLowerCase(Locale.ROOT);
		return startsWith ? n.startsWith(text) : n.contains(text);
	}
}

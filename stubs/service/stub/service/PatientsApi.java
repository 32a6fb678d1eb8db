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
 * patients with the fields ViewDataInfo returns (plus HCenterId, FirstName..LastName, BirthDate_yyy/mm/dd, NationalityID);
 * "Nationalities" the countries; "PatientAttachments" the patient's attachment records (PatientID, AttachmentTitle,
 * AttachmentDate, Filename, SizeFile, IsID, IsPassport); "Files" the uploaded files (FileName, HCenterID, FileData = base64
 * of all bytes, FileSize). UploadFile fills any file that an Add*Attachments endpoint registered in "Files".
 */
class PatientsApi {

	static final int PAGE = 50;

	/** UploadFile's chunk size: chunk n goes at offset (n-1)*CHUNK. */
	static final int CHUNK = 40000;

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
		s.endpoint("QuickAddPatient", (args, item) -> {
			JSONObject user = s.auth(args[0]);
			JSONObject p = Service1.copy(item, new JSONObject(), "FirstName", "SecondName", "ThirdName", "LastName", "NationalID",
					"PassportNumber");
			p.remove("hCenterIdD");
			p.put("HCenterId", item.optString("hCenterIdD", user.getString("HCenterId")));
			List<String> parts = new ArrayList<>();
			for (String key : new String[] { "FirstName", "SecondName", "ThirdName", "LastName" }) {
				if (!p.optString(key).trim().isEmpty()) {
					parts.add(p.getString(key).trim());
				}
			}
			String name = String.join(" ", parts);
			JSONArray result = new JSONArray();
			if (p.optString("FirstName").trim().isEmpty()) {
				return result.put(new JSONObject().put("IsDone", false).put("IsCheckName", true).put("IsError", true));
			}
			if ("true".equals(args[1])) {
				// possible duplicates: the same national ID, or the same name, in this center
				String id = p.optString("NationalID").trim();
				for (JSONObject other : s.where("Patients", "HCenterId", p.getString("HCenterId"))) {
					String otherName = other.optString("FullName").isEmpty() ? other.optString("FullNameAr") : other.optString("FullName");
					if ((!id.isEmpty() && id.equalsIgnoreCase(other.optString("NationalID").trim())) || name.equalsIgnoreCase(otherName)) {
						result.put(new JSONObject().put("IsDone", false).put("IsCheckName", false)
								.put("NationalID", other.isNull("NationalID") ? "" : other.optString("NationalID")).put("Name", otherName));
					}
				}
				if (result.length() > 0) {
					return result;
				}
			}
			boolean arabic = name.chars().anyMatch(c -> Character.UnicodeBlock.of(c) == Character.UnicodeBlock.ARABIC);
			p.put("FullName", arabic ? "" : name).put("FullNameAr", arabic ? name : "");
			p.put("Sex", p.remove("Gender"));
			p.put("FormatDateOfBirth", p.getInt("BirthDate_dd") + " " + p.getInt("BirthDate_mm") + " " + p.getInt("BirthDate_yyy"));
			JSONObject country = s.find("Nationalities", "CountryID", p.optString("Nationality"));
			p.put("NationalityID", p.optString("Nationality")).put("Nationality", country == null ? JSONObject.NULL : country.getString("CountryName"));
			p.put("Smoking", false).put("Alcoholic", false).put("Drugs", false);
			String patientId = s.insert("Patients", "PatientID", p);
			return result.put(new JSONObject().put("IsDone", true).put("IsCheckName", true).put("IsError", false).put("PatientID", patientId));
		});
		s.endpoint("AddPatientAttachments", (args, item) -> {
			s.auth(args[0]);
			if (s.find("Patients", "PatientID", item.optString("PatientID")) == null || item.optString("FileFormat").isEmpty()) {
				return "";
			}
			JSONObject a = Service1.copy(item, new JSONObject(), "AttachmentTitle");
			a.put("AttachmentDate", new java.text.SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new java.util.Date()));
			String id = s.insert("PatientAttachments", "PatientAttachmentID", a);
			String file = id + "." + item.getString("FileFormat");
			a.put("Filename", file).put("SizeFile", 0L);
			s.table("Files").put(new JSONObject().put("HCenterID", item.optString("HCenterID")).put("FileName", file).put("FileData", "")
					.put("FileSize", 0L));
			return file;
		});
		s.endpoint("UploadFile", (args, item) -> {
			if (s.user(args[0]) == null) {
				return -1L;
			}
			JSONObject file = s.find("Files", "FileName", item.optString("FileName"));
			int n = item.optInt("n");
			if (file == null || n < 1) {
				return 0L;
			}
			byte[] stored = Base64.getDecoder().decode(file.getString("FileData"));
			byte[] chunk;
			try {
				chunk = Base64.getMimeDecoder().decode(item.getString("FileData"));
			} catch (IllegalArgumentException e) {
				return 0L;
			}
			int offset = (n - 1) * CHUNK;
			if (offset > stored.length) {
				return 0L;
			}
			byte[] bytes = java.util.Arrays.copyOf(stored, offset + chunk.length);
			System.arraycopy(chunk, 0, bytes, offset, chunk.length);
			file.put("FileData", Base64.getEncoder().encodeToString(bytes)).put("FileSize", (long) bytes.length);
			for (JSONObject a : s.where("PatientAttachments", "Filename", file.getString("FileName"))) {
				a.put("SizeFile", (long) bytes.length);
			}
			return (long) bytes.length;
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

package stub.service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Patient profile sections (api.md §7 and §8): notes, social history, allergies, medications, chronic diseases,
 * procedures, education and work, physical examinations, diagnostic tests, requests, health insurance, the readings by
 * date and time (vital signs, standard measurements, echocardiogram reports) and the attachments of the patient, the
 * last visit and the diagnostic tests, with their download.
 * Tables (one row per record, each with PatientID): "SpecialNotes", "SocialHistory", "Allergies", "Medications",
 * "ChronicDiseases", "ProceduresAndSurgicalHistory", "EducationAndWork", "PhysicalExamination", "DiagnosticTests"
 * (PatientTestID), "Requests", "HealthInsurance" (PatientInsuranceDetailID), "VitalSigns", "StandardMeasurements",
 * "EchoCardiogramReports" (FormatDate, TimeHH "HH:mm", Timehh + the reading). Attachment records: "PatientAttachments"
 * (PatientID), "PatientVisitAttachments" (PatientVisitID), "DiagnosticTestsAttachments" (PatientTestID), each with
 * AttachmentDate, AttachmentTitle, Filename, SizeFile; the bytes in "Files" (FileName, FileData = base64, see UploadFile).
 * Reference lists (stubs/data/profile.json): "InsuranceCompanies" (ID, Name, CenterCountry), "InsurancePackages" (ID, Name,
 * InsuranceCompanyID). Visits come from "Visits" (PatientVisitID, PatientID, VisitDate, VisitDate_Year..._Second).
 */
class ProfileApi {

	static final int PAGE = 10;
	static final int CHUNK = 30000;

	static void register(Service1 s) {
		// ------------------------------------------------------------ notes
		s.endpoint("ViewDataSpecialNotes", (args, item) -> {
			s.auth(args[0]);
			return Service1.page(fields(s.where("SpecialNotes", "PatientID", args[1]), "SpecialNoteID", "Notes"), page(args[2]), PAGE);
		});
		s.endpoint("AddSpecialNotes", (args, item) -> {
			if (s.user(args[0]) == null) {
				return false;
			}
			JSONObject row = new JSONObject().put("PatientID", item.getString("PatientID")).put("Notes", Service1.dec(item.getString("Notes")));
			s.insert("SpecialNotes", "SpecialNoteID", row);
			return true;
		});
		s.endpoint("EditSpecialNotes", (args, item) -> {
			JSONObject row = s.find("SpecialNotes", "SpecialNoteID", item.getString("PatientSpecialNoteID"));
			if (s.user(args[0]) == null || row == null) {
				return false;
			}
			row.put("Notes", Service1.dec(item.getString("Notes")));
			return true;
		});
		s.endpoint("DeleteSpecialNotes", (args, item) -> s.user(args[0]) != null && s.delete("SpecialNotes", "SpecialNoteID", item.getString("ItemID")));

		// ------------------------------------------------------------ read-only sections
		list(s, "ViewDataAllergies", "Allergies", true, new String[] { "Allergy", "Severity", "LastOccurenceDate", "Treatment", "Reaction" },
				"Treatment", "Reaction");
		list(s, "ViewDataMedications", "Medications", true, new String[] { "Medication", "Dose", "Quantity", "Quantity_Form", "Frequency",
				"Frequency_Per", "Route", "Indication", "Prescribed_By", "Prescription_Date", "Period" },
				"Dose", "Quantity", "Quantity_Form", "Indication", "Prescribed_By", "Period");
		list(s, "ViewDataChronicDiseases", "ChronicDiseases", true, new String[] { "ChronicDiseases", "DiagnosedAt" });
		list(s, "ViewDataProceduresANDSurgicalHistory", "ProceduresAndSurgicalHistory", true, new String[] { "Procedure", "Tooth",
				"ToothUpperLower", "ToothLeftRight", "ToothSurface", "ImplantDesign", "ImplantMechanism", "ImplantBodyDesign", "ImplantSurface",
				"ImplantMaterial", "MoreDetails", "ProcedureDate", "Physician", "location", "Result" });
		list(s, "ViewDataRequests", "Requests", true, new String[] { "ThirdParty", "Request", "ExpectedDeliveryDate", "RequestDate",
				"IsDelivered", "DeliveryDate" });
		list(s, "ViewDataPhysicalExamination", "PhysicalExamination", false, new String[] { "Name", "Username", "RecordDate", "Notes" });
		list(s, "ViewDataDiagnosticTests", "DiagnosticTests", false, new String[] { "Name", "Username", "RecordDate", "Notes", "PatientTestID" });
		list(s, "ViewDataSocialHistory", "SocialHistory", false, new String[] { "Organization", "Occupation", "MaritalStatus", "ChildrenCount",
				"Race", "HomeEnvironment", "Appearance", "Demeanor", "BodyBuild", "Hygiene", "Weight", "Height", "WHUnit", "BMI", "BMIResult",
				"DailyRoutine", "DietaryPatterns", "SleepPatterns", "ExercisePatterns" });
		list(s, "ViewDataEducationAndWork", "EducationAndWork", false, new String[] { "JobTitle", "Organization", "Educational", "Field",
				"College" });

		// ------------------------------------------------------------ readings by date and time
		readings(s, "VitalSigns", "ViewDateVitalSigns", "ViewTimeVitalSigns", "ViewDataVitalSignsReadings",
				new String[] { "Pulse", "RespiratoryRate", "SystolicBloodPressure", "DiastolicBloodPressure", "BodyTemperature", "PulseOximetry",
						"PainLevel", "RPG", "FPG", "A1C" },
				new String[] { "BodyTemperatureUnit", "BodyTemperatureRoute", "PulseNotes", "RespiratoryRateNotes", "BloodPressureNotes",
						"BodyTemperatureNotes", "PulseOximetryNotes", "PainLevelNotes", "RPGNotes", "FPGNotes", "A1CNotes" },
				new String[] { "PulseNormalityLevel", "RespiratoryRateNormalityLevel", "BloodPressureNormalityLevel",
						"BodyTemperatureNormalityLevel", "PulseOximetryNormalityLevel", "PainLevelNormalityLevel", "RPGNormalityLevel",
						"FPGNormalityLevel", "A1CNormalityLevel" });
		readings(s, "StandardMeasurements", "ViewDateStandardMeasurement", "ViewTimeStandardMeasurement", "ViewDataStandardMeasurementReadings",
				new String[] { "Height", "Weight", "BMI", "FatPercentage", "Neck", "NeckUnit", "Waist", "WaistUnit", "Hips", "HipsUnit",
						"WaistToHips", "HeadCircumference", "HeadCircumferenceUnit" },
				new String[] { "HWBMINotes", "FatPercentageNotes", "NeckNotes", "WaistNotes", "HipsNotes", "WaistToHipsNotes",
						"HeadCircumferenceNotes" },
				new String[0]);
		readings(s, "EchoCardiogramReports", "ViewDateEchoCardiogramReports", "ViewTimeEchoCardiogramReports", "ViewDataEchoCardiogramReports",
				new String[] { "PPD", "LVEDD", "LVESD", "LV_S_F", "IVS", "PLVW", "AorticRoot", "LA", "RV", "DMModeFindings", "DopplerFindings",
						"Conclusion" },
				new String[0], new String[0]);

		// ------------------------------------------------------------ health insurance
		s.endpoint("ViewDataHealthInsurance", (args, item) -> {
			s.auth(args[0]);
			JSONArray result = new JSONArray();
			for (JSONObject row : s.where("HealthInsurance", "PatientID", args[1])) {
				JSONObject r = new JSONObject().put("IsActive", row.optBoolean("IsActive"));
				for (String key : new String[] { "PatientInsuranceDetailID", "ParticipantName", "InsuranceCompany", "InsuranceLevel",
						"RelationToParticipant", "CoveragePercentage", "InsuranceCardNumber", "Notes", "InsuranceCompanyID", "InsuranceLevelID" }) {
					r.put(key, row.optString(key));
				}
				result.put(r);
			}
			return result;
		});
		s.endpoint("ViewDataInsuranceCompanyHealthInsurance", (args, item) -> {
			s.auth(args[0]);
			JSONArray result = new JSONArray();
			for (JSONObject row : s.rows("InsuranceCompanies")) {
				if (row.optString("CenterCountry").equalsIgnoreCase(args[2])) {
					result.put(new JSONObject().put("ID", row.getString("ID")).put("Name", row.getString("Name")));
				}
			}
			return result;
		});
		s.endpoint("ViewDataInsurancePackageEntityHealthInsurance", (args, item) -> {
			s.auth(args[0]);
			JSONArray result = new JSONArray();
			for (JSONObject row : s.where("InsurancePackages", "InsuranceCompanyID", args[1])) {
				result.put(new JSONObject().put("ID", row.getString("ID")).put("Name", row.getString("Name")));
			}
			return result;
		});
		s.endpoint("AddHealthInsurance", (args, item) -> {
			if (s.user(args[0]) == null) {
				return null;
			}
			return s.insert("HealthInsurance", "PatientInsuranceDetailID", insurance(s, item, new JSONObject()));
		});
		s.endpoint("EditHealthInsurance", (args, item) -> {
			if (s.user(args[0]) == null) {
				return null;
			}
			JSONObject row = s.find("HealthInsurance", "PatientInsuranceDetailID", item.getString("PatientInsuranceDetailID"));
			if (row == null) {
				return "";
			}
			insurance(s, item, row);
			return row.getString("PatientInsuranceDetailID");
		});
		s.endpoint("DeleteHealthInsurance", (args, item) -> {
			if (s.user(args[0]) == null) {
				return "Token_Error";
			}
			return s.delete("HealthInsurance", "PatientInsuranceDetailID", item.getString("ItemID")) ? "Delete_Done" : "Delete_Error";
		});
		s.endpoint("IsActiveHealthInsurance", (args, item) -> {
			if (s.user(args[0]) == null) {
				return "Token_Error";
			}
			JSONObject row = s.find("HealthInsurance", "PatientInsuranceDetailID", item.getString("PatientInsuranceDetailID"));
			if (row == null) {
				return "Error";
			}
			row.put("IsActive", item.getBoolean("IsActive"));
			return "Done";
		});

		// ------------------------------------------------------------ attachments and files
		s.endpoint("ViewDataPatientAttachments", (args, item) -> {
			s.auth(args[0]);
			return Service1.page(attachments(s, "PatientAttachments", "PatientID", args[2]), page(args[3]), PAGE);
		});
		s.endpoint("ViewDataPatientVisitAttachments", (args, item) -> {
			s.auth(args[0]);
			return Service1.page(attachments(s, "PatientVisitAttachments", "PatientVisitID", args[2]), page(args[3]), PAGE);
		});
		s.endpoint("ViewDataDiagnosticTestsAttachments", (args, item) -> {
			s.auth(args[0]);
			return Service1.page(attachments(s, "DiagnosticTestsAttachments", "PatientTestID", args[1]), page(args[3]), PAGE);
		});
		s.endpoint("AddPatientVisitAttachments", (args, item) -> addAttachment(s, args[0], item, "PatientVisitAttachments", "PatientVisitID"));
		s.endpoint("AddDiagnosticTestsAttachments", (args, item) -> addAttachment(s, args[0], item, "DiagnosticTestsAttachments", "PatientTestID"));
		s.endpoint("ViewDataLastPatientVisit", (args, item) -> {
			s.auth(args[0]);
			JSONObject last = null;
			for (JSONObject visit : s.where("Visits", "PatientID", args[1])) {
				if (last == null || when(visit).compareTo(when(last)) > 0) {
					last = visit;
				}
			}
			JSONArray result = new JSONArray();
			if (last != null) {
				result.put(new JSONObject().put("PatientVisitID", last.getString("PatientVisitID")).put("VisitDate", last.optString("VisitDate")));
			}
			return result;
		});
		s.endpoint("DownloadFile", (args, item) -> {
			s.auth(args[0]);
			JSONArray result = new JSONArray();
			JSONObject file = s.find("Files", "FileName", args[2]);
			int chunk = page(args[3]);
			if (file != null) {
				byte[] bytes = bytes(file);
				int start = (chunk - 1) * CHUNK;
				if (start < bytes.length) {
					byte[] part = java.util.Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + CHUNK));
					result.put(new JSONObject().put("FileSize", bytes.length).put("FileData", Base64.getEncoder().encodeToString(part)));
				}
			}
			return result;
		});
	}

	static int page(String arg) {
		return Integer.parseInt(arg.trim());
	}

	/** A list section: the patient's rows with the given fields ("" when absent, JSON null for the "null"-checked ones). */
	static void list(Service1 s, String endpoint, String table, boolean paged, String[] keys, String... nullChecked) {
		s.endpoint(endpoint, (args, item) -> {
			s.auth(args[0]);
			List<JSONObject> rows = fields(s.where(table, "PatientID", args[1]), keys);
			for (JSONObject row : rows) {
				for (String key : nullChecked) {
					if (row.getString(key).isEmpty()) {
						row.put(key, JSONObject.NULL);
					}
				}
			}
			if (paged) {
				return Service1.page(rows, page(args[2]), PAGE);
			}
			return new JSONArray(rows);
		});
	}

	/** The given fields of the rows: text ("" when absent), or a boolean for the Is* fields. */
	static List<JSONObject> fields(List<JSONObject> rows, String... keys) throws JSONException {
		List<JSONObject> result = new ArrayList<>();
		for (JSONObject row : rows) {
			JSONObject r = new JSONObject();
			for (String key : keys) {
				r.put(key, key.startsWith("Is") ? row.optBoolean(key) : row.isNull(key) ? "" : row.optString(key));
			}
			result.add(r);
		}
		return result;
	}

	/**
	 * The three steps of a reading section: its dates (FormatDate), the times of one date (TimeHH, Timehh; the date comes with
	 * its spaces as "-"), and the reading of one date, hour and minute. Values absent from a row are "" (not measured), its
	 * notes JSON null, its normality levels 0.
	 */
	static void readings(Service1 s, String table, String dates, String times, String data, String[] values, String[] notes,
			String[] levels) {
		s.endpoint(dates, (args, item) -> {
			s.auth(args[0]);
			JSONArray result = new JSONArray();
			List<String> seen = new ArrayList<>();
			for (JSONObject row : s.where(table, "PatientID", args[1])) {
				if (!seen.contains(row.getString("FormatDate"))) {
					seen.add(row.getString("FormatDate"));
					result.put(new JSONObject().put("FormatDate", row.getString("FormatDate")));
				}
			}
			return result;
		});
		s.endpoint(times, (args, item) -> {
			s.auth(args[0]);
			JSONArray result = new JSONArray();
			for (JSONObject row : s.where(table, "PatientID", args[1])) {
				if (row.getString("FormatDate").replace(' ', '-').equals(args[2])) {
					result.put(new JSONObject().put("TimeHH", row.getString("TimeHH")).put("Timehh", row.optString("Timehh", row.getString("TimeHH"))));
				}
			}
			return result;
		});
		s.endpoint(data, (args, item) -> {
			s.auth(args[0]);
			JSONArray result = new JSONArray();
			for (JSONObject row : s.where(table, "PatientID", args[1])) {
				if (row.getString("FormatDate").replace(' ', '-').equals(args[2]) && row.getString("TimeHH").equals(args[3] + ":" + args[4])) {
					JSONObject r = fields(List.of(row), values).get(0);
					for (String key : notes) {
						r.put(key, row.isNull(key) ? JSONObject.NULL : row.get(key));
					}
					for (String key : levels) {
						r.put(key, row.optInt(key));
					}
					if (table.equals("StandardMeasurements")) {
						r.put("WHUnit", row.optString("WHUnit", "cm/kg"));
					}
					result.put(r);
					break;
				}
			}
			return result;
		});
	}

	static JSONObject insurance(Service1 s, JSONObject item, JSONObject row) throws JSONException {
		Service1.copy(item, row, "ParticipantName", "RelationToParticipant", "InsuranceCardNumber", "Notes", "InsuranceCompany", "InsuranceLevel");
		row.put("CoveragePercentage", String.valueOf(item.optDouble("CoveragePercentage", 0)));
		row.put("InsuranceCompanyID", item.optString("IDInsuranceCompany"));
		row.put("InsuranceLevelID", item.optString("IDInsuranceLevel"));
		row.remove("IDInsuranceCompany");
		row.remove("IDInsuranceLevel");
		return row;
	}

	/** The attachment records of one owner, each with the size of its stored file (or its own SizeFile before any upload). */
	static List<JSONObject> attachments(Service1 s, String table, String key, String owner) throws JSONException {
		List<JSONObject> result = new ArrayList<>();
		for (JSONObject row : s.where(table, key, owner)) {
			JSONObject file = s.find("Files", "FileName", row.getString("Filename"));
			long size = file != null ? bytes(file).length : row.optLong("SizeFile");
			result.add(new JSONObject().put("AttachmentDate", row.optString("AttachmentDate")).put("AttachmentTitle", row.optString("AttachmentTitle"))
					.put("Filename", row.getString("Filename")).put("SizeFile", size));
		}
		return result;
	}

	/**
	 * Creates an attachment record and its empty entry in "Files" (that UploadFile fills), and returns the server file name that
	 * the app then uploads into ("<id>.<format>").
	 */
	static Object addAttachment(Service1 s, String token, JSONObject item, String table, String key) throws JSONException {
		if (s.user(token) == null) {
			return null;
		}
		JSONObject row = new JSONObject().put(key, item.getString(key)).put("HCenterID", item.optString("HCenterID"))
				.put("AttachmentTitle", Service1.dec(item.optString("AttachmentTitle")))
				.put("AttachmentDate", new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date())).put("SizeFile", 0);
		String id = s.insert(table, "AttachmentID", row);
		String name = id + "." + item.optString("FileFormat", "bin").toLowerCase(Locale.ROOT);
		row.put("Filename", name);
		s.table("Files").put(new JSONObject().put("HCenterID", item.optString("HCenterID")).put("FileName", name).put("FileData", "").put("FileSize", 0L));
		return name;
	}

	static byte[] bytes(JSONObject file) {
		return Base64.getMimeDecoder().decode(file.optString("FileData"));
	}

	static String when(JSONObject visit) {
		return String.format("%04d%02d%02d%02d%02d%02d", visit.optInt("VisitDate_Year"), visit.optInt("VisitDate_Month"),
				visit.optInt("VisitDate_Day"), visit.optInt("VisitDate_Hour"), visit.optInt("VisitDate_Minute"), visit.optInt("VisitDate_Second"));
	}
}

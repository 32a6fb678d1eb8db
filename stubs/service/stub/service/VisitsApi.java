package stub.service;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;

/**
 * Visits (api.md §3): the visit list and its add/edit/delete, the doctor and hospital lists, chief complaint, history of
 * present illness, nutritional history; and the catalogues and AddPV* writes of QuickAddVisit's popups (§4, §5).
 * Tables: "Visits" (one row per visit), "NutritionalHx", "PlanMedications", "AssessmentConditions",
 * "AssessmentConditionsICD10" (rows as the app sends them + their id); catalogues "Hospitals", "Medicines",
 * "Conditions", "ICD10" in stubs/data/visits.json.
 */
class VisitsApi {

	static final int PAGE = 5;
	static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

	static void register(Service1 s) {
		s.endpoint("ViewDataPatientVisits", (args, item) -> {
			s.auth(args[0]);
			List<JSONObject> visits = s.where("Visits", "PatientID", args[1]);
			visits.sort(Comparator.comparing(VisitsApi::sortKey).reversed());
			return Service1.page(visits, Integer.parseInt(args[2]), PAGE);
		});
		s.endpoint("QuickAddVisit", (args, item) -> {
			JSONObject user = s.user(args[0]);
			if (user == null) {
				return null;
			}
			JSONObject center = s.find("HealthCenters", "HCenterId", user.getString("HCenterId"));
			JSONObject visit = new JSONObject().put("PatientID", item.getString("PatientID")).put("HistoryOfPresentIllness", "")
					.put("Outcome", 0).put("VisitType", item.getInt("VisitType"))
					.put("HCenterSpecialityID", center == null ? "" : center.optString("HCenterSpecialityID"));
			visitFields(visit, item, item.getInt("VisitTime_HH"));
			return s.insert("Visits", "PatientVisitID", visit);
		});
		s.endpoint("QuickEditVisit", (args, item) -> {
			if (s.user(args[0]) == null) {
				return null;
			}
			JSONObject visit = s.find("Visits", "PatientVisitID", item.getString("PatientVisitID"));
			if (visit == null) {
				return "";
			}
			visitFields(visit, item, item.getInt("VisitDate_Hour"));
			return visit.getString("PatientVisitID");
		});
		s.endpoint("DeleteVisit", (args, item) -> {
			if (s.user(args[0]) == null) {
				return "Token_Error";
			}
			return s.delete("Visits", "PatientVisitID", item.getString("ItemID")) ? "Delete_Done" : "Delete_Error";
		});
		s.endpoint("ViewDataNameDoctor", (args, item) -> {
			s.auth(args[0]);
			JSONArray doctors = new JSONArray();
			for (JSONObject user : s.where("Users", "HCenterId", args[1])) {
				if (user.getInt("UserType") == 1) {
					doctors.put(new JSONObject().put("IdDocor", user.getString("UserId")).put("NameDocor", user.getString("UserName")));
				}
			}
			return doctors;
		});
		s.endpoint("ViewDataHospital", (args, item) -> {
			s.auth(args[0]);
			JSONArray hospitals = new JSONArray();
			for (JSONObject hospital : s.where("Hospitals", "HCenterId", args[1])) {
				hospitals.put(new JSONObject().put("HospitalName", hospital.getString("HospitalName")));
			}
			return hospitals;
		});

		// Per-visit texts kept on the visit row.
		s.endpoint("ViewDataPatientVisitsChiefComplaint", (args, item) -> visitText(s, args, "ChiefComplaint"));
		s.endpoint("AddPVChiefComplaint", (args, item) -> setVisitText(s, args, item, "ChiefComplaint"));
		s.endpoint("ViewDataPatientVisitsHistoryOfPresentIllness", (args, item) -> visitText(s, args, "HistoryOfPresentIllness"));
		s.endpoint("AddPVHistoryOfPresentIllness", (args, item) -> setVisitText(s, args, item, "HistoryOfPresentIllness"));

		// Nutritional history: one row per visit, Edit is an upsert.
		s.endpoint("ViewDataPatientVisitsNutritionalHx", (args, item) -> {
			s.auth(args[0]);
			JSONArray result = new JSONArray();
			for (JSONObject row : s.where("NutritionalHx", "PatientVisitID", args[1])) {
				result.put(row);
			}
			return result;
		});
		s.endpoint("EditPVNutritionalHx", (args, item) -> {
			if (s.user(args[0]) == null) {
				return null;
			}
			String visitId = item.getString("PatientVisitID");
			if (s.find("Visits", "PatientVisitID", visitId) == null) {
				return "";
			}
			JSONObject row = s.find("NutritionalHx", "PatientVisitID", visitId);
			if (row == null) {
				row = new JSONObject();
				s.table("NutritionalHx").put(row);
			}
			Service1.copy(item, row, "AppetiteComments", "VitaminsSupplementsComments", "PicaComments");
			return visitId;
		});

		// Catalogues of the quick-add popups.
		s.endpoint("ViewDataNameMedicines", (args, item) -> {
			s.auth(args[0]);
			JSONArray result = new JSONArray();
			for (JSONObject medicine : s.where("Medicines", "CenterCountry", args[1].toUpperCase())) {
				result.put(new JSONObject().put("ID", medicine.getString("ID")).put("Name", medicine.getString("Name")));
			}
			return result;
		});
		s.endpoint("ViewDataNameAssessment", (args, item) -> {
			s.auth(args[0]);
			return new JSONArray(s.rows("Conditions"));
		});
		s.endpoint("ViewDataNameAssessmentICD10", (args, item) -> {
			s.auth(args[0]);
			return new JSONArray(s.rows("ICD10"));
		});

		// The rows QuickAddVisit (and the visit's own popups) add; their views are in PlanApi.
		s.endpoint("AddPVPlanMedications", (args, item) -> {
			if (s.user(args[0]) == null) {
				return null;
			}
			if (s.find("Visits", "PatientVisitID", item.getString("PatientVisitID")) == null
					|| s.find("Medicines", "ID", item.getString("MedicineID")) == null) {
				return "";
			}
			JSONObject row = Service1.copy(item, new JSONObject().put("Indication", "").put("PVAssessmentConditionID", ""),
					"Dose", "Period", "Frequency", "FrequencyUnit", "QuantityNumber", "QuantityForm", "Route", "Notes");
			return s.insert("PlanMedications", "PVPlanMedicationID", row);
		});
		s.endpoint("AddPVAssessmentConditions", (args, item) -> {
			if (s.user(args[0]) == null) {
				return null;
			}
			String visitId = item.getString("PatientVisitID");
			if (s.find("Visits", "PatientVisitID", visitId) == null) {
				return "";
			}
			String conditionId = item.optString("MedicalConditionID");
			if (s.find("Conditions", "ID", conditionId) == null || sameIn(s, "AssessmentConditions", visitId, "MedicalConditionID", conditionId)) {
				return "Found";
			}
			JSONObject row = Service1.copy(item, new JSONObject(), "AgeOfOnset", "ConditionStatus", "Comments");
			return s.insert("AssessmentConditions", "PVAssessmentConditionID", row);
		});
		s.endpoint("AddPVAssessmentConditionsICD10", (args, item) -> {
			if (s.user(args[0]) == null) {
				return null;
			}
			String visitId = item.getString("PatientVisitID");
			if (s.find("Visits", "PatientVisitID", visitId) == null) {
				return "";
			}
			String icd10 = item.optString("ICD10ID");
			if (s.find("ICD10", "ID", icd10) == null || sameIn(s, "AssessmentConditionsICD10", visitId, "ICD10ID", icd10)) {
				return "Found";
			}
			JSONObject row = Service1.copy(item, new JSONObject(), "AgeOfOnset", "ConditionStatus", "Comments");
			row.put("ICD10ID", Long.parseLong(icd10));
			return s.insert("AssessmentConditionsICD10", "PVAssessmentConditionsICD10ID", row);
		});
	}

	/** The visit's date and the fields QuickAddVisit and QuickEditVisit both send. */
	static void visitFields(JSONObject visit, JSONObject item, int hour) throws Exception {
		int year = item.getInt("VisitDate_yyy");
		int month = item.getInt("VisitDate_mm");
		int day = item.getInt("VisitDate_dd");
		visit.put("DoctorID", item.getString("Doctor")).put("ChiefComplaint", Service1.dec(item.getString("ChiefComplaint")))
				.put("IsHospitalCase", item.getBoolean("IsHospitalCase")).put("HospitalName", Service1.dec(item.getString("HospitalName")))
				.put("VisitDate_Year", year).put("VisitDate_Month", month).put("VisitDate_Day", day)
				.put("VisitDate_Hour", hour).put("VisitDate_Minute", item.getInt("VisitTime_mm"))
				.put("VisitDate_Second", item.getInt("VisitTime_ss"))
				.put("VisitDate", String.format("%02d %s %d", day, MONTHS[month - 1], year));
	}

	static String sortKey(JSONObject visit) {
		return String.format("%04d%02d%02d%02d%02d%02d", visit.optInt("VisitDate_Year"), visit.optInt("VisitDate_Month"),
				visit.optInt("VisitDate_Day"), visit.optInt("VisitDate_Hour"), visit.optInt("VisitDate_Minute"),
				visit.optInt("VisitDate_Second"));
	}

	static Object visitText(Service1 s, String[] args, String field) {
		s.auth(args[0]);
		JSONObject visit = s.find("Visits", "PatientVisitID", args[1]);
		return visit == null ? "" : visit.optString(field, "");
	}

	static Object setVisitText(Service1 s, String[] args, JSONObject item, String field) throws Exception {
		if (s.user(args[0]) == null) {
			return null;
		}
		JSONObject visit = s.find("Visits", "PatientVisitID", item.getString("PatientVisitID"));
		if (visit == null) {
			return "";
		}
		visit.put(field, Service1.dec(item.getString(field)));
		return visit.getString("PatientVisitID");
	}

	static boolean sameIn(Service1 s, String table, String visitId, String key, String value) {
		for (JSONObject row : s.where(table, "PatientVisitID", visitId)) {
			if (value.equals(row.optString(key))) {
				return true;
			}
		}
		return false;
	}
}

package stub.service;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * A visit's assessment and plan lists (shared api.md §4, §5) and the visit's ophthalmology writes (§8), see Service1.
 * Rows are stored with the field names of the app's Add/Edit bodies (decoded) plus PatientVisitID and their id field;
 * the views turn them into the result fields. Tables: "AssessmentConditions", "AssessmentConditionsICD10", "PlanMedications",
 * "PlanProcedures", "PlanProceduresCPT", "PlanModalitiesAndExercises", "OphthalmologyReadings"; catalogues (stubs/data/plan.json):
 * "Procedures", "ProceduresCPT", "ModalitiesAndExercises"; names of conditions, ICD10 codes and medicines from "Conditions",
 * "ICD10", "Medicines"; user names from "Users".
 */
class PlanApi {

	static final int PAGE = 10;

	static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

	static void register(Service1 s) {
		// ---------------------------------------------------------------- catalogues
		s.endpoint("ViewDataNameProcedure", (args, item) -> catalogue(s, args[0], "Procedures", "ID", "Name"));
		s.endpoint("ViewDataNameProcedureCPT", (args, item) -> catalogue(s, args[0], "ProceduresCPT", "ID", "Code", "Procedure"));
		s.endpoint("ViewDataNameModalityAndExercise", (args, item) -> catalogue(s, args[0], "ModalitiesAndExercises", "ID", "Name"));

		// ---------------------------------------------------------------- assessment conditions
		s.endpoint("ViewDataPatientVisitsAssessmentConditions", (args, item) -> {
			s.auth(args[0]);
			return view(s, "AssessmentConditions", args[1], args[2], row -> {
				int y = row.optInt("DateDiagnosed_yyy"), m = row.optInt("DateDiagnosed_mm"), d = row.optInt("DateDiagnosed_dd");
				return new JSONObject().put("PVAssessmentConditionID", row.getString("PVAssessmentConditionID"))
						.put("ConditionID", row.optString("MedicalConditionID"))
						.put("Condition", name(s, "Conditions", row.optString("MedicalConditionID"), "Name"))
						.put("DateDiagnosed", orNull(date(y, m, d))).put("AgeOfOnset", orNull(row.optString("AgeOfOnset")))
						.put("ConditionStatus", orNull(row.optString("ConditionStatus"))).put("Comments", orNull(row.optString("Comments")))
						.put("DateDiagnosed_Year", y).put("DateDiagnosed_Month", m).put("DateDiagnosed_Day", d);
			});
		});
		s.endpoint("EditPVAssessmentConditions", (args, item) -> edit(s, args[0], item, "AssessmentConditions", "PVAssessmentConditionID",
				"AgeOfOnset", "ConditionStatus", "Comments"));
		s.endpoint("DeletePVAssessmentConditions", (args, item) -> delete(s, args[0], item, "AssessmentConditions", "PVAssessmentConditionID"));

		// ---------------------------------------------------------------- assessment conditions ICD10
		s.endpoint("ViewDataPatientVisitsAssessmentConditionsICD10", (args, item) -> {
			s.auth(args[0]);
			return view(s, "AssessmentConditionsICD10", args[1], args[2], row -> {
				int y = row.optInt("DateDiagnosed_yyy"), m = row.optInt("DateDiagnosed_mm"), d = row.optInt("DateDiagnosed_dd");
				String icd = row.optString("ICD10ID");
				return new JSONObject().put("PVAssessmentConditionsICD10ID", row.getString("PVAssessmentConditionsICD10ID"))
						.put("ConditionID", icd.matches("\\d+") ? Long.parseLong(icd) : 0).put("Code", name(s, "ICD10", icd, "Code"))
						.put("Condition", name(s, "ICD10", icd, "Name")).put("DateDiagnosed", orNull(date(y, m, d)))
						.put("AgeOfOnset", orNull(row.optString("AgeOfOnset"))).put("ConditionStatus", orNull(row.optString("ConditionStatus")))
						.put("Comments", orNull(row.optString("Comments")))
						.put("Physician", name(s, "Users", row.optString("PhysicianUserID"), "UserName"))
						.put("DateDiagnosed_Year", y).put("DateDiagnosed_Month", m).put("DateDiagnosed_Day", d);
			});
		});
		s.endpoint("EditPVAssessmentConditionsICD10", (args, item) -> edit(s, args[0], item, "AssessmentConditionsICD10",
				"PVAssessmentConditionsICD10ID", "AgeOfOnset", "ConditionStatus", "Comments"));
		s.endpoint("DeletePVAssessmentConditionsICD10", (args, item) -> delete(s, args[0], item, "AssessmentConditionsICD10",
				"PVAssessmentConditionsICD10ID"));

		// ---------------------------------------------------------------- plan medications
		s.endpoint("ViewDataPatientVisitsPlanMedications", (args, item) -> {
			s.auth(args[0]);
			return view(s, "PlanMedications", args[2], args[3], row -> {
				String condition = row.optString("PVAssessmentConditionID");
				JSONObject linked = condition.isEmpty() ? null : s.find("AssessmentConditions", "PVAssessmentConditionID", condition);
				return new JSONObject().put("PVPlanMedicationID", row.getString("PVPlanMedicationID"))
						.put("MedicationID", row.optString("MedicineID")).put("Medication", name(s, "Medicines", row.optString("MedicineID"), "Name"))
						.put("Related_Condition", orNull(row.optString("Indication"))).put("Dose", orNull(row.optString("Dose")))
						.put("Quantity", orNull(row.optString("QuantityNumber"))).put("Quantity_Form", row.optString("QuantityForm"))
						.put("Frequency", orNull(row.optString("Frequency"))).put("Frequency_Per", row.optString("FrequencyUnit"))
						.put("Route", row.optString("Route"))
						.put("AssessmentConditionName", linked == null ? "" : name(s, "Conditions", linked.optString("MedicalConditionID"), "Name"))
						.put("PVAssessmentConditionID", linked == null ? "" : condition)
						.put("PrescribedBy", JSONObject.NULL).put("PrescriptionDate", JSONObject.NULL).put("Period", orNull(row.optString("Period")))
						.put("SuggestedBy", orNull(name(s, "Users", row.optString("SuggestedBy"), "UserName")))
						.put("SuggestionDate", orNull(row.optString("SuggestionDate"))).put("Notes", orNull(row.optString("Notes")));
			});
		});
		s.endpoint("EditPVPlanMedications", (args, item) -> edit(s, args[0], item, "PlanMedications", "PVPlanMedicationID",
				"Indication", "Dose", "Period", "Frequency", "FrequencyUnit", "QuantityNumber", "QuantityForm", "Route", "Notes"));
		s.endpoint("DeletePVPlanMedications", (args, item) -> delete(s, args[0], item, "PlanMedications", "PVPlanMedicationID"));

		// ---------------------------------------------------------------- plan procedures
		s.endpoint("ViewDataPatientVisitsPlanProcedures", (args, item) -> {
			s.auth(args[0]);
			return view(s, "PlanProcedures", args[1], args[2], row -> {
				int y = row.optInt("ProcedureDate_Year"), m = row.optInt("ProcedureDate_Month"), d = row.optInt("ProcedureDate_Day");
				int hh = row.optInt("ProcedureDate_Hour"), mi = row.optInt("ProcedureDate_Minute");
				return new JSONObject().put("PVPlanProceduresID", row.getString("PVPlanProceduresID"))
						.put("MedicalProcedureID", row.optString("MedicalProcedureID")).put("MedicalProcedureName", row.optString("Procedure"))
						.put("MoreDetails", row.optString("MoreDetails")).put("ProcedureDate", orNull(dateTime(y, m, d, hh, mi)))
						.put("Physician", row.optString("Physician")).put("location", row.optString("location")).put("Result", row.optString("Result"))
						.put("ProcedureDate_Year", y).put("ProcedureDate_Month", m).put("ProcedureDate_Day", d)
						.put("ProcedureDate_Hour", hh).put("ProcedureDate_Minute", mi);
			});
		});
		s.endpoint("AddPVPlanProcedures", (args, item) -> add(s, args[0], item, "PlanProcedures", "PVPlanProceduresID",
				"MoreDetails", "Procedure", "Physician", "location", "Result"));
		s.endpoint("EditPVPVPlanProcedures", (args, item) -> edit(s, args[0], item, "PlanProcedures", "PVPlanProceduresID",
				"MoreDetails", "Procedure", "Physician", "location", "Result"));
		s.endpoint("DeletePVPlanProcedures", (args, item) -> delete(s, args[0], item, "PlanProcedures", "PVPlanProceduresID"));

		// ---------------------------------------------------------------- plan procedures CPT
		s.endpoint("ViewDataPatientVisitsPlanProceduresCPT", (args, item) -> {
			s.auth(args[0]);
			return view(s, "PlanProceduresCPT", args[1], args[2], row -> {
				int y = row.optInt("ProcedureDate_yyy"), m = row.optInt("ProcedureDate_mm"), d = row.optInt("ProcedureDate_dd");
				int hh = row.optInt("ProcedureDate_Hour"), mi = row.optInt("ProcedureDate_Minute");
				String cpt = row.optString("CPTCodeID");
				return new JSONObject().put("PVPlanProceduresCPTID", row.getString("PVPlanProceduresCPTID")).put("CPTCodeID", cpt)
						.put("CPT_CODE", name(s, "ProceduresCPT", cpt, "Code")).put("Procedure", name(s, "ProceduresCPT", cpt, "Procedure"))
						.put("ProcedureDate", dateTime(y, m, d, hh, mi)).put("location", row.optString("location"))
						.put("Result", row.optString("Result")).put("PhysicianUser", name(s, "Users", row.optString("UserID"), "UserName"))
						.put("ProcedureDate_Year", y).put("ProcedureDate_Month", m).put("ProcedureDate_Day", d)
						.put("ProcedureDate_Hour", hh).put("ProcedureDate_Minute", mi);
			});
		});
		s.endpoint("AddPVPlanProceduresCPT", (args, item) -> add(s, args[0], item, "PlanProceduresCPT", "PVPlanProceduresCPTID",
				"location", "Result"));
		s.endpoint("EditPVPlanProceduresCPT", (args, item) -> edit(s, args[0], item, "PlanProceduresCPT", "PVPlanProceduresCPTID",
				"location", "Result"));
		s.endpoint("DeletePVPlanProceduresCPT", (args, item) -> delete(s, args[0], item, "PlanProceduresCPT", "PVPlanProceduresCPTID"));

		// ---------------------------------------------------------------- plan modalities and exercises
		s.endpoint("ViewDataPatientVisitsPlanModalitiesAndExercises", (args, item) -> {
			s.auth(args[0]);
			return view(s, "PlanModalitiesAndExercises", args[2], args[3], row -> {
				JSONObject result = new JSONObject().put("PVPlanModalitiesAndExercisesID", row.getString("PVPlanModalitiesAndExercisesID"))
						.put("ModalityAndExerciseID", row.optString("ModalityAndExerciseID"))
						.put("ModalityAndExercise", name(s, "ModalitiesAndExercises", row.optString("ModalityAndExerciseID"), "Name"))
						.put("ExercisePlanDate", orNull(dateTime(row.optInt("ExercisePlanDate_Year"), row.optInt("ExercisePlanDate_Month"),
								row.optInt("ExercisePlanDate_Day"), row.optInt("ExercisePlanDate_Hour"), row.optInt("ExercisePlanDate_Minute"))))
						.put("IsDone", row.optBoolean("IsDone")).put("PatientFeeling", row.optString("PatientFeeling"))
						.put("PatientNotes", orNull(row.optString("PatientNotes")));
				for (String date : new String[] {"ExercisePlanDate", "ExerciseDoneDate"}) {
					for (String part : new String[] {"Year", "Month", "Day", "Hour", "Minute"}) {
						result.put(date + "_" + part, row.optInt(date + "_" + part));
					}
				}
				return result;
			});
		});
		s.endpoint("AddPVPlanModalitiesAndExercises", (args, item) -> add(s, args[0], item, "PlanModalitiesAndExercises",
				"PVPlanModalitiesAndExercisesID", "PatientFeeling", "PatientNotes"));
		s.endpoint("EditPVPlanModalitiesAndExercises", (args, item) -> edit(s, args[0], item, "PlanModalitiesAndExercises",
				"PVPlanModalitiesAndExercisesID", "PatientFeeling", "PatientNotes"));
		s.endpoint("DeletePVPlanModalitiesAndExercises", (args, item) -> delete(s, args[0], item, "PlanModalitiesAndExercises",
				"PVPlanModalitiesAndExercisesID"));

		// ---------------------------------------------------------------- ophthalmology readings (writes)
		s.endpoint("AddEditOphthalmology", (args, item) -> {
			if (s.user(args[0]) == null) {
				return null;
			}
			String id = item.optString("OphthalmologyReadingID");
			if (s.find("Patients", "PatientID", item.optString("PatientID")) == null) {
				return "";
			}
			JSONObject row = id.isEmpty() ? new JSONObject() : s.find("OphthalmologyReadings", "OphthalmologyReadingID", id);
			if (row == null) {
				return "";
			}
			if (!id.isEmpty() && item.optInt("yyy") == 0) {
				// an edit sends the date as 0,0,0 (not set): the reading keeps its date and time
				for (String key : new String[] {"yyy", "MM", "dd", "HH", "mm"}) {
					item.remove(key);
				}
			}
			Service1.copy(item, row, OPHTHALMOLOGY_ENCODED);
			if (id.isEmpty()) {
				row.remove("OphthalmologyReadingID");
				return s.insert("OphthalmologyReadings", "OphthalmologyReadingID", row);
			}
			return id;
		});
		s.endpoint("DeleteOphthalmologyReadings", (args, item) -> delete(s, args[0], item, "OphthalmologyReadings", "OphthalmologyReadingID"));
	}

	static final String[] OPHTHALMOLOGY_ENCODED = {"ReadingType", "REEOM", "LEEOM", "REyelid", "LEyelid", "REConjunctiva", "LEConjunctiva",
			"RECornea", "LECornea", "REAC", "LEAC", "REIP", "LEIP", "RELens", "LELens", "REVitreous", "LEVitreous", "REFundus", "LEFundus",
			"RUCVA", "LUCVA", "ROldGlasses", "LOldGlasses", "RBCVA", "LBCVA", "RPH", "LPH", "RAddition", "LAddition", "RAutoCyclo",
			"LAutoCyclo", "RCyclo", "LCyclo", "RAS", "LAS", "RPS", "LPS", "RPachymetry", "LPachymetry", "OptNotes", "RRefraction",
			"LRefraction"};

	interface Result {
		JSONObject of(JSONObject row) throws Exception;
	}

	/** One page of a visit's rows, turned into result items. */
	static JSONArray view(Service1 s, String table, String visitId, String page, Result result) throws Exception {
		List<JSONObject> rows = new java.util.ArrayList<>();
		for (JSONObject row : s.where(table, "PatientVisitID", visitId)) {
			rows.add(result.of(row));
		}
		return Service1.page(rows, Integer.parseInt(page), PAGE);
	}

	static JSONArray catalogue(Service1 s, String token, String table, String... fields) throws Exception {
		s.auth(token);
		JSONArray result = new JSONArray();
		for (JSONObject row : s.rows(table)) {
			JSONObject entry = new JSONObject();
			for (String field : fields) {
				entry.put(field, row.get(field));
			}
			result.put(entry);
		}
		return result;
	}

	/** A field of the row of table whose ID (UserId for users) is id, "" when none. */
	static String name(Service1 s, String table, String id, String field) {
		JSONObject row = s.find(table, table.equals("Users") ? "UserId" : "ID", id);
		return row == null ? "" : row.optString(field);
	}

	static Object orNull(String text) {
		return text == null || text.isEmpty() ? JSONObject.NULL : text;
	}

	/** "05 Mar 2015", or "" when the date is not set (0,0,0). */
	static String date(int y, int m, int d) {
		return y == 0 || m < 1 || m > 12 ? "" : String.format(Locale.ROOT, "%02d %s %d", d, MONTHS[m - 1], y);
	}

	static String dateTime(int y, int m, int d, int hh, int mi) {
		return y == 0 ? "" : date(y, m, d) + String.format(Locale.ROOT, " %02d:%02d", hh, mi);
	}

	static Object add(Service1 s, String token, JSONObject item, String table, String idKey, String... encoded) throws Exception {
		if (s.user(token) == null) {
			return null;
		}
		return s.insert(table, idKey, Service1.copy(item, new JSONObject(), encoded));
	}

	static Object edit(Service1 s, String token, JSONObject item, String table, String idKey, String... encoded) throws Exception {
		if (s.user(token) == null) {
			return null;
		}
		JSONObject row = s.find(table, idKey, item.optString(idKey));
		if (row == null) {
			return "";
		}
		Service1.copy(item, row, encoded);
		return row.getString(idKey);
	}

	static String delete(Service1 s, String token, JSONObject item, String table, String idKey) {
		if (s.user(token) == null) {
			return "Token_Error";
		}
		return s.delete(table, idKey, item.optString("ItemID")) ? "Delete_Done" : "Delete_Error";
	}
}

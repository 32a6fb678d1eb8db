package stub.service;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Endpoints of the stand-in, see Service1: the gynecology visit sections (api.md §6). The singleton sections are upserts
 * (per visit; genetic screening and genital system review per patient); previous pregnancies (per patient) and the two flow
 * sheets (per visit) are paged lists. Tables: PregnancyDetails, PregnancyInitialExam, PregnancyGenitalSystemReview,
 * PregnancyGeneticScreening, PregnancyRiskStratification, FertilityDetails, PreviousPregnancies, PregnancyFlowSheet,
 * FertilityFlowSheet. Each date group X is stored as X_yyy/X_mm/X_dd; the views add the display text X ("dd MMM yyyy").
 */
class GynecologyApi {

	static final int PAGE = 10;

	static final String[] PREGNANCY_DATES = { "PStartDate", "LMPDate", "LMPEDC", "InitialExamDate", "InitialExamEDC", "FHRDDate",
			"FHRDEDC", "UltraSoundDate", "UltraSoundEDC", "UltraSound2Date", "UltraSound2EDC", "ConsensusEDC", "PActaulDeliveryDate" };
	static final String[] FERTILITY_DATES = { "FSHDate", "FSHLHDate", "LMPDate", "ProtocolDate" };

	static void register(Service1 s) {
		singleton(s, "PatientVisitsPregnancyDetails", "EditPatientVisitsPregnancyDetails", "PregnancyDetails", "PatientVisitID",
				PREGNANCY_DATES, "FatherOfBaby", "OC", "InfantName", "NC");
		singleton(s, "PatientVisitsPregnancyInitialExam", "EditPatientVisitsPatientVisitsPregnancyInitialExam", "PregnancyInitialExam",
				"PatientVisitID", new String[0], "Notes");
		singleton(s, "PatientVisitsPregnancyGeneticScreening", "EditPatientVisitsPregnancyGeneticScreening",
				"PregnancyGeneticScreening", "PatientID", new String[0], "OID", "Notes");
		singleton(s, "PatientVisitsPregnancyGenitalSystemReview", "EditPatientVisitsPregnancyGenitalSystemReview",
				"PregnancyGenitalSystemReview", "PatientID", new String[0], "PapSmearComments", "SexualProblemsComments",
				"AnyAssistedReproductiveTechnique", "ProblemsInThisPregnancy", "ProblemsInPreviousPregnancy", "AntenatalProblems",
				"PostpartumProblems", "VaginalBleeding", "UrinarySymtoms", "PregnancyBloodTest", "UrineTest", "UltraSound",
				"TypicalPeriodDuration", "RegularPeriodsNotes", "AmountOfBleeding", "PeriodProblemsComments", "VaginalMasses",
				"VaginalHeaviness", "VaginalDischargeColor", "VaginalDischargeNature", "VaginalDischargeSmell",
				"VaginalDischargeAmount", "Menorrhagia");
		singleton(s, "PatientVisitsPregnancyRiskStratification", "EditPatientVisitsPregnancyRiskStratification",
				"PregnancyRiskStratification", "PatientVisitID", new String[0]);
		singleton(s, "PatientVisitsFertilityDetails", "EditPatientVisitsFertilityDetails", "FertilityDetails", "PatientVisitID",
				FERTILITY_DATES, "SOName", "SOAge", "FSHNotes", "FSHLHNotes", "ProtocolNotes");

		list(s, "ViewDataPreviousPregnancies", "AddPreviousPregnancies", "EditPreviousPregnancies", "DeletePreviousPregnancies",
				"PreviousPregnancies", "PatientID", "PatientPreviousPregnancyID", "DeliveryDate", "OC", "InfantName",
				"NeonatalComplications");
		list(s, "ViewDataPatientVisitsPregnancyFlowSheet", "AddPatientVisitsPregnancyFlowSheet", "EditPatientVisitsPregnancyFlowSheet",
				"DeletePatientVisitsPregnancyFlowSheet", "PregnancyFlowSheet", "PatientVisitID", "FlowSheetItemID", "ReadingDate",
				"Cervix", "Notes");
		list(s, "ViewDataPatientVisitsFertilityFlowSheet", "AddPatientVisitsFertilityFlowSheet", "EditPatientVisitsFertilityFlowSheet",
				"DeletePatientVisitsFertilityFlowSheet", "FertilityFlowSheet", "PatientVisitID", "PVFertilityFlowSheetItem", "Date",
				"Notes");
	}

	/**
	 * ViewData{name}/{token},{visitId}[,{patientId}] → [row] or [] ; edit (POST) upserts the row of item[key] → that key, "" without
	 * it, null for a bad token.
	 */
	static void singleton(Service1 s, String name, String edit, String table, String key, String[] dates, String... encoded) {
		s.endpoint("ViewData" + name, (args, item) -> {
			s.auth(args[0]);
			String id = key.equals("PatientID") ? args[2] : args[1];
			JSONArray result = new JSONArray();
			JSONObject row = s.find(table, key, id);
			if (row != null) {
				result.put(view(row, dates));
			}
			return result;
		});
		s.endpoint(edit, (args, item) -> {
			if (s.user(args[0]) == null) {
				return null;
			}
			String id = item.optString(key, "");
			if (id.isEmpty()) {
				return "";
			}
			JSONObject row = s.find(table, key, id);
			if (row == null) {
				row = new JSONObject();
				s.table(table).put(row);
			}
			Service1.copy(item, row, encoded);
			if (row.opt("PapSmearYear") instanceof String) {
				// sent as the spinner's text ("N/A" or a year), read back as an int (0 = N/A)
				String year = row.getString("PapSmearYear");
				row.put("PapSmearYear", year.matches("\\d+") ? Integer.parseInt(year) : 0);
			}
			return id;
		});
	}

	/** A paged list of rows of table under owner (a patient or visit), each with its own id; date = its date group. */
	static void list(Service1 s, String view, String add, String edit, String delete, String table, String owner, String idKey,
			String date, String... encoded) {
		String[] dates = { date };
		s.endpoint(view, (args, item) -> {
			s.auth(args[0]);
			List<JSONObject> rows = s.where(table, owner, args[1]);
			for (int i = 0; i < rows.size(); i++) {
				rows.set(i, view(rows.get(i), dates));
			}
			return Service1.page(rows, Integer.parseInt(args[2]), PAGE);
		});
		s.endpoint(add, (args, item) -> {
			if (s.user(args[0]) == null) {
				return null;
			}
			if (item.optString(owner, "").isEmpty()) {
				return "";
			}
			return s.insert(table, idKey, Service1.copy(item, new JSONObject(), encoded));
		});
		s.endpoint(edit, (args, item) -> {
			if (s.user(args[0]) == null) {
				return null;
			}
			JSONObject row = s.find(table, idKey, item.optString(idKey, ""));
			if (row == null) {
				return "";
			}
			Service1.copy(item, row, encoded);
			return row.getString(idKey);
		});
		s.endpoint(delete, (args, item) -> {
			if (s.user(args[0]) == null) {
				return "Token_Error";
			}
			return s.delete(table, idKey, item.optString("ItemID", "")) ? "Delete_Done" : "Delete_Error";
		});
	}

	/** A copy of the row with the display text of each date group. */
	static JSONObject view(JSONObject row, String[] dates) throws Exception {
		JSONObject result = new JSONObject(row.toString());
		for (String date : dates) {
			int yyy = row.optInt(date + "_yyy"), mm = row.optInt(date + "_mm"), dd = row.optInt(date + "_dd");
			result.put(date + "_yyy", yyy).put(date + "_mm", mm).put(date + "_dd", dd);
			String text = "";
			if (yyy != 0) {
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(yyy, mm - 1, dd);
				text = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(c.getTime());
			}
			result.put(date, text);
		}
		return result;
	}
}

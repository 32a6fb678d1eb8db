package stub.service;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Specialty profile sections (see Service1): systems reviews, immunization, antenatal / natal / neonatal history,
 * growth and development, development screening tests, ophthalmology readings (reads), teeth.
 * Tables: one row per record, carrying PatientID (questions carry PatientBodySystemReviewID).
 * OphthalmologyReadings rows hold the AddEditOphthalmology body's fields (yyy, MM, dd, HH, mm, ReadingType, readings).
 */
class SpecialtyApi {

	static final int PAGE = 10;

	static void register(Service1 s) {
		// ---- systems reviews
		s.endpoint("ViewDataSystemReview", (args, item) -> {
			s.auth(args[0]);
			return list(s.where("SystemReviews", "PatientID", args[1]));
		});
		s.endpoint("ViewDataSystemReviewQuestions", (args, item) -> {
			s.auth(args[0]);
			return list(s.where("SystemReviewQuestions", "PatientBodySystemReviewID", args[1]));
		});

		// ---- one record per patient
		single(s, "ViewDataImmunizationComment", "ImmunizationComment");
		single(s, "ViewDataAntenatalHx", "AntenatalHx");
		single(s, "ViewDataNatalHx", "NatalHx");
		single(s, "ViewDataNeonatalHx", "NeonatalHx");
		single(s, "ViewDataGrowthAndDevelopement", "GrowthAndDevelopment");
		single(s, "ViewDataGADPrimaryDentalEruptions", "GADPrimaryDentalEruptions");
		single(s, "ViewDataGADPermanentDentalEruptions", "GADPermanentDentalEruptions");
		single(s, "ViewDataDSTBehaviorTest", "DSTBehaviorTest");

		// ---- paged lists of a patient
		paged(s, "ViewDataImmunizationHistory", "ImmunizationHistory");
		paged(s, "ViewDataAntenatalHxMedications", "AntenatalHxMedications");

		// ---- development screening tests: 1 gross motor, 2 language, 3 fine motor, 4 personal-social
		s.endpoint("ViewDataDST", (args, item) -> {
			s.auth(args[0]);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject row : s.where("DST", "PatientID", args[1])) {
				if (row.optString("Category").equals(args[2])) {
					rows.add(row);
				}
			}
			return list(rows);
		});

		// ---- ophthalmology readings by date and time
		s.endpoint("ViewDataOphthalmologyReadingType", (args, item) -> {
			s.auth(args[0]);
			JSONArray types = new JSONArray();
			for (JSONObject row : s.where("OphthalmologyReadingTypes", "HCenterId", args[1])) {
				types.put(row.getString("Name"));
			}
			return types;
		});
		s.endpoint("ViewDateOphthalmology", (args, item) -> {
			s.auth(args[0]);
			Map<String, JSONObject> dates = new LinkedHashMap<>();
			for (JSONObject row : readings(s, args[1])) {
				dates.putIfAbsent(date(row), new JSONObject().put("FormatDate", date(row)));
			}
			return new JSONArray(dates.values());
		});
		s.endpoint("ViewTimeOphthalmology", (args, item) -> {
			s.auth(args[0]);
			Map<String, JSONObject> times = new LinkedHashMap<>();
			for (JSONObject row : readings(s, args[1])) {
				if (date(row).replace(" ", "-").equals(args[2])) {
					Calendar c = calendar(row);
					String hh = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(c.getTime());
					times.putIfAbsent(hh, new JSONObject().put("TimeHH", hh)
							.put("Timehh", new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(c.getTime())));
				}
			}
			return new JSONArray(times.values());
		});
		Service1.Endpoint reading = (args, item) -> {
			s.auth(args[0]);
			for (JSONObject row : readings(s, args[1])) {
				if (date(row).replace(" ", "-").equals(args[2]) && row.getInt("HH") == Integer.parseInt(args[3])
						&& row.getInt("mm") == Integer.parseInt(args[4])) {
					return new JSONArray().put(row);
				}
			}
			return new JSONArray();
		};
		s.endpoint("ViewDataOphthalmologyReadings", reading);
		s.endpoint("ViewDataOphthalmologyRefractometerKeratometer", reading);

		// ---- teeth: the jaw's teeth (primary under 6 years, else permanent) with their notes and procedures
		s.endpoint("ViewDataTeeth", (args, item) -> {
			s.auth(args[0]);
			String type = Integer.parseInt(args[2]) < 6 ? "Primary" : "Permanent";
			JSONArray teeth = new JSONArray();
			for (String side : new String[] { "Right", "Left" }) {
				for (JSONObject tooth : s.where("Teeth", "TeethType", type)) {
					String name = tooth.getString("Teeth").replace(" ", "-");
					int notes = tooth(s, "TeethNotes", args[1], name, type, side, args[3]).size();
					int procedures = tooth(s, "TeethProceduresAndSurgicalHistory", args[1], name, type, side, args[3]).size();
					teeth.put(new JSONObject().put("Teeth", tooth.getString("Teeth")).put("TeethType", type).put("TeethLeftRight", side)
							.put("CountNotes", notes).put("CountProcedure", procedures)
							.put("Color", procedures > 0 ? tooth.getString("Color") : ""));
				}
			}
			return teeth;
		});
		s.endpoint("ViewDataTeethNotes", (args, item) -> {
			s.auth(args[0]);
			return Service1.page(tooth(s, "TeethNotes", args[1], args[2], args[3], args[4], args[5]), Integer.parseInt(args[6]), PAGE);
		});
		s.endpoint("ViewDataTeethProceduresAndSurgicalHistory", (args, item) -> {
			s.auth(args[0]);
			return Service1.page(tooth(s, "TeethProceduresAndSurgicalHistory", args[1], args[2], args[3], args[4], args[5]), Integer.parseInt(args[6]), PAGE);
		});
	}

	static void single(Service1 s, String name, String table) {
		s.endpoint(name, (args, item) -> {
			s.auth(args[0]);
			JSONObject row = s.find(table, "PatientID", args[1]);
			return row == null ? new JSONArray() : new JSONArray().put(row);
		});
	}

	static void paged(Service1 s, String name, String table) {
		s.endpoint(name, (args, item) -> {
			s.auth(args[0]);
			return Service1.page(s.where(table, "PatientID", args[1]), Integer.parseInt(args[2]), PAGE);
		});
	}

	static JSONArray list(List<JSONObject> rows) {
		return new JSONArray(rows);
	}

	/** The patient's ophthalmology readings, newest first. */
	static List<JSONObject> readings(Service1 s, String patientId) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : s.where("OphthalmologyReadings", "PatientID", patientId)) {
			rows.add(row);
		}
		rows.sort((a, b) -> calendar(b).compareTo(calendar(a)));
		return rows;
	}

	static Calendar calendar(JSONObject row) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(row.optInt("yyy"), row.optInt("MM") - 1, row.optInt("dd"), row.optInt("HH"), row.optInt("mm"));
		return c;
	}

	static String date(JSONObject row) {
		return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(calendar(row).getTime());
	}

	/** The patient's rows of one tooth (its name with "-" for spaces, as the app sends it). */
	static List<JSONObject> tooth(Service1 s, String table, String patient, String teeth, String type, String side, String jaw) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : s.where(table, "PatientID", patient)) {
			if (row.optString("Teeth").replace(" ", "-").equals(teeth) && row.optString("TeethType").equals(type)
					&& row.optString("TeethLeftRight").equals(side) && row.optString("UpperLower").equals(jaw)) {
				rows.add(row);
			}
		}
		return rows;
	}
}

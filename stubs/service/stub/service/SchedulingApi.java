package stub.service;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Scheduling (api.md §2): the day's appointments per calendar, add / edit / delete, the same-day check, the patient
 * search for an appointment, and the new-or-changed appointments that MyService polls.
 * Table "Scheduling": one row per appointment as AddScheduling sends it (name, Notes, Email URL-decoded) + ScheduleItemID,
 * NewORChange (1 added, 2 changed). Reads "Users", "Patients" (PatientID, HCenterId, FullName, FullNameAr,
 * FormatDateOfBirth, MobileNumber, Email) and "Visits" (PatientID, PatientVisitID, VisitDate, VisitDate_Year..., Outcome).
 */
class SchedulingApi {

	static final int PAGE = 3;
	static final int SEARCH_PAGE = 10;

	static void register(Service1 s) {
		s.endpoint("ViewDataSchedulingToDay", (args, item) -> {
			s.auth(args[0]);
			String user = args[2];
			String doctor = args[3];
			List<JSONObject> day = new ArrayList<>();
			for (JSONObject row : onDay(s, args[1], Integer.parseInt(args[4]), Integer.parseInt(args[5]), Integer.parseInt(args[6]))) {
				boolean in;
				if (user.equals("All")) {
					in = true;
				} else if (user.startsWith("Operations-Room-")) {
					in = row.optString("Room").equals(user.replace('-', ' '));
				} else if (doctor.equals("null")) {
					in = row.optString("Doctor").equals(user);
				} else {
					in = row.optString("Doctor").equals(user) || row.optString("AssignTo").equals(user);
				}
				if (in) {
					day.add(dayItem(s, row));
				}
			}
			return Service1.page(day, Integer.parseInt(args[7]), PAGE);
		});
		s.endpoint("AddScheduling", (args, item) -> {
			if (s.user(args[0]) == null) {
				return false;
			}
			JSONObject row = Service1.copy(item, new JSONObject(), "name", "Notes");
			if (item.getString("PatientID").isEmpty()) {
				row.put("Email", Service1.dec(item.getString("Email")));
			}
			s.insert("Scheduling", "ScheduleItemID", row.put("NewORChange", 1));
			return true;
		});
		s.endpoint("EditScheduling", (args, item) -> {
			if (s.user(args[0]) == null) {
				return false;
			}
			JSONObject row = s.find("Scheduling", "ScheduleItemID", item.getString("HCenterScheduleItemID"));
			if (row == null) {
				return false;
			}
			String addedBy = row.getString("UserId");
			Service1.copy(item, row, "name", "Notes");
			row.remove("HCenterScheduleItemID");
			if (row.getString("PatientID").isEmpty()) {
				row.put("Email", Service1.dec(item.getString("Email")));
			}
			row.put("UserId", addedBy).put("UpdatedBy", item.getString("UserId")).put("NewORChange", 2);
			return true;
		});
		s.endpoint("DeleteItemScheduling", (args, item) -> {
			if (s.user(args[0]) == null) {
				return "Token_Error";
			}
			return s.delete("Scheduling", "ScheduleItemID", item.getString("ItemID")) ? "Delete_Done" : "Delete_Error";
		});
		s.endpoint("ViewDataSchedulingItemId", (args, item) -> {
			s.auth(args[0]);
			JSONArray result = new JSONArray();
			JSONObject row = s.find("Scheduling", "ScheduleItemID", args[1]);
			if (row != null) {
				JSONObject visit = s.find("Visits", "PatientVisitID", row.optString("VisitID"));
				result.put(new JSONObject().put("Name", row.getString("name")).put("PatientID", row.getString("PatientID"))
						.put("ContactPhone", orNull(row.optString("Phone"))).put("ContactEmail", orNull(row.optString("Email")))
						.put("Notes", orNull(row.optString("Notes")))
						.put("VisitDate", visit == null ? JSONObject.NULL : visit.getString("VisitDate"))
						.put("PatientVisitID", row.optString("VisitID")).put("LabelID", row.getInt("LabelID"))
						.put("StatusID", row.getInt("StatusID")).put("Room", row.optString("Room"))
						.put("Date", row.getInt("yyy") + "/" + row.getInt("mm") + "//" + row.getInt("dd"))
						.put("StratTime", row.getInt("StratTimeHH") + ":" + row.getInt("StratTimeMM"))
						.put("EndTime", row.getInt("EndTimeHH") + ":" + row.getInt("EndTimeMM"))
						.put("IdDoctor", row.optString("Doctor")).put("IdAssignTo", row.optString("AssignTo")));
			}
			return result;
		});
		s.endpoint("CheckPatientFindSchedulingDate", (args, item) -> {
			s.auth(args[0]);
			String name = Service1.dec(item.getString("Name")).trim();
			for (JSONObject row : onDay(s, args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]))) {
				if (!row.getBoolean("NotForPatient") && row.getString("name").trim().equalsIgnoreCase(name)) {
					return row.getString("name").trim();
				}
			}
			return "";
		});
		s.endpoint("SchedulingSearchName", (args, item) -> {
			s.auth(args[0]);
			String name = Service1.dec(item.getString("Name")).trim().toLowerCase();
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject patient : s.where("Patients", "HCenterId", args[1])) {
				if (patient.optString("FullName").toLowerCase().contains(name) || patient.optString("FullNameAr").toLowerCase().contains(name)) {
					found.add(new JSONObject().put("PatientID", patient.getString("PatientID"))
							.put("FormatDateOfBirth", patient.getString("FormatDateOfBirth"))
							.put("FullNameEN", patient.optString("FullName")).put("FullName", patient.optString("FullNameAr")));
				}
			}
			return Service1.page(found, Integer.parseInt(args[2]), SEARCH_PAGE);
		});
		s.endpoint("ViewDataFindPatient", (args, item) -> {
			s.auth(args[0]);
			JSONArray result = new JSONArray();
			JSONObject patient = s.find("Patients", "PatientID", args[1]);
			if (patient != null) {
				JSONObject visit = null;
				for (JSONObject v : s.where("Visits", "PatientID", args[1])) {
					int outcome = v.optInt("Outcome");
					if (outcome != 1 && outcome != 3 && (visit == null || visitKey(v).compareTo(visitKey(visit)) > 0)) {
						visit = v;
					}
				}
				result.put(new JSONObject().put("FullName", patient.optString("FullName")).put("FullNameAr", patient.optString("FullNameAr"))
						.put("MobileNumber", orNull(patient.optString("MobileNumber"))).put("Email", orNull(patient.optString("Email")))
						.put("VisitDate", visit == null ? JSONObject.NULL : visit.getString("VisitDate"))
						.put("PatientVisitID", visit == null ? JSONObject.NULL : visit.getString("PatientVisitID")));
			}
			return result;
		});
		s.endpoint("CheckNewAppointment", (args, item) -> {
			s.auth(args[0]);
			String user = args[2];
			Date since = new SimpleDateFormat("yyyy M d H m s").parse(String.join(" ", args[3], args[4], args[5], args[6], args[7], args[8]));
			SimpleDateFormat stored = new SimpleDateFormat("yyyy/MMM/dd HH:mm:ss", Locale.ENGLISH);
			JSONArray result = new JSONArray();
			for (JSONObject row : s.where("Scheduling", "HCenterID", args[1])) {
				if ((row.optString("Doctor").equals(user) || row.optString("AssignTo").equals(user))
						&& stored.parse(row.getString("AddedOrUpdatedDate")).after(since)) {
					result.put(new JSONObject().put("Name", row.getString("name"))
							.put("Date", new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
									.format(new GregorianCalendar(row.getInt("yyy"), row.getInt("mm") - 1, row.getInt("dd")).getTime()))
							.put("Time", time(row)).put("NewORChange", row.getInt("NewORChange")));
				}
			}
			return result;
		});
	}

	/** The center's appointments on that day, earliest first. */
	static List<JSONObject> onDay(Service1 s, String hCenterId, int year, int month, int day) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : s.where("Scheduling", "HCenterID", hCenterId)) {
			if (row.optInt("yyy") == year && row.optInt("mm") == month && row.optInt("dd") == day) {
				rows.add(row);
			}
		}
		rows.sort(Comparator.comparingInt(row -> row.optInt("StratTimeHH") * 60 + row.optInt("StratTimeMM")));
		return rows;
	}

	static JSONObject dayItem(Service1 s, JSONObject row) throws Exception {
		JSONObject doctor = s.find("Users", "UserId", row.optString("Doctor"));
		JSONObject addedBy = s.find("Users", "UserId", row.optString("UserId"));
		return new JSONObject().put("Name", row.getString("name")).put("ScheduleItemID", row.getString("ScheduleItemID"))
				.put("NotForPatient", row.getBoolean("NotForPatient")).put("PatientID", row.getString("PatientID"))
				.put("PatientVisitID", row.optString("VisitID")).put("Doctor", row.optString("Doctor"))
				.put("DoctorName", doctor == null ? "" : doctor.getString("UserName"))
				.put("AddSchedulingOfficer", row.optString("UserId")).put("Room", row.optString("Room"))
				.put("Time", time(row))
				.put("Time_add_Calendar", row.getInt("StratTimeHH") + ":" + row.getInt("StratTimeMM") + "-" + row.getInt("EndTimeHH") + ":"
						+ row.getInt("EndTimeMM"))
				.put("LabelID", row.getInt("LabelID")).put("StatusID", row.getInt("StatusID"))
				.put("ByDoctor", addedBy != null && addedBy.getInt("UserType") == 1);
	}

	/** "09:00 AM - 09:20 AM", as the app shows times. */
	static String time(JSONObject row) throws Exception {
		SimpleDateFormat in = new SimpleDateFormat("H:m");
		SimpleDateFormat out = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
		return out.format(in.parse(row.getInt("StratTimeHH") + ":" + row.getInt("StratTimeMM"))) + " - "
				+ out.format(in.parse(row.getInt("EndTimeHH") + ":" + row.getInt("EndTimeMM")));
	}

	static String visitKey(JSONObject visit) {
		return String.format("%04d%02d%02d%02d%02d", visit.optInt("VisitDate_Year"), visit.optInt("VisitDate_Month"),
				visit.optInt("VisitDate_Day"), visit.optInt("VisitDate_Hour"), visit.optInt("VisitDate_Minute"));
	}

	static Object orNull(String text) {
		return text == null || text.isEmpty() || text.equals("null") ? JSONObject.NULL : text;
	}
}

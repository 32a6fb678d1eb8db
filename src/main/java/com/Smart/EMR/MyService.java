/*
 * Polls a server in the background for new or changed appointments and posts one notification for
 * each. onCreate starts an endless thread that sleeps until the next-check time stored in
 * SharedPreferences. When that time is due, outside 8:00–20:00 the thread moves the time to 8:00.
 * Otherwise it sets the time four minutes ahead and, when online, starts a CheckNewAppointment
 * task with the stored token, center id, user id and last-check time. The task fetches JSON off
 * the main thread, then on the main thread posts notifications or pulls the next check to two
 * minutes. The thread and the task share the stored times, the format field and requestCounter.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyService extends Service{

	@Override
	public void onStart(Intent intent, int startId) {
	}
	@Override
	public void onDestroy() {
	}
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so any bind attempt throws.
		throw new UnsupportedOperationException("Not yet implemented");
	}
	ThreadDemo pollThread;
	AtomicInteger requestCounter;

	@Override
	public void onCreate() {
		requestCounter = new AtomicInteger(0); // each request sent to
												// notification manager must
												// have unique id
		pollThread = new ThreadDemo();
		pollThread.start();
	}
	
	/**
	 * Stores the next-check time in epoch milliseconds. commit writes synchronously, so the
	 * polling thread's next get_time call already sees the new value.
	 */
	public void add_time(long Time){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("TimeSerivce", Time);
		editor.commit();
	}
	
	
	/**
	 * Returns 0 when nothing is stored yet, which makes the thread skip sleeping and check at
	 * once.
	 */
	public Long get_time(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return preferences.getLong("TimeSerivce", 0);
	}
	
	@SuppressLint("NewApi")
	private void Notification(String Name,String Time, String Date,int yyyy, int MM, int dd){
		Context context = getApplicationContext();

        // Tapping the notification opens Home with the appointment's year, month (1–12) and day.
        Intent IntentHome = new Intent(this, Home.class);
        IntentHome.putExtra("OpenScheduling", true);
        IntentHome.putExtra("Year", yyyy);
        IntentHome.putExtra("Month", MM);
        IntentHome.putExtra("Day", dd);
        
        // A new request code per notification keeps each PendingIntent separate. Intents that
        // differ only in extras would otherwise share one PendingIntent and carry the same date.
        PendingIntent pi = PendingIntent.getActivity(this,
        		requestCounter.getAndIncrement(),
        		IntentHome,
        		Intent.FLAG_ACTIVITY_CLEAR_TASK);
        
        Notification myNotification = new NotificationCompat.Builder(context)
        .setContentInfo(Time)
        .setContentTitle(Name)
        .setContentText(Date)
        .setTicker("Notification!")
        .setWhen(System.currentTimeMillis())
        .setContentIntent(pi)
        .setDefaults(Notification.DEFAULT_ALL)
        .setAutoCancel(true)
        .setSmallIcon(R.drawable.ic_launcher).build();

        NotificationManager notificationManager = 
          (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The counter is read again here, so every notification gets its own id and none replaces
        // an earlier one; each call uses two counter values.
        notificationManager.notify(requestCounter.getAndIncrement(), myNotification);
	}

	/**
	 * AsyncTask to check server for new data
	 */
	class CheckNewAppointment extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
		}

		// JSON array element
		private JSONArray resultArray;
		/**
		 * Holds the parsed reply, and stays null when the request fails or the body has zero
		 * length.
		 */
		private JSONObject response;

		@Override
		protected String doInBackground(String... f_url) {

			try {
				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);
				HttpResponse response = httpsclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				// getContentLength returns -1 when the length is unknown, so only an explicit zero
				// skips reading.
				if (entity.getContentLength() != 0) {
					InputStream getResponseStream = response.getEntity()
							.getContent();
					InputStreamReader is = new InputStreamReader(
							getResponseStream);
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					String read = br.readLine();

					while (read != null) {
						sb.append(read);
						read = br.readLine();
					}

					this.response = new JSONObject(sb.toString());
				}

			} catch (Exception e) {
				// no internet/can't connect, dont' disturb user
			}
			// The reply is carried in the response field, not in the return value.
			return null;
		}

		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(String file_url) {
			try {
				// This runs on the main thread. A null response throws here and lands in the
				// catch, which retries in two minutes.
				resultArray = response.getJSONArray("CheckNewAppointmentResult");

				if (resultArray.length() > 0) {
					// The last-check time moves forward only when results arrive. format was
					// already set by the polling thread before it started any task.
					Teriac.Add_LastDateCheckNewAppointment(getApplicationContext(), format.format(Calendar.getInstance().getTime()));
					for (int i = 0; i < resultArray.length(); i++) {
						JSONObject obj = resultArray.getJSONObject(i);
						
						String Name = obj.getString("Name");
						String Date = obj.getString("Date");
						String Time = obj.getString("Time");
						int NewORChange = obj.getInt("NewORChange");
						
						// Each server date must read as day, short English month name, year. A
						// date that fails to parse ends the loop in the catch, after earlier
						// elements have already been notified.
						final Date date = new SimpleDateFormat("dd MMM yyyy", new Locale("en")).parse(Date);	

						Calendar c = Calendar.getInstance();
						c.setTime(date);

						// The pattern MM yields 1–12, unlike Calendar.MONTH.
						int yyyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime()));
						int MM = Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()));
						int dd = Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()));

						Notification(Name, Time, Date, yyyy, MM, dd);
					}
				} else {
					// no new appointments, check again in two minutes
					add_time(Calendar.getInstance().getTimeInMillis() + (1000 * 60 * 2));
				}

			} catch (Exception e) {
				// no internet/can't connect, dont' disturb user
				add_time(Calendar.getInstance().getTimeInMillis() + (1000 * 60 * 2));
			}
		}
	}

	/**
	 * Long-running polling Thread that continually loops in the background
	 * and checks the server for new appointments between 8:00 and 20:00.
	 */

	
	SimpleDateFormat format;
	
	long timeSleep = 0L;
	private class ThreadDemo extends Thread {

		@Override
		public void run() {

			// format is created before the loop, so it exists before any task's onPostExecute uses
			// it.
			format =
					new SimpleDateFormat("dd MMM yyyy HH:mm:ss", new Locale("en"));
			
			for (;true;){
				try {	
					// Sleeps in shrinking steps toward the due time: with more than four minutes
					// left it sleeps half the remainder, otherwise one minute. Example: with 10
					// minutes left it sleeps 5, then 2.5, then one-minute steps until the time is
					// due.
					if(get_time() != 0){
						long timeSleep = get_time() - Calendar.getInstance().getTimeInMillis();
						if(timeSleep > 0){
							if(timeSleep > (1000 * 60 * 4)){
								sleep(timeSleep/2);
							}else{
								sleep((1000 * 60 * 1));
							}
						}
					}
				// The loop acts only once the due time has passed; otherwise it goes back to
				// sleeping.
				if(get_time() <= Calendar.getInstance().getTimeInMillis()){
					// Outside 8:00–19:59 the next check moves to 8:00:00, the next day from 20:00
					// on and the same day before 8. Example: at 21:30 it becomes 8:00 tomorrow,
					// and at 6:10 it becomes 8:00 today.
					if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 8 || Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 20){
						Calendar c = Calendar.getInstance();
						if(c.get(Calendar.HOUR_OF_DAY) >= 20){
							c.add(Calendar.DAY_OF_MONTH, 1);
						}
						c.set(Calendar.HOUR_OF_DAY, 8);
						c.set(Calendar.MINUTE, 00);
						c.set(Calendar.SECOND, 00);
						add_time(c.getTimeInMillis());
					}else{
						// The next check is set before any request, so a slow or failed request
						// cannot make the loop fire again at once. An empty or failed result later
						// shortens this to two minutes.
						add_time(Calendar.getInstance().getTimeInMillis() + (1000*60*4));
						if (haveNetworkConnection()) {	
							String LastDateCheckNewAppointment = Get_LastDateCheckNewAppointment();
							if(LastDateCheckNewAppointment != ""){
								try{
									final Date date = format.parse(LastDateCheckNewAppointment);
									
									Calendar calendar = Calendar.getInstance();

									calendar.setTime(date);

									int yyyy = calendar.get(Calendar.YEAR);
									// Calendar months start at 0, so 1 is added to send 1–12.
									int MM = calendar.get(Calendar.MONTH) + 1;
									int dd = calendar.get(Calendar.DAY_OF_MONTH);
									int hh = calendar.get(Calendar.HOUR_OF_DAY);
									int mm = calendar.get(Calendar.MINUTE);
									int ss = calendar.get(Calendar.SECOND);
																		
									CheckNewAppointment newNewAppointment = new CheckNewAppointment();										
									// The path is the server address, the endpoint name and nine
									// comma-separated values. These are the token, center id and
									// user id, then the last-check year, month, day, hour, minute
									// and second.
									newNewAppointment.execute(Teriac.IP_address.trim() + "/CheckNewAppointment/"+Get_Token() +"," + Get_hCenterId() + "," + Get_UserId() +"," + yyyy +  "," + MM +  "," + dd+  "," + hh+  "," + mm+  "," + ss);
			
								}catch(ParseException e){
									add_time(Calendar.getInstance().getTimeInMillis() + (1000 * 60 * 2));
								}	
							}else{
								// With nothing stored yet, the current time becomes the starting
								// point, and no request is sent this round.
								Add_LastDateCheckNewAppointment(format.format(Calendar.getInstance().getTime()));	
							}
						}else{
							// no connection, check again in two minutes
							add_time(Calendar.getInstance().getTimeInMillis() + (1000 * 60 * 2));
						}
					}
				}
				} catch (Exception e) {
					// Any failure, including an interrupted sleep, only schedules a retry in two
					// minutes, and the loop keeps running.
					add_time(Calendar.getInstance().getTimeInMillis() + (1000 * 60 * 2));
				}
			}

		}
	}

	/**
	 * Returns true when any network with the type name WIFI or MOBILE is connected; other network
	 * types are ignored.
	 */
	public boolean haveNetworkConnection() { 
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}
	
	
	public void Add_LastDateCheckNewAppointment(String UpdateDate) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("LastDateCheckNewAppointment", UpdateDate);
		editor.commit();
	}

	public String Get_LastDateCheckNewAppointment() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Returns an empty string when the key was never stored.
		return preferences.getString("LastDateCheckNewAppointment", "");
	}
	
	public String Get_Token() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// This getter and the two below return null when their key is missing.
		return preferences.getString("token", null);
	}
	
	public String Get_hCenterId() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return preferences.getString("hCenterId", null);
	}
	
	public String Get_UserId() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return preferences.getString("UserId", null);
	}
}

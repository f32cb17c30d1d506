/*
 * Saves a profile into the calling activity's own private preferences, which getPreferences keeps
 * apart from other activities. It writes the profile both as separate string keys and as one Gson
 * JSON copy under profile_PREF, and loads that copy back.
 */
package torberia.storierak.rest;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class ProfileStore {

	public static void saveProfile(String userId, String childName, String childGender, String childDob, String email, String freeBooks, Activity activity) {
		Profile profile = ProfileStore.loadProfile(activity);
		if(profile == null)
		{
			profile = new Profile();
		}

		// userId must be an integer after trimming, e.g. " 42 " gives 42; anything else throws
		// NumberFormatException before anything is written.
		profile.setId(Integer.parseInt(userId.trim()));
		profile.setChildDob(childDob);
		profile.setChildName(childName);
		profile.setChildGender(childGender);
		profile.setEmail(email);
		profile.setPurchases(freeBooks);

		Gson gson = new Gson();
		String rawProfileData = gson.toJson(profile);

		SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
		editor.putString("user_id", userId);
		editor.putString("child_name", childName);
		editor.putString("child_gender", childGender);
		editor.putString("child_dob", childDob);
		editor.putString("email", email);
		editor.putString("freeBookDBID", freeBooks);
		editor.putString("profile_PREF", rawProfileData);
		editor.commit();
	}
	
	public static Profile loadProfile(Activity activity) {
		Profile profile = new Profile();

		SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
		String rawProfileData = preferences.getString("profile_PREF", "");
		// Empty stored text makes Gson return null, the case saveProfile handles on first save.
		return (new Gson()).fromJson(rawProfileData, Profile.class);
	}

}

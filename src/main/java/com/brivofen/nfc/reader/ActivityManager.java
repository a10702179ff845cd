/*
 * A singleton that lists the SDK's screens, routes card taps to one attached screen and keeps the
 * card connection. A screen calls attach, then resume and pause from its own lifecycle. Foreground
 * dispatch is turned on and off only for the attached screen, so a tap arrives at that screen's
 * onNewIntent. connect then opens IsoDep on the tag, and CardSession in this package reads isoDep
 * directly.
 */
package com.brivofen.nfc.reader;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK's screens, sends card taps to the screen that takes them (NFC foreground dispatch)
 * and holds the connection to the tapped card.
 */
public class ActivityManager {
	private static ActivityManager instance;
	/**
	 * Screens are only ever added here; nothing in this class removes them.
	 */
	private final List<Activity> activities = new ArrayList<>();
	private Activity attached;
	/** The tapped card's ISO-DEP connection that CardSession talks through. */
	IsoDep isoDep;

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** The screen that takes card taps. */
	public void attach(Activity activity) {
		attached = activity;
	}

	/** Turns foreground dispatch on while the attached screen is in front, so a tap reaches its onNewIntent. */
	public void resume(Activity activity) {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		if (adapter != null && activity == attached) {
			// SINGLE_TOP makes the tap intent go to the screen in front through onNewIntent
			// instead of starting a new copy.
			Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// FLAG_MUTABLE lets the system add the tag extras to the pending intent; null filters
			// and tech lists accept any tag.
			adapter.enableForegroundDispatch(activity,
					PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE), null, null);
		}
	}

	public void pause(Activity activity) {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		// Mirrors resume: dispatch is disabled only for the attached screen.
		if (adapter != null && activity == attached) {
			adapter.disableForegroundDispatch(activity);
		}
	}

	/** Connects to the tapped card over ISO-DEP. */
	public void connect(Tag tag) throws IOException {
		isoDep = IsoDep.get(tag);
		// IsoDep.get returns null for tags without ISO-DEP; that case becomes an IOException, so
		// callers handle a single failure type.
		if (isoDep == null)
			throw new IOException("not an ISO-DEP card");
		isoDep.connect();
	}

	public boolean isConnected() {
		// False until connect has set isoDep.
		return isoDep != null && isoDep.isConnected();
	}
}

/*
 * Plays the device and the user so that an SDK job on the example host runs end to end under
 * Robolectric. The constructor grants permissions, sets up Bluetooth and creates the host screen.
 * The caller then sets up readers, cards and NFC through pair, present, hold and nfc, starts a job
 * on host and calls drive. On each pass, drive advances the main looper and turns
 * started-for-result intents into real screens. It hands results of finished screens back to their
 * parents, prints changes, answers Bluetooth scans and acts on dialogs and the top screen. The
 * collections below are this bookkeeping's shared state, keyed by activity instance.
 */
package com.valnovio.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dspread.xpos.QPOSService;

import emvcard.ContactlessCard;

import gateway.PaymentGateway;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the phone and the person around the example host under Robolectric: it starts the gateway
 * stand-in once and points the setting gateway.url at it, gives the Bluetooth adapter its paired
 * and nearby readers, presents the card to the reader stand-in, starts each screen the SDK asks for
 * and hands results back, gives the phone its NFC adapter and taps the card held to it, and where a
 * screen waits for a person it takes the first reader offered, types the PIN on the phone keypad,
 * signs and presses the confirm button. It prints each screen's
 * status line as it changes, each alert, and the host's result.
 */
public class Phone {
	/**
	 * Static, so it is shared by every Phone in the JVM: the gateway starts once, and gateway.url
	 * is set before any SDK class reads it.
	 */
	private static PaymentGateway gateway;

	/** The gateway stand-in, started on the first call; the setting points at it from then on. */
	public static synchronized PaymentGateway gateway() throws IOException {
		if (gateway == null) {
			gateway = PaymentGateway.start(0);
			System.setProperty("gateway.url", gateway.url());
		}
		return gateway;
	}

	public final HostActivity host;
	/**
	 * The PIN the person types on the phone keypad; both hold and present set it, and the later
	 * call wins.
	 */
	public String pin;
	/** The readers the phone finds when it scans (name to address). */
	public final Map<String, String> nearby = new LinkedHashMap<>();
	/** How often the person has chosen a reader. */
	public int readerChoices;
	/** The last alert shown, once drive() has stopped at it. */
	public String alert;
	/**
	 * Every device paired so far. After each change the whole set is handed to the Bluetooth
	 * shadow again.
	 */
	private final Set<BluetoothDevice> bonded = new HashSet<>();
	/**
	 * Controllers of every screen created, in creation order. The host is always first, and
	 * entries are never removed, even after a screen is destroyed.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	/**
	 * For each SDK screen, the request that started it; its request code decides whether a result
	 * is sent back.
	 */
	private final Map<Activity, IntentForResult> startedFor = new LinkedHashMap<>();
	/**
	 * For each SDK screen, the screen that was created last when it was started; that screen
	 * receives its result.
	 */
	private final Map<Activity, Activity> parents = new LinkedHashMap<>();
	/**
	 * Dialogs and screens already acted on, so that each is handled once across drive passes.
	 */
	private final Set<Object> handled = new HashSet<>();
	/**
	 * Finished screens whose result has been delivered and which have been destroyed, so this
	 * happens only once per screen.
	 */
	private final Set<Activity> returned = new HashSet<>();
	/**
	 * Last printed status text per screen, so only changes are printed.
	 */
	private final Map<Activity, String> statuses = new LinkedHashMap<>();
	/**
	 * ShadowToast returns the latest toast on every pass, so it is printed only when the text
	 * differs from this one.
	 */
	private String lastToast;

	public Phone() throws IOException {
		// Called first so gateway.url is set before any SDK class reads it.
		gateway();
		Application app = RuntimeEnvironment.getApplication();
		// Granted up front so the SDK's Bluetooth and location permission checks pass without a
		// prompt.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Every media source gets the same MediaInfo, so the shadow MediaPlayer accepts any sound
		// the SDK plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
		// setup() takes the host through create, start and resume, so it can start an SDK call at
		// once.
		ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
		screens.add(controller);
		host = controller.get();
	}

	/** A reader paired with the phone. */
	public void pair(String name, String address) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		// Name and bond state are set on the device's shadow, so the SDK sees a named, bonded
		// reader.
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		bonded.add(device);
		// Set again after each addition so the adapter reports the updated set.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
	}

	/** The phone's NFC: none, or an adapter that is on or off. */
	public void nfc(boolean present, boolean on) {
		// The hardware flag and the package feature are set together, so checks through either one
		// agree.
		ShadowNfcAdapter.setNfcHardwareExists(present);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, present);
		// The enabled state is set only when NFC hardware exists, since otherwise
		// getDefaultAdapter has no adapter to return.
		if (present)
			shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(on);
	}

	/** The bank card held to the phone's NFC antenna (its PIN is typed on the phone). */
	public ContactlessCard hold(String pan, String pin) {
		this.pin = pin;
		// The returned card lets the caller make it leave the field; the PIN is kept for the phone
		// keypad dialogs.
		return ContactlessCard.hold(pan, "2512", "01");
	}

	/** The card in front of the reader (pan null: none), and whether the reader has its own keypad. */
	public void present(String pan, String pin, boolean chip, boolean readerKeypad) {
		this.pin = pin;
		// The reader also gets the PIN, for when it has its own keypad; this.pin covers the phone
		// keypad.
		QPOSService.presentCard(pan, "2512", pin, chip, readerKeypad);
	}

	/**
	 * Runs the phone until the host has its result, an alert waits for the person, or 60 seconds
	 * have passed; true when the host has its result.
	 */
	public boolean drive() throws InterruptedException {
		return drive(60000);
	}

	/** drive(), for at most that many milliseconds. */
	public boolean drive(long millis) throws InterruptedException {
		// Cleared on each call, so a run that stopped at an alert continues after press() and
		// another drive().
		alert = null;
		// The deadline is wall-clock time, while idleFor moves the looper clock 50 ms each pass,
		// so SDK timers run ahead of real time.
		long deadline = System.currentTimeMillis() + millis;
		while (host.result == null && alert == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// A short real sleep lets work on other threads make progress between passes.
			Thread.sleep(10);
			// Screens are created before finished ones are returned, and dialogs are handled
			// before screens, so tap() sees a dialog opened in this pass.
			startRequestedScreens();
			returnResults();
			printStatuses();
			scan();
			actOnDialogs();
			actOnScreens();
		}
		return host.result != null;
	}

	/** Presses the button with that text in the dialog on top. */
	public void press(String text) {
		// Dialogs are searched newest first, so the top dialog's button wins when two share a
		// label; if none has it, this throws.
		for (Dialog dialog : showingDialogs()) {
			View button = find(dialog.getWindow().getDecorView(), text);
			if (button != null) {
				button.performClick();
				return;
			}
		}
		throw new IllegalStateException("no button " + text);
	}

	/** The screen on top. */
	public Activity top() {
		// Searches from the newest screen down, skipping finishing ones; the host is returned only
		// when every screen is finishing.
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (!screens.get(i).get().isFinishing())
				return screens.get(i).get();
		}
		return host;
	}

	/** Each screen the SDK asked for is started; the screen that asked is the one created last. */
	private void startRequestedScreens() {
		IntentForResult started;
		while ((started = shadowOf(host).getNextStartedActivityForResult()) != null) {
			// The parent is the last created screen. Example: with the host and then a
			// PayStartActivity in screens, a request now gets that screen as its parent, and the
			// new screen becomes the next request's parent.
			Activity parent = screens.get(screens.size() - 1).get();
			// An intent with no component, such as a system action, has no class to build, so it
			// is only printed and never gets a result.
			if (started.intent.getComponent() == null) {
				System.out.println("phone: " + started.intent.getAction() + " " + started.intent.getData());
				continue;
			}
			ActivityController<? extends Activity> controller = build(started.intent);
			screens.add(controller);
			startedFor.put(controller.get(), started);
			parents.put(controller.get(), parent);
			System.out.println("screen: " + controller.get().getClass().getSimpleName());
		}
	}

	@SuppressWarnings("unchecked")
	private ActivityController<? extends Activity> build(Intent intent) {
		try {
			// The class comes from the intent's component, so a screen whose class is not on the
			// classpath stops the whole run.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// The intent is passed on so the screen can read its extras, such as NfcPayer's ispay,
			// mode and parames, in onCreate.
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void returnResults() {
		for (ActivityController<? extends Activity> controller : new ArrayList<>(screens)) {
			Activity screen = controller.get();
			// The host, running screens and screens already returned are skipped. returned.add
			// comes last, so a screen is recorded only once it is finishing.
			if (screen == host || !screen.isFinishing() || !returned.add(screen))
				continue;
			IntentForResult started = startedFor.get(screen);
			Activity parent = parents.get(screen);
			// A result goes back only when the screen was started with a request code of 0 or more
			// and its parent is not finishing.
			if (started != null && started.requestCode >= 0 && !parent.isFinishing()) {
				shadowOf(parent).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			}
			// Every finished screen is taken through pause, stop and destroy, whether or not a
			// result went back.
			controller.pause().stop().destroy();
		}
	}

	private void printStatuses() {
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) {
			lastToast = toast;
			System.out.println("toast: " + toast);
		}
		for (ActivityController<? extends Activity> controller : screens) {
			Activity screen = controller.get();
			// These field names are read by reflection. Screens without them give null from
			// field() and are skipped.
			for (String name : new String[] { "statusView", "txtContent" }) {
				TextView view = (TextView) field(screen, name);
				// Both fields share one entry per screen and are compared with the text printed
				// last for that screen.
				if (view != null && !view.getText().toString().equals(statuses.get(screen))) {
					statuses.put(screen, view.getText().toString());
					System.out.println("status: " + view.getText());
				}
			}
		}
	}

	/** When the app scans, the phone finds the nearby readers and then finishes the scan. */
	private void scan() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Does nothing until the app starts discovery; each scan is answered in a single pass.
		if (!adapter.isDiscovering())
			return;
		// Discovery is cancelled first, so on the next pass isDiscovering is false and the scan is
		// not answered twice.
		adapter.cancelDiscovery();
		for (Map.Entry<String, String> reader : nearby.entrySet()) {
			BluetoothDevice device = adapter.getRemoteDevice(reader.getValue());
			shadowOf(device).setName(reader.getKey());
			// Paired readers keep their bonded state; the others are reported as not bonded.
			if (!bonded.contains(device))
				shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		}
		// The finished broadcast is sent after all found broadcasts, so receivers have the full
		// list when the scan ends.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		System.out.println("phone: scanned, found " + nearby.keySet());
	}

	private List<Dialog> showingDialogs() {
		List<Dialog> showing = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Each showing dialog is put at the front, reversing getShownDialogs' order; dismissed
			// dialogs are left out.
			if (dialog.isShowing())
				showing.add(0, dialog);
		}
		return showing;
	}

	private void actOnDialogs() {
		for (Dialog dialog : showingDialogs()) {
			View root = dialog.getWindow().getDecorView();
			String kind = dialog.getClass().getSimpleName();
			// handled.add is false for a dialog already acted on, so each dialog is answered once
			// even while it stays on screen.
			if (kind.equals("BlueToothAddDialog") && handled.add(dialog)) {
				// The person always takes the first radio button found, depth first.
				RadioButton first = (RadioButton) findType(root, RadioButton.class);
				first.performClick();
				readerChoices++;
				System.out.println("person: takes reader " + first.getText());
				View add = find(root, "添加");
				// When that label is shown, clicking it is followed by pairNow, which bonds the
				// reader and broadcasts the change; otherwise the other label's button is clicked.
				if (add != null) {
					add.performClick();
					pairNow(first.getText().toString());
				} else {
					find(root, "选择").performClick();
				}
			} else if (kind.equals("PayKeyboardDialog") && handled.add(dialog)) {
				System.out.println("person: types the PIN on the phone");
				// Each digit's button is found by its text and clicked, then the confirm button;
				// an empty PIN clicks only the confirm button.
				for (char digit : pin.toCharArray()) {
					find(root, String.valueOf(digit)).performClick();
				}
				find(root, "确定").performClick();
			} else if (kind.equals("PayPassDialog") && handled.add(dialog)) {
				System.out.println("person: types the PIN on the phone");
				for (char digit : pin.toCharArray()) {
					find(root, String.valueOf(digit)).performClick();
				}
				find(root, "确定").performClick();
			} else if (kind.equals("PayAlertDialog") && handled.add(dialog)) {
				// Read by reflection from the dialog's messageView field. Setting alert ends
				// drive's loop, so the caller chooses which button to press.
				alert = ((TextView) field(dialog, "messageView")).getText().toString();
				System.out.println("alert: " + alert);
			} else if (kind.equals("CustomAlertDialog") && handled.add(dialog)) {
				// Setting alert stops drive's loop here too.
				alert = shadowOf((AlertDialog) dialog).getMessage().toString();
				System.out.println("alert: " + alert);
			}
		}
	}

	/** The phone pairs the reader the person added. */
	private void pairNow(String name) {
		// The name must be in nearby, since the address is looked up there.
		String address = nearby.get(name);
		pair(name, address);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		// The bond change is broadcast after pairing, so receivers in the app learn that the
		// device is now bonded.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device));
	}

	private void actOnScreens() {
		// Only the top screen is acted on per pass.
		Activity screen = top();
		String kind = screen.getClass().getSimpleName();
		// handled stops a screen from being acted on twice; branches that must try again remove
		// it.
		if (!handled.add(screen))
			return;
		if (kind.equals("SignatureActivity")) {
			View pad = findType(screen.getWindow().getDecorView(), com.valnovio.zposplugin.widgets.Signature.SignaturePad.class);
			long now = SystemClock.uptimeMillis();
			// Down at (10,10), move to (80,40) 50 ms later and up at (120,30) at 100 ms draw one
			// stroke before the confirm button is pressed.
			pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
			pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 80, 40, 0));
			pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 120, 30, 0));
			System.out.println("person: signs");
			find(screen.getWindow().getDecorView(), "确定").performClick();
		} else if (kind.equals("SwiperCardActivity")) {
			// Removed from handled so every pass tries the tap again until its conditions hold.
			handled.remove(screen);
			tap(screen);
		} else if (kind.equals("PayMentSuccessActivity") || kind.equals("QueryBalanceSuccessActivity") || kind.equals("PayResultActivity")) {
			System.out.println("person: presses 确定");
			find(screen.getWindow().getDecorView(), "确定").performClick();
		} else {
			// Any other screen stays unhandled, so it is checked again on later passes.
			handled.remove(screen);
		}
	}

	/** Taps the card held to the phone when the screen waits for one and nothing else is shown. */
	private void tap(Activity screen) {
		// A tap waits for a held card, a true isCardRead field and no showing dialog; a screen
		// without that field reads null and counts as not ready.
		if (ContactlessCard.present == null || !Boolean.TRUE.equals(field(screen, "isCardRead")) || !showingDialogs().isEmpty())
			return;
		try {
			// createMockTag is called by reflection; the id bytes and tech numbers are the values
			// the mock tag carries.
			Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
					.invoke(null, new byte[] { 1, 2, 3, 4 }, new int[] { 3 }, new Bundle[] { new Bundle() }, 0L);
			System.out.println("person: taps the card");
			for (ActivityController<? extends Activity> controller : screens) {
				if (controller.get() == screen)
					controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object field(Object owner, String name) {
		// Walks up the class chain, so private fields declared in superclasses are found too; the
		// nearest declaration wins, and null also means no class declares the field.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// try the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return null;
	}

	/** The view in that tree showing that text. */
	public static View find(View view, String text) {
		// Only a whole-text match on a shown view counts, so hidden views with the same label are
		// skipped; children are searched depth first, in order.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown())
			return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The first view in that tree of that type. */
	public static View findType(View view, Class<?> type) {
		// Depth first, and the root itself can match.
		if (type.isInstance(view))
			return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findType(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}

package com.mj.alexarank;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mj.alexarank.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.RankSite;

/**
 * Plays the host's part: launches the app on Robolectric as its manifest declares it (App, then
 * MainActivity), with the ranking-site stand-in behind the JVM's proxy setting, and prints what the
 * screen shows. For each domain in -Ddomains (comma-separated; an empty entry is an empty domain)
 * it types the domain, presses Query and prints the result or the toast. Not one of the tests: the
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		// Android Log calls, including the AppConnect stub's lines naming each ad call, then print
		// with the screen output.
		ShadowLog.stream = System.out;
		// Port 0 takes any free port. start() also sets the JVM proxy, so the app's requests reach
		// this server. It is stopped in finally so the server goes down even when a query throws.
		RankSite site = RankSite.start(0);
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			printScreen(activity);
			String domains = System.getProperty("domains", "");
			// The -1 keeps trailing empty entries: "a,,b," gives a, "", b, "". An unset or empty
			// property gives no queries, not one empty query.
			for (String domain : domains.isEmpty() ? new String[0] : domains.split(",", -1)) {
				System.out.println("\n> query '" + domain + "'\n" + query(activity, domain));
			}
		} finally {
			site.stop();
		}
	}

	private static void printScreen(Activity activity) {
		ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < screen.getChildCount(); i++) {
			View view = screen.getChildAt(i);
			// Each direct child of the layout root needs an id, since an id with no resource entry
			// makes getResourceEntryName throw.
			String line = activity.getResources().getResourceEntryName(view.getId())
					+ (view.getVisibility() == View.VISIBLE ? " visible" : " hidden");
			// EditText and Button are TextViews too, so their text and hint are printed.
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				line += " text='" + textView.getText() + "'"
						+ (textView.getHint() != null ? " hint='" + textView.getHint() + "'" : "");
			}
			System.out.println(line);
		}
	}

	/** Types the domain, presses Query, waits for the task; returns the result text or the toast. */
	public static String query(Activity activity, String domain) throws InterruptedException {
		// Cleared first so that a toast from an earlier query is not reported as this one's.
		ShadowToast.reset();
		((EditText) activity.findViewById(R.id.alexa_domainname_edt)).setText(domain);
		activity.findViewById(R.id.alexa_query_btn).performClick();
		View progressBar = activity.findViewById(R.id.alexa_query_progressbar);
		// Waits at most 400 × 50 ms, about 20 s. Idling the main looper runs whatever the task
		// posted back, such as hiding the progress bar. If the bar was never shown, the loop ends
		// at once.
		for (int i = 0; i < 400 && progressBar.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		// A toast wins over the result text, which may still hold an earlier report.
		return ShadowToast.getLatestToast() != null ? "toast: " + ShadowToast.getTextOfLatestToast()
				: ((TextView) activity.findViewById(R.id.alexa_result)).getText().toString();
	}
}

package com.mj.alexarank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.endsWith;
import static org.hamcrest.CoreMatchers.not;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.mj.alexarank.Launcher;
import com.mj.alexarank.R;
import com.mj.alexarank.application.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.RankSite;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private RankSite site;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 takes any free port, and start also points this JVM's HTTP proxy setting at the
		// server.
		site = RankSite.start(0);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		site.stop();
	}

	private static String toast(int id) {
		return "toast: " + RuntimeEnvironment.getApplication().getString(id);
	}

	private static boolean adCalled(String call) {
		return ShadowLog.getLogsForTag("AppConnect").stream().anyMatch(log -> log.msg.startsWith(call));
	}

	@Test
	public void startShowsTheScreenWithTheProgressBarHidden() {
		// App.instance must be the very application object Robolectric created.
		assertSame(RuntimeEnvironment.getApplication(), App.instance);
		for (int id : new int[] { R.id.miniAdLinearLayout, R.id.alexa_domainname_edt, R.id.alexa_query_btn,
				R.id.alexa_result, R.id.appOffersButton }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		// The progress bar starts GONE, so it takes no space until a query shows it.
		assertEquals(View.GONE, activity.findViewById(R.id.alexa_query_progressbar).getVisibility());
		assertTrue(adCalled("showMiniAd"));
	}

	@Test
	public void queryShowsTheReportAndHidesTheProgressBar() throws Exception {
		String report = Launcher.query(activity, "http://www.example.com");
		assertThat(report, containsString("中国: 1520\n美国: 3311\n"));
		assertThat(report, not(containsString("其他")));
		assertThat(report, containsString("当日排名: 1832\n排名变化趋势: 升120\n一周平均排名: 1907\n"
				+ "排名变化趋势: 降35\n一月平均排名: 2011\n排名变化趋势: 升58\n三月平均排名: 2150\n排名变化趋势: 降210\n"));
		assertThat(report, containsString("Google PR: 5\n服务器IP: 192.0.2.10\nIP所在地: 美国 加利福尼亚\n"
				+ "服务器类型: nginx\n协议类型: HTTP/1.1\n页面类型: text/html\n"));
		assertEquals(View.GONE, activity.findViewById(R.id.alexa_query_progressbar).getVisibility());
		// A facts reply with more than six fields: the six labelled facts still end the report.
		assertThat(Launcher.query(activity, "example.org"), endsWith("页面类型: text/html\n"));
	}

	@Test
	public void queryMistakesShowTheirToasts() throws Exception {
		// An empty domain is expected to toast the hint text rather than run a query.
		assertEquals(toast(R.string.alexa_domainname_hint), Launcher.query(activity, ""));
		assertEquals(toast(R.string.alexa_error2), Launcher.query(activity, "nosuch.example"));
		// Clearing the active network info makes the next query expect the net_error toast.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertEquals(toast(R.string.net_error), Launcher.query(activity, "example.com"));
	}

	@Test
	public void offersButtonOpensTheOffersWall() {
		activity.findViewById(R.id.appOffersButton).performClick();
		assertTrue(adCalled("showAppOffers"));
	}

	@Test
	public void secondBackPressWithinTwoSecondsExits() throws Exception {
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// Polls up to 100 × 50 ms, which is 5 s in all, for exitPending to clear after the first
		// press.
		for (int i = 0; i < 100 && activity.exitPending; i++) {
			Thread.sleep(50);
		}
		// The reset makes sure that the assertNotNull below sees only a toast raised by the next
		// press.
		ShadowToast.reset();
		activity.onBackPressed();
		assertNotNull("after the reset a press toasts again", ShadowToast.getLatestToast());
		assertFalse(activity.isFinishing());
		// This press comes straight after the previous one, inside the exit window, so the
		// activity finishes and the ad service is closed.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertTrue(adCalled("close"));
	}
}

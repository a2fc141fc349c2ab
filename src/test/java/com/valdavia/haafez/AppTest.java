package com.valdavia.haafez;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as a user does and reads what its screens show. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Every screen's ClockTask queues its next tick until the screen is destroyed, and Robolectric
	 * never destroys a test's screens: on AsyncTask's one serial thread their ticks would hold up
	 * the test's own tasks, and a tick left running would land in the next test. So each test
	 * gives every task a thread of its own, and at its end stops them and lets their last results
	 * run here.
	 */
	private ExecutorService tasks;
	private volatile boolean closed;

	@Before
	public void runTasksOnTheirOwnThreads() {
		tasks = Executors.newCachedThreadPool();
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			if (!closed)
				tasks.execute(command);
		});
	}

	@After
	public void stopTasks() throws InterruptedException {
		closed = true;
		tasks.shutdownNow();
		tasks.awaitTermination(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A fresh install's first launch: the copy, the restart, and the restarted home screen. */
	static MainActivity launchHome() {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		return open(first, MainActivity.class);
	}

	/** The same restarted home screen, to pause and resume. */
	static ActivityController<MainActivity> homeController() {
		return Robolectric.buildActivity(MainActivity.class,
				shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity()).setup();
	}

	/** Builds the activity that the given one started last, as Android would. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** Lets background tasks and the main looper run until done holds, five seconds at most. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts that the shown views of a tree hold, in order. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE)
			return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}

	/** The rows of a list as its adapter binds them. */
	static List<View> rows(ListView list) {
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(list.getAdapter().getView(i, null, list));
		return out;
	}
}

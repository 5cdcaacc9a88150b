/*
 * Checks by reflection that every resource id of the common library's R has the same value in the
 * app's R, apart from a fixed list of names. It also logs a patient in and builds a set of
 * screens, asserting for the first group that a layout was inflated.
 */
package com.privaria.cmdpatient;

import static com.privaria.cmdpatient.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.privaria.cmdpatient.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The resources: the common library's R keeps its ids in the app's R, and the screens no other
 * test opens inflate their layouts (the ones that set no layout just open).
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void commonIdsArePinned() throws Exception {
		List<String> absent = new ArrayList<String>();
		// For each nested class such as R.id, the app's nested class of the same simple name is
		// loaded; if the app lacks that whole kind, Class.forName throws and the test fails.
		for (Class<?> type : com.privaria.cdm.android.common.R.class.getClasses()) {
			Class<?> app = Class.forName(R.class.getName() + "$" + type.getSimpleName());
			for (Field f : type.getFields()) {
				try {
					// getInt(null) reads the static field, and the message names the kind and
					// field, as in "id.apply", when the values differ.
					assertEquals(type.getSimpleName() + "." + f.getName(), f.getInt(null),
							app.getField(f.getName()).getInt(null));
				} catch (NoSuchFieldException e) {
					// Names starting with "ee_" may be absent. The sorted list of other absent
					// names must match exactly, so one more absent id fails the test, and so does
					// an id from the list that turns up.
					if (!f.getName().startsWith("ee_"))
						absent.add(f.getName());
				}
			}
		}
		Collections.sort(absent);
		assertEquals(Arrays.asList("TimePicker", "apply", "custom_date_dialog", "custom_time_dialog",
				"head_contentLayout", "head_progressBar", "head_tipsTextView", "pull_chat_list_head",
				"startDatePicker"), absent);
	}

	@Test
	public void otherScreensOpen() {
		loggedIn(phone(), "王芳");
		for (Class<?> c : new Class<?>[] { AboutUsActivity.class, DealActivity.class, PersonBirthActivity.class,
				PersonHightActivity.class, PersonWeightActivity.class }) {
			Activity a = open(c.asSubclass(Activity.class), null);
			// A child in the content frame shows that a layout was set.
			assertTrue(c.getSimpleName(), ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
		}
		// These are only built; the test passes for them if building and idling do not throw.
		for (Class<?> c : new Class<?>[] { ChangePersonMsgActivity.class, ForwardMessageActivity.class,
				GroupDetailsActivity.class, VideoCallActivity.class, VoiceCallActivity.class })
			open(c.asSubclass(Activity.class), null);
	}
}

/*
 * Checks NumInputView and FlowerRadioGroup on their own, built from the application context with
 * no screen or server. The number pad is pressed through its own buttons, and the radio rows are
 * inflated from the basic row layout, so the views are tested as the app's layouts use them.
 */
package com.valvirio.dqxtools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.view.LayoutInflater;

import lib.view.FlowerRadioButton;
import lib.view.FlowerRadioGroup;
import lib.view.NumInputView;

/** The rules of the project's input views that jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	Context m_Context = RuntimeEnvironment.getApplication();

	/** keys build the value within the range and the digit limit; the listener gets the new and the previous value */
	@Test
	public void numInputBoundsAndListener() {
		NumInputView view = new NumInputView(m_Context, null);
		view.setValueRangeMin(0);
		view.setValueRangeMax(500);
		view.setValueDigitMax(3);
		final int[] last = new int[2];
		view.setOnValueChangedListener((newValue, oldValue) -> { last[0] = newValue; last[1] = oldValue; });
		view.findViewById(R.id.ButtonNum9).performClick();
		view.findViewById(R.id.ButtonNum9).performClick();
		assertArrayEquals(new int[] { 99, 9 }, last);
		// Trace: 9 gives 9 and a second 9 gives 99. A third 9 would make 999, which is above the
		// 500 maximum, so the value is held at 500. A fourth digit is then refused with no
		// listener call, back drops the last digit of 500 to give 50, and clear returns 0.
		view.findViewById(R.id.ButtonNum9).performClick();
		assertArrayEquals(new int[] { 500, 99 }, last);
		view.findViewById(R.id.ButtonNum1).performClick();
		assertArrayEquals(new int[] { 500, 99 }, last);
		view.findViewById(R.id.ButtonNumBack).performClick();
		assertArrayEquals(new int[] { 50, 500 }, last);
		view.findViewById(R.id.ButtonNumClear).performClick();
		assertArrayEquals(new int[] { 0, 50 }, last);
	}

	/** one row is checked at a time, by tap or by code, and the group tells which */
	@Test
	public void radioGroupKeepsOneChecked() {
		FlowerRadioGroup group = new FlowerRadioGroup(m_Context);
		FlowerRadioButton a = row(), b = row();
		group.addView(a);
		group.addView(b);
		final int[] checked = { 0 };
		group.setOnCheckedChangeListener((g, id) -> checked[0] = id);
		a.performClick();
		assertEquals(a.getId(), checked[0]);
		b.performClick();
		assertTrue(b.isChecked());
		assertFalse(a.isChecked());
		assertEquals(b.getId(), group.getCheckedRadioButtonId());
		// Checking from code unchecks b and still reports a's id to the listener.
		group.check(a.getId());
		assertFalse(b.isChecked());
		assertEquals(a.getId(), checked[0]);
	}

	FlowerRadioButton row() {
		return (FlowerRadioButton) LayoutInflater.from(m_Context).inflate(R.layout.layout_radio_button_basic, null);
	}
}

package com.norlano.lw.flowers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The flower grid: 64 flowers, only flower 0 free while nothing is purchased. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlowersListActivityTest {

	SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.norlano.lw.flowers", 0);
	FlowersListActivity activity;
	GridView grid;

	void open() {
		activity = Robolectric.buildActivity(FlowersListActivity.class).setup().get();
		grid = activity.findViewById(R.id.gridView);
		shadowOf(Looper.getMainLooper()).idle();
	}

	boolean checked(int position) {
		return ((RadioButton) grid.getChildAt(position).findViewById(R.id.radioButton)).isChecked();
	}

	AlertDialog tapLocked() {
		open();
		grid.performItemClick(grid.getChildAt(5), 30, 30);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Flower locked", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void gridHas64FlowersAndOnlyFlowerZeroIsFree() {
		open();
		assertEquals(64, grid.getAdapter().getCount());
		for (int i = 0; i < 64; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals("flower " + i, i == 0 ? View.GONE : View.VISIBLE, cell.findViewById(R.id.imageViewLock).getVisibility());
			assertEquals("flower " + i, i == 0 ? View.VISIBLE : View.GONE, cell.findViewById(R.id.radioButton).getVisibility());
		}
	}

	@Test
	public void tappingAnUnlockedFlowerSavesItAndMovesTheRadioButton() {
		prefs.edit().putInt("key_flower_selected_number", 1).commit();
		open();
		assertFalse(checked(0));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, prefs.getInt("key_flower_selected_number", -1));
		assertTrue(checked(0));
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void unlockNowFinishesWithTheFlowersCategory() {
		AlertDialog dialog = tapLocked();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(3, shadowOf(activity).getResultCode());
		assertFalse(prefs.contains("key_flower_selected_number"));
	}

	@Test
	public void maybeLaterOnlyClosesTheDialog() {
		AlertDialog dialog = tapLocked();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		assertFalse(prefs.contains("key_flower_selected_number"));
	}
}

/*
 * Hosts the app's screens as fragments in fragmentContainer and shows HomeFragment on first
 * creation. On every layout pass it decides whether the soft keyboard looks open by comparing the
 * visible window frame with the root view height. It saves that flag so the next creation can pick
 * a matching soft input mode. A parcelable Reference is carried across recreation. Once the clock
 * passes a fixed cutoff, every creation shows a dialog whose outcome closes the activity.
 */
package com.pelmefen.alexandr.sqlitemanager;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pelmefen.alexandr.sqlitemanager.models.Reference;
import com.pelmefen.alexandr.sqlitemanager.screens.HomeFragment;

public class MainActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener {

	private boolean keyboardOpen = false;
	private FrameLayout fragmentContainer;

    /**
     * Kept across recreation under the "mDatabase" key.
     */
    private Reference database;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		adjustSoftInput(savedInstanceState);
		setupLayoutListener();
		// Only on first creation, because after recreation the fragment manager restores its
		// fragments itself and adding another would stack a second HomeFragment.
		if (savedInstanceState == null) {
			showFragment(new HomeFragment(), false);
		}

		if (savedInstanceState != null) {
            database = savedInstanceState.getParcelable("mDatabase");
        }

        // Compares seconds since the epoch with a fixed cutoff; from then on, each onCreate,
        // including recreations, shows the update dialog.
        long timestampSeconds = System.currentTimeMillis() / 1000;
        if (timestampSeconds >= 1559347200) {
            showUpdateDialog();
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so that adjustSoftInput can restore the keyboard's visibility after recreation.
		outState.putBoolean("isKeyboardOpen", keyboardOpen);
		outState.putParcelable("mDatabase", database);
		super.onSaveInstanceState(outState);
	}

	private void setupLayoutListener() {
		fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);
		fragmentContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		fragmentContainer.getWindowVisibleDisplayFrame(r);
		int screenHeight = fragmentContainer.getRootView().getHeight();

		// r.bottom is the position above soft keypad or device button.
		// if keypad is shown, the r.bottom is smaller than that before.
		int keypadHeight = screenHeight - (r.bottom - r.top);

		// Example: root height 1920 and visible frame 0 to 1100 give 1920 - 1100 = 820, which is
		// above 128, so the keyboard counts as open. Small gaps such as a navigation bar stay
		// under the threshold.
		if (keypadHeight > 128) {
			// keyboard is opened
			if (!keyboardOpen) {
				keyboardOpen = true;
			}
		} else {
			// keyboard is closed
			if (keyboardOpen) {
				keyboardOpen = false;
			}
		}
	}

	private void adjustSoftInput(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			keyboardOpen = savedInstanceState.getBoolean("isKeyboardOpen", false);
		}
		// An open keyboard reopens after recreation and a closed one stays hidden. ADJUST_RESIZE
		// makes the layout shrink above the keyboard.
		int mode = keyboardOpen ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE :
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;

		getWindow().setSoftInputMode(mode | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * With back false, the whole back stack is cleared and the replace is not recorded, so the
	 * fragment becomes the new root. With back true, the replace is recorded so Back returns to
	 * the previous fragment.
	 */
	public void showFragment(Fragment fragment, boolean back) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (!back) {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
		transaction.replace(R.id.fragmentContainer, fragment);
		if (back) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button pops one entry when there is one, and super still handles the item.
		if (item.getItemId() == android.R.id.home) {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Versions before API 16 only offer the older removeGlobalOnLayoutListener name.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			fragmentContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		} else {
			fragmentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
		super.onDestroy();
	}


	/**
	 * Pressing either button also dismisses the dialog, so the dismiss listener finishes the
	 * activity on every path; for the positive button this happens after openStore has started the
	 * store.
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.title_dialog_update)
				.setMessage(R.string.msg_dialog_update)
				.setPositiveButton(R.string.label_dialog_update_ok_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openStore();
					}
				})
				.setNegativeButton(R.string.label_dialog_update_no_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
		builder.create().show();
	}

	/**
	 * Tries the store app's market: scheme first; when no activity handles it,
	 * ActivityNotFoundException falls back to the web page for the same package.
	 */
	private void openStore() {
		final String appPackageName = getPackageName();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}
}

/*
 * Shows the wallpaper settings screen: it loads the preferences from XML, places them in a custom
 * layout with a title and back button, and keeps a category's children in step with the
 * "symbolheart" checkbox. onCreate caches the preference objects and registers this activity as a
 * listener on the default shared preferences. onSharedPreferenceChanged then uses those cached
 * objects to add or remove two preferences. onDestroy unregisters the listener. Tapping the
 * "sharing" preference opens the system live wallpaper picker for Wallpaper_Service.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.wallpaper;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Openads;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Wallpaper_Service;

@SuppressLint({"InlinedApi", "ExportedPreferenceActivity"})
public class Wallpaper_Settings_Activity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener, Html.ImageGetter
{

	// Default shared preferences of this context, on which onCreate registers this activity as
	// change listener.
	SharedPreferences sharedPreferences;


	// Category whose two children, animationtype and bubbleCountPreference, are added or removed
	// depending on whether "symbolheart" is checked.
	PreferenceCategory loveCategory;
	private MyImagePreference shareToPreference;


	SeekBarDialogPreference bubbleCountPreference;

	private ImageListPreference animationtype;

	public static int bubblecount1=25;

	// Creates the AppCompat delegate lazily, with no callback, on first use, and returns the same
	// instance after that.
	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}
	private AppCompatDelegate mDelegate;
	private void setSupportActionBar(@Nullable Toolbar toolbar) {
		getDelegate().setSupportActionBar(toolbar);
	}

	// Returns null for every image source.
	@Override
	public Drawable getDrawable(String s) {
		return null;
	}
	@Override
	@SuppressLint({"NewApi", "HandlerLeak"})
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference XML is inflated before the custom layout is set, and every findPreference
		// lookup below depends on it.
		addPreferencesFromResource(R.xml.wallpaper_setting);

		setContentView(R.layout.preference_main);
		TextView titleView = findViewById(R.id.toolbar_tittle);
		titleView.setText("Settings");
		backButton = findViewById(R.id.backpress);
		Openads.isShowingAd=true;

		backButton.setOnClickListener(v -> {
			finish();
		});
		// Handler on the thread running onCreate; it finishes the activity when a message with
		// what 0 arrives and ignores other values.
		this.closeHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (msg.what == 0)
					Wallpaper_Settings_Activity.this.finish();
			}
		};

		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Paired with the unregister call in onDestroy, so changes are only delivered while this
		// activity exists.
		this.sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		this.shareToPreference = ((MyImagePreference)findPreference("sharing"));
		// Values of 30 and 20 are used when the keys have never been stored.
		setLeafNumberSummary(Integer.toString(sharedPreferences.getInt("fishnumber", 30)));
		setLeafFallingSpeedSummary(Integer.toString(sharedPreferences.getInt("fishspeed", 20)));

		CheckBoxPreference  love_checkBoxPreference = (CheckBoxPreference) findPreference("symbolheart");
		this.animationtype = ((ImageListPreference) findPreference("Heart_direction"));
		bubbleCountPreference = (SeekBarDialogPreference) findPreference("bubblenumber");
		this.loveCategory = ((PreferenceCategory) findPreference("love_key"));
		this.shareToPreference.setOnPreferenceClickListener(this);
		// Title and image are set as fields directly on the preference object, not through
		// Preference setters.
		this.shareToPreference.title = getResources().getString(R.string.paper_share_to);
		this.shareToPreference.mImage = R.drawable.app_icon;

		// Sets the starting state from the stored checkbox value, which is treated as checked
		// (true) if never saved. This is the same rule the change listener applies later.
		if (sharedPreferences.getBoolean("symbolheart", true)) {
			loveCategory.addPreference(animationtype);
			loveCategory.addPreference(bubbleCountPreference);

		} else {
			loveCategory.removePreference(animationtype);
			loveCategory.removePreference(bubbleCountPreference);

		}


	}

	@Override
	protected void onDestroy()
	{
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
			event.getRepeatCount();
		return super.onKeyDown(keyCode, event);
	}

	public void onPause()
	{
		super.onPause();
	}
	ImageButton backButton;
	public Handler closeHandler;
	// Returns true on every path, including for preferences other than the share one and when
	// launching fails.
	public boolean onPreferenceClick(Preference preference)
	{
		if (preference == this.shareToPreference)
			try {
				Intent intent = new Intent();
				// From API 16, CHANGE_LIVE_WALLPAPER with a component extra asks the system to
				// open the preview for this one service. Older versions fall back to the general
				// live wallpaper chooser.
				if (Build.VERSION.SDK_INT >= 16) {
					intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
					String packageName = Wallpaper_Service.class.getPackage().getName();
					String className = Wallpaper_Service.class.getCanonicalName();
					// getCanonicalName is null only for local or anonymous classes; in that case
					// the intent is sent without the component extra.
					if (className != null)
					{
						intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(packageName, className));
					}
				}
				else
				{
					intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
					LayoutInflater inflater = getLayoutInflater();
					final View view = inflater.inflate(R.layout.photo_toast,(ViewGroup)findViewById(R.id.custom_toast_layout));
					// The thread is created but never started
					new Thread(()->{
						Toast toast = new Toast(getApplicationContext());
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						toast.setView(view);
						toast.show();
					});
				}

				// Request code 0; the picker's result is delivered to onActivityResult below,
				// whose body is empty.
				startActivityForResult(intent, 0);
				return true;
			} catch (ActivityNotFoundException e) {
				LayoutInflater inflater = getLayoutInflater();
				final View view = inflater.inflate(R.layout.errortoastwallpaper,(ViewGroup)findViewById(R.id.custom_toast_layout));
				// The toast runs on the main thread, where this click arrives.
				runOnUiThread(()->{
					Toast toast = new Toast(getApplicationContext());
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.setView(view);
					toast.show();
				});


			}
		return true;
	}

	public void onResume()
	{
		super.onResume();
	}



	@SuppressLint("NewApi")
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("symbolheart"))
		{
			try
			{if (sharedPreferences.getBoolean("symbolheart", true))
			{
				loveCategory.addPreference(animationtype);
				loveCategory.addPreference(bubbleCountPreference);

			}
			else {
				loveCategory.removePreference(animationtype);
				loveCategory.removePreference(bubbleCountPreference);
				return;
			}


			}
			catch (Exception e)
			{
e.printStackTrace();

				}
		}


	}
	private void setLeafFallingSpeedSummary(final String _leafFallingSpeedSummary) {
	};
	
	private void setLeafNumberSummary(final String _leafNumberSummary) {
	}
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

/*
 * Shows six settings rows whose states are read from the default shared preferences when the
 * adapter is built, and writes each change back as soon as the user makes it. Tapping one of the
 * first four rows flips a boolean preference chosen by list position. The fifth row holds a slider
 * that stores shake sensitivity and reconfigures the shake threshold. The sixth row opens an About
 * dialog and starts loading banner and interstitial ads. The adapter fills settingsItems, and both
 * the click handler and the slider listener index it by fixed positions, so the order of the add
 * calls must match the switch cases.
 */
package com.fenlenex.LEDFlashLight;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class Settings  extends Activity implements AdapterView.OnItemClickListener{
	
	/**
	 * Filled only by the Adapter constructor; each index has a fixed meaning (0 vibration through
	 * 5 About) that other methods rely on directly.
	 */
	private ArrayList<Item>settingsItems;
	Adapter adapter;
	private AdView adview;
	
	/**
	 * Stays null until the About row is tapped, so toggling Sound shows no interstitial before
	 * that.
	 */
	private InterstitialAd interstitialAd;
	
	/**
	 * Only onStopTrackingTouch acts, so the preference and threshold are written once per drag
	 * rather than on every progress step.
	 */
	SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Item item = settingsItems.get(4);
			item.level = seekBar.getProgress();
			// Keeps the stored level at 1 or more: releasing at 0 moves the bar to 1 and raises
			// item.level from 0 to 1.
			if(item.level<1){
				seekBar.setProgress(1);
				item.level++;
			}
			// Saves first, then applies; setThreshold halves the level, so a level of 23 becomes
			// scale 11.
			Util.spPutInt(Settings.this, Ct.SHAKE_SENSITIVITY_LEVEL,item.level);
			Util.setThreshold(item.level);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.settings_activity_layout);
		// The Adapter constructor fills settingsItems, so it must run before any click or getView
		// indexes that list.
		adapter = new Adapter();
		ListView listView= (ListView)findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// ListView positions match settingsItems indexes because getCount returns that list's
		// size.
		Item item = settingsItems.get(position);
		switch (position) {
		// Each toggle flips the in-memory item and commits the preference at once;
		// notifyDataSetChanged at the end redraws the checkbox.
		case 0:
			item.isChecked = !item.isChecked;
			Util.spPutBoolean(Settings.this, Ct.VIBRATION_STATE, item.isChecked);
			break;
		case 1:
			item.isChecked = !item.isChecked;
			Util.spPutBoolean(Settings.this, Ct.IS_VOLUME_ENABLE, item.isChecked);
			if(interstitialAd != null && interstitialAd.isLoaded()){
				interstitialAd.show();
			}
			break;
		case 2:
			item.isChecked = !item.isChecked;
			Util.spPutBoolean(Settings.this, Ct.KEEP_SCREEN_ON_STATE, item.isChecked);
			break;
		case 3:
			item.isChecked = !item.isChecked;
			Util.spPutBoolean(Settings.this, Ct.IS_SHAKE_ENABLE, item.isChecked);
			break;
		// Taps on the slider row change nothing; its value changes only through the seek bar
		// listener.
		case 4:
			break;
		case 5:
			final Dialog dialog = new Dialog(this);
			dialog.setTitle("About Us");
			
			
			
			// Each About tap creates and loads a new interstitial, replacing the previous one; it
			// is shown from OK only if it has loaded by then.
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(this.getString(R.string.interstitial_id));
	        AdRequest adRequest = new AdRequest.Builder().build();
	        interstitialAd.loadAd(adRequest);
	        
	        
	        
			// The banner is looked up in the activity layout, not the dialog, and becomes visible
			// only after its ad loads.
			adview = (AdView)findViewById(R.id.banner_ad);
			adview.setAdListener(new AdListener(){
				@Override
				public void onAdLoaded() {
					adview.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}
			});
			adview.loadAd(new AdRequest.Builder().build());
			dialog.setContentView(R.layout.about_us);
			Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok2);
			dialog.show();
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(interstitialAd != null && interstitialAd.isLoaded()){
						interstitialAd.show();
					}
				}
			});
			break;
		default:
			break;
		}
		// Rebuilds every row, which also re-checks whether the slider is enabled after Shake
		// On/Off at index 3 changes.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * getView ignores convertView and inflates a fresh row each time, so every row is drawn from
	 * settingsItems or the preferences.
	 */
	private class Adapter extends BaseAdapter{

		LayoutInflater inflater;
		public Adapter(){
			settingsItems = new ArrayList<Item>();
			settingsItems.add(new Item("Vibration",Util.spGetBoolean(Settings.this, Ct.VIBRATION_STATE, true)));
			settingsItems.add(new Item("Sound",Util.spGetBoolean(Settings.this, Ct.IS_VOLUME_ENABLE, true)));
			settingsItems.add(new Item("Keep screen on",Util.spGetBoolean(Settings.this, Ct.KEEP_SCREEN_ON_STATE, true)));
			settingsItems.add(new Item("Shake On/Off",Util.spGetBoolean(Settings.this, Ct.IS_SHAKE_ENABLE, true)));
			// The sensitivity row uses the int constructor, and About uses the label-only one,
			// leaving isChecked false and level 0.
			settingsItems.add(new Item("Shake sensitivity",Util.spGetInt(Settings.this, Ct.SHAKE_SENSITIVITY_LEVEL, Ct.DEFAULT_SHAKE_SENSITIVITY)));
			settingsItems.add(new Item("About"));
			inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return settingsItems.size();
		}

		/**
		 * Returns null here, and getItemId returns 0; rows are read from settingsItems directly
		 * instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			View view;
			if(position == 4){
				view = inflater.inflate(R.layout.settings_list_item_seek_bar_view_layout, null);
				TextView label = (TextView)view.findViewById(R.id.label);
				SeekBar seek = (SeekBar)view.findViewById(R.id.seekBar);
				Item item = settingsItems.get(position);
				label.setText(item.label);
				// Progress is read from preferences rather than item.level; the two match after
				// each onStopTrackingTouch.
				seek.setProgress(Util.spGetInt(Settings.this, Ct.SHAKE_SENSITIVITY_LEVEL, Ct.DEFAULT_SHAKE_SENSITIVITY));
				seek.setOnSeekBarChangeListener(listener);
				// The sensitivity slider is only usable while shake is enabled
				if(!settingsItems.get(3).isChecked){
					label.setEnabled(false);
					seek.setEnabled(false);
				}
			}else{
				view = inflater.inflate(R.layout.settings_list_item_view_layout, null);
				TextView label = (TextView)view.findViewById(R.id.label);
				CheckBox checkBox = (CheckBox)view.findViewById(R.id.check_box);
				Item item = settingsItems.get(position);
				label.setText(item.label);
				// INVISIBLE keeps the checkbox's space in the layout, so the About label lines up
				// with the other rows.
				if(position == 4 || position == 5){
					checkBox.setVisibility(View.INVISIBLE);
				}else{
					checkBox.setChecked(item.isChecked);
				}
			}
			return view;
		}
		
	}
	
	/**
	 * One row's state; which field counts depends on the constructor: toggles use isChecked, the
	 * slider uses level, About only label.
	 */
	private class Item{
		String label;
		boolean isChecked;
		int level;
		public Item(String label){
			this.label = label;
		}
		public Item(String label,boolean isChecked) {
			this.label = label;
			this.isChecked = isChecked;
		}
		public Item(String label,int level){
			this.label = label;
			this.level = level;
		}
	}
}

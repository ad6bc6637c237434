package com.raldanex.apps.bibleverses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lets the user pick the font face, font size and colour theme, all held in static fields of main.
 * A three-entry Elem array backs a ListView through the inner adapter: row 0 opens a list of font
 * names, row 1 opens a seek-bar dialog for the size, and row 2 opens a list of themes. Each change
 * writes the new value into main, refreshes the row summaries through updatePrefsArray, notifies
 * the adapter and sets main.needToUpdate. onCreate clears that flag first, and it refuses to build
 * unless its static init flag was set.
 */
public class Prefs extends AppCompatActivity {
	public static boolean isPrefsInitOK = false;
	/**
	 * Static rows shared by the adapter and the click handler; the index equals the list position,
	 * so initPrefsArray must fill it before the list is shown.
	 */
	private static Elem[] prefsArray = new Elem[3];
	/**
	 * Row count returned by getCount; clearPrefsArray fills exactly this many slots, so it must
	 * not exceed the array length of 3.
	 */
	private static int maxElems = 3;
	private static prefsListAdapter prefsAdapter;
	/**
	 * Font size range in sp; the seek bar runs 0 to 70 and its progress is offset by minFontSize,
	 * so progress 14 means 24 sp.
	 */
	static final int maxFontSize = 80;
	static final int minFontSize = 10;

	/**
	 * Replaces every row with a fresh Elem whose id equals its index and whose flags are all
	 * false, so each row gets the plain layout and is clickable.
	 */
	void clearPrefsArray() {
		for (int i = 0; i < maxElems; i++) {
			prefsArray[i] = new Elem();
			prefsArray[i].id = i;
			prefsArray[i].disabled = false;
			prefsArray[i].isCheckBox = false;
			prefsArray[i].isTitle = false;
			prefsArray[i].checked = false;
		}
	}

	/**
	 * Fills row titles and summaries from main's current values; an empty font face shows the
	 * system-font label instead.
	 */
	void initPrefsArray() {
		clearPrefsArray();
		prefsArray[0].text = getResources().getString(R.string.app_item_font);
		if (main.prefsFontFace.equals(""))
			prefsArray[0].summary = getResources().getString(R.string.app_item_sys_font);
		else
			prefsArray[0].summary = main.prefsFontFace;

		prefsArray[1].text = getResources().getString(R.string.app_item_font_size);
		prefsArray[1].summary = Integer.toString(main.prefsFontSize) + " sp";

		prefsArray[2].text = getResources().getString(R.string.app_item_theme);
		prefsArray[2].summary = getBG(main.prefsTheme);
	}

	/**
	 * Refreshes only the summaries and leaves titles and flags untouched; callers must then notify
	 * the adapter to redraw.
	 */
	private void updatePrefsArray() {
		if (main.prefsFontFace.equals(""))
			prefsArray[0].summary = getResources().getString(R.string.app_item_sys_font);
		else
			prefsArray[0].summary = main.prefsFontFace;

		prefsArray[1].summary = Integer.toString(main.prefsFontSize) + " sp";
		prefsArray[2].summary = getBG(main.prefsTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isPrefsInitOK) {
			if (!main.isInitOK) {
				try {
					Intent intent = new Intent(this, main.class);
					startActivity(intent);
				} catch (Exception e) {
				}
			}
			finish();
			return;
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.app_item_prefs));
		getWindow().setBackgroundDrawableResource(R.color.white80_color);
		setContentView(R.layout.activity_prefs);

		// Cleared on entry so that only changes made during this visit are signalled back to main.
		main.needToUpdate = false;

		initPrefsArray();

		ListView lv = findViewById(R.id.prefsList);
		prefsAdapter = new prefsListAdapter(this);
		lv.setAdapter(prefsAdapter);
		prefsAdapter.notifyDataSetChanged();
		lv.setOnItemClickListener(mListClickedHandler);
	}

	/**
	 * Maps a stored theme value to its display name by finding its index in fThemePrefsValues and
	 * reading the same index in fThemePrefsArray, so the two arrays must stay aligned; an unknown
	 * value yields an empty string.
	 */
	String getBG(String value) {
		int i;
		boolean found = false;
		Resources res = getResources();
		String[] themeValues = res.getStringArray(R.array.fThemePrefsValues);
		String[] themeNames = res.getStringArray(R.array.fThemePrefsArray);
		for (i = 0; i < themeValues.length; i++) {
			if (value.equals(themeValues[i])) {
				found = true;
				break;
			}
		}
		if (found)
			return themeNames[i];
		else
			return "";
	}

	/**
	 * Returns the font display name at the given index; an index outside the array throws.
	 */
	String getFont(int id) {
		Resources res = getResources();
		String[] strarray = res.getStringArray(R.array.fFontFacePrefsArray);
		return strarray[id];
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public class prefsListAdapter extends BaseAdapter {
		Context ctx;
		LayoutInflater lInflater;

		prefsListAdapter(Context context) {
			ctx = context;
			lInflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// кол-во элементов
		@Override
		public int getCount() {
			return maxElems;
		}

		// элемент по позиции
		@Override
		public Object getItem(int position) {
			return prefsArray[position];
		}

		// id по позиции
		@Override
		public long getItemId(int position) {
			return prefsArray[position].id;
		}

		/**
		 * Type 0 is a plain row, 1 a title and 2 a checkbox row; the checkbox flag wins over the
		 * title flag. Values must stay within 0 to 2 because getViewTypeCount reports 3.
		 */
		@Override
		public int getItemViewType(int position) {
			int titleviewid = 1;
			int chbxviewid = 2;
			Elem elem = (Elem) getItem(position);
			int a = elem.isTitle ? titleviewid : 0;
			if (elem.isCheckBox)
				a = chbxviewid;
			return a;
		}

		// заголовки списка не нажимаемы
		@Override
		public boolean isEnabled(int position) {
			Elem elem = (Elem) getItem(position);
			return !elem.isTitle;
		}

		// пункт списка
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// используем созданные, но не используемые view
			Elem elem = (Elem) getItem(position);
			View view = convertView;
			// A fresh view gets the layout for its row type, and its child views are cached in a
			// ViewHolder; a recycled convertView already matches the type, so its tag holder is
			// reused.
			if (convertView == null) {

				if (getItemViewType(position) == 0)
					view = lInflater.inflate(R.layout.row_prefs_default, null);
				else if (getItemViewType(position) == 1)//Title
					view = lInflater.inflate(R.layout.row_prefs_title, null);
				else if (getItemViewType(position) == 2)//With CheckBox
					view = lInflater.inflate(R.layout.row_prefs_checkbox, null);
				holder = new ViewHolder();
				holder.name = view.findViewById(R.id.name);
				if (getItemViewType(position) == 1)      //Title
					holder.summary = null;
				else
					holder.summary = view.findViewById(R.id.summary);
				if (getItemViewType(position) == 2)              //With CheckBox
					holder.cb = view.findViewById(R.id.checkbox);
				else
					holder.cb = null;
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Title rows have no summary and non-checkbox rows have no checkbox, so the null
			// checks skip those parts.
			holder.name.setText(elem.text);
			if (holder.summary != null)
				holder.summary.setText(elem.summary);
			if (holder.cb != null)
				holder.cb.setChecked(elem.checked);
			return view;
		}

		@Override
		public int getViewTypeCount() {
			return 3; //Default,Title,CheckBox
		}

		private class ViewHolder {
			CheckBox cb;
			TextView name;
			TextView summary;
		}

	}

	private AdapterView.OnItemClickListener mListClickedHandler = new AdapterView.OnItemClickListener() {
		public void onItemClick(android.widget.AdapterView<?> parent,
								View v, int position, long id) {
			// Non-checkbox rows open a picker dialog chosen by position; case 1 leaves strarray
			// null because the font-size row uses the seek-bar dialog below instead.
			if (Prefs.prefsArray[position].isCheckBox != true) {
				final int clickedPosition = position;
				String[] strarray = null;
				String title = "";
				switch (position) {
					case 0:
						strarray = getResources().getStringArray(R.array.fFontFacePrefsArray);
						title = getResources().getString(R.string.app_item_font);
						break;
					case 1:
						break;
					case 2:
						strarray = getResources().getStringArray(R.array.fThemePrefsArray);
						title = getResources().getString(R.string.app_item_theme);
						break;
				}
				final Dialog dialog = new Dialog(Prefs.this);
				dialog.setContentView(R.layout.menu_list);
				dialog.setTitle(title);
				ListView lv = dialog.findViewById(R.id.menuView);
				// Инициализируем
				if (clickedPosition != 1) {
					// The chosen index into the display array is used directly in the matching
					// values array, so each name array and its values array must have the same
					// order and length.
					ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(Prefs.this, R.layout.row_menu, R.id.name, strarray);
					lv.setAdapter(menuAdapter);
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (position != -1) {
								switch (clickedPosition) {
									case 0:
										main.prefsFontFace = getResources().getStringArray(R.array.fFontFacePrefsValues)[position];
										break;
									case 1:
										break;
									case 2:
										main.prefsTheme = getResources().getStringArray(R.array.fThemePrefsValues)[position];
										break;
								}
							}
							// Runs on every item click, so the summaries refresh, needToUpdate is
							// set and the dialog closes.
							updatePrefsArray();
							Prefs.prefsAdapter.notifyDataSetChanged();
							main.needToUpdate = true;
							dialog.dismiss();
						}
					});
					dialog.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(Prefs.this);
					View layout_root = LayoutInflater.from(Prefs.this).inflate(R.layout.alerts_fontsize,null);
					builder.setView(layout_root);
					final SeekBar seek = layout_root.findViewById(R.id.seekbar);
					// Progress is the offset above minFontSize, so the bar starts at the current
					// size.
					seek.setMax(maxFontSize - minFontSize);
					seek.setProgress(main.prefsFontSize - minFontSize);

					builder.setCancelable(true);
					builder.setTitle(getString(R.string.app_item_font_size));
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton(R.string.app_item_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										android.content.
												DialogInterface dialog, int which) {
									// OK stores progress plus minFontSize only when that differs
									// from the current size; for example, progress 6 gives 16 sp.
									if (main.prefsFontSize != seek.getProgress() + minFontSize) {
										main.prefsFontSize = seek.getProgress() + minFontSize;
										updatePrefsArray();
										prefsAdapter.notifyDataSetChanged();
										main.needToUpdate = true;
										dialog.dismiss();
									}
								}
							}
					).setNegativeButton(R.string.app_item_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									return;
								}
							}).setNeutralButton(R.string.app_item_default,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The default button resets the size to 24 sp, unless it
									// already is 24.
									if (main.prefsFontSize != 24) {
										main.prefsFontSize = 24;
										updatePrefsArray();
										prefsAdapter.notifyDataSetChanged();
										main.needToUpdate = true;
										dialog.dismiss();
									}
								}
							}
					);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			} else {
				// Checkbox rows toggle in place without a dialog, keeping the view's checkbox and
				// the Elem flag in step.
				CheckBox checkBox = v.findViewById(R.id.checkbox);
				Prefs.prefsArray[position].checked = !Prefs.prefsArray[position].checked;
				checkBox.setChecked(Prefs.prefsArray[position].checked);
				if (position == 3) {
					main.prefsNotifyActive = Prefs.prefsArray[position].checked;
				}
			}
		}
	};

	/**
	 * One list row: text is the title, summary the current value and id the adapter item id;
	 * isTitle and isCheckBox choose the layout and clickability, and checked holds the checkbox
	 * state.
	 */
	private static class Elem {
		String text;
		String summary;
		long current;
		long id;
		boolean disabled;
		boolean isTitle;
		boolean isCheckBox;
		boolean checked;
	}

}

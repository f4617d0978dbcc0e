/*
 * Lays the emotion drawables out as grid pages and turns emotion keys in text into inline
 * pictures. The private constructor resolves every cell's drawable id once, putting a delete key
 * after every 20 faces and at the very end. getEmotionPages slices that array into 21-cell
 * GridViews, while toSpannable looks keys up by name whenever text is shown. One instance is
 * shared until reset() clears it.
 */
package com.lanveria.customer.service.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat text and emotions. An emotion is written in the text as its key, the name of its drawable
 * ("appkefu_f001" .. "appkefu_f090"), and shown as that picture.
 */
public class ConversationUtils {

	public static final int FACE_COUNT = 90;
	/** Cells of an emotion page; the last one deletes. */
	public static final int PAGE_CELLS = 21;
	/**
	 * Matches any three digits, not only 001 to 090; toSpannable checks each match against the
	 * drawables.
	 */
	private static final Pattern FACE_KEY = Pattern.compile("appkefu_f\\d{3}");
	/**
	 * Holds the Context passed to the first getInstance call until reset() clears it.
	 */
	private static ConversationUtils instance;

	/** Drawable of each grid cell, pages laid end to end: 20 faces and a delete key per page. */
	public final int[] faceResIds;
	private final Context context;
	private final int deleteIndex;

	private ConversationUtils(Context context) {
		this.context = context;
		// Ceiling of FACE_COUNT over 20 faces per page: (90 + 19) / 20 = 5 pages, which makes 95
		// cells in all.
		int pages = (FACE_COUNT + PAGE_CELLS - 2) / (PAGE_CELLS - 1);
		deleteIndex = FACE_COUNT + pages;
		faceResIds = new int[deleteIndex];
		int face = 1;
		for (int i = 0; i < deleteIndex; i++) {
			// With 95 cells, indices 20, 41, 62 and 83 end the full pages and 94 ends the short
			// last page; the other 90 cells take faces 1 to 90 in order.
			boolean delete = (i + 1) % PAGE_CELLS == 0 || i + 1 == deleteIndex;
			faceResIds[i] = drawable(context, delete ? "appkefu_del_btn_nor" : String.format(Locale.US, "appkefu_f%03d", face++));
		}
	}

	public static synchronized ConversationUtils getInstance(Context context) {
		if (instance == null) {
			instance = new ConversationUtils(context);
		}
		return instance;
	}

	public static synchronized void reset() {
		instance = null;
	}

	/** One-based grid index of the last page's delete key. */
	public int getDeleteIndex() {
		return deleteIndex;
	}

	/** One grid per page; a tap goes to the context when it is an OnItemClickListener. */
	public ArrayList<GridView> getEmotionPages() {
		ArrayList<GridView> pages = new ArrayList<GridView>();
		for (int start = 0; start < faceResIds.length; start += PAGE_CELLS) {
			final int first = start;
			// The pages hold 21, 21, 21, 21 and 11 cells; with 7 columns, a full page has 3 rows.
			final int count = Math.min(PAGE_CELLS, faceResIds.length - start);
			GridView grid = new GridView(context);
			grid.setNumColumns(7);
			grid.setAdapter(new BaseAdapter() {
				@Override
				public int getCount() {
					return count;
				}

				@Override
				public Object getItem(int position) {
					// Positions are local to the page, so first maps them back into faceResIds.
					return faceResIds[first + position];
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
					view.setImageResource(faceResIds[first + position]);
					return view;
				}
			});
			if (context instanceof AdapterView.OnItemClickListener) {
				// The listener receives the position within that page, which is the same value
				// getItemId returns.
				grid.setOnItemClickListener((AdapterView.OnItemClickListener) context);
			}
			pages.add(grid);
		}
		return pages;
	}

	/** The text of a chat message as sent and shown: trimmed, "" for null. */
	public static String formatMessage(Context context, String text) {
		return text == null ? "" : text.trim();
	}

	/** The text with each known emotion key shown as its picture. */
	public static Spannable toSpannable(Context context, CharSequence text) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		Matcher matcher = FACE_KEY.matcher(spannable);
		while (matcher.find()) {
			int resId = drawable(context, matcher.group());
			// getIdentifier gives 0 for a name that has no drawable, so such a key stays plain
			// text.
			if (resId != 0) {
				spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	private static int drawable(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}

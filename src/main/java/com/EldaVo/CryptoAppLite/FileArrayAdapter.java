package com.EldaVo.CryptoAppLite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the file explorer and of the storage list. The adapter works on the caller's own list,
 * which the caller keeps clearing and filling.
 */
public class FileArrayAdapter extends ArrayAdapter<Option> {

	private int layoutId;
	private List<Option> items;

	public FileArrayAdapter(Context context, int layoutId, List<Option> objects) {
		super(context, layoutId, objects);
		this.layoutId = layoutId;
		items = objects;
	}

	public int countElements() {
		return items.size();
	}

	/**
	 * Deletes every option and empties the list.
	 */
	public void removeAllCustom() throws Throwable {
		for (Option o : items)
			o.delete();
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Puts the option in place of the row at that position (the thumbnail of an image).
	 */
	public void addAfterInPosition(Option o, int position) {
		items.set(position, o);
	}

	public void notifyUpdate() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		Option o = items.get(position);
		((ImageView) v.findViewById(R.id.imageFileType)).setImageBitmap(o.getIcon());
		((TextView) v.findViewById(R.id.textFileName)).setText(o.getName());
		((TextView) v.findViewById(R.id.textFileInfo)).setText(o.getData());
		return v;
	}
}

/*
 * Value holder for a list entry with a name, data text, path and icon, read through getters.
 * Entries sort by name ignoring case, so "apple" comes before "Banana" because "apple" is compared
 * with "banana".
 */
package com.EldaVo.CryptoAppLite;

import android.graphics.Bitmap;

public class Option implements Comparable<Option>
{
	private String name;
	private String data;
	private String path;
	private Bitmap icon;
	
	public Option(String name,String data, String path, Bitmap icon) {
		this.name = name;
		this.data = data;
		this.path = path;
		this.icon = icon;
	}
	
	public String getName() {
		return name;
	}
	
	public String getData() {
		return data;
	}
	
	public String getPath() {
		return path;
	}
	
	public Bitmap getIcon()
	{
		return icon;
	}
	
	/**
	 * Throws IllegalArgumentException when this entry's name is null; the other entry's name is
	 * lowercased too, so it must also be non-null.
	 */
	@Override
	public int compareTo(Option o) {
		if(name != null)
			return name.toLowerCase().compareTo(o.getName().toLowerCase());
		else 
			throw new IllegalArgumentException();
	}
	
	public boolean delete() throws Throwable
	{
		if(this != null)
		{
			finalize();
			return true;
		}
		else
			return false;
	}

}

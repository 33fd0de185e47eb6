package com.EldaVo.CryptoAppLite;

import android.graphics.Bitmap;

public class Option implements Comparable<Option>
{
	private String name;
	private String data;
	private String path;
	private Bitmap drow;
	
	public Option(String n,String d, String p, Bitmap drow_drowable) {
		name = n;
		data = d;
		path = p;
		drow = drow_drowable;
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
	
	public Bitmap getDrow()
	{
		return drow;
	}
	
	/**
	 * Ordering is by name, ignoring case; for example, "apple" sorts before "Banana". An
	 * IllegalArgumentException is thrown when this option's name is null.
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

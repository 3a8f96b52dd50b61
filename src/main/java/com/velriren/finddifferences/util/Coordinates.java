/*
 * Reads one level's coordinate file from assets under "coorxml/" and turns five of its lines into
 * maps of height, width, x and y. loadFile must run before getValue, because it fills the lines
 * array that getValue parses; a file with fewer lines leaves some entries null.
 */
package com.velriren.finddifferences.util;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

public class Coordinates {
	private static final String ENCODING = "UTF-8";
	private static final String HEIGHT = "height";
	private static final String WIDTH = "width";
	private static final String X = "x";
	private static final String Y = "y";
	private ArrayList<HashMap<String, Integer>> map = null;
	private String attr[] = new String[4];;
	private String lines[] = new String[5];
	private AssetManager assetManager;
	
	private InputStream file;
	private String content;

	public Coordinates(AssetManager a) {
		attr[0] = HEIGHT;
		attr[1] = WIDTH;
		attr[2] = X;
		attr[3] = Y;
		assetManager = a;
		file = null;
		content = null;
		
	}

	public void loadFile(String level) throws IOException{
		file = assetManager.open("coorxml/" + level);
		content = streamToString();
		file.close();
		String records[] = content.split("\n");
		
		// the coordinate records are on lines 3 to 7 of the file
		int i = 0;
		for(String c: records) {
			if( i >=3 && i <= 7) { 
				lines[i - 3] = "" + c.trim();
			}
			i++;
		}
		
	}
	
	public ArrayList<HashMap<String, Integer>> getValue() throws IOException {
		map = new ArrayList<HashMap<String, Integer>>();

		for(int i = 0; i < 5; i++) {			
			HashMap<String, Integer> singlemap = new HashMap<String, Integer>();
			int k = 0;
			
			// Splitting on double quotes isolates the quoted values. Purely numeric pieces go in
			// order to height, width, x and y, and pieces starting with '-' count as 0. For
			// example, h="40" w="30" x="12" y="-3" yields 40, 30, 12 and 0.
			String splited[] = lines[i].split("\"");
			for(String s : splited) {
				if(s.startsWith("-")) {
					s = "0";
				}
				if(isNumeric(s)) {
					singlemap.put(attr[k++], Integer.parseInt(s));
				}
			}
			map.add(singlemap);
		}
		
		return map;
	}

	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*"); 
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	public String streamToString() {
		String result = "";
		try {
			// Reads as many bytes as available() reports, in a single read, and decodes them as
			// UTF-8. On any exception it prints the stack trace and returns an empty string.
			int length = file.available();
			byte[] buffer = new byte[length];
			file.read(buffer);
			result = EncodingUtils.getString(buffer, ENCODING);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

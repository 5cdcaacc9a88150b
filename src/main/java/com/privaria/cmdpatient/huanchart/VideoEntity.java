/*
 * Plain holder for a video's ID, title, file path, size and duration.
 */
package com.privaria.cmdpatient.huanchart;

public class VideoEntity {

	
	public int ID;
	
	public String title;
	
	public String filePath;
	
	public int size;
	
	public int duration;
}

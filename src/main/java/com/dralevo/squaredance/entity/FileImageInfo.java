/*
 * Pairs a file name with its path; both are set by the only constructor, and the class is
 * Serializable.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

public class FileImageInfo implements Serializable {
	
	public String fileName;
	public String filePath;
	
	public FileImageInfo(String fileName,String filePath){
		this.fileName = fileName;
		this.filePath = filePath;
	}
}

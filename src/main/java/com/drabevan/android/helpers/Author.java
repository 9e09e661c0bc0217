/*
 * Author record filled from database cursors. The constructor reads the main columns, and addWww
 * and addQuestion each append one row read from another cursor. Images are found by inserting a
 * size suffix into the stored file name. They are shown from the local authors folder, or first
 * downloaded there in the background.
 */
package com.drabevan.android.helpers;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class Author {

	/**
	 * Reads title and address from cursor columns 1 and 2; column 0 is skipped.
	 */
	public class AuthorWww {
		public String title;
		public String www;
		
		public AuthorWww(Cursor c) {
			title = c.getString(1);
			www = c.getString(2);
		}
	}
	
	public class AuthorQuestion {
		public int order;
		public String question;
		public String answer;
		
		/**
		 * Reads question and answer from columns 1 and 2.
		 */
		public AuthorQuestion(Cursor c) {
			question = c.getString(1);
			answer = c.getString(2);
		}
	}
	
	public int id;
	public String name;
	public String imageName;
	public String occupation;
	public int age;
	public String description;
	public ArrayList<AuthorWww> websites;
	public ArrayList<AuthorQuestion> questions;
	public ArrayList<GeneralPlace> places;
	
	public Author (Cursor c) {
		websites = new ArrayList<Author.AuthorWww>();
		questions = new ArrayList<Author.AuthorQuestion>();
		places = new ArrayList<GeneralPlace>();
		
		loadAuthor(c);
	}
	
	/**
	 * The cursor columns are expected in this order: id, name, image name, occupation, age,
	 * description.
	 */
	public void loadAuthor(Cursor c) {
		id = c.getInt(0);
		name = c.getString(1);
		imageName = c.getString(2);
		occupation = c.getString(3);
		age = c.getInt(4);
		description = c.getString(5);
	}
	
	public void addWww(Cursor c) {
		websites.add(new AuthorWww(c));
	}
	
	public void addQuestion(Cursor c) {
		questions.add(new AuthorQuestion(c));
	}
	
	public void getAuthorImage106px(ImageView imageView) {
		getAuthorImage("_106x106", imageView);
	}
	
	public void getAuthorSmallImage(ImageView imageView) {
		getAuthorImage("_thumb", imageView);
	}
	
	public void getAuthorImage(ImageView imageView) {
		getAuthorImage("", imageView);
	}
	
	/**
	 * Inserts nameAdd before the extension; for example, "anna.jpg" with "_thumb" becomes
	 * "anna_thumb.jpg". A null or empty image name does nothing.
	 */
	public void getAuthorImage(String nameAdd, ImageView imageView) {
		if (imageName != null && imageName.length() > 0) {
			String extension = imageName.substring(imageName.lastIndexOf('.'));
			String name = imageName.substring(0, imageName.lastIndexOf('.'));
	        String fullName = name + nameAdd + extension;
			String path = AppHelper.getPathForType(AppHelper.TYPE_AUTHOR_IMAGE) + "/" + fullName;
			
			if ( AppHelper.fileExists("authors", fullName, true) ) {
				imageView.setImageURI(Uri.parse(path));
				imageView.setVisibility(View.VISIBLE);
			} else {
				// The tag carries the file name to DownloadImagesTask, which reads it to build the
				// download URL and then saves the file to path.
				imageView.setTag(fullName);
				new DownloadImagesTask(path).execute(imageView);
			}
		}
	}
}

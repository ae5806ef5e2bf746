/*
 * Keeps bookmarks as an in-memory list of strings of the form key|title and persists it by Java
 * serialization to the private file bookmarks1.ser. The Context constructor, which load calls,
 * reads that file. Once a list has been read from it, an older bookmarks0.ser is looked for and
 * deleted. add, remove and clear change only memory, so save must be called afterwards for changes
 * to survive. Sorting hands this instance to the ascending or descending title comparator.
 */
package wellefen.pack.lang.de_DE;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class DictionaryBase$Bookmarks {

	
	public static DictionaryBase$Bookmarks load(Context ctx) {
		DictionaryBase$Bookmarks result = new DictionaryBase$Bookmarks(ctx);
		return result;
	}
	public String[] getSortedTitles(boolean ascending)
	{
		// Sorts a new array, so the stored order of bookmarks is left untouched.
		String[] sortedWords = bookmarks.toArray(new String[size()]);

		if(ascending)
			Arrays.sort(sortedWords, new DictionaryBase$AscendingTitleComparator(this));
		else
			Arrays.sort(sortedWords, new DictionaryBase$DescendingTitleComparator(this));

		String[] result = new String[size()];
		for(int i=0;i<sortedWords.length;i++)
			result[i] = sortedWords[i].split("\\|")[1];
		return result;
	}
	
	public DictionaryBase$Bookmarks() {
	}
	public DictionaryBase$Bookmarks(Context ctx)
	{
		this();
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = ctx.openFileInput("bookmarks1.ser");
			ois = new ObjectInputStream(fis);
			Object o = ois.readObject();
			// Any other stored type is ignored, and the list stays as the empty one set by the
			// field initializer.
			if(o instanceof ArrayList) {
				bookmarks = (ArrayList<String>)o;
				
				
				// openFileInput throws FileNotFoundException rather than returning null when the
				// old file is absent. Control then goes to the empty catch, and the bookmarks
				// already read are kept. The stream only shows that the file exists.
				FileInputStream old = ctx.openFileInput("bookmarks0.ser");
				old.close();
				{
					Log.d("DictionaryBase", "Old file deleted: "+ctx.deleteFile("bookmarks0.ser"));
				}
			}
			
			ois.close();
		}
		catch(FileNotFoundException fnfe)
		{
		}
		catch(IOException ioe) {
			Log.d("DictionaryBase", "Unable to unserialize bookmarks: "+ioe.getMessage());
		}
		catch(ClassNotFoundException cnfe) {
			Log.d("DictionaryBase", "Unable to unserialize bookmarks: "+cnfe.getMessage());
		}
		finally {
			if(fis != null) {
				try {
					fis.close();
				}
				catch(IOException ioe) {
				}
			}
		}
	}
	public int size() {
		return bookmarks.size();
	}
	public ArrayList<String> bookmarks = new ArrayList<String>();
	public void add(String word) {
		bookmarks.add(word);
	}
	public ArrayList<String> getBookmarks() {
		return bookmarks;
	}
	
	public boolean remove(String word) {
		return bookmarks.remove(word);
	}
	public String findBookmark(String bookmark) {
		if(bookmarks == null)
			return null;
		int l = bookmark.length();
		for(String b : bookmarks) {
			// An entry matches only when bookmark is followed directly by '|'. findBookmark("12")
			// returns "12|Haus" but skips "123|Haus", and the first match in list order wins.
			if(!b.startsWith(bookmark))
				continue;
			if(b.length()<=l)
				continue;
			if(b.charAt(l)!='|')
				continue;
			return b;
		}
		return null;
	}
	
	public void clear() {
		bookmarks.clear();
	}
	public void save(Context ctx) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = ctx.openFileOutput("bookmarks1.ser",0);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(bookmarks);
			oos.close();
		}
		catch(IOException ioe) {
			Log.d("DictionaryBase", "Unable to serialize bookmarks: "+ioe.getMessage());
		}
		catch(NullPointerException npe) {
			Log.d("DictionaryBase", "NullPointerException: "+npe.getMessage());
		}
		finally {
			if(fos != null) {
				try {
					fos.close();
				}
				catch(IOException ioe) {}
			}
		}
	}

}

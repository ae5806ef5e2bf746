/*
 * Keeps a most-recent-first list of looked-up words, capped by the history_size preference, and
 * persists it by Java serialization to history0.ser. A dirty flag marks unsaved changes. save
 * writes only after clear, add, a trim that removed entries, or a failed earlier write. load
 * replaces the list with the file contents and returns that same list object.
 */
package wellefen.pack.lang.de_DE;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.LinkedList;

public class DictionaryBase$History {
	private LinkedList<String> history = new LinkedList<String>();
	private boolean dirty;

	public void clear() {
		history.clear();
		dirty = true;
	}
	public void add(String word, SharedPreferences prefs) {
		// The preference is a string that must parse as an integer. With limit 3 and [a,b,c],
		// adding b gives [b,a,c], and adding d gives [d,b,a,c], trimmed to [d,b,a]. A limit of 0
		// adds nothing and empties the list.
		int maxSize = Integer.parseInt(prefs.getString("history_size", "40"));
		dirty = true;
		if(maxSize!=0) {
			history.remove(word);
			history.addFirst(word);
		}
		while(history.size()>maxSize) {
			history.removeLast();
		}
	}
	public int trimToSize(SharedPreferences prefs)
	{
		int maxSize = Integer.parseInt(prefs.getString("history_size", "40"));

		while(history.size()>maxSize) {
			history.removeLast();
			dirty = true;
		}
		return history.size();
	}
	public LinkedList<String> load(Context ctx) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = ctx.openFileInput("history0.ser");
			ois = new ObjectInputStream(fis);
			Object o = ois.readObject();
			if(o instanceof LinkedList) {
				history = (LinkedList<String>)o;
				// Only a successful read resets dirty; a missing or unreadable file keeps the
				// current list.
				dirty = false;
			}
			ois.close();
		}
		catch(FileNotFoundException fnfe)
		{
		}
		catch(IOException ioe) {
			Log.d("DictionaryBase", "Unable to unserialize history: "+ioe.getMessage());
		}
		catch(ClassNotFoundException cnfe) {
			Log.d("DictionaryBase", "Unable to unserialize history: "+cnfe.getMessage());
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
		return history;
	}
	public void save(Context ctx) {
		if(!dirty)
			return;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = ctx.openFileOutput("history0.ser",0);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(history);
			// Cleared before close, so if writeObject throws, dirty stays true and the next save
			// tries again.
			dirty=false;
			oos.close();
		}
		catch(IOException ioe) {
			Log.d("DictionaryBase", "Unable to serialize history: "+ioe.getMessage());
		}
		catch(NullPointerException ioe) {
			Log.d("DictionaryBase", "NullPointer exception: "+ioe.getMessage());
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
	public String[] getSortedTitles(boolean ascending)
	{
		String[] sortedWords = history.toArray(new String[history.size()]);

		// Without ascending, the stored most-recent-first order is kept.
		if(ascending)
			Arrays.sort(sortedWords, new DictionaryBase$TitleComparator(this));

		String[] result = new String[history.size()];
		for(int i=0;i<sortedWords.length;i++)
			result[i] = sortedWords[i].split("\\|")[1];
		return result;
	}
}

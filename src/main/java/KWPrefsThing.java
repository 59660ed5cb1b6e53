/*
 * Keeps a key-to-object table in memory and persists it as one Java-serialized Hashtable in the
 * named file. readPrefs swaps in the table read from disk, savePrefs writes the current table
 * back, and setPref, getPref and deletePref touch only memory, so edits reach the file only
 * through a later savePrefs. Load and save are synchronized on the instance; the accessors are
 * not. Failures go to the ErrorReporter, or to a stack trace when none was given.
 */
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Hashtable;

public class KWPrefsThing {
    private String prefsFileName;
    private Hashtable prefs;
    private ErrorReporter errRpt;
    private MessageDisplayer mesDis;

    public KWPrefsThing(String fname, ErrorReporter er, MessageDisplayer md) {
	prefsFileName = fname;
	errRpt = er;
	mesDis = md;
	prefs = new Hashtable();
    }

    /**
     * Returns false for a null or empty file name and for read failures. A missing file returns
     * true and keeps the current table, because on a first run no file exists yet.
     */
    synchronized public boolean readPrefs() {
	if ((prefsFileName == null) ||
	    (prefsFileName.length() == 0)) {
	    return false;
	}
	try {
	    FileInputStream fis = new FileInputStream(prefsFileName);
	    BufferedInputStream bis = new BufferedInputStream(fis);
	    ObjectInputStream ois = new ObjectInputStream(bis);
	    // The whole table is replaced, so values set before reading are discarded.
	    prefs = (Hashtable) ois.readObject();
	    fis.close();
	} catch (FileNotFoundException e) {
	    if (mesDis != null) {
		mesDis.showMessageBack("(Preferences file '" +
					   prefsFileName +
				       "' not found; it will be created if preferences are saved.)");
	    }
	    return true;
	} catch (ClassNotFoundException e) {
	    if (errRpt == null) {
		e.printStackTrace();
	    } else {
		errRpt.reportError("!! KWPrefsThing: ClassNotFoundException while reading preferences file\n    " + e.toString());
	    }
	    return false;
	} catch (StreamCorruptedException e) {
	    if (errRpt == null) {
		e.printStackTrace();
	    } else {
		errRpt.reportError("!! KWPrefsThing: StreamCorruptedException while reading preferences file\n    " + e.toString());
	    }
	    return false;
	} catch (IOException e) {
	    if (errRpt == null) {
		e.printStackTrace();
	    } else {
		errRpt.reportError("!! KWPrefsThing: IOException while reading preferences file\n    " + e.toString());
	    }
	    return false;
	}
	return true;
    }

    /**
     * Rewrites the whole file on each call. Returns false for a null or empty name or for any
     * write failure.
     */
    synchronized public boolean savePrefs() {
	if ((prefsFileName == null) ||
	    (prefsFileName.length() == 0)) {
	    return false;
	}
	try {
	    FileOutputStream fos = new FileOutputStream(prefsFileName);
	    ObjectOutputStream oos = new ObjectOutputStream(fos);
	    oos.writeObject(prefs);
	    fos.close();
	} catch (InvalidClassException e) {
	    if (errRpt == null) {
		e.printStackTrace();
	    } else {
		errRpt.reportError("!! KWPrefsThing: InvalidClassException while writing preferences file\n    " + e.toString());
	    }
	    return false;
	} catch (NotSerializableException e) {
	    if (errRpt == null) {
		e.printStackTrace();
	    } else {
		errRpt.reportError("!! KWPrefsThing: NotSerializableException while writing preferences file\n    " + e.toString());
	    }
	    return false;
	} catch (IOException e) {
	    if (errRpt == null) {
		e.printStackTrace();
	    } else {
		errRpt.reportError("!! KWPrefsThing: IOException while writing preferences file\n    " + e.toString());
	    }
	    return false;
	}
	return true;
    }

    /**
     * Hashtable throws NullPointerException for a null key or value.
     */
    public void setPref(String key, Object val) {
	prefs.put(key, val);
    }
		     
    /**
     * Returns null when the key has no entry.
     */
    public Object getPref(String key) {
	return prefs.get(key);
    }
		     
    public void deletePref(String key) {
	prefs.remove(key);
    }
}

package galrivio.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * A singleton class that serves as a repository of the user settings specific to
 * the server part of the application.
 *
 */
public class ServerPreferences {
	/**
	 * User preferences store provided by <code>java.util.prefs.Preferences</code>.
	 */
	private static Preferences userPrefs = Preferences.userNodeForPackage(
			ServerPreferences.class);
	
	/**
	 * The constant values are the keys in the user preference node; renaming one makes stored
	 * values unreachable.
	 */
	public static final String ALLOW_MULTIPLE_CONNECTIONS_PROPERTY = "allowMultipleConnections";
	public static final String SHOW_NWLOAD_FIELDS_PROPERTY = "showNwLoadFields";
	public static final String SHOW_POPUP_ON_STUDENT_QUESTION_PROPERTY = "showPopupOnStudentQuestion";

	public static final String SESSION_BACKUP_INTERVAL_PROPERTY = "sessionBackupInterval";
	public static final String SESSION_BACKUP_DIR_PROPERTY = "sessionBackupDir";
	public static final String SESSION_BACKUP_ON_EXIT_PROPERTY = "sessionBackupOnExit";
	public static final String SESSION_RESTORE_ON_STARTUP_PROPERTY = "sessionRestoreOnStartup";
	
	/**
	 * Map which contains the default values of properties.
	 */
	private static final Map defaultValuesMap = new HashMap();
	static {
		defaultValuesMap.put(ALLOW_MULTIPLE_CONNECTIONS_PROPERTY,
				Boolean.FALSE);
		defaultValuesMap.put(SHOW_NWLOAD_FIELDS_PROPERTY,
				Boolean.FALSE);
		defaultValuesMap.put(SHOW_POPUP_ON_STUDENT_QUESTION_PROPERTY,
				Boolean.FALSE);
		defaultValuesMap.put(SESSION_BACKUP_INTERVAL_PROPERTY,
				new Integer(2));
		// Default backup directory is the user's home directory, read once when the class is
		// loaded.
		defaultValuesMap.put(SESSION_BACKUP_DIR_PROPERTY,
				System.getProperty("user.home"));
		defaultValuesMap.put(SESSION_BACKUP_ON_EXIT_PROPERTY,
				Boolean.TRUE);
		defaultValuesMap.put(SESSION_RESTORE_ON_STARTUP_PROPERTY,
				Boolean.TRUE);
	}
	
	/**
	 * A set containing all valid property names that can be used to store
	 * boolean preferences.
	 */
	private static final Set booleanPropertiesSet;
	static {
		booleanPropertiesSet = new HashSet();
		booleanPropertiesSet.add(ALLOW_MULTIPLE_CONNECTIONS_PROPERTY);
		booleanPropertiesSet.add(SHOW_NWLOAD_FIELDS_PROPERTY);
		booleanPropertiesSet.add(SHOW_POPUP_ON_STUDENT_QUESTION_PROPERTY);
		
		booleanPropertiesSet.add(SESSION_BACKUP_ON_EXIT_PROPERTY);
		booleanPropertiesSet.add(SESSION_RESTORE_ON_STARTUP_PROPERTY);
	}
	
	/**
	 * A set containing all valid property names that can be used to store
	 * int preferences.
	 */
	private static final Set intPropertiesSet;
	static {
		intPropertiesSet = new HashSet();
		intPropertiesSet.add(SESSION_BACKUP_INTERVAL_PROPERTY);
	}
	
	/**
	 * A set containing all valid property names that can be used to store
	 * {@link String} preferences.
	 */
	private static final Set stringPropertiesSet;
	static {
		stringPropertiesSet = new HashSet();
		stringPropertiesSet.add(SESSION_BACKUP_DIR_PROPERTY);
	}
	
	/**
	 * The only one {@link ServerPreferences} instance that is allowed to exist.
	 */
	private static final ServerPreferences instance = new ServerPreferences();
	
	/**
	 * Uses a {@link PropertyChangeSupport} instance to handle
	 * {@link java.beans.PropertyChangeListener}s.
	 */
	private static PropertyChangeSupport changeSupport =
		new PropertyChangeSupport(instance);
	
	/**
	 * Returns the single instance of the {@link ServerPreferences} class.
	 */
	public static ServerPreferences getInstance() {
		return instance;
	}
	
	/**
	 * Private constructor that prevents instantiation.
	 */
	private ServerPreferences() {
		
	}
	
	/**
	 * Sets a {@link boolean} preference value.
	 * 
	 * @param propName the name of the property to set.
	 * @param value the new value of the property.
	 * 
	 * @throws IllegalArgumentException if the property <code>propName</code> is not in
	 * 			the list of supported properties.
	 */
	public static void setProperty(String propName, boolean value) {
		// Setting a value equal to the current one, default included, neither writes nor notifies
		// listeners.
		if(!booleanPropertiesSet.contains(propName)) {
			throw new IllegalArgumentException("Invalid boolean property: " + propName);
		}
		boolean oldVal = getBooleanProperty(propName);
		if(oldVal == value) {
			return; // no need to save
		}
		// A flush failure is only printed; the value stays set in memory for this run and
		// listeners are still told of the change.
		userPrefs.putBoolean(propName, value);
		try {
			// make sure the user preferences are written to storage
			userPrefs.flush();
		}
		catch(BackingStoreException ex) {
			ex.printStackTrace();
		}
		// notify all registered property change listener.
		changeSupport.firePropertyChange(propName,
				Boolean.valueOf(oldVal), Boolean.valueOf(value));
	}
	
	/**
	 * Sets an {@link int} preference value.
	 * 
	 * @param propName the name of the property to set.
	 * @param value the new value of the property.
	 * 
	 * @throws IllegalArgumentException if the property <code>propName</code> is not in
	 * 			the list of supported properties.
	 */
	public static void setProperty(String propName, int value) {
		if(!intPropertiesSet.contains(propName)) {
			throw new IllegalArgumentException("Invalid int property: " + propName);
		}
		int oldVal = getIntProperty(propName);
		if(oldVal == value) {
			return; // no need to save
		}
		userPrefs.putInt(propName, value);
		try {
			// make sure the user preferences are written to storage
			userPrefs.flush();
		}
		catch(BackingStoreException ex) {
			ex.printStackTrace();
		}
		// notify all registered property change listener.
		changeSupport.firePropertyChange(propName,
				new Integer(oldVal), new Integer(value));
	}
	
	/**
	 * Sets a {@link String} preference value.
	 * 
	 * @param propName the name of the property to set. Must match one of the
	 * 			constant string fields of this class.
	 * @param value the new value of the property.
	 * 
	 * @throws IllegalArgumentException if the property <code>propName</code> is not in
	 * 			the list of supported properties.
	 */
	public static void setProperty(String propName, String value) {
		if(!stringPropertiesSet.contains(propName)) {
			throw new IllegalArgumentException("Invalid string property: " + propName);
		}
		String oldVal = getStringProperty(propName);
		if(oldVal == null ? value == null : oldVal.equals(value)) {
			return; // no need to save
		}
		userPrefs.put(propName, value);
		try {
			// make sure the user preferences are written to storage
			userPrefs.flush();
		}
		catch(BackingStoreException ex) {
			ex.printStackTrace();
		}
		// notify all registered property change listener.
		changeSupport.firePropertyChange(propName,
				oldVal, value);
	}
	
	/**
	 * Retrieves a property of type {@link int}. The property must be one of
	 * the supported int-properties (see the constant string fields of this
	 * class). If no such property has been set, the default value is returned.
	 * 
	 * @param propName name of the property to read. Must be one of the
	 * 			{@link String} constants defined in this class.
	 * 
	 * @return the value of the property.
	 * 
	 * @throws IllegalArgumentException if the property <code>propName</code> is not
	 * 			defined in this class.
	 */
	public static int getIntProperty(String propName) {
		if(!intPropertiesSet.contains(propName)) {
			throw new IllegalArgumentException("Invalid int property: " + propName);
		}
		// Falls back to 0 if the default is missing or not an Integer.
		int def = 0;
		try {
			def = ((Integer)defaultValuesMap.get(propName)).intValue();
		}
		catch(Exception ex) {
			// fall through
		}
		return userPrefs.getInt(propName, def);
	}
	
	/**
	 * Retrieves a property of type {@link String}. The property must be one of
	 * the supported string-properties (see the constant string fields of this
	 * class). If no such property has been set, the default value is returned.
	 * 
	 * @param propName name of the property to read. Must be one of the
	 * 			{@link String} constants defined in this class.
	 * 
	 * @return the value of the property.
	 * 
	 * @throws IllegalArgumentException if the property <code>propName</code> is not
	 * 			defined in this class.
	 */
	public static String getStringProperty(String propName) {
		if(!stringPropertiesSet.contains(propName)) {
			throw new IllegalArgumentException("Invalid string property: " + propName);
		}
		// A missing default becomes null through the map lookup, so this "" is used only if the
		// cast fails.
		String def = "";
		try {
			def = (String)defaultValuesMap.get(propName);
		}
		catch(Exception ex) {
			// fall through
		}
		return userPrefs.get(propName, def);
	}
	
	/**
	 * Retrieves a property of type {@link boolean}. The property must be one of
	 * the supported boolean-properties (see the constant string fields of this
	 * class). If no such property has been set, the default value is returned.
	 * 
	 * @param propName name of the property to read. Must be one of the
	 * 			{@link String} constants defined in this class.
	 * 
	 * @return the value of the property.
	 * 
	 * @throws IllegalArgumentException if the property <code>propName</code> is not
	 * 			defined in this class.
	 */
	public static boolean getBooleanProperty(String propName) {
		if(!booleanPropertiesSet.contains(propName)) {
			throw new IllegalArgumentException("Invalid boolean property: " + propName);
		}
		// Falls back to false if the default is missing or not a Boolean.
		boolean def = false;
		try {
			def = ((Boolean)defaultValuesMap.get(propName)).booleanValue();
		}
		catch(Exception ex) {
			// fall through
		}
		return userPrefs.getBoolean(propName, def);
	}
	
	/**
	 * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(PropertyChangeListener)
	 */
	public static void addPropertyChangeListener(PropertyChangeListener listen) {
		changeSupport.addPropertyChangeListener(listen);
	}
	
	/**
	 * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(String, PropertyChangeListener)
	 */
	public static void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listen) {
		changeSupport.addPropertyChangeListener(propertyName, listen);
	}
	
	/**
	 * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(PropertyChangeListener)
	 */
	public static void removePropertyChangeListener(PropertyChangeListener listen) {
		changeSupport.removePropertyChangeListener(listen);
	}
	
	/**
	 * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(String, PropertyChangeListener)
	 */
	public static void removePropertyChangeListener(String propertyName,
			PropertyChangeListener listen) {
		changeSupport.removePropertyChangeListener(propertyName, listen);
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}

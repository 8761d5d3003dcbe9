package galrivio.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads the messages between server and clients. Only the classes that messages are made of are
 * resolved: this program's own classes, strings, dates and arrays of these or of primitives. Any
 * other class in the stream fails with an InvalidClassException before it is loaded.
 */
class MessageInputStream extends ObjectInputStream {

	MessageInputStream(InputStream in) throws IOException {
		super(in);
	}

	/**
	 * Called for each class descriptor read. A refused name never reaches super.resolveClass, so
	 * its class is not loaded.
	 */
	protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		String name = desc.getName();
		// an array is checked by its elements: "[[I" holds ints, "[Ljava.lang.String;" strings
		String element = name.substring(name.lastIndexOf('[') + 1);
		// Exactly one character after the last '[' is a primitive type code, as in "[B" for bytes.
		boolean primitiveArray = name.startsWith("[") && element.length() == 1;
		if (element.endsWith(";")) {
			// Strips the leading 'L' and the trailing ';' of an object element name.
			element = element.substring(1, element.length() - 1);
		}
		if (!primitiveArray && !element.startsWith("galrivio.")
				&& !element.equals("java.lang.String") && !element.equals("java.util.Date")) {
			throw new InvalidClassException(name, "not a message class");
		}
		return super.resolveClass(desc);
	}

	/**
	 * Proxy classes are refused whatever interfaces they name.
	 */
	protected Class resolveProxyClass(String[] interfaces) throws IOException {
		throw new InvalidClassException("proxy", "not a message class");
	}
}

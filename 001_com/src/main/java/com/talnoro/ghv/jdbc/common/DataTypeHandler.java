/*
 * Converts values between their string form and Java objects of basic, SQL date-time, Oracle
 * timestamp and byte array types, with one handler subclass per conversion style. The abstract
 * base pairs toObject with toString, and its connection-taking overloads fall back to the plain
 * ones; only OracleTimestampHandler overrides them to use the connection. A static map keyed by
 * class name holds one handler per supported type and is filled once when the class loads. Most
 * handlers find a String constructor or static valueOf method by reflection up front, while
 * OracleTimestampHandler loads its Oracle class lazily and removes its own map entry if that class
 * is absent.
 */
package com.talnoro.ghv.jdbc.common;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Basic generic, stateless handler for basic Java Object data types.
 *
 */
public abstract class DataTypeHandler {

	private static final String ORACLE_SQL_TIMESTAMP = "oracle.sql.TIMESTAMP";
	private static final String ORACLE_SQL_TIMESTAMP_LTZ = "oracle.sql.TIMESTAMPLTZ";
	private static final String ORACLE_SQL_TIMESTAMP_TZ = "oracle.sql.TIMESTAMPTZ";

	private static final Logger log = LoggerFactory.getLogger(DataTypeHandler.class);


	/**
	 * @return the Object instance of the actual data type
	 * @throws Exception
	 */
	public abstract Object toObject(String value) throws Exception;

	/**
	 * The connection is ignored here; the Oracle zone-aware timestamp types need one and override
	 * this overload.
	 */
	public Object toObject(String value, Connection connection) throws Exception {
		return toObject(value);
	}

	/**
	 * @return the string representation of the object instance
	 * @throws Exception
	 */
	public abstract String toString(Object obj) throws Exception;

	public String toString(Object obj, Connection connection) throws Exception {
		return toString(obj);
	}

	/**
	 * Keyed by Class.getName(), so byte[] is keyed by its JVM name rather than "byte[]". If any
	 * handler constructor in the static block throws, the error is only logged: earlier entries
	 * stay and later ones are never added. OracleTimestampHandler.init removes entries at run
	 * time.
	 */
	public static Map<String, DataTypeHandler> primitiveTypes;

	static {
		try {
			primitiveTypes = new HashMap<String, DataTypeHandler>();
			primitiveTypes.put(Boolean.class.getName(), new DefaultHandler(Boolean.class));
			primitiveTypes.put(Byte.class.getName(), new DefaultHandler(Byte.class));
			primitiveTypes.put(Character.class.getName(), new CharacterHandler());
			primitiveTypes.put(Double.class.getName(), new DefaultHandler(Double.class));
			primitiveTypes.put(Float.class.getName(), new DefaultHandler(Float.class));
			primitiveTypes.put(Integer.class.getName(), new DefaultHandler(Integer.class));
			primitiveTypes.put(Long.class.getName(), new DefaultHandler(Long.class));
			primitiveTypes.put(Short.class.getName(), new DefaultHandler(Short.class));
			primitiveTypes.put(String.class.getName(), new DefaultHandler(String.class));

			// The BigInteger and BigDecimal String constructors reject "", so these go through
			// NonEmptyHandler, which maps "" to null instead.
			primitiveTypes.put(BigInteger.class.getName(), new NonEmptyHandler(BigInteger.class));
			primitiveTypes.put(BigDecimal.class.getName(), new NonEmptyHandler(BigDecimal.class));

			// These constructors only store the class name, so no Oracle class has to be on the
			// classpath when this map is built.
			primitiveTypes.put(ORACLE_SQL_TIMESTAMP, new OracleTimestampHandler(ORACLE_SQL_TIMESTAMP));
			primitiveTypes.put(ORACLE_SQL_TIMESTAMP_LTZ, new OracleTimestampHandler(ORACLE_SQL_TIMESTAMP_LTZ));
			primitiveTypes.put(ORACLE_SQL_TIMESTAMP_TZ, new OracleTimestampHandler(ORACLE_SQL_TIMESTAMP_TZ));

			primitiveTypes.put(Date.class.getName(), new JavaSQLHandler(Date.class));
			primitiveTypes.put(Time.class.getName(), new JavaSQLHandler(Time.class));
			primitiveTypes.put(Timestamp.class.getName(), new JavaSQLHandler(Timestamp.class));

			primitiveTypes.put(byte[].class.getName(), new ByteArrayHandler());
			
		} catch (Exception e) {
			log.log(Level.ERROR, e, "Failed to setup map of primitive types");
		}
	}

	/**
	 * Behaves exactly as DefaultHandler but will return <code>null</code>
	 * if the original data is the empty (zero length) string.
	 */
	public static final class NonEmptyHandler extends DefaultHandler {
		public NonEmptyHandler(Class<?> clazz) throws SecurityException, NoSuchMethodException {
			super(clazz);
		}

		@Override
		public Object toObject(String value) throws Exception {
			// A null value fails here with NullPointerException before reaching the constructor.
			if (value.length() == 0)
				return null;

			return super.toObject(value);
		}
	}

	/**
	 * Works on the Oracle classes only through reflection. Plain TIMESTAMP converts without a
	 * connection; the LTZ and TZ forms need one, and without it toObject returns null and toString
	 * falls back to obj.toString().
	 */
	public static final class OracleTimestampHandler extends DataTypeHandler {
		private Class<?> oracleClass;

		/**
		 * Cached on first use; which signature it holds depends on className, and each handler
		 * instance has exactly one className.
		 */
		private Constructor<?> tzConstructor;
		private Method stringValue;

		private final String className;

		/**
		 * Creates a new OracleTimestampHandler for the given Oracle class name,
		 * defaulting to oracle.sql.TIMESTAMP.
		 * @throws Exception
		 */
		public OracleTimestampHandler(String className) throws Exception {
			if (className == null) {
				className = ORACLE_SQL_TIMESTAMP;
			}
			this.className = className;
		}

		/**
		 * Synchronized so concurrent first calls see a single class load. On failure this
		 * handler's map entry is removed, so later map lookups no longer find it, and the
		 * exception is rethrown to the caller.
		 */
		private synchronized void init() throws Exception {
			if (this.oracleClass == null) {
				try {
					this.oracleClass = Class.forName(this.className);
				} catch (Exception e) {
					primitiveTypes.remove(this.className);
					throw new Exception("Failed to find required Oracle class: "+ORACLE_SQL_TIMESTAMP, e);
				}
			}

		}

		@Override
		public Object toObject(String value) throws Exception {
			return toObject(value, null);
		}

		@Override
		public Object toObject(String value, Connection connection) throws Exception {
			init();

			if (oracleClass.getName().equals(ORACLE_SQL_TIMESTAMP)) {
				if (this.tzConstructor == null)
					this.tzConstructor = oracleClass.getConstructor(new Class[] { String.class });

				return tzConstructor.newInstance(new Object[] { value });
			}
			else if (connection != null) {
				// Connection specific conversion required
				int pos;
				if (oracleClass.getName().equals(ORACLE_SQL_TIMESTAMP_LTZ)) {
					// Oracle Local Time Zone Type
					if (this.tzConstructor == null)
						this.tzConstructor = oracleClass.getConstructor(new Class[] { Connection.class, Timestamp.class });

					// Drop everything from the last whitespace on (the time zone part)
					pos = value.lastIndexOf((int) ' ');
					if (pos > -1)
						value = value.substring(0, pos);

					Timestamp ts = Timestamp.valueOf(value);
					return tzConstructor.newInstance(new Object[] { connection, ts });
				}
				else if (oracleClass.getName().equals(ORACLE_SQL_TIMESTAMP_TZ)) {
					// Oracle Time Zone Type
					if (this.tzConstructor == null)
						this.tzConstructor = oracleClass.getConstructor(new Class[] { Connection.class, String.class,
								Calendar.class });

					pos = value.lastIndexOf((int) ' ');
					// With no space in the value, the whole string is used as the timestamp text
					// and the zone defaults to GMT.
					String zoneOffset = "GMT";
					if (pos > -1) {
						zoneOffset = value.substring(pos + 1);
						value = value.substring(0, pos);

						// Oracle "+05:30" => GMT+05:30
						if (zoneOffset.indexOf((int) ':') > -1) {
							if (!zoneOffset.startsWith("+") && !zoneOffset.startsWith("-")) {
								zoneOffset = "+" + zoneOffset;
							}
							zoneOffset = "GMT" + zoneOffset;
						}
					}

					TimeZone tz = TimeZone.getTimeZone(zoneOffset);
					Calendar cal = new GregorianCalendar(tz);

					return tzConstructor.newInstance(new Object[] { connection, value, cal });
				}
				else
					return null;
			}
			else
				return null;
		}

		@Override
		public String toString(Object obj) throws Exception {
			return toString(obj, null);
		}

		@Override
		public String toString(Object obj, Connection connection) throws Exception {
			init();

			// Values that are not instances of this Oracle class, such as a plain
			// java.sql.Timestamp, are converted with their own toString.
			if (!oracleClass.isInstance(obj))
				return obj.toString();

			if (oracleClass.getName().equals(ORACLE_SQL_TIMESTAMP)) {

				if (stringValue == null) {
					// For TIMESTAMP the no-argument stringValue is cached; for LTZ and TZ the
					// field instead caches the overload taking a Connection.
					stringValue = oracleClass.getMethod("stringValue");
				}

				return stringValue.invoke(obj).toString();
			} else if (connection != null) {
				if (oracleClass.getName().equals(ORACLE_SQL_TIMESTAMP_LTZ)) {
					if (stringValue == null)
						stringValue = oracleClass.getMethod("stringValue", new Class[] { Connection.class });

					return stringValue.invoke(obj, new Object[] { connection }).toString();
				} else if (oracleClass.getName().equals(ORACLE_SQL_TIMESTAMP_TZ)) {
					if (stringValue == null)
						stringValue = oracleClass.getMethod("stringValue", new Class[] { Connection.class });

					return stringValue.invoke(obj, new Object[] { connection }).toString();
				}
			}

			// Reached for LTZ or TZ objects when no connection is given.
			return obj.toString();
		}

	}
	/**
	 * Wraps text in a StringReader and reads it back on the way out.
	 */
	public static final class StringReaderHandler extends DataTypeHandler {

		@Override
		public Object toObject(String value) throws Exception {
			if (value == null)
				return null;

			return new StringReader(value);
		}

		@Override
		public String toString(Object obj) throws Exception {
			if (obj instanceof StringReader == false)
				return obj.toString();

			StringBuilder value = new StringBuilder();
			StringReader r = (StringReader) obj;
			// Rewinds to the mark, which for a reader never marked is the start, so the full text
			// is returned even after earlier reads or earlier calls of this method.
			r.reset();

			char[] cbuf = new char[1024];
			int count;
			while ((count = r.read(cbuf, 0, 1024)) != -1) {
				// Chunks are appended untrimmed; only the whole text is trimmed at its ends.
				value.append(cbuf, 0, count);
			}
			// Only the ends of the combined text are trimmed, so leading or trailing whitespace in
			// the original is lost.
			return value.toString().trim();
		}

	}

	/**
	 * Handles the java.sql date and time types through their static
	 * <code>valueOf(String)</code> factory method.
	 */
	public static final class JavaSQLHandler extends DataTypeHandler {
		private final Method factoryMethod;

		public JavaSQLHandler(Class<?> clazz) throws SecurityException, NoSuchMethodException {
			// Used for java.sql Date, Time and Timestamp, each with a static valueOf(String); a
			// badly formatted value throws IllegalArgumentException, which Method.invoke wraps in
			// InvocationTargetException.
			factoryMethod = clazz.getMethod("valueOf", new Class[] { String.class });
		}

		@Override
		public Object toObject(String value) throws Exception {
			// valueOf is static, so the receiver passed to invoke is null.
			return factoryMethod.invoke(null, new Object[] { value });
		}

		@Override
		public String toString(Object obj) throws Exception {
			return obj.toString();
		}
	}

	public static class DefaultHandler extends DataTypeHandler {
		private final Constructor<?> constructor;

		public DefaultHandler(Class<?> c) throws SecurityException, NoSuchMethodException {
			// Each wrapped class must have a public String constructor; parse errors from it reach
			// the caller wrapped in InvocationTargetException.
			constructor = c.getConstructor(new Class[] { String.class });
		}

		@Override
		public Object toObject(String value) throws Exception {
			return constructor.newInstance(new Object[] { value });
		}

		@Override
		public String toString(Object obj) throws Exception {
			return obj.toString();
		}
	}
	public static final class ByteArrayHandler extends DataTypeHandler {
	    
		public Object toObject(String value) throws Exception{
			return convertHexStringToBytes(value);
		}
		
		public String toString(Object obj) throws Exception{
			if(obj instanceof byte[])
				return convertBytesToHexString((byte[])obj);
			
			return obj.toString();
		}

		private byte[] convertHexStringToBytes(String hexString) 
		{
		    byte value[] = null;
		    
		    // Worked example: "0aFF" gives two bytes, 0x0A and (byte)0xFF which is -1; "abc" is
		    // rejected for odd length; "" gives an empty array.
		    if((hexString.length() % 2) == 0)
		    {
		    	try
		    	{
	    	        value = new byte[hexString.length()/2];
	    	        int index = 0;
	    	        for (int offset = 0, length = hexString.length() ; offset < length ; offset += 2, index++)
	    	        {
	    	            // Each two-character slice parses to 0..255, and the byte cast wraps
	    	            // values above 127 to negatives.
	    	            value[index] = (byte)Integer.parseInt(hexString.substring(offset, offset+2), 16);
	    	        }
		    	}
		    	catch(NumberFormatException nfe)
		    	{
		    		throw new IllegalArgumentException("Hex String contains illegal characters.");
		    	}
		    }
		    else
		        throw new IllegalArgumentException("Hex String length must be a multiple of 2.");
	                
		    return value;
		}
		
	    private String convertBytesToHexString(byte[] array) {
	        String value = null;
	        
	        // A null or empty array returns null rather than "", so an empty array does not
	        // round-trip back to an empty array.
	        if ((array != null) && (array.length > 0))
	        {
	            StringBuilder sb = new StringBuilder();
	            for (int i = 0 ; i < array.length ; i++)
	            {
	                // Masking with 0xFF stops sign extension, so byte -1 gives "FF" rather than
	                // "FFFFFFFF"; one-digit results are padded, so 10 becomes "0A".
	                String b = Integer.toHexString(array[i] & 0xFF).toUpperCase();
	                if (b.length() == 1)
	                    sb.append('0');
	                sb.append(b);
	            }
	            value = sb.toString();
	        }
	        
	        return value;
	    }
	}
	public static final class CharacterHandler extends DataTypeHandler {
		@Override
		public Object toObject(String value) throws Exception {
			// Only the first character is kept, so "abc" yields 'a'; an empty string throws
			// StringIndexOutOfBoundsException.
			return new Character(value.charAt(0));
		}
		@Override
		public String toString(Object obj) throws Exception {
			return obj.toString();
		}
	}
}

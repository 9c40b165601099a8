/*
 * Adapts the program's Logger and LogWorker interfaces to GRLEA SimpleLog. getLogger builds a
 * SimpleLogger for the class, wraps it in a SimpleLogWrapper with that class's message bundle, and
 * hands the wrapper to Logger through LoggerImpl. Message keys are looked up in the bundle, with
 * the key itself as the fallback, and then filled in with MessageFormat.
 */
package com.jaltatia.conferencing.logging.impl;

import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.LogMessage;
import com.jaltatia.conferencing.logging.LogWorker;
import com.jaltatia.conferencing.logging.Logger;
import com.jaltatia.conferencing.logging.LoggerManager;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.grlea.log.DebugLevel;
import org.grlea.log.SimpleLog;
import org.grlea.log.SimpleLogger;

/**
 * A wrapper for loggers from GRLEA's {@link org.grlea.log.SimpleLog} logging library.
 */
public class SimpleLogLogger implements LoggerManager
{
	/**
	 * Get the logger for the given class.
	 */
	public Logger getLogger(Class source)
	{
		// The bundle name is the source class's package plus ".LogMessages". For example, class
		// com.x.Foo reads "com.x.LogMessages".
		return new LoggerImpl(new SimpleLogWrapper(new SimpleLogger(SimpleLog.defaultInstance(), source),
		                                           source.getPackage().getName() + ".LogMessages"));
	}
	
	/**
	 * Exists only so that Logger, which is subclassed here, can be built around a given LogWorker.
	 */
	private static final class LoggerImpl extends Logger
	{
		public LoggerImpl(final LogWorker worker)
		{
			super(worker);
		}
	}
	
	private static final class SimpleLogWrapper implements LogWorker
	{
		private final ResourceBundle messageBundle;
		private final SimpleLogger logger;
		
		public SimpleLogWrapper(final SimpleLogger logger, final String rsrcBundle)
		{
			this.logger = logger;
			this.messageBundle = Logger.loadResourceBundle(rsrcBundle);
		}
		
		/**
		 * Any Level without its own case falls to L5_DEBUG, which sits between INFO (L4) and FINER
		 * (L6).
		 */
		private static DebugLevel map(final Level level)
		{
			switch (level)
			{
			case FINEST:
				return DebugLevel.L7_LUDICROUS;
			case FINER:
				return DebugLevel.L6_VERBOSE;
			case INFO:
				return DebugLevel.L4_INFO;
			case WARNING:
				return DebugLevel.L3_WARN;
			case SEVERE:
				return DebugLevel.L2_ERROR;
			case FATAL:
				return DebugLevel.L1_FATAL;
			default:
				return DebugLevel.L5_DEBUG;
			}
		}
		
		/**
		 * Always yields text. When no bundle was loaded, or the key is absent from it, the raw key
		 * is returned so the message still shows.
		 */
		public String format(final LogMessage message)
		{
			if (messageBundle == null)
			{
				return message.getKey();
			}
			
			try
			{
				return messageBundle.getString(message.getKey());
			}
			catch (MissingResourceException ex)
			{
				return message.getKey();
			}
		}
		
		/**
		 * The resolved text is used as a MessageFormat pattern. For example, "Joined {0}" with
		 * "room1" gives "Joined room1". If the key was the fallback, the key itself is the
		 * pattern.
		 */
		public String format(final LogMessage message, final Object arg1)
		{
			return MessageFormat.format(format(message), arg1);
		}
		
		public String format(final LogMessage message, final Object... args)
		{
			return MessageFormat.format(format(message), args);
		}
		
		public boolean isEnabledFor(final Level level)
		{
			return logger.wouldLog(map(level));
		}
		
		/**
		 * wouldLog is checked before format, so a disabled level costs no bundle lookup or
		 * argument formatting.
		 */
		public void log(final Level level, final LogMessage message)
		{
			DebugLevel mappedLevel = map(level);
			
			if (logger.wouldLog(mappedLevel))
			{
				logger.db(mappedLevel, format(message));
			}
		}
		
		public void log(final Level level, final LogMessage message, final Object arg1)
		{
			DebugLevel mappedLevel = map(level);
			
			if (logger.wouldLog(mappedLevel))
			{
				logger.db(mappedLevel, format(message, arg1));
			}
		}
		
		public void log(final Level level, final LogMessage message, final Object... args)
		{
			DebugLevel mappedLevel = map(level);
			
			if (logger.wouldLog(mappedLevel))
			{
				logger.db(mappedLevel, format(message, args));
			}
		}
		
		public void log(final Level level, final Throwable ex)
		{
			DebugLevel mappedLevel = map(level);
			
			if (logger.wouldLog(mappedLevel))
			{
				logger.dbe(mappedLevel, ex);
			}
		}
		
		/**
		 * Under a single wouldLog check, the message line is written first and the exception
		 * second, both at the same mapped level.
		 */
		public void log(final Level level, final Throwable ex, final LogMessage message)
		{
			DebugLevel mappedLevel = map(level);
			
			if (logger.wouldLog(mappedLevel))
			{
				logger.db(mappedLevel, format(message));
				logger.dbe(mappedLevel, ex);
			}
		}
		
		public void log(final Level level, final Throwable ex, final LogMessage message, final Object arg1)
		{
			DebugLevel mappedLevel = map(level);
			
			if (logger.wouldLog(mappedLevel))
			{
				logger.db(mappedLevel, format(message, arg1));
				logger.dbe(mappedLevel, ex);
			}
		}
		
		public void log(final Level level, final Throwable ex, final LogMessage message, final Object... args)
		{
			DebugLevel mappedLevel = map(level);
			
			if (logger.wouldLog(mappedLevel))
			{
				logger.db(mappedLevel, format(message, args));
				logger.dbe(mappedLevel, ex);
			}
		}
	}
}

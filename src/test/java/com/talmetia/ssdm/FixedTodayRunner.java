package com.talmetia.ssdm;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

/**
 * A Robolectric clock for screens that ask java.util.Calendar for "today": in the classes a test
 * names in @Config(instrumentedPackages = ...), Calendar.getInstance() answers noon of the date in
 * the system property {@value #TODAY} (yyyy-MM-dd) while it is set, and the real time otherwise.
 * Robolectric fakes System.currentTimeMillis only inside Android's own classes, and a Calendar
 * reads the JDK clock, so without this a test cannot choose the day the app sees.
 */
public class FixedTodayRunner extends RobolectricTestRunner {
	public static final String TODAY = "ssdm.test.today";

	public FixedTodayRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Collection<Interceptor> findInterceptors() {
		List<Interceptor> all = new ArrayList<>(super.findInterceptors());
		all.add(new TodayInterceptor());
		return all;
	}

	/** Robolectric makes its interceptors again by class, so this one is named and public. */
	public static class TodayInterceptor extends Interceptor {
		public TodayInterceptor() {
			super(new MethodRef(Calendar.class, "getInstance"));
		}

		@Override
		public Function<Object, Object> handle(MethodSignature methodSignature) {
			// Only used where Robolectric instruments without invokedynamic (not its default).
			return (theClass, value, params) -> {
				if (params.length != 0) {
					throw new UnsupportedOperationException("Calendar.getInstance with arguments");
				}
				return today();
			};
		}

		@Override
		public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
			if (type.parameterCount() == 0) {
				return MethodHandles.lookup().findStatic(FixedTodayRunner.class, "today", type);
			}
			return MethodHandles.publicLookup().findStatic(Calendar.class, methodName, type);
		}
	}

	public static Calendar today() {
		Calendar cal = Calendar.getInstance();
		String day = System.getProperty(TODAY);
		if (day != null) {
			String[] ymd = day.split("-");
			cal.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]), 12, 0, 0);
		}
		return cal;
	}
}

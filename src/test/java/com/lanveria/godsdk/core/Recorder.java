/*
 * Records calls to any listener interface through a dynamic proxy, so tests can read back what the
 * SDK called. as makes a proxy whose calls all reach invoke, which stores the method name followed
 * by the arguments. last and status then search those records from newest to oldest. A single
 * Recorder can serve several interfaces at once, as SDKTestBase uses it, because a record keeps
 * only the method name and not the interface.
 */
package com.lanveria.godsdk.core;

import static org.junit.Assert.fail;

import com.lanveria.godsdk.callback.CallbackStatus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** A listener of any callback interface that records each call by method name. */
class Recorder implements InvocationHandler {
	/**
	 * Each entry is the method name followed by the arguments, so index 1 holds the first argument
	 * and index 2 the second.
	 */
	final List<Object[]> calls = new ArrayList<Object[]>();

	@SuppressWarnings("unchecked")
	<T> T as(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this);
	}

	public Object invoke(Object proxy, Method method, Object[] args) {
		if (method.getDeclaringClass() == Object.class) {
			// Object methods are answered here without being recorded: equals compares identity,
			// hashCode is always 0, and toString gives a fixed name.
			return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "Recorder";
		}
		Object[] call = new Object[(args == null ? 0 : args.length) + 1];
		call[0] = method.getName();
		if (args != null) System.arraycopy(args, 0, call, 1, args.length);
		calls.add(call);
		// Returns null for every recorded call, which fits listener methods declared void.
		return null;
	}

	/** The arguments of the last call of that name. */
	Object[] last(String name) {
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i)[0].equals(name)) return calls.get(i);
		}
		// fail throws, so the return below is never reached; the message lists every recorded
		// name, to show which calls did arrive.
		fail("no " + name + " in " + names());
		return null;
	}

	CallbackStatus status(String name) {
		// Reads the first argument, which the listener methods read this way take as their status.
		return (CallbackStatus) last(name)[1];
	}

	List<String> names() {
		List<String> names = new ArrayList<String>();
		for (Object[] call : calls) names.add((String) call[0]);
		return names;
	}
}

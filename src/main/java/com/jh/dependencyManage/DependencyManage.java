/*
 * A shared instance turns class names into Class, Method and Constructor objects by reflection and
 * invokes them. Each step swallows its failure and yields null, so a chain of lookups ends in null
 * instead of throwing.
 */
package com.jh.dependencyManage;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Reaches the optional components by class name: each lookup answers null when the component or
 * the member is not in the app, and running a missing member does nothing.
 */
public class DependencyManage {
	private static DependencyManage instance = new DependencyManage();

	public static DependencyManage newInstance() {
		return instance;
	}

	public Class<?> getClass(String className) {
		try {
			// Class.forName also initialises the class when it first loads it.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public Method getMethod(String className, String methodName, Class<?>... parameterTypes) {
		Class<?> cls = getClass(className);
		try {
			// getMethod finds public methods only, inherited ones included.
			return cls == null ? null : cls.getMethod(methodName, parameterTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	public Constructor<?> getConstructor(String className, Class<?>[] parameterTypes) {
		Class<?> cls = getClass(className);
		try {
			// getConstructor finds public constructors only.
			return cls == null ? null : cls.getConstructor(parameterTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	public Object getInstance(Constructor<?> constructor, Object[] args) {
		try {
			return constructor == null ? null : constructor.newInstance(args);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * What the method answers on the object, or null when either is missing.
	 */
	public Object execute(Object object, Method method, Object... args) {
		// The instance check makes a wrong object give null rather than an
		// IllegalArgumentException; since a null object returns here, static methods cannot be run
		// through this.
		if (object == null || method == null || !method.getDeclaringClass().isInstance(object)) {
			return null;
		}
		try {
			return method.invoke(object, args);
		} catch (Exception e) {
			// Exceptions thrown inside the method arrive wrapped and are printed, then null is
			// returned, the same as for a void method.
			e.printStackTrace();
			return null;
		}
	}
}

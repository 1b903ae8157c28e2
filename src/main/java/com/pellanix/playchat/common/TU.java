/*
 * Copies a list into an array and reads positions 0 to 2 through typed getters, so a result list
 * can be used as a pair or a triple.
 */
package com.pellanix.playchat.common;

import java.util.List;

public class TU {

	public static <A, B> Tuple2<A, B> ple2(List<Object> data) {
		return new Tuple2<>(data);
	}

	public static <A, B, C> Tuple3<A, B, C> ple3(List<Object> data) {
		return new Tuple3<>(data);
	}

	public static final class Tuple2<A, B> extends Tuple {

		Tuple2(List<Object> data) {
			super(data);
		}

		public A a() {
			return (A) values[0];
		}

		public B b() {
			return (B) values[1];
		}

	}

	public static final class Tuple3<A, B, C> extends Tuple {

		Tuple3(List<Object> data) {
			super(data);
		}

		public A a() {
			return (A) values[0];
		}

		public B b() {
			return (B) values[1];
		}

		public C c() {
			return (C) values[2];
		}
	}

	static class Tuple {

		protected final Object[] values;

		Tuple(List<Object> data) {

			// toArray copies the elements into a new array, so later changes to the list do not
			// reach the tuple. A list shorter than a getter's position makes that getter throw
			// ArrayIndexOutOfBoundsException.
			this.values = data.toArray(new Object[data.size()]);
		}

		Tuple(Object ... data) {

			this.values = data;
		}
	}
}

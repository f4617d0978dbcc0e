package com.lanveria.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonValidatorTest {

	@Test
	public void acceptsWholeObjectsAndArraysOnly() {
		JsonValidator v = JsonValidator.instance();
		assertEquals(1, v.validate(" {\"a\":[1,{\"b\":null}]} "));
		assertEquals(1, v.validate("[1,2]"));
		assertEquals(0, v.validate("{\"a\":1"));
		assertEquals(0, v.validate("{\"a\":1} trailing"));
		assertEquals(0, v.validate("42"));
		assertEquals(0, v.validate(null));
	}
}

/*
 * JAXB-bound root of the test configuration XML; fields are bound directly, and each <test> child
 * becomes one entry of the list.
 */
package com.hcl.products.test.pt.internals.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The pt_config_xml document: {@code <tests><test suite="..." .../>...</tests>}.
 */
@XmlRootElement(name = "tests")
@XmlAccessorType(XmlAccessType.FIELD)
public class Tests
{
	/**
	 * Starts as an empty list, so a new instance never hands out null.
	 */
	@XmlElement(name = "test")
	private List<Test> tests = new ArrayList<>();

	public List<Test> getTests()
	{
		// Returns the field itself, so callers see and can change the same list.
		return tests;
	}
}

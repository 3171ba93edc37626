/*
 * Holds one named, typed variable with a value, a length and an optional array of child variables,
 * forming a tree that JAXB maps to XML. The annotated getters drive the mapping: scalar properties
 * become attributes, and each child becomes a nested ChildVar element. setValue also records
 * whether it replaced a value.
 */
package com.hcl.products.test.it.dbgzagent;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class PersistableVariable
{
	protected String fName;
	protected String fValue;
	protected String fType;
	protected int fLength;
	
	protected PersistableVariable[] fChildren;
	
	protected boolean fHasBeenModified = false;
	
	public PersistableVariable() 
	{
		
	}
	
	public PersistableVariable(String name, String value, String type, int length)
	{
		fName = name;
		fValue = value;
		fType = type;
		fLength = length;
	}

	@XmlAttribute
	public String getName() {
		return fName;
	}

	public void setName(String name) {
		fName = name;
	}

	@XmlAttribute
	public String getValue() {
		return fValue;
	}

	/**
	 * Null becomes an empty string. The modified flag is raised only when a value was already
	 * present, so the first setValue after the no-argument constructor leaves it false.
	 */
	public void setValue(String value) throws Exception {
		if(value == null)
			value = "";
		
		if(fValue != null)
			fHasBeenModified = true;
		
		fValue = value;
	}

	@XmlAttribute
	public String getType() {
		return fType;
	}

	public void setType(String type) {
		fType = type;
	}

	@XmlAttribute
	public int getLength() {
		return fLength;
	}

	public void setLength(int length) {
		fLength = length;
	}

	@XmlElement(name="ChildVar")
	public PersistableVariable[] getChildren() {
		return fChildren;
	}

	public void setChildren(PersistableVariable[] children) {
		fChildren = children;
	}
	
	/**
	 * For name X, value 1 and type INT this gives X:1:INT; length and children are left out.
	 */
	public String toString()
	{
		return fName + ":" + fValue + ":" + fType;
	}
	
	// true once setValue() has replaced an already present value
	public boolean hasBeenModified()
	{
		return fHasBeenModified;
	}
}

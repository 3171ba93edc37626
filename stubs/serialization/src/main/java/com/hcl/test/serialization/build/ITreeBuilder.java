// Stand-in for com.hcl.test.serialization.build.ITreeBuilder of the maker's serialization library: a
// builder a class provides itself (made through its no-arg constructor).
package com.hcl.test.serialization.build;

public interface ITreeBuilder extends IBuilder {
}
